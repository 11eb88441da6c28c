/*
 * Shows the main menu. On create it loads a click sound and wires the play, leaderboard and shop
 * buttons so that each opens its screen. On every resume it reads the active player's id from the
 * "ActivePlayer" prefs and fills the header with that player's high score and coins, taken from
 * the prefs file named by the id. The sound pool is released on destroy.
 */
package com.synolix.mythology.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synolix.mythology.quiz.helpers.SoundManager;
import com.kovacnicaCmsLibrary.CMSFragmentActivity;

public class MainMenuActivity extends CMSFragmentActivity {
    SoundManager snd;
    int click;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        snd = new SoundManager(getApplicationContext());
        // click holds the sound ID from load, and play later needs that ID.
        click = snd.load(R.raw.click);
        // setVolume takes a percent, so 100 becomes SoundManager's full volume of 1.0.
        snd.setVolume(100);

        openOnClick(R.id.menuPlay, PlayActivity.class);
        openOnClick(R.id.menuLeaderboard, LeaderboardActivity.class);
        openOnClick(R.id.menuShop, ShopActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is reread on each resume, so coins or a high score changed on another screen
        // show when the player comes back.
        String user = getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).getString("userID", null);
        SharedPreferences profile = getSharedPreferences(user, Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.headerScoreText)).setText(getString(R.string.header_highscore_text));
        ((TextView) findViewById(R.id.headerScore)).setText(String.valueOf(profile.getInt("highScoree", 0)));
        ((TextView) findViewById(R.id.headerCoins)).setText(String.valueOf(profile.getInt("coins", 0)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This frees the SoundPool built in onCreate; snd must not play after this.
        snd.release();
    }

    private void openOnClick(int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing "on" value counts as 1, so clicks make a sound until settings store 0.
                if (getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt("on", 1) == 1)
                    snd.play(click);
                startActivity(new Intent(MainMenuActivity.this, screen));
            }
        });
    }
}
