/*
 * Runs the quiz play screen: it draws questions from a per-level pool, places the correct answer
 * in a random slot, and times each question with a countdown. An answer click, or the timer
 * running out, updates the shared Game object and opens an AnswerDialog. That dialog calls back
 * into onDialogClick, which either serves the next question or opens the summary. The fifty-fifty,
 * change and audience lifelines are free once each (while Game flags them available) and cost
 * coins after that, with rising prices. Coins are kept in the active player's own
 * SharedPreferences file.
 */
package com.synolix.mythology.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synolix.mythology.quiz.customComponents.AnswerDialog;
import com.synolix.mythology.quiz.helpers.SoundManager;
import com.synolix.mythology.quiz.models.Game;
import com.synolix.mythology.quiz.models.QuestionModel;
import com.synolix.mythology.quiz.parsers.QuestionsParser;
import com.kovacnicaCmsLibrary.CMSFragmentActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implements the dialog callback so that closing an AnswerDialog drives the next step of the game
 * loop.
 */
public class PlayActivity extends CMSFragmentActivity implements AnswerDialog.NoticeDialogListener {

	QuestionModel currentQuestion;
	/**
	 * Question pools indexed by level, where index 0 is reachable only when higher levels run dry;
	 * questions are removed as they are served, so none repeats until the pools are reloaded.
	 */
	ArrayList<ArrayList<QuestionModel>> allQuestions;
	TextView qText;
	ImageView qImg;

	TextView ans1Text;
	TextView ans2Text;
	TextView ans3Text;
	TextView ans4Text;
	/**
	 * Answer text views in slot order 0 to 3; ansList2 and percentList use the same order, so one
	 * index addresses the same slot in all three.
	 */
	ArrayList<TextView> ansList;
	ArrayList<View> ansList2;

	View ans1;
	View ans2;
	View ans3;
	View ans4;

	View error1;
	View error2;
	View error3;
	ArrayList<View> errList;

	View percentA;
	View percentB;
	View percentC;
	View percentD;

    TextView percentAText;
	TextView percentBText;
	TextView percentCText;
	TextView percentDText;
	ArrayList<TextView> percentList;

	/**
	 * Slot index (0 to 3) of the correct answer for the current question, set in setQuestion and
	 * compared with the clicked view's tag.
	 */
	int correct;

	TextView headerScore;
	TextView headerCoins;

	View fifty_fiftyBtn;
	View changeBtn;
	View audienceBtn;
    View fifty_fiftyCoins;
    View changeCoins;
    ImageView fifty_fiftyImg;
    ImageView audienceImg;
    View audienceCoins;

	CountDownTimer countDownTimer;
	TextView timer_sec;
	/**
	 * Full countdown length in milliseconds, one second longer than the configured seconds.
	 */
	int startTime;
	/**
	 * Milliseconds remaining at the last tick, used to work out time spent when an answer is
	 * clicked.
	 */
	long timeLeft;
	
	SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

	View.OnClickListener clickListener;
	Game game;
	View playView;

	/**
	 * Counts failed lifeline purchases so the not-enough-coins toast shows only on every fifth
	 * failure (1st, 6th, 11th...).
	 */
	int noCoins =0;

    View settingsBtn;

	SoundManager snd;

	int click;
	int correctSound;
	int wrongSound;

	/**
	 * Becomes true once level 5 is reached; from then on levels only fall as pools empty, and the
	 * per-level question count stops.
	 */
	boolean backwards =false;
	int currentLevel =1;
	int numQuestions =0;

	/**
	 * Guards against more than one answer per question and blocks lifelines after answering;
	 * cleared in resetQuestion.
	 */
	boolean clicked = false;

    AnswerDialog dialog;

	int numOnLevel = 1;

	/**
	 * Coins per correct answer before multiplying by the question's level.
	 */
	int newCoins = 20;

    TextView price_change_txt;
    TextView price_audience_txt;
    TextView price_fifty_fifty_txt;

