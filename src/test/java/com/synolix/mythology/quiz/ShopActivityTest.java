/*
 * Robolectric tests for the shop, starting as Guest with 100 coins. Each of three video buttons
 * adds watch_video coins to the Guest prefs, and the toast shows the reward. The like button opens
 * the page with a view intent, pays like_page_coins once and hides itself, and it stays hidden
 * when the shop is opened again.
 */
package com.synolix.mythology.quiz;

import static com.synolix.mythology.quiz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    ShopActivity shop;

    @Before
    public void openShop() {
        setPlayer("Guest", 100, 0);
        shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
    }

    @Test
    public void eachVideoAddsCoins() {
        int reward = intString(R.string.watch_video);
        int[] buttons = {R.id.shop_adColony, R.id.shop_vungle, R.id.shop_adColonyNEW};
        for (int i = 0; i < buttons.length; i++) {
            shop.findViewById(buttons[i]).performClick();
            // The coins add up: with a reward of 50 they read 150, 200 and 250 after the three
            // clicks.
            assertEquals(100 + (i + 1) * reward, coinsOf("Guest"));
        }
        // The toast text is dialog_coins_txt, two spaces, then the reward.
        assertEquals(shop.getString(R.string.dialog_coins_txt) + "  " + reward, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likingThePagePaysOnceAndHidesTheButton() {
        View like = shop.findViewById(R.id.shop_like);
        like.performClick();
        Intent page = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith(shop.getString(R.string.faceChannel)));
        assertEquals(100 + intString(R.string.like_page_coins), coinsOf("Guest"));
        assertEquals(View.GONE, like.getVisibility());

        // A second click on the hidden button pays nothing more.
        like.performClick();
        assertEquals(100 + intString(R.string.like_page_coins), coinsOf("Guest"));
        // A new shop instance still hides the button, so the liked state outlives the activity.
        ShopActivity reopened = Robolectric.buildActivity(ShopActivity.class).setup().get();
        assertEquals(View.GONE, reopened.findViewById(R.id.shop_like).getVisibility());
    }
}
