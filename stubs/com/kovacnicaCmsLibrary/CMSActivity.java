// Stand-in for the CMS/ad library (com.kovacnicaCmsLibrary), written for this app: no ad network here.
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class CMSActivity extends Activity {

    public void nativeAvaiableForActionID(String actionID) {
    }
}
