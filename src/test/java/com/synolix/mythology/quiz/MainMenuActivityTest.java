/*
 * Robolectric tests for the main menu. One test clicks each of four header and menu buttons in
 * turn and checks which activity each one starts. The other test checks that the header shows the
 * active player's high score and coins, and that it rereads them on resume after the prefs change.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Test
    public void buttonsAndHeaderOpenTheirScreens() {
        // A player has to be stored first, because the menu reads the active id on resume.
        TestSupport.setPlayer("Guest", 100, 0);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // buttons[i] must open screens[i]; the two arrays are kept in the same order.
        int[] buttons = {R.id.menuPlay, R.id.menuLeaderboard, R.id.menuShop, R.id.headerSettings};
        Class<?>[] screens = {PlayActivity.class, LeaderboardActivity.class, ShopActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void headerShowsThePlayersHighScoreAndCoinsOnEveryResume() {
        // Coins 70 and high score 33 are distinct values, so a swap of the two header fields would
        // fail.
        TestSupport.setPlayer("MenuHeaderPlayer", 70, 33);
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        assertEquals("33", ((TextView) menu.findViewById(R.id.headerScore)).getText().toString());
        assertEquals("70", ((TextView) menu.findViewById(R.id.headerCoins)).getText().toString());
        assertEquals(menu.getString(R.string.header_highscore_text),
                ((TextView) menu.findViewById(R.id.headerScoreText)).getText().toString());

        // Changes the prefs while the menu is paused; only onResume can show the new 95.
        controller.pause();
        TestSupport.setPlayer("MenuHeaderPlayer", 95, 33);
        controller.resume();
        assertEquals("95", ((TextView) menu.findViewById(R.id.headerCoins)).getText().toString());
    }
}
