/*
 * Shows the end-of-game summary for the Game passed in the launching intent, saves the player's
 * coins and any new high score, and may post the high score to Facebook. onCreate fills the stat
 * views and sets the post flag, and onResume then calls setScore while that flag holds. The menu,
 * try-again and back actions first try a CMS interstitial; when one is shown,
 * fullScreenADclosedForActionID finishes the navigation using the cmsShouldExit and tryAgain flags
 * set just before. The CMS availability callbacks put banner, sticky and native ad views into
 * their holders in the summary layout.
 */
package com.synolix.mythology.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.synolix.mythology.quiz.customComponents.AutoResizeTextView;
import com.synolix.mythology.quiz.helpers.Constants;
import com.synolix.mythology.quiz.helpers.SoundManager;
import com.synolix.mythology.quiz.models.Game;
import com.kovacnicaCmsLibrary.CMSFragmentActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class SummaryActivity extends CMSFragmentActivity {

	public RelativeLayout adView;

	/* Sounds */
	SoundManager snd;

	/**
	 * Facebook permission that must be granted before setScore sends a score; isSubsetOf checks it
	 * against the current token.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");

	/**
	 * Sound id returned by SoundManager.load for the click effect, passed to play on each button
	 * tap.
	 */
	int click;
	/**
	 * Points first at the "ActivePlayer" preferences, then is reassigned in onCreate to the file
	 * named after the active player's userID; editor writes to that second file.
	 */
	SharedPreferences sharedPref;

	Typeface typefaceCondensed;
	Typeface typefaceBold;
	Game game;

	CallbackManager callbackManager;
	SharedPreferences.Editor editor;
	/**
	 * True when the high score should be sent to Facebook; onCreate decides it and onResume reads
	 * it.
	 */
	boolean post = false;
	/**
	 * Makes the publish-permission login request happen at most once per activity instance, so
	 * returning without the permission does not reopen login on every resume.
	 */
	boolean asked = false;



	private View nativeAd;
	private RelativeLayout rlNativeItemRoot;
	private View viewForRegistration;
	private LinearLayout llNativeItemRoot;
	private AutoResizeTextView txtNativeAdTitle;
	private RelativeLayout rlNativeAdImgHolder;
	private RelativeLayout rlMustViewHolder;
	private RelativeLayout rlAdTextHolder;
	private AutoResizeTextView txtAdText;
	private AutoResizeTextView txtNativeAdButtonTitle;
	private ProgressBar pgLoading;
	private ImageView imgNativeAd;

	/**
	 * Looks up the native ad views once so nativeAvaiableForActionID can fill them later; views
	 * missing from the layout come back as null.
	 */
	private void findViews() {
		nativeAd = findViewById(R.id.nativeAd);
		rlNativeItemRoot = (RelativeLayout) findViewById(R.id.rlNativeItemRoot);
		viewForRegistration = findViewById(R.id.viewForRegistration);
		llNativeItemRoot = (LinearLayout) findViewById(R.id.llNativeItemRoot);
		txtNativeAdTitle = (AutoResizeTextView) findViewById(R.id.txtNativeAdTitle);
		rlNativeAdImgHolder = (RelativeLayout) findViewById(R.id.rlNativeAdImgHolder);
		rlMustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
		rlAdTextHolder = (RelativeLayout) findViewById(R.id.rlAdTextHolder);
		txtAdText = (AutoResizeTextView) findViewById(R.id.txtAdText);
		txtNativeAdButtonTitle = (AutoResizeTextView) findViewById(R.id.txtNativeAdButtonTitle);
		pgLoading = (ProgressBar) findViewById(R.id.pgLoading);
		imgNativeAd = (ImageView) findViewById(R.id.imgNativeAd);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);
		findViews();
		adView = (RelativeLayout) findViewById(R.id.adView);
		Intent intent = getIntent();
		game = (Game) intent.getSerializableExtra("Game");
		typefaceCondensed = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensed-Bold.ttf");
		typefaceBold = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.ttf");
		TextView summaryTxt = (TextView) findViewById(R.id.summary_title);
		summaryTxt.setTypeface(typefaceCondensed);
		TextView score = (TextView) findViewById(R.id.summary_score);
		// The Game's counters go through Integer.toString or string concatenation, because setText
		// with a bare int would be treated as a resource id.
		score.setText(Integer.toString((game.getScore())));
		score.setTypeface(typefaceBold);

		TextView scoreTxt = (TextView) findViewById(R.id.summary_score_txt);
		scoreTxt.setTypeface(typefaceBold);

		TextView summary_correct_answers = (TextView) findViewById(R.id.summary_correct_answers);
		summary_correct_answers.setTypeface(typefaceBold);
		TextView correct_answers_v = (TextView) findViewById(R.id.correct_answers_v);
		correct_answers_v.setTypeface(typefaceBold);
		correct_answers_v.setText(Integer.toString((game.getCorrect())));
		
		TextView coins = (TextView) findViewById(R.id.summary_coins);
		coins.setText(Integer.toString(game.getCoinsEarned()));
		coins.setTypeface(typefaceBold);

		TextView coinsTxt = (TextView) findViewById(R.id.summary_coins_txt);
		coinsTxt.setTypeface(typefaceBold);

		TextView time = (TextView) findViewById(R.id.summary_time);
		time.setText((game.getTotalTime()) + " sec");
		time.setTypeface(typefaceBold);

		TextView timeTxt = (TextView) findViewById(R.id.summary_time_txt);
		timeTxt.setTypeface(typefaceBold);

		TextView correct = (TextView) findViewById(R.id.summary_correct);
		correct.setText("" + (game.getCorrectInRowMax()));
		correct.setTypeface(typefaceBold);

		TextView correctTxt = (TextView) findViewById(R.id.summary_correct_txt);
		correctTxt.setTypeface(typefaceBold);

		TextView hint = (TextView) findViewById(R.id.summary_hint);
		hint.setText("" + game.getHints());
		hint.setTypeface(typefaceBold);

		TextView hintTxt = (TextView) findViewById(R.id.summary_hint_txt);
		hintTxt.setTypeface(typefaceBold);

		TextView summary_menu_txt = (TextView) findViewById(R.id.summary_menu_txt);
		summary_menu_txt.setTypeface(typefaceCondensed);

		TextView summary_try_again_txt = (TextView) findViewById(R.id.summary_try_again_txt);
		summary_try_again_txt.setTypeface(typefaceCondensed);

		ImageView highScoreImg = (ImageView) findViewById(R.id.highScoreImg);
		// Hidden by default and made visible below only when this game sets a new high score.
		highScoreImg.setVisibility(View.INVISIBLE);

		TextView highScoreTxt = (TextView) findViewById(R.id.summary_highscore_txt);
		highScoreTxt.setTypeface(typefaceBold);

		TextView highscore = (TextView) findViewById(R.id.summary_highscore);
		highscore.setTypeface(typefaceBold);

		snd = new SoundManager(this.getApplicationContext());
		click = snd.load(R.raw.click);
		snd.setVolume(100);

		sharedPref = this.getSharedPreferences("ActivePlayer",
				Context.MODE_PRIVATE);
		String prefName = sharedPref.getString("userID", null);
		// The player's data lives in a preferences file named by the userID stored under
		// "ActivePlayer", so each player keeps separate coins and high score.
		sharedPref = this.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		editor = sharedPref.edit();
		editor.putInt("coins", game.getCoins());
		editor.commit();

		// Only a strictly higher score counts as a new record, so equalling the old high score
		// neither saves nor posts it.
		if (game.getScore() > game.getHighScore()) {
			editor.putInt("highScoree", game.getScore());
			editor.commit();
			post = true;
			highScoreImg.setVisibility(View.VISIBLE);
			game.setHighScore(game.getScore());
		} else {
			// A missing "posteed" key defaults to true, so a retry only happens after a false was
			// written, as the offline branch below does when it cannot post.
			if (!sharedPref.getBoolean("posteed", true)) {
				post = true;
			}
		}
		highscore.setText(Integer.toString(game.getHighScore()));

		// Guests never post, even after a new high score.
		if ("Guest".equals(prefName))
			post = false;

		// When offline, posting is cancelled and "posteed" is set to false, so a later summary
		// screen with a connection tries to send the high score again.
		if (netCheck() == false) {
			post = false;
			editor.putBoolean("posteed", false);
			editor.commit();
		}

		summary_menu_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "on" value defaults to 1, so the click plays unless the sound setting has
				// been saved with another value.
				if (getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt(
						"on", 1) == 1) {
					snd.play(click);
				}
				// Set before showing the ad so that fullScreenADclosedForActionID knows to close
				// this screen when the interstitial is dismissed.
				cmsShouldExit = true;
				if (CMSMain.showInterstitialForActionID(SummaryActivity.this,
						getString(R.string.cms_menuongameover))) {
					// stop pre - our ad is on screen
				} else {
					// no pre - show main menu
					finish();
				}
			}
		});

		summary_try_again_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt(
						"on", 1) == 1) {
					snd.play(click);
				}

				// Marks the pending action so the ad-closed callback starts PlayActivity instead
				// of this click.
				tryAgain = true;
				if (CMSMain.showInterstitialForActionID(SummaryActivity.this,
						getString(R.string.cms_tryagain))) {

					// stop pre - our ad is on screen
				} else {

					// no pre - start a new game
					Intent intent = new Intent(SummaryActivity.this,
							PlayActivity.class);
					startActivity(intent);
					finish();
				}

			}
		});
		
		// onActivityResult forwards to this manager so the Facebook login started from setScore
		// can deliver its result.
		callbackManager = CallbackManager.Factory.create();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the Facebook login screen, which lets a
		// newly granted permission lead to a post.
		if (post)
			setScore(Integer.toString(game.getHighScore()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the sounds loaded in onCreate when the screen is destroyed.
		snd.release();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Does nothing without a current Facebook token. Without publish_actions it starts one
	 * permission login; with it, it posts the score to "me/scores" in the background. Only a
	 * response without error writes "posteed" as true, so a failed post leaves the earlier value
	 * in place.
	 */
	public void setScore(String score) {
		if (AccessToken.getCurrentAccessToken() != null) {
			Set<String> permissions = AccessToken.getCurrentAccessToken()
					.getPermissions();
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				if (!asked) {
					asked = true;
					LoginManager.getInstance().logInWithPublishPermissions(
							this, Arrays.asList("publish_actions"));
				}
			} else {
				Bundle fbParams = new Bundle();
				fbParams.putString("score", "" + score);
				GraphRequest postScoreRequest = new GraphRequest(
						AccessToken.getCurrentAccessToken(), "me/scores",
						fbParams, HttpMethod.POST, new GraphRequest.Callback() {
							@Override
							public void onCompleted(GraphResponse response) {
								FacebookRequestError error = response.getError();
								if (error == null) {
									editor.putBoolean("posteed", true);
									editor.commit();
								}
							}
						});
				GraphRequest.executeBatchAsync(postScoreRequest);
			}
		}
	}

	/**
	 * Returns true when every element of subset is in superset; an empty subset gives true, and
	 * the loop stops at the first missing element.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks Wi-Fi first, then mobile, then whatever network is active; the first one that is
	 * connected gives true, and false is returned only if none is.
	 */
	public boolean netCheck() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected()) {
			return true;
		}

		NetworkInfo mobileNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected()) {
			return true;
		}

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}

		return false;
	}

	/**
	 * Set by the try-again button and cleared once the ad-closed callback has started the new
	 * game.
	 */
	public boolean tryAgain = false;
	boolean cmsShouldExit = false;

	@Override
	public void onBackPressed() {
		// When CMSMain handles the back press itself, the screen closes only if an exit was
		// already requested; otherwise back is treated like the menu button.
		if (CMSMain.onBackPressed()) {

			if (cmsShouldExit)
				finish();
		} else {
			cmsShouldExit = true;

			if (CMSMain.showInterstitialForActionID(SummaryActivity.this,
					getString(R.string.cms_menuongameover))) {
				// stop pre - our ad is on screen
			} else {
				// no pre - show previous - close app
				finish();
			}
		}
	}
	
	@Override
	public void fullScreenADclosedForActionID(String actionID) {
		// Action ids are compared ignoring case with the string resources, and each branch acts
		// only if its matching flag was set by a button or back press.
		if (actionID.equalsIgnoreCase(getString(R.string.cms_menuongameover))
				&& cmsShouldExit) {

			// back and present fullscreen - then remove
			finish();
		} else if (actionID.equalsIgnoreCase(getString(R.string.cms_tryagain))
				&& tryAgain) {
			Intent intent = new Intent(SummaryActivity.this,
					PlayActivity.class);
			startActivity(intent);
			tryAgain = false;
			finish();
		}
	}

	@Override
	public void stickeeAvaiableForActionID(String actionID) {
		// Any exception from showing the sticky ad is ignored so an ad error cannot crash the
		// summary screen.
		try {
			CMSMain.showStickeeForActionID(this,
					getString(R.string.cms_stickeez));
		} catch (Exception e) {}
	}

	@Override
	public void bannerAvaiableForActionID(String actionID) {
		ViewGroup banner = CMSMain.bannerViewForActionID(this,
				getString(R.string.cms_banner));
		// Clearing adView before adding keeps only one banner, even when this callback runs more
		// than once.
		if (banner != null) {
			/* Remove all previous banners */
			adView.removeAllViews();
			adView.addView(banner);
		}
	}

	@Override
	public void stickeeViewAvaiableForActionID(String actionID) {
		super.stickeeViewAvaiableForActionID(actionID);
		RelativeLayout stickyR = (RelativeLayout) findViewById(R.id.stickyR);
		// The sticky holder may be absent from the layout, so the ad is placed only when both the
		// holder and the sticky view exist; it is sized to fill the holder.
		if (stickyR != null) {
			ViewGroup sticky = CMSMain.stickyViewForActionID(this,
					getString(R.string.cms_stickeez));
			if (sticky != null) {
				sticky.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				stickyR.removeAllViews();
				stickyR.addView(sticky);
			}
		}
	}
	
	/**
	 * Titles longer than 20 characters become their first 20 plus an ellipsis: a 28-character
	 * title gives 21 characters. Null, empty or shorter titles are returned unchanged.
	 */
	private String formatTitleText(String titleText) {
		if (titleText != null && !titleText.equalsIgnoreCase("")
				&& titleText.length() > 20)
			return titleText.subSequence(0, 20) + "\u2026";
		else
			return titleText;
	}
	
	/**
	 * Cuts text to 25 characters with no ellipsis: a 30-character call to action keeps only its
	 * first 25. Null or empty text is returned as is.
	 */
	private String formatCallToActionText(String callToActionText) {
		if (callToActionText != null
				&& !callToActionText.equalsIgnoreCase("")
				&& callToActionText.length() > 25)
			return callToActionText.subSequence(0, 25).toString();
		else
			return callToActionText;
	}
	
	
	/**
	 * Holds the native ads last returned by CMSMain; only the first entry is shown.
	 */
	public ArrayList<CMSAd> mynativeAds;

	@Override
	public void nativeAvaiableForActionID(String actionID) {
		if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {
			mynativeAds = CMSMain.getNativeAdsForActionID(this, actionID);

			// nativeAd is null when the layout has no native ad block, and then nothing is shown.
			if (mynativeAds != null && mynativeAds.size() > 0
					&& nativeAd != null) {
				nativeAd.setVisibility(View.VISIBLE);
				
				// once we know nativeAd object - define layout

				final CMSAd ad = mynativeAds.get(0);

				
					// Color.parseColor needs a "#"-prefixed hex string, so the configured color
					// value is expected to be hex digits only.
					txtNativeAdTitle.setTextColor(Color.parseColor("#"
							+ Constants.getInstance()
									.getValue("nativeAdsTextColor")));
					txtNativeAdButtonTitle.setTextColor(Color.parseColor("#"
							+ Constants.getInstance()
									.getValue("nativeAdsTextColor")));

					txtNativeAdTitle.setTypeface(typefaceBold);
					txtNativeAdButtonTitle.setTypeface(typefaceBold);
				

				String link = mynativeAds
						.get(0)
						.splashHorizontalLink();

				// The spinner shows while the image loads. The title and call to action are filled
				// only when loading completes, so after a failed or cancelled load the item stays
				// hidden and the spinner stays visible.
				ImageLoader.getInstance().displayImage(link, imgNativeAd,
						new ImageLoadingListener() {

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (pgLoading != null
										&& llNativeItemRoot != null) {
									pgLoading.setVisibility(View.INVISIBLE);
									llNativeItemRoot
											.setVisibility(View.VISIBLE);
								}

								// 25 chars
								txtNativeAdButtonTitle
										.setText(formatCallToActionText(ad
												.getCallToAction()));

								txtNativeAdTitle
										.setText(ad
												.getName());

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								pgLoading.setVisibility(View.VISIBLE);
							}
						});

				/* This is the place where we register view interaction */
				ad.registerViewForInteraction(this, viewForRegistration);
				/*
				 * mustIncludeView returns the text or icon the ad requires to
				 * be shown, or null if there is none.
				 */
				View mustView = ad.mustIncludeView(this);
				
				// Old must-include views are removed first so repeated callbacks do not stack them
				// in the holder.
				if (rlMustViewHolder != null
						&& rlMustViewHolder.getChildCount() > 0)
					rlMustViewHolder.removeAllViews();
				
				// The ad label is hidden unless the ad supplies a must-include view, in which case
				// it is shown and styled like the other native ad text.
				txtAdText.setVisibility(View.GONE);
				
				if (mustView != null) {
					rlMustViewHolder.addView(mustView);
					rlMustViewHolder.setVisibility(View.VISIBLE);
					txtAdText.setVisibility(View.VISIBLE);
					txtAdText.setTextColor(Color.parseColor("#"
							+ Constants.getInstance()
									.getValue("nativeAdsTextColor")));
					txtAdText.setTypeface(typefaceBold);
				}
			}
		}
	}
}
