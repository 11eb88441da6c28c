/*
 * Holds one friend's leaderboard entry (image URI, name, rank and score), filled by the full
 * constructor or through the public fields.
 */
package com.synolix.mythology.quiz.models;

public class FriendScore {
    public String imgUri;
    public String name;
    public int rank;
    public int score;

    public FriendScore(String imgUri, String name, int rank, int score) {
        this.imgUri = imgUri;
        this.name = name;
        this.rank = rank;
        this.score = score;
    }

    public FriendScore() {
    }
}
