/*
 * Robolectric tests for the leaderboard. One test seeds three scores through graph posts and signs
 * in as one of those accounts. It then checks the header and that the rows are ranked 1 to n with
 * scores that never rise. The other test checks that, with no Facebook token, the screen clears
 * the active player, starts the login activity and finishes.
 */
package com.synolix.mythology.quiz;

import static com.synolix.mythology.quiz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    /**
     * Reads the text of the view with this id inside one list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsScoresRankedWithHeader() {
        // Each storeScore signs in as that id before posting, so the current token keeps changing;
        // the signIn below leaves 60003 signed in with friend permissions.
        storeScore("60001", 8100);
        storeScore("60002", 9100);
        storeScore("60003", 7100);
        signIn("60003", "public_profile", "user_friends");
        setPlayer("60003", 150, 7100);

        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        // Runs queued main-looper work so the loaded scores are bound before the asserts.
        idle();
        assertEquals("7100", ((TextView) board.findViewById(R.id.headerScore)).getText().toString());
        assertEquals("150", ((TextView) board.findViewById(R.id.headerCoins)).getText().toString());

        RecyclerView list = (RecyclerView) board.findViewById(R.id.listView1);
        // The list is measured and laid out by hand at 480 by 4000 pixels, tall enough for every
        // row to become a child; the count check below confirms that no row was left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<String>();
        int previous = Integer.MAX_VALUE;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertEquals(String.valueOf(i + 1), text(row, R.id.rankTxt));
            int score = Integer.parseInt(text(row, R.id.scoreTxt));
            assertTrue(score <= previous);
            previous = score;
            // Only names starting with 6000 are kept, so other rows don't disturb the order check:
            // scores 9100, 8100 and 7100 give 60002, 60001, 60003.
            if (text(row, R.id.nameTxt).startsWith("6000")) names.add(text(row, R.id.nameTxt));
        }
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        assertEquals(java.util.Arrays.asList("60002", "60001", "60003"), names);
    }

    @Test
    public void withoutTokenReturnsToLogin() {
        // After logout there is no access token.
        LoginManager.getInstance().logOut();
        setPlayer("Guest", 100, 0);
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).getString("userID", null));
        assertTrue(board.isFinishing());
    }
}
