// Stand-in for the Facebook SDK, written for this app (not Facebook's code).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

// Holds the login callback that LoginManager.registerCallback puts on it.
public final class CallbackManagerImpl implements CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    CallbackManagerImpl() {
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback = loginCallback;
        if (callback == null) {
            return true;
        }
        // This stub ignores data and uses the current token; the Facebook SDK builds the login
        // result from the returned intent.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (token == null) {
            callback.onError(new FacebookException("login gave no access token"));
        } else {
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
