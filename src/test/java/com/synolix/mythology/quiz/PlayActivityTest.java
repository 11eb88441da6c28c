/*
 * Robolectric tests for the quiz screen, each starting as Guest with 100 coins and a high score of
 * 0. They read the activity's fields correct (the index 0–3 of the right answer), currentQuestion
 * and game directly. They cover scoring and the end of a game after three errors, fifty-fifty
 * pricing, audience percentages, changing the question, the dealt answers and the order of levels
 * through the question bank. After each answer the answer dialog's next button must be clicked
 * before the next answer.
 */
package com.synolix.mythology.quiz;

import static com.synolix.mythology.quiz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.synolix.mythology.quiz.customComponents.AnswerDialog;
import com.synolix.mythology.quiz.models.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    PlayActivity play;

    @Before
    public void startGame() {
        // Every coin check below is relative to these 100 coins.
        setPlayer("Guest", 100, 0);
        play = Robolectric.buildActivity(PlayActivity.class).setup().get();
    }

    private View answer(boolean right) {
        // A wrong pick is the button after the right one, wrapping around: correct 3 gives index
        // 0.
        int index = right ? play.correct : (play.correct + 1) % 4;
        return play.findViewById(new int[]{R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4}[index]);
    }

    private void next() {
        // The answer dialog is the latest dialog; its next button moves on to the next question.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.next_btn).performClick();
    }

    private String text(int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    @Test
    public void rightAnswerScoresAndThreeErrorsEndInSummary() {
        assertFalse(text(R.id.qText).isEmpty());
        answer(true).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AnswerDialog);
        TextView verdict = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.correct_txt);
        assertEquals("CORRECT!", verdict.getText().toString());
        // A right answer pays 20 coins per level: the first question is level 1, so coins go from
        // 100 to 120.
        int coins = 100 + 20 * play.currentQuestion.getLevel();
        assertEquals(coins, play.game.getCoins());
        assertEquals(String.valueOf(coins), text(R.id.headerCoins));
        assertTrue(play.game.getScore() > 0);
        // The coins are also written to the Guest prefs at once, not only when the game ends.
        assertEquals(coins, coinsOf("Guest"));
        ShadowDialog.getLatestDialog().findViewById(R.id.earnCoinsT).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        next();

        // Errors one and two, each followed by next.
        answer(false).performClick();
        next();
        answer(false).performClick();
        next();
        // the third error: time runs out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(intString(R.string.timer_sec) + 2));
        assertEquals("WRONG!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.correct_txt)).getText().toString());
        // After the third error, next starts the summary with the Game in the "Game" extra and
        // finishes this screen.
        next();

        Intent summary = shadowOf(play).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        Game game = (Game) summary.getSerializableExtra("Game");
        assertEquals(3, game.getErrors());
        assertEquals(1, game.getCorrect());
        assertTrue(game.isGameOver());
        assertTrue(play.isFinishing());
    }

    @Test
    public void fiftyFiftyIsFreeOnceThenCostsAGrowingPrice() {
        // price is the cost of the first paid use, and factor is added for each use after it.
        int price = intString(R.string.price_fifty_fifty), factor = intString(R.string.priceFactorAdd);
        play.findViewById(R.id.fifty_fifty).performClick();
        int hidden = 0;
        for (int id : new int[]{R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4})
            if (play.findViewById(id).getVisibility() == View.INVISIBLE) hidden++;
        // Fifty-fifty hides exactly two answers, keeps the right one visible, and the first use
        // costs nothing.
        assertEquals(2, hidden);
        assertEquals(View.VISIBLE, answer(true).getVisibility());
        assertEquals(100, play.game.getCoins());

        for (int use = 0; use < 2; use++) {
            answer(true).performClick();
            next();
            int before = play.game.getCoins();
            play.findViewById(R.id.fifty_fifty).performClick();
            // Paid use 0 costs price and use 1 costs price + factor; the label then shows the
            // following price. With price 10 and factor 5, the uses cost 10 and 15 and the label
            // reads 15, then 20.
            assertEquals(price + use * factor, before - play.game.getCoins());
            assertEquals(String.valueOf(price + (use + 1) * factor), text(R.id.price_fifty_fifty_txt));
        }

        answer(true).performClick();
        next();
        // 5 coins must be too few: nothing is charged and the not_enough_coins toast is shown.
        play.game.setCoins(5);
        play.findViewById(R.id.fifty_fifty).performClick();
        assertEquals(5, play.game.getCoins());
        assertEquals(play.getString(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, play.findViewById(R.id.ans1).getVisibility());
    }

    @Test
    public void audiencePercentagesAddUpTo100() {
        play.findViewById(R.id.audience).performClick();
        int sum = 0;
        for (int id : new int[]{R.id.percentAText, R.id.percentBText, R.id.percentCText, R.id.percentDText})
            sum += Integer.parseInt(text(id).replace("%", ""));
        assertEquals(100, sum);
        assertEquals(View.VISIBLE, play.findViewById(R.id.percentA).getVisibility());
        // One audience use leaves the hint count at 1.
        assertEquals(1, play.game.getHints());
    }

    @Test
    public void changeDealsAnotherQuestion() {
        String first = text(R.id.qText);
        play.findViewById(R.id.change).performClick();
        // Change must show a different question text and costs no coins here.
        assertNotEquals(first, text(R.id.qText));
        assertEquals(100, play.game.getCoins());
        assertEquals(1, play.game.getHints());
    }

    @Test
    public void dealsRightAnswerAndThreeWrongOnes() {
        List<String> shown = new ArrayList<String>();
        for (int id : new int[]{R.id.ans1Text, R.id.ans2Text, R.id.ans3Text, R.id.ans4Text})
            shown.add(text(id));
        assertEquals(play.currentQuestion.getCorrect(), shown.get(play.correct));
        // A set of the four texts has size 4 only if no answer is shown twice.
        assertEquals(4, new java.util.HashSet<String>(shown).size());
    }

    // Five questions a level up to 5, then down as each level empties, then the bank reloads.
    @Test
    public void levelsStepUpThenDownAndTheBankReloads() {
        List<Integer> levels = new ArrayList<Integer>();
        levels.add(play.currentQuestion.getLevel());
        // Draws questions until a level 1 question follows a level 0 one, which marks the reload;
        // the cap of 60 stops the loop if that never happens.
        while (levels.size() < 60 && !(levels.get(levels.size() - 1) == 1 && levels.contains(0))) {
            play.setQuestion();
            levels.add(play.currentQuestion.getLevel());
        }
        for (int i = 0; i < 25; i++)
            assertEquals("question " + i, 1 + i / 5, (int) levels.get(i));
        assertTrue(levels.contains(0));
        assertEquals("after level 0 the bank reloads at level 1", 1, (int) levels.get(levels.size() - 1));
        // From question 26 up to the one before the reload, no level is higher than the one before
        // it.
        for (int i = 26; i < levels.size() - 1; i++)
            assertTrue(levels.get(i) <= levels.get(i - 1));
    }
}
