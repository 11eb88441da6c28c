/*
 * Static helpers shared by the tests. idle drains the main looper. signIn runs FacebookActivity
 * with a permissions extra for a given account, and completeFacebookLogin finds the caller's
 * pending startActivityForResult, runs that login and feeds its result back. storeScore posts a
 * score as a given user. setPlayer, coinsOf and intString write and read prefs and parse integer
 * string resources. FacebookActivity.accountId is static, so it is set before each login activity
 * is built.
 */
package com.synolix.mythology.quiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

// Plays Android's and Facebook's parts for the tests.
class TestSupport {

    static void idle() {
        // Runs every main-looper task due now, so posted callbacks and request results arrive
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Takes the login the caller asked for through the stand-in's login screen and hands its result back.
    static void completeFacebookLogin(Activity caller, String userId) {
        FacebookActivity.accountId = userId;
        ShadowActivity shadow = shadowOf(caller);
        // If the caller started no activity for result, request is null and the next line throws.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        Activity login = Robolectric.buildActivity(FacebookActivity.class, request.intent).setup().get();
        // Hands the login's result code and intent back to the caller, as onActivityResult would
        // receive them.
        shadow.receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Runs the work the caller posted while it handled the result.
        idle();
    }

    static void signIn(String userId, String... permissions) {
        FacebookActivity.accountId = userId;
        Intent intent = new Intent().putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS,
                new ArrayList<String>(Arrays.asList(permissions)));
        Robolectric.buildActivity(FacebookActivity.class, intent).setup();
    }

    static void storeScore(String userId, int score) {
        // Signs in as that id first, because the post uses the current token; that user stays
        // signed in afterwards.
        signIn(userId, "publish_actions");
        Bundle params = new Bundle();
        params.putString("score", String.valueOf(score));
        // No callback is given, so the post's result is not checked.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/scores", params, HttpMethod.POST, null).executeAsync();
        idle();
    }

    static void setPlayer(String userId, int coins, int highScore) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so an activity built right after reads these values.
        app.getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).edit().putString("userID", userId).commit();
        app.getSharedPreferences(userId, Context.MODE_PRIVATE).edit()
                .putInt("coins", coins).putInt("highScoree", highScore).commit();
    }

    static int coinsOf(String userId) {
        // Returns -1 when no coins are stored for that id.
        return RuntimeEnvironment.getApplication().getSharedPreferences(userId, Context.MODE_PRIVATE).getInt("coins", -1);
    }

    static int intString(int id) {
        // Throws NumberFormatException if the resource is not an integer string.
        return Integer.parseInt(RuntimeEnvironment.getApplication().getString(id));
    }
}
