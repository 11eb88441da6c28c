/*
 * Reads the asset questions.xml with SAX and sorts questions into six per-level lists.
 * startElement clears the text buffer on every tag and starts a new QuestionModel for each
 * question element. characters fills the buffer, and endElement copies it into the current
 * question by tag name. A question is kept only with non-empty text or a src naming an existing
 * drawable. The lists are never cleared, so a second loadQuestions call appends every question
 * again.
 */
package com.synolix.mythology.quiz.parsers;

import android.content.Context;

import com.synolix.mythology.quiz.models.QuestionModel;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class QuestionsParser extends DefaultHandler {

    Context context;
    StringBuffer currentValue;
    QuestionModel question;
    boolean isQuestionOK;
    private ArrayList<ArrayList<QuestionModel>> questions;

    public QuestionsParser(Context c) {
        currentValue = null;
        question = null;
        isQuestionOK = false;
        context = c;
        questions = new ArrayList<ArrayList<QuestionModel>>();
        // Indexed by level 0 to 5; a level outside that range makes the add in endElement throw.
        for(int i=0; i<6 ; i++)
            questions.add(new ArrayList<QuestionModel>());

    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Reset on every start tag, so each end tag sees only the text read since the latest start
        // tag.
        currentValue = new StringBuffer();
        if(!localName.equals("questions"))
	    if(localName.equals("question"))
	    {
		isQuestionOK = false;
		question = new QuestionModel();
	    }//if
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
	if(localName.equals("question"))
	{
	    // Questions with neither non-empty text nor a valid drawable src are dropped here.
	    if(isQuestionOK)
		questions.get(question.getLevel()).add(question);
	}
	else
	if(localName.equalsIgnoreCase("id"))
	{
	    try
	    {
		question.setId(Integer.parseInt(currentValue.toString()));
	    }
	    catch(NumberFormatException e)
	    {
		// A non-numeric id falls back to one more than the count of questions kept so far; for
		// example, 4 kept gives id 5.
		int count = 0;
		for (ArrayList<QuestionModel> level : questions)
		    count += level.size();
		question.setId(count+1);
	    }
	}
	else
	if(localName.equalsIgnoreCase("text"))
	{
	    // Once text or a valid src sets the flag, a later empty value does not clear it.
	    if(currentValue.toString().length()>0)
		isQuestionOK = true;
	    question.setText(currentValue.toString());
	}
	else
	if(localName.equalsIgnoreCase("src"))
	{
	    // getIdentifier returns 0 when the package has no drawable of that name, so a missing
	    // image does not count.
	    if(
		    currentValue.toString().length()>0 && context.getResources().getIdentifier(currentValue.toString(), "drawable", context.getPackageName())>0
		)
	    {
		isQuestionOK = true;
	    }
	    question.setSrc(currentValue.toString());
	}
	else
	if(localName.equalsIgnoreCase("level"))
	{
	    try
	    {
		question.setLevel(Integer.parseInt(currentValue.toString()));
	    }
	    catch(NumberFormatException e)
	    {
		question.setLevel(1);
	    }
	}
	else
	if(localName.equalsIgnoreCase("correct"))
	    question.setCorrect(currentValue.toString());
	else
	if(localName.equalsIgnoreCase("wrong"))
	{}
	else
	if(localName.equalsIgnoreCase("ans"))
	{
	    // Each non-empty ans adds one wrong answer; the enclosing wrong element stores nothing
	    // itself.
	    if(currentValue.toString().length()>0)
	    question.addWrong(currentValue.toString());
	}
    }

    public void characters(char[] ch, int start, int length) throws SAXException
    {
	currentValue.append(ch, start, length);
    }


    public void loadQuestions() throws Exception
    {
	SAXParserFactory spf = SAXParserFactory.newInstance();
	SAXParser sp = spf.newSAXParser();
	ParserAdapter pa;		
	// Adapts the SAX1 parser to the SAX2 XMLReader interface so that it calls this handler.
	pa = new ParserAdapter(sp.getParser());
	pa.setContentHandler(this);

	InputStream in = context.getResources().getAssets().open("questions.xml");
	InputSource is = new InputSource(in);
	is.setEncoding("UTF-8");
	try {
	    pa.parse(is);
	} finally {
	    in.close();
	}

    }


    /**
     * Returns the live lists held by the parser.
     */
    public ArrayList<ArrayList<QuestionModel>> getQuestions() {
        return questions;
    }
}
