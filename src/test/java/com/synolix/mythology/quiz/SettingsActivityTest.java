/*
 * Robolectric tests for settings, each starting logged out as Guest. The first test toggles the
 * sound pref off and on, opens the instructions dialog, and closes the screen. The second logs in
 * through Facebook from settings, which grants login coins and closes the screen. A reopened
 * screen then offers logout, and logging out clears the token and the active player and restarts
 * at MainActivity.
 */
package com.synolix.mythology.quiz;

import static com.synolix.mythology.quiz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.synolix.mythology.quiz.customComponents.InstructionsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    Context app = RuntimeEnvironment.getApplication();
    SettingsActivity settings;

    @Before
    public void open() {
        // Logged out first, so loginFbR starts a login and not a logout.
        LoginManager.getInstance().logOut();
        setPlayer("Guest", 100, 0);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void soundToggleIsStoredAndInstructionsOpen() {
        settings.findViewById(R.id.sound_btn).performClick();
        // The first click turns sound off and stores 0; the -1 default exposes a missing key.
        assertEquals(0, app.getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt("on", -1));
        settings.findViewById(R.id.sound_btn).performClick();
        assertEquals(1, app.getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt("on", -1));

        settings.findViewById(R.id.instructions).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InstructionsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // closeI is found in the settings screen's own view, and clicking it finishes the
        // activity.
        settings.findViewById(R.id.closeI).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void facebookLogInThenLogOutReturnsToLogin() {
        settings.findViewById(R.id.loginFbR).performClick();
        completeFacebookLogin(settings, "50005");
        assertEquals("50005", app.getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).getString("userID", null));
        assertEquals(intString(R.string.login_coins), coinsOf("50005"));
        // A successful login closes settings.
        assertTrue(settings.isFinishing());

        // A fresh settings screen sees the token, so the same button now reads as log out.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView label = (TextView) settings.findViewById(R.id.loginTitleT);
        assertEquals(settings.getString(R.string.logoutFacebook), label.getText().toString());
        settings.findViewById(R.id.loginFbR).performClick();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(app.getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).getString("userID", null));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }
}
