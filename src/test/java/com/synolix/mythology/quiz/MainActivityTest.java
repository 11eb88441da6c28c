/*
 * Robolectric tests for the launcher activity. A first start shows the login and loading views and
 * schedules exactly one alarm. A saved player skips straight to the menu, and the guest entry
 * builds a "Guest" profile. Facebook login stores the id and the login coins and brings back a
 * posted high score. A failed profile request shows an alert and saves nothing, and a retry
 * succeeds. Back with no ad finishes the activity.
 */
package com.synolix.mythology.quiz;

import static com.synolix.mythology.quiz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application context, so the prefs read here are the ones the activities write.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedOut() {
        // LoginManager state and GraphRequest.networkDown are static, so both are reset before
        // each test to keep a token or a forced failure from leaking in from an earlier test.
        LoginManager.getInstance().logOut();
        GraphRequest.networkDown = false;
    }

    // Starts the launcher activity as the player does, and prints what its first screen shows.
    @Test
    public void firstStartShowsLoginScreenAndSchedulesReminder() {
        // Starts MainActivity with the package's launch intent, as the home screen would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.loginBtn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadingContainerR).getVisibility());
        assertFalse(main.isFinishing());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm after the first start; the second start later in this test must not
        // add another.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        printTexts(main.getWindow().getDecorView());

        // Nothing in the test ends the loading by itself, so hideLoading is called directly.
        main.hideLoading();
        assertEquals(View.GONE, main.findViewById(R.id.loadingContainerR).getVisibility());
        // Prefs persist within one test, so this second start is no longer a first run.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("the reminder is scheduled on the first run only", 1, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void returningPlayerGoesStraightToMainMenu() {
        // A stored active player, here Guest with 10 coins, makes the activity forward to the menu
        // and finish.
        setPlayer("Guest", 10, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void playAsGuestMakesGuestProfileAndOpensMenu() {
        // The guest entry is clicked through the parent of guestText.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.guestText).getParent()).performClick();

        SharedPreferences guest = app.getSharedPreferences("Guest", Context.MODE_PRIVATE);
        // A default of -1 makes a missing key fail the check instead of reading as 0.
        assertEquals(intString(R.string.guest_coins), guest.getInt("coins", -1));
        assertEquals(0, guest.getInt("highScoree", -1));
        assertEquals("Guest", app.getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).getString("userID", null));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookLoginMakesProfileRestoresHighScoreAndOpensMenu() {
        // storeScore signs in to post 1234 for 40004, so the test logs out again; the login below
        // must restore that score as highScoree.
        storeScore("40004", 1234);
        LoginManager.getInstance().logOut();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.loginBtn).performClick();
        // This runs the login screen that the button started and hands its result back to main.
        completeFacebookLogin(main, "40004");

        assertEquals("40004", app.getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).getString("userID", null));
        assertEquals(intString(R.string.login_coins), coinsOf("40004"));
        assertEquals(1234, app.getSharedPreferences("40004", Context.MODE_PRIVATE).getInt("highScoree", -1));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedProfileRequestWarnsAndTheNextLoginGoesThrough() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Forces the profile request that follows this login to fail.
        GraphRequest.networkDown = true;
        main.findViewById(R.id.loginBtn).performClick();
        completeFacebookLogin(main, "60006");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No player is stored when the profile can't be fetched.
        assertNull(app.getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).getString("userID", null));

        GraphRequest.networkDown = false;
        main.findViewById(R.id.loginBtn).performClick();
        completeFacebookLogin(main, "60006");
        assertEquals("60006", app.getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).getString("userID", null));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWithoutAnAdClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No ad is loaded in the test, so back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
