package com.synolix.mythology.quiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Test
    public void buttonsAndHeaderOpenTheirScreens() {
        TestSupport.setPlayer("Guest", 100, 0);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        int[] buttons = {R.id.menuPlay, R.id.menuLeaderboard, R.id.menuShop, R.id.headerSettings};
        Class<?>[] screens = {PlayActivity.class, LeaderboardActivity.class, ShopActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
