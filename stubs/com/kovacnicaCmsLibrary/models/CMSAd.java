// Stand-in for the CMS/ad library (com.kovacnicaCmsLibrary), written for this app: no ad network here.
package com.kovacnicaCmsLibrary.models;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class CMSAd {
    String name;
    String callToAction;
    String splashHorizontalLink;
    String iconLink;

    public String getName() {
        return name;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String splashHorizontalLink() {
        return splashHorizontalLink;
    }

    public String iconLink() {
        return iconLink;
    }

    public void registerViewForInteraction(Activity activity, View view) {
    }

    // The view the ad network requires beside its ad; none here.
    public View mustIncludeView(Context context) {
        return null;
    }
}
