/*
 * Unit tests of the Game model's arithmetic: points per answer from level, streak and time, the
 * three-error game-over rule with best-streak tracking, and coin spending that refuses to
 * overdraw.
 */
package com.synolix.mythology.quiz.models;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameTest {

    @Test
    public void scoreGrowsWithLevelAndStreakAndShrinksWithTime() {
        Game game = new Game(0, 0);
        game.setTimeSpent(5);
        game.newScore(2);
        // Level 2 with no streak and 5 seconds gives (2 + 1) * 100 - 5 * 6 = 270.
        assertEquals(3 * 100 - 5 * 6, game.getScore());
        game.onCorrect();
        game.onCorrect();
        game.setTimeSpent(0);
        game.newScore(0);
        // Level 0 after two correct answers in a row and no time gives 100 + 2 * 10 = 120, added
        // to the earlier 270.
        assertEquals(100 + 2 * 10, game.getNewScore());
        assertEquals(270 + 120, game.getScore());
        assertEquals(5, game.getTotalTime());

        game.setTimeSpent(60);
        game.newScore(0);
        // With the streak still at two, 100 + 20 - 60 * 6 = -260.
        assertTrue(game.getNewScore() < 0);
        assertEquals("a negative score is not added", 390, game.getScore());
    }

    @Test
    public void threeErrorsEndTheGameAndKeepTheBestStreak() {
        Game game = new Game(0, 0);
        game.onCorrect();
        game.onCorrect();
        assertEquals(1, game.onError());
        game.onCorrect();
        assertEquals(2, game.onError());
        assertFalse(game.isGameOver());
        assertEquals(3, game.onError());
        assertTrue(game.isGameOver());
        // The streak of two before the first error stays the best, although play went on after it.
        assertEquals(2, game.getCorrectInRowMax());
        assertEquals(3, game.getCorrect());
    }

    @Test
    public void coinsAreTakenOnlyWhenThereAreEnough() {
        Game game = new Game(30, 0);
        // Taking exactly the whole balance succeeds; one more coin then fails and the balance
        // stays at zero.
        assertTrue(game.takeCoins(30));
        assertEquals(0, game.getCoins());
        assertFalse(game.takeCoins(1));
        assertEquals(0, game.getCoins());
        game.setNewCoins(40);
        assertEquals(40, game.getCoins());
        assertEquals(40, game.getCoinsEarned());
    }
}
