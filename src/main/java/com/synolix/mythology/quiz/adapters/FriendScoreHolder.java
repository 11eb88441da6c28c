/*
 * Holds one list row's picture and three text views for reuse.
 */
package com.synolix.mythology.quiz.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class FriendScoreHolder {
    ImageView imgProfilePic;
    TextView txtName;
    TextView txtScore;
    TextView txtRank;
}
