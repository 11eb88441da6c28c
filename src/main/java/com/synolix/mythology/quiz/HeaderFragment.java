/*
 * Inflates a header strip with a score, a score label, a coin count and a settings button, and
 * loads a click sound that is released when the view is destroyed. The texts are filled only when
 * the host is LeaderboardActivity: the active user id is read from the "ActivePlayer" preferences,
 * and that user's own preferences file supplies "highScoree" and "coins". Tapping settings opens
 * SettingsActivity and plays the click if the "Sound" preference allows it.
 */
package com.synolix.mythology.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolix.mythology.quiz.helpers.SoundManager;

public class HeaderFragment extends Fragment {
    TextView headerScore;
    TextView headerScoreText;
    TextView headerCoins;
    SharedPreferences sharedPref;
    int click;
    SoundManager snd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.fragment_header, container, false);
        // A new sound manager is made for each inflated view and freed in onDestroyView, so its
        // lifetime matches this view.
        snd = new SoundManager(getActivity());
        click = snd.load(R.raw.click);
        snd.setVolume(100f);

        View settings=v.findViewById(R.id.headerSettings);
        headerScoreText=(TextView)v.findViewById(R.id.headerScoreText);
        headerScore=(TextView)v.findViewById(R.id.headerScore);
        headerCoins=(TextView)v.findViewById(R.id.headerCoins);
        // Under any other host the three texts keep whatever the layout gives them.
        if (getActivity() instanceof LeaderboardActivity){
            sharedPref = getActivity().getSharedPreferences(
                    "ActivePlayer", Context.MODE_PRIVATE);
            // The user id is also the name of a per-user preferences file; if no id is stored this
            // is null.
            String user=sharedPref.getString("userID",null);
            sharedPref = getActivity().getSharedPreferences(
                    user, Context.MODE_PRIVATE);

            headerScore.setText(
                    String.valueOf(sharedPref.getInt("highScoree", 0)));
            headerScoreText.setText(
                    getActivity().getString(R.string.header_highscore_text));
            headerCoins.setText(String.valueOf(
                    sharedPref.getInt("coins",0)));
        }

        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i=new Intent(v.getContext(), SettingsActivity.class);
                startActivity(i);
                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        "Sound", Context.MODE_PRIVATE);
                // A missing "on" value reads as 1, so sound counts as on until it is stored as
                // something else.
                int s=sharedPref.getInt("on",1);
                if(s==1){
                    snd.play(click);
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        snd.release();
    }
}