    public ArrayList<CMSAd> mynativeAds;
    /**
     * Counter passed to each AnswerDialog along with the native ads; it is incremented once per
     * dialog shown.
     */
    int nativePom=0;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);

	    // The first preferences file only names the active player; that ID then selects the
	    // per-player file that holds coins and high score.
	    sharedPref = getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE);
	    String prefName = sharedPref.getString("userID",null);
        sharedPref = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        int startCoins = sharedPref.getInt("coins", 0);
        int highScore = sharedPref.getInt("highScoree", 0);

		// Game must exist before initializeLayoutElements, because that method writes its score
		// and coins into the header.
		game = new Game(startCoins, highScore);

		initializeLayoutElements();
		loadQuestions();
		// Adds one second so the first tick shows the configured value: for 30 seconds, startTime
		// is 31000 and the first tick near 30999 ms displays 30.
		startTime =(Integer.valueOf(getString(R.string.timer_sec))+1)*1000;
		timeLeft = startTime;
		// setQuestion starts the first countdown through resetQuestion.
		setQuestion();
		setListeners();

        snd = new SoundManager(getApplicationContext());
        click = snd.load(R.raw.click);
        correctSound = snd.load(R.raw.tacanodgovor);
        wrongSound = snd.load(R.raw.netacanodgovor);
        snd.setVolume(100);
		
	}

	/**
	 * Creates a fresh timer each time with 100 ms ticks; callers cancel any running timer first,
	 * or replace one that has already finished.
	 */
	private void startTimer(long time) {
		countDownTimer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;
                long s = millisUntilFinished / 1000;
                // Pads single digits with a space so the seconds text keeps a two-character width.
                if (s < 10)
                    timer_sec.setText(" " + s);
                else
                    timer_sec.setText("" + s);

            }

            @Override
            public void onFinish() {
                // A timeout counts as the full configured time, e.g. (31000/1000)-1 = 30 seconds.
                game.setTimeSpent((startTime/1000)-1);

                // Time ran out: treat it as a wrong answer
                onError();
                // Skips the dialog if the activity is already closing, since the timer can still
                // fire then.
                if(!isFinishing()){
                    // Create custom dialog object
                    dialog = new AnswerDialog(PlayActivity.this, false, game,mynativeAds,nativePom);
                    // This increment is repeated after every dialog so each one gets the next
                    // counter value.
                    nativePom++;
                    // Show the dialog
                    dialog.show();
                    // The layout and fullscreen flag are applied after show() because the dialog's
                    // window is ready to be sized at that point.
                    dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        countDownTimer.start();
    }

	private void initializeLayoutElements() {
		qText = (TextView)findViewById(R.id.qText);
		qImg = (ImageView) findViewById(R.id.qImage);

		ans1Text = (TextView) findViewById(R.id.ans1Text);
		ans2Text = (TextView) findViewById(R.id.ans2Text);
		ans3Text = (TextView) findViewById(R.id.ans3Text);
		ans4Text = (TextView) findViewById(R.id.ans4Text);

		ans1 = findViewById(R.id.ans1);
		ans2 = findViewById(R.id.ans2);
		ans3 = findViewById(R.id.ans3);
		ans4 = findViewById(R.id.ans4);

		ansList = new ArrayList<TextView>();
		ansList.add(ans1Text);
		ansList.add(ans2Text);
		ansList.add(ans3Text);
		ansList.add(ans4Text);

		ansList2 = new ArrayList<View>();
		ansList2.add(ans1);
		ansList2.add(ans2);
		ansList2.add(ans3);
		ansList2.add(ans4);

		error1 = findViewById(R.id.error1);
		error2 = findViewById(R.id.error2);
		error3 = findViewById(R.id.error3);

		errList = new ArrayList<View>();
		errList.add(error1);
		errList.add(error2);
		errList.add(error3);

		percentA = findViewById(R.id.percentA);
		percentB = findViewById(R.id.percentB);
		percentC = findViewById(R.id.percentC);
		percentD = findViewById(R.id.percentD);

		percentAText = (TextView)findViewById(R.id.percentAText);
		percentBText = (TextView)findViewById(R.id.percentBText);
		percentCText = (TextView) findViewById(R.id.percentCText);
		percentDText = (TextView) findViewById(R.id.percentDText);

		percentList = new ArrayList<TextView>();
		percentList.add(percentAText);
        percentList.add(percentBText);
		percentList.add(percentCText);
		percentList.add(percentDText);

		headerScore = (TextView)findViewById(R.id.headerScore);
		headerScore.setText(Integer.toString(game.getScore()));
		headerCoins = (TextView)findViewById(R.id.headerCoins);
		headerCoins.setText(Integer.toString(game.getCoins()));
		
		fifty_fiftyBtn = findViewById(R.id.fifty_fifty);
		changeBtn = findViewById(R.id.change);
		audienceBtn = findViewById(R.id.audience);

        fifty_fiftyCoins = findViewById(R.id.price_fifty_fifty);
        changeCoins = findViewById(R.id.price_change);
        fifty_fiftyImg = (ImageView)findViewById(R.id.fifty_fifty_img);
        audienceImg = (ImageView)findViewById(R.id.audience_img);
        audienceCoins = findViewById(R.id.price_audience);

		timer_sec = (TextView)findViewById(R.id.timer_sec);
		playView = findViewById(R.id.play_main);

        settingsBtn = findViewById(R.id.headerSettings);

        price_change_txt = (TextView) findViewById(R.id.price_change_txt);
        price_audience_txt = (TextView) findViewById(R.id.price_audience_txt);
        price_fifty_fifty_txt = (TextView) findViewById(R.id.price_fifty_fifty_txt);


        // Fonts are loaded from the app's assets folder; question text gets the black weight and
        // answers and prices the condensed one.
        Typeface typefaceCondensed = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface typefaceBlack = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");

        qText.setTypeface(typefaceBlack);
        ans1Text.setTypeface(typefaceCondensed);
        ans2Text.setTypeface(typefaceCondensed);
        ans3Text.setTypeface(typefaceCondensed);
        ans4Text.setTypeface(typefaceCondensed);

        price_change_txt.setTypeface(typefaceCondensed);
        price_audience_txt.setTypeface(typefaceCondensed);
        price_fifty_fifty_txt.setTypeface(typefaceCondensed);

	}
	
	/**
	 * Game.onError returns the running error count; the first three mark error views 1 to 3, e.g.
	 * a count of 2 sets drawable incorrect2 on error2. Later errors only reset the rewards.
	 */
	public void onError(){
		int err_no = game.onError();
		if(err_no < 4 ){
			String imgName = "incorrect" + err_no;
			int resourceId = getResources().getIdentifier(
					imgName,
					"drawable", 
					getPackageName());
			errList.get(err_no-1).setBackgroundResource(resourceId);

            // The Sound preference defaults to 1, so sound plays unless it has been turned off
            // explicitly.
            if(getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt("on", 1) == 1){
                snd.play(wrongSound);
            }
        }
		// Zeroes the pending reward so the answer dialog shows no gain for a wrong answer or a
		// timeout.
		game.setNewCoins(0);
		game.setNewScore(0);
	}

	/**
	 * Rewards scale with the question level: at level 3 the pending coins are 20 * 3 = 60. Coins
	 * are saved at once so they survive leaving the screen.
	 */
	public void onCorrect(){
		game.newScore(currentQuestion.getLevel());
		game.setNewCoins(newCoins * currentQuestion.getLevel());
		game.onCorrect();
		headerCoins.setText(Integer.toString(game.getCoins()));
		headerScore.setText(Integer.toString(game.getScore()));

        if(getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt("on", 1) == 1){
            snd.play(correctSound);
        }
        editor.putInt("coins", game.getCoins());
        editor.commit();
	}

	public void setListeners(){
		clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Set before anything else, so a second tap on another answer is ignored until
                // resetQuestion clears the flag.
                if (!clicked) {
                    clicked = true;

                    /**
                     * CANCEL TIMER
                     */
                    if (countDownTimer != null) {
                        // The long difference is cast to int and then divided: 31000 - 25500 gives
                        // 5 seconds.
                        game.setTimeSpent((int) (startTime - timeLeft) / 1000);
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }


                    // Each answer view's tag holds its slot number as a string; it must match its
                    // position in ansList2 for this comparison to be valid.
                    if (Integer.valueOf((String) v.getTag()) == correct) {
                        onCorrect();
                        dialog = new AnswerDialog(v.getContext(), true, game,mynativeAds,nativePom);
                        nativePom++;
                        // Show the dialog
                        dialog.show();
                        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        /**
                         * RUN LOGIC FOR WRONG ANSWER
                         */
                        onError();
                        dialog = new AnswerDialog(v.getContext(), false, game,mynativeAds,nativePom);
                        nativePom++;
                        // Show the dialog
                        dialog.show();
                        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }

                }
            }
        };
		
		ans1.setOnClickListener(clickListener);
		ans2.setOnClickListener(clickListener);
		ans3.setOnClickListener(clickListener);
		ans4.setOnClickListener(clickListener);
		
		fifty_fiftyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                if (!clicked) {

                    if (getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt("on", 1) == 1) {
                        snd.play(click);
                    }

                    // The first use is free and switches the flag off; the price label is then
                    // shown so later uses display their cost.
                    if (game.isFifty()) {
                        game.setFifty(false);
                        fifty_fiftyCoins.setVisibility(View.VISIBLE);
                        price_fifty_fifty_txt.setText(getString(R.string.price_fifty_fifty));
                        fifty_fifty();
                        // Marks that two answers are hidden for this question, so audience()
                        // splits the votes between the two that remain.
                        game.setFiftyCurrent(true);
                    } else {
                        // Price is base + (uses - 1) * step; e.g. with base 50, step 10 and a use
                        // count of 1 it costs 50, and after the count rises to 2 the label shows
                        // 60.
                        int cPom = Integer.valueOf(getString(R.string.price_fifty_fifty)) + (game.getNumberOfFiftyHelps() - 1) * Integer.valueOf(getString(R.string.priceFactorAdd));
                        if (game.takeCoins(cPom)) {

                            game.setNumberOfFiftyHelps(game.getNumberOfFiftyHelps() + 1);
                            fifty_fifty();
                            game.setFiftyCurrent(true);
                            headerCoins.setText(Integer.toString(game.getCoins()));

                            cPom = Integer.valueOf(getString(R.string.price_fifty_fifty)) + (game.getNumberOfFiftyHelps() - 1) * Integer.valueOf(getString(R.string.priceFactorAdd));
                            price_fifty_fifty_txt.setText(String.valueOf(cPom));
                            editor.putInt("coins", game.getCoins());
                            editor.commit();
                        } else {
                            // Throttles the toast so repeated taps without enough coins do not
                            // stack messages.
                            if (noCoins % 5 == 0)
                                Toast.makeText(v.getContext(), getString(R.string.not_enough_coins), Toast.LENGTH_SHORT).show();
                            noCoins++;

                        }

                    }
                }
			}
		});
		
		changeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (!clicked) {

                    if (getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt("on", 1) == 1) {
                        snd.play(click);
                    }
                    // Change has no per-question lock: it is rejected only once the question has
                    // been answered, or for lack of coins.
                    if (game.isChange()) {
                        game.setChange(false);

                        changeCoins.setVisibility(View.VISIBLE);
                        price_change_txt.setText(getString(R.string.price_change));
                        change();
                    } else {
                        int cPom = Integer.valueOf(getString(R.string.price_change)) + (game.getNumberOfChangeQuestion() - 1) * Integer.valueOf(getString(R.string.priceFactorAdd));
                        if (game.takeCoins(cPom)) {
                            game.setNumberOfChangeQuestion(game.getNumberOfChangeQuestion() + 1);
                            change();
                            headerCoins.setText(Integer.toString(game.getCoins()));

                            cPom = Integer.valueOf(getString(R.string.price_change)) + (game.getNumberOfChangeQuestion() - 1) * Integer.valueOf(getString(R.string.priceFactorAdd));
                            price_change_txt.setText(String.valueOf(cPom));
                        } else {
                            if (noCoins % 5 == 0)
                                Toast.makeText(v.getContext(), getString(R.string.not_enough_coins), Toast.LENGTH_SHORT).show();
                            noCoins++;
                        }

                    }
                    // Coins are saved after every lifeline tap, including the free and failed
                    // ones.
                    editor.putInt("coins", game.getCoins());
                    editor.commit();
                }
			}

		});
		
		audienceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (!clicked) {

                    if (getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt("on", 1) == 1) {
                        snd.play(click);
                    }
                    if (game.isAudience()) {
                        game.setAudience(false);
                        audienceCoins.setVisibility(View.VISIBLE);
                        price_audience_txt.setText(getString(R.string.price_audience));

                        audience();
                    } else {
                        int cPom = Integer.valueOf(getString(R.string.price_audience)) + (game.getNumberOfAudienceHelps() - 1) * Integer.valueOf(getString(R.string.priceFactorAdd));
                        if (game.takeCoins(cPom)) {

                            game.setNumberOfAudienceHelps(game.getNumberOfAudienceHelps() + 1);
                            audience();
                            headerCoins.setText(Integer.toString(game.getCoins()));

                            cPom = Integer.valueOf(getString(R.string.price_audience)) + (game.getNumberOfAudienceHelps() - 1) * Integer.valueOf(getString(R.string.priceFactorAdd));
                            price_audience_txt.setText(String.valueOf(cPom));
                        } else {
                            if (noCoins % 5 == 0)
                                Toast.makeText(v.getContext(), getString(R.string.not_enough_coins), Toast.LENGTH_SHORT).show();
                            noCoins++;
                        }


                    }
                    editor.putInt("coins", game.getCoins());
                    editor.commit();
                }
			}

		});

	}

	/**
	 * Slots hidden by the last fifty-fifty; they are only meaningful while Game reports
	 * fifty-fifty as active for this question.
	 */
	int removed1;
	int removed2;
	
	/**
	 * Cancels the running countdown before setQuestion starts a new one through resetQuestion, so
	 * two timers never run together.
	 */
	protected void change() {
		game.onHint();
		countDownTimer.cancel();
		countDownTimer = null;
		setQuestion();
	}

	protected void audience() {
		game.onHint();

		int resourceId = getResources().getIdentifier(
				"publika_inactive",
				"drawable",
				getPackageName());
		audienceImg.setBackgroundResource(resourceId);
		// Disabled until resetQuestion re-enables it, limiting the audience lifeline to once per
		// question.
		audienceBtn.setClickable(false);


		// The correct answer's share narrows and drops with level: level 1 gives 70 to 90, level 3
		// gives 40 to 70, level 5 gives 10 to 50.
		int lvl = currentQuestion.getLevel();
		int min = 85 - lvl*15;
		int max = 100 - lvl*10;
		Random r = new Random();
		int a = r.nextInt(max - min + 1) + min;
        percentList.get(correct).setText(Integer.toString(a)+"%");
        percentA.setVisibility(View.VISIBLE);
        percentB.setVisibility(View.VISIBLE);
        percentC.setVisibility(View.VISIBLE);
        percentD.setVisibility(View.VISIBLE);
		// With two answers hidden, the one remaining wrong slot gets the rest; e.g. a = 72 gives
		// it 28.
		if(game.isFiftyCurrent()){
			int b = 100-a;
			for(int i=0; i<4; i++){
				if(i != correct & i != removed1 & i != removed2)
                    percentList.get(i).setText(Integer.toString(b)+"%");
			}
		}
		else{
            // Splits the remainder into three random parts that add up to 100 - a: for a = 70, b
            // might be 12 and c 5, leaving d = 13.
            ArrayList<Integer> percents = new ArrayList<Integer>();
            max = 100-a;
			int b = r.nextInt(max+1);
            percents.add(b);
            max = max-b;
			int c = r.nextInt(max+1);
			percents.add(c);
			int d = max-c;
			percents.add(d);
            // Deals the three parts to the wrong slots in random order, so the largest wrong share
            // is not always in the same place.
            for (TextView tv : percentList) {
                if(tv != percentList.get(correct)){
                    int i = r.nextInt(percents.size());
                    tv.setText(Integer.toString(percents.remove(i))+"%");
                }
            }
		}

	}

	/**
	 * Picks two distinct wrong slots by redrawing until the index is neither correct nor already
	 * removed; three of four slots are always valid, so the loops end.
	 */
	protected void fifty_fifty() {
		game.onHint();
		
		int resourceId = getResources().getIdentifier(
				"pola_pola_inactive",
				"drawable",
				getPackageName());
		fifty_fiftyImg.setBackgroundResource(resourceId);
		fifty_fiftyBtn.setClickable(false);
		
		
		Random r = new Random();
		int i = r.nextInt(4);
		while(i == correct){
			i = r.nextInt(4);
		}
		removed1 = i;
		i = r.nextInt(4);
		while(i == correct || i == removed1){
			i = r.nextInt(4);
		}
		removed2 = i;

		// INVISIBLE rather than GONE keeps the remaining answers in their positions.
		ansList2.get(removed1).setVisibility(View.INVISIBLE);
		ansList2.get(removed2).setVisibility(View.INVISIBLE);
	}

	/**
	 * On a parse failure the error is only logged and allQuestions keeps its previous value.
	 */
	public void loadQuestions() {
		QuestionsParser parser = new QuestionsParser(this);
		try {
			parser.loadQuestions();
			allQuestions = parser.getQuestions();
		} catch (Exception e) {
			Log.e("Questions", "Exception parse xml :" + e);
		}
	}
	
	/**
	 * Restores every per-question UI state and starts a new countdown; clicked is cleared last, so
	 * answers are accepted only once the question is set up.
	 */
	public void resetQuestion(){
		qText.setText("");
		qImg.setImageDrawable(null);
        for (TextView view : ansList) {
            view.setText("");
        }
		for (View v : ansList2) {
			v.setVisibility(View.VISIBLE);
		}
		percentA.setVisibility(View.INVISIBLE);
		percentB.setVisibility(View.INVISIBLE);
		percentC.setVisibility(View.INVISIBLE);
		percentD.setVisibility(View.INVISIBLE);

		playView.setEnabled(true);
		game.setFiftyCurrent(false);
		startTimer(startTime);

		int resourceId = getResources().getIdentifier(
				"publika_pitanje",
				"drawable",
				getPackageName());
		audienceImg.setBackgroundResource(resourceId);
		audienceBtn.setClickable(true);
		
		resourceId = getResources().getIdentifier(
				"pola_pola",
				"drawable",
				getPackageName());
		fifty_fiftyImg.setBackgroundResource(resourceId);
		fifty_fiftyBtn.setClickable(true);

		clicked = false;
	}

	/**
	 * Draws a random question from the current level and removes it from the pool. If that level
	 * is empty it steps down a level and retries; once level 0 is also empty it reloads all pools
	 * and starts again at level 1.
	 */
	public void setQuestion(){
		if(allQuestions.get(currentLevel).size() != 0){
			
			resetQuestion();
			
			int max = allQuestions.get(currentLevel).size(); 
			Random r = new Random();
			int i = r.nextInt(max);
			
			currentQuestion = allQuestions.get(currentLevel).remove(i);
			// An empty question text means an image question, whose src names a drawable resource.
			if(!"".equals(currentQuestion.getText())){
				qText.setText(currentQuestion.getText());
			}
			else{
				int resourceId = getResources().getIdentifier(
						currentQuestion.getSrc(), 
						"drawable", 
						getPackageName());
				qImg.setImageResource(resourceId);
			}

			int ic = r.nextInt(4);
			ansList.get(ic).setText(currentQuestion.getCorrect());
			correct = ic;

			// Draws wrong answers without replacement: with three wrong answers, j ranges over 0
			// to 2, then 0 to 1, then 0. The question's own wrong list is consumed, which is
			// allowed because the question has already left the pool.
			ArrayList<String> wrong = currentQuestion.getWrong();
			int num_wrong = wrong.size();
			for (TextView tv : ansList) {
				if(ansList.get(ic) != tv){
					num_wrong--;
					int j = r.nextInt(num_wrong+1);
					String a1 = wrong.remove(j);
					tv.setText(a1);
				}
			}
			// Five questions per level on the way up: questions 1 to 5 are at level 1, 6 to 10 at
			// level 2, and after the 20th the level reaches 5, where it stays until that pool
			// empties.
			if(!backwards){
				numQuestions++;
				if(currentLevel < 5 && numQuestions == 5){
					currentLevel++;
					numQuestions = 0;
				}

				if(currentLevel == 5){
					backwards = true;
				}
			}

		}
		else{
			// Recursion goes down at most to level 0; levels are never raised again while
			// backwards is true.
			if(currentLevel != 0 ){
				currentLevel--;
				setQuestion();
			}
			else{
				// All levels used up: reload questions and start over
				resetGame();
				setQuestion();
			}
		}
	}

	/**
	 * Restores the level progression to its starting values together with fresh question pools.
	 */
	private void resetGame() {
		loadQuestions();
		backwards = false;
		currentLevel = 1;
		numQuestions = 0;
	}

    @Override
    public void onDialogClick() {
        if(game.isGameOver()){
            openSummary();
        }
        else{
            setQuestion();
        }
    }

    private void openSummary() {
        Intent intent = new Intent(this, SummaryActivity.class);
        // The whole Game is passed to the summary, and finish() removes this screen from the back
        // stack.
        intent.putExtra("Game", game);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here keeps onFinish from opening a dialog for an activity that has
        // been destroyed.
        snd.release();
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int coins = sharedPref.getInt("coins", 0);
        game.setCoins(coins);
        headerCoins.setText(Integer.toString(game.getCoins()));

        int highScore = sharedPref.getInt("highScoree", 0);
        game.setHighScore(highScore);
    }

    @Override
    public void stickeeAvaiableForActionID(String actionID) {

    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {

            mynativeAds = CMSMain.getNativeAdsForActionID(this, actionID);

        }

    }
}
