// Stand-in for the CMS/ad library (com.kovacnicaCmsLibrary), written for this app: no ad network here.
package com.kovacnicaCmsLibrary;

import android.support.v4.app.FragmentActivity;

// The ad network's hooks; the stand-in never has an ad to announce.
public class CMSFragmentActivity extends FragmentActivity {

    public void hideLoading() {
    }

    public void fullScreenADclosedForActionID(String actionID) {
    }

    public void stickeeAvaiableForActionID(String actionID) {
    }

    public void bannerAvaiableForActionID(String actionID) {
    }

    public void stickeeViewAvaiableForActionID(String actionID) {
    }

    public void nativeAvaiableForActionID(String actionID) {
    }

    public void onRewardForVideo() {
    }
}
