/*
 * Robolectric tests for the end-of-game screen, which is fed a Game through the "Game" extra. They
 * check that a high score is saved only when beaten, that the badge shows or hides to match, and
 * that the coins are written. They also check the menu, try-again and back actions. A last test
 * checks that a signed-in player grants publish_actions once and the score is posted, read back
 * through a graph GET and the "posteed" pref.
 */
package com.synolix.mythology.quiz;

import static com.synolix.mythology.quiz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.synolix.mythology.quiz.models.Game;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

    @Before
    public void signedOut() {
        // Each test starts with no token; only the last one signs in.
        LoginManager.getInstance().logOut();
    }

    private ActivityController<SummaryActivity> summaryOf(int score, int highScore, int coins) {
        // Builds the Game from coins and a high score, then sets this game's score.
        Game game = new Game(coins, highScore);
        game.setScore(score);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryActivity.class).putExtra("Game", game);
        return Robolectric.buildActivity(SummaryActivity.class, intent).setup();
    }

    @Test
    public void beatenHighScoreIsSavedWithBadgeAndCoins() {
        // The prefs hold a high score of 100 and the game scores 500 with 160 coins: 500 beats
        // 100, so it is saved, the badge shows and the coins become 160.
        setPlayer("Guest", 0, 100);
        SummaryActivity summary = summaryOf(500, 100, 160).get();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(500, app.getSharedPreferences("Guest", Context.MODE_PRIVATE).getInt("highScoree", -1));
        assertEquals(160, coinsOf("Guest"));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.highScoreImg).getVisibility());
        assertEquals("500", ((TextView) summary.findViewById(R.id.summary_highscore)).getText().toString());
    }

    @Test
    public void scoreBelowHighScoreKeepsIt() {
        // 500 is below 900, so the stored 900 stays and the badge is INVISIBLE.
        setPlayer("Guest", 0, 900);
        SummaryActivity summary = summaryOf(500, 900, 160).get();
        assertEquals(900, RuntimeEnvironment.getApplication().getSharedPreferences("Guest", Context.MODE_PRIVATE).getInt("highScoree", -1));
        assertEquals(View.INVISIBLE, summary.findViewById(R.id.highScoreImg).getVisibility());
    }

    @Test
    public void menuClosesAndTryAgainStartsNewGame() {
        setPlayer("Guest", 0, 0);
        SummaryActivity summary = summaryOf(10, 0, 0).get();
        summary.findViewById(R.id.summary_menu_txt).performClick();
        assertTrue(summary.isFinishing());

        // A fresh summary for each action, since every click finishes the one before.
        summary = summaryOf(10, 0, 0).get();
        summary.findViewById(R.id.summary_try_again_txt).performClick();
        assertEquals(PlayActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        assertTrue(summary.isFinishing());

        summary = summaryOf(10, 0, 0).get();
        summary.onBackPressed();
        assertTrue(summary.isFinishing());
    }

    // A signed-in player is asked for publish_actions once, then the score is posted.
    @Test
    public void signedInPlayerPostsScore() throws Exception {
        // The active player and the signed-in account share id 20002; the sign-in grants only
        // public_profile and user_friends, so the screen has to ask for publish_actions.
        setPlayer("20002", 0, 0);
        signIn("20002", "public_profile", "user_friends");
        ActivityController<SummaryActivity> controller = summaryOf(777, 0, 0);
        SummaryActivity summary = controller.get();
        // The login is wrapped in pause and resume, as when another activity covers the summary.
        controller.pause();
        completeFacebookLogin(summary, "20002");
        controller.resume();
        idle();
        // No second login screen was started, so publish_actions was asked for only once.
        assertNull(shadowOf(summary).getNextStartedActivityForResult());

        final JSONObject[] answer = new JSONObject[1];
        // Reads the score back with a GET; the callback stores the JSON in a one-element array
        // because a local used in an anonymous class can't be reassigned.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/score", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                answer[0] = response.getJSONObject();
            }
        }).executeAsync();
        idle();
        // The first entry of data must hold the 777 this game posted.
        assertEquals(777, answer[0].getJSONArray("data").getJSONObject(0).getInt("score"));
        // posteed in the player's prefs marks that the score was posted.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("20002", Context.MODE_PRIVATE).getBoolean("posteed", false));
    }
}
