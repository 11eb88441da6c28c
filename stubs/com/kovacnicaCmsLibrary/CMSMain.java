// Stand-in for the CMS/ad library (com.kovacnicaCmsLibrary), written for this app: no ad network here.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.CMSAd;

import java.util.ArrayList;

public class CMSMain {

    public static void startCMS(boolean fromServer, String startInterstitialId) {
    }

    // No ad view is open, so the screen handles back itself.
    public static boolean onBackPressed() {
        return false;
    }

    // No interstitial: the caller goes on by itself.
    public static boolean showInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static void showStickeeForActionID(Activity activity, String actionID) {
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static ViewGroup stickyViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static ArrayList<CMSAd> getNativeAdsForActionID(Context context, String actionID) {
        return new ArrayList<CMSAd>();
    }

    // The stand-in's video ends at once and rewards the player.
    public static boolean showVideoRewardlForActionID(Activity activity, String actionID) {
        if (!(activity instanceof CMSFragmentActivity))
            return false;
        ((CMSFragmentActivity) activity).onRewardForVideo();
        return true;
    }
}
