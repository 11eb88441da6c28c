/*
 * Checks that QuestionsParser, acting as a SAX handler, sorts questions into one list per level.
 * The bank bundled with the app must fill six levels, each question with three wrong answers.
 * Hand-written XML shows which malformed entries are dropped and which are kept with a fallback
 * level or fewer answers.
 */
package com.synolix.mythology.quiz.parsers;

import static org.junit.Assert.*;

import com.synolix.mythology.quiz.models.QuestionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class QuestionsParserTest {

    @Test
    public void bankFillsEveryLevelWithThreeWrongAnswers() throws Exception {
        QuestionsParser parser = new QuestionsParser(RuntimeEnvironment.getApplication());
        // Reads the bank that ships with the app, so the counts below depend on that data: level 0
        // needs at least two questions and every other level at least six.
        parser.loadQuestions();
        ArrayList<ArrayList<QuestionModel>> levels = parser.getQuestions();
        assertEquals(6, levels.size());
        for (int level = 0; level < 6; level++) {
            assertTrue("level " + level, levels.get(level).size() >= (level == 0 ? 2 : 6));
            for (QuestionModel q : levels.get(level)) {
                assertEquals(level, q.getLevel());
                assertEquals(3, q.getWrong().size());
            }
        }
    }

    @Test
    public void questionWithoutTextOrKnownImageIsDropped() throws Exception {
        // The first entry has no text and an image name that matches nothing, the second has no
        // text but the image stikla, and the third has text with a non-numeric id and level and
        // one empty wrong answer.
        String xml = "<questions>"
                + "<question><id>1</id><text></text><src>no_such_image</src><level>2</level><correct>a</correct><wrong><ans>b</ans></wrong></question>"
                + "<question><id>2</id><text></text><src>stikla</src><level>2</level><correct>a</correct><wrong><ans>b</ans></wrong></question>"
                + "<question><id>x</id><text>Q?</text><src></src><level>?</level><correct>a</correct><wrong><ans></ans><ans>b</ans></wrong></question>"
                + "</questions>";
        QuestionsParser parser = new QuestionsParser(RuntimeEnvironment.getApplication());
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes SAX pass element local names to the handler; without it they
        // can arrive as empty strings.
        factory.setNamespaceAware(true);
        // The parser object is itself the handler, so parsing fills its level lists directly
        // without loadQuestions.
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), parser);

        ArrayList<ArrayList<QuestionModel>> levels = parser.getQuestions();
        // Only the entry whose image is found survives at level 2; the one with neither text nor a
        // known image is dropped.
        assertEquals(1, levels.get(2).size());
        assertEquals("stikla", levels.get(2).get(0).getSrc());
        assertEquals("a level that is not a number counts as 1", 1, levels.get(1).size());
        assertEquals("empty answers are skipped", 1, levels.get(1).get(0).getWrong().size());
    }
}
