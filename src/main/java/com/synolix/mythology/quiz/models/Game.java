/*
 * Tracks the state of one quiz game: per-question scoring, the coin bank, three help flags, errors
 * and answer streaks. The caller reports each answer through onCorrect or onError and sets the
 * question's time with setTimeSpent, then calls newScore with the level. newScore reads the streak
 * and time as they stand at that moment, so the order of these calls decides the points. The game
 * ends on the third error, and the best streak is updated both by onError and by setGameOver.
 */
package com.synolix.mythology.quiz.models;

import java.io.Serializable;

public class Game implements Serializable {
    /**
     * Each help starts available; its setter counts one use on every call, whatever value is
     * passed.
     */
    boolean fifty = true;
    boolean change = true;
    boolean audience = true;
    int errors = 0;
    int score = 0; //Score for current game
    /**
     * The starting 20 is only what getNewCoins reports; nothing adds it to the bank until
     * setNewCoins is called.
     */
    int newCoins = 20;
    /**
     * Points from the latest newScore call. These may be zero or negative, and in that case they
     * are not added to score.
     */
    int newScore;
    int timeSpent;
    int coins; //Coins in the bank
    boolean fiftyCurrent = false;
    boolean gameOver = false;
    int correctInRowCurrent = 0;
    int correctInRowMax = 0;
    int correct = 0;
    int hints = 0;
    int totalTime = 0;
    /**
     * Weights used by newScore: points per level, points lost per unit of timeSpent (timeFactor),
     * and points per answer in the current streak (correctInRowFactor).
     */
    int levelFactor = 100;
    int coinsEarned = 0;
    int timeFactor = 6;
    int correctInRowFactor = 10;
    int numberOfChangeQuestion = 0;
    int numberOfFiftyHelps = 0;
    int numberOfAudienceHelps = 0;

    int highScore;

    public Game(int coins, int highScore) {
        this.coins = coins;
        this.highScore = highScore;
    }

    public int getCoinsEarned() {
        return coinsEarned;
    }

    public void setCoinsEarned(int coinsEarned) {
        this.coinsEarned = coinsEarned;
    }

    public int getNewScore() {
        return newScore;
    }

    public void setNewScore(int newScore) {
        this.newScore = newScore;
    }

    /**
     * Computes the points as (level+1)*100 - timeSpent*6 + 10*streak and adds them only when they
     * are positive, so a slow answer never lowers score. Example: level 2, timeSpent 20 and streak
     * 3 give 300 - 120 + 30 = 210. Returns the running total, not the new points.
     */
    public int newScore(int level) {
        newScore = (level + 1)*levelFactor - timeSpent * timeFactor + bonus();
        if (newScore > 0) score += newScore;
        return score;
    }

    private int bonus() {
        return correctInRowFactor * correctInRowCurrent;
    }

    public int getNewCoins() {
        return newCoins;
    }

    /**
     * Also credits the amount to coinsEarned and to the bank, so each call pays out once more.
     */
    public void setNewCoins(int newCoins) {
        this.newCoins = newCoins;
        this.coinsEarned += newCoins;
        this.coins += newCoins;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    /**
     * Also adds to totalTime, so calling it twice for one question counts that time twice.
     */
    public void setTimeSpent(int timeSpent) {
        this.timeSpent = timeSpent;
        this.totalTime += timeSpent;
    }

    public int getCorrectInRowCurrent() {
        return correctInRowCurrent;
    }

    public void setCorrectInRowCurrent(int correctInRow) {
        this.correctInRowCurrent = correctInRow;
    }

    public int getCorrectInRowMax() {
        return correctInRowMax;
    }

    public void setCorrectInRowMax(int correctInRowMax) {
        this.correctInRowMax = correctInRowMax;
    }

    public int getHints() {
        return hints;
    }

    public void setHints(int hints) {
        this.hints = hints;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public boolean isFiftyCurrent() {
        return fiftyCurrent;
    }

    public void setFiftyCurrent(boolean fiftyCurrent) {
        this.fiftyCurrent = fiftyCurrent;
    }

    public int getHighScore() {
        return highScore;
    }

    public void setHighScore(int highScore) {
        this.highScore = highScore;
    }

    /**
     * Saves the streak into correctInRowMax if it beats the maximum, then resets it. gameOver is
     * set only when the count becomes exactly 3. Returns the new error count.
     */
    public int onError() {
        errors++;
        if (correctInRowCurrent > correctInRowMax) correctInRowMax = correctInRowCurrent;
        correctInRowCurrent = 0;
        if (errors == 3) gameOver = true;
        return errors;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    /**
     * Folds the live streak into the maximum, so a game that ends without a final error still
     * records its last streak.
     */
    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
        if (correctInRowCurrent > correctInRowMax) correctInRowMax = correctInRowCurrent;
    }

    public void addCoins(int c) {
        this.coins += c;
    }

    /**
     * Spends c only when the bank holds at least c; otherwise coins stay unchanged. Example: with
     * 15 coins, c = 20 returns false.
     */
    public boolean takeCoins(int c) {
        if (coins >= c) {
            this.coins -= c;
            return true;
        }
        return false;
    }

    public boolean isFifty() {
        return fifty;
    }

    /**
     * Every call counts as a use, including one that sets the flag back to true.
     */
    public void setFifty(boolean fifty) {
        numberOfFiftyHelps++;
        this.fifty = fifty;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        numberOfChangeQuestion++;
        this.change = change;
    }

    public boolean isAudience() {
        return audience;
    }

    public void setAudience(boolean audience) {
        numberOfAudienceHelps++;
        this.audience = audience;
    }

    public int getErrors() {
        return errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    /**
     * newScore reads the streak as it stands, so calling this first includes this answer in the
     * bonus.
     */
    public void onCorrect() {
        correctInRowCurrent++;
        correct++;
    }

    public void onHint() {
        hints++;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getNumberOfChangeQuestion() {
        return numberOfChangeQuestion;
    }

    public void setNumberOfChangeQuestion(int numberOfChangeQuestion) {
        this.numberOfChangeQuestion = numberOfChangeQuestion;
    }

    public int getNumberOfFiftyHelps() {
        return numberOfFiftyHelps;
    }

    public void setNumberOfFiftyHelps(int numberOfFiftyHelps) {
        this.numberOfFiftyHelps = numberOfFiftyHelps;
    }

    public int getNumberOfAudienceHelps() {
        return numberOfAudienceHelps;
    }

    public void setNumberOfAudienceHelps(int numberOfAudienceHelps) {
        this.numberOfAudienceHelps = numberOfAudienceHelps;
    }
}
