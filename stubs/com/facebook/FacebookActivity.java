// Stand-in for the Facebook SDK, written for this app (not Facebook's code).
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

// Login screen of the stand-in: signs in the local account at once, no UI.
public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";

    // The stand-in account this screen signs in.
    public static String accountId = "10001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = accountId;
        Set<String> permissions = new HashSet<String>();
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && userId.equals(current.getUserId())) {
            permissions.addAll(current.getPermissions());
        }
        ArrayList<String> asked = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (asked != null) {
            permissions.addAll(asked);
        }
        AccessToken.setCurrentAccessToken(new AccessToken(userId, permissions));
        setResult(RESULT_OK);
        finish();
    }
}
