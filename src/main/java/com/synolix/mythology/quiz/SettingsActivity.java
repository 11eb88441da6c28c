/*
 * Runs the settings screen: a close button, a Facebook login/logout toggle, an instructions
 * dialog, a sound on/off toggle and a slot for a native ad. A login click starts the Facebook SDK
 * flow. Its result comes back through onActivityResult to callbackManager, which calls the
 * registered callback; that callback passes the token to makeMeRequest. makeMeRequest stores the
 * user id, seeds a per-user preferences file, asks for the stored score and closes the screen. The
 * "Sound" preference key "on" (1 on, 0 off, default 1) is read both by the toggle and before each
 * click sound.
 */
package com.synolix.mythology.quiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.synolix.mythology.quiz.customComponents.AutoResizeTextView;
import com.synolix.mythology.quiz.customComponents.InstructionsDialog;
import com.synolix.mythology.quiz.helpers.Constants;
import com.synolix.mythology.quiz.helpers.SoundManager;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends CMSActivity {
	RelativeLayout loginFbR;
	ImageView closeI;
	TextView loginFacebook;
	CallbackManager callbackManager;
	SharedPreferences sharedPrefer;
	/**
	 * Assigned inside the makeMeRequest callback; it ends up holding the per-user preferences file
	 * named by the Facebook id.
	 */
	SharedPreferences sharedPref;
	/**
	 * Shared with the nested score callback: after makeMeRequest it points at the per-user file's
	 * editor, and the later score write goes through this field.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Facebook user id taken from the /me response; it also serves as the name of that user's
	 * preferences file.
	 */
	String id;
	int click;
	SoundManager snd;
	Typeface typefaceCondensed;

	boolean actionCompleted = false;
	boolean net = true;
    private boolean isResumed = false;
    
    private RelativeLayout rlNativeItemRoot;
	private View viewForRegistration;
	private RelativeLayout rlMustViewHolder;
	public ArrayList<CMSAd> mynativeAds;
	private LinearLayout llNativeItemRoot;
	private AutoResizeTextView txtNativeAdButtonTitle;
	private AutoResizeTextView txtNativeAdTitle;
	private RelativeLayout rlNativeAdImgHolder;
	private View nativeAd;
	private AutoResizeTextView txtAdText;
	private ProgressBar pgLoading;
	private ImageView imgNativeAd;
	private ImageView logoI;
    
	/**
	 * Caches the native-ad slot views; it must run after setContentView, since before that
	 * findViewById finds nothing and every field stays null.
	 */
	private void findViews() {
	rlNativeItemRoot=(RelativeLayout)findViewById(R.id.rlNativeItemRoot);
    viewForRegistration=findViewById(R.id.viewForRegistration);
    llNativeItemRoot=(LinearLayout)findViewById(R.id.llNativeItemRoot);
    txtNativeAdTitle=(AutoResizeTextView)findViewById(R.id.txtNativeAdTitle);
    rlNativeAdImgHolder=(RelativeLayout)findViewById(R.id.rlNativeAdImgHolder);
	rlMustViewHolder=(RelativeLayout)findViewById(R.id.rlMustViewHolder);
	txtAdText=(AutoResizeTextView)findViewById(R.id.txtAdText);
	txtNativeAdButtonTitle=(AutoResizeTextView)findViewById(R.id.txtNativeAdButtonTitle);
	nativeAd=findViewById(R.id.nativeAd);
	pgLoading=(ProgressBar) findViewById(R.id.pgLoading);
	imgNativeAd=(ImageView) findViewById(R.id.imgNativeAd);
	logoI=(ImageView) findViewById(R.id.logoI);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws,
		// so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_settings);
		
		findViews();
		
		closeI = (ImageView) findViewById(R.id.closeI);
		closeI.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		loginFbR = (RelativeLayout) findViewById(R.id.loginFbR);
		loginFbR.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A current token means the user is logged in, so this click logs out; with no
				// token it starts a login.
				if (AccessToken.getCurrentAccessToken() != null) {
					loginFacebook.setText(getString(R.string.loginFacebook));
					LoginManager.getInstance().logOut();

					SharedPreferences sharedPref = getSharedPreferences("ActivePlayer",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					// Writing null for a key removes it from SharedPreferences, so the active
					// player is cleared.
					editor.putString("userID", null);
					editor.commit();

					// restart the app
					Intent intent = new Intent(getApplicationContext(),
							MainActivity.class);
					// CLEAR_TASK together with NEW_TASK makes MainActivity the root of a fresh
					// task; finishAffinity then closes this screen and the rest of its affinity.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					ActivityCompat.finishAffinity(SettingsActivity.this);
				} else {
					// The label is flipped before the login result is known; onResume recomputes
					// it from the token when this screen comes back, so a cancelled login reverts
					// it.
					loginFacebook.setText(getString(R.string.logoutFacebook));
					LoginManager
							.getInstance()
							.logInWithReadPermissions(
									SettingsActivity.this,
									Arrays.asList("user_friends",
											"public_profile"));
				}
			}
		});
        
        final RelativeLayout menuInstructions = (RelativeLayout) findViewById(R.id.instructions);
        menuInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                SharedPreferences soundPref = getApplicationContext().getSharedPreferences("Sound", Context.MODE_PRIVATE);
                int soundOn = soundPref.getInt("on", 1);
                // A missing key counts as 1, so sound is on by default.
                if (soundOn == 1) {
                    snd.play(click);
                }
                
                InstructionsDialog dialog = new InstructionsDialog(SettingsActivity.this);
                dialog.show();
                // The size and flags are applied after show(), so they act on the window that is
                // actually displayed.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
        
        // One typeface serves both the settings labels and the native-ad text views.
        typefaceCondensed = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        
        TextView settings_txt = (TextView) findViewById(R.id.settings_txt);
		settings_txt.setTypeface(typefaceCondensed);
        
        TextView instructionsTitleT = (TextView) findViewById(R.id.instructionsTitleT);
		instructionsTitleT.setTypeface(typefaceCondensed);
        
        loginFacebook = (TextView) findViewById(R.id.loginTitleT);
		loginFacebook.setTypeface(typefaceCondensed);
		
		
		// Must exist before registerCallback below and before onActivityResult passes results to
		// it.
		callbackManager = CallbackManager.Factory.create();
		
		// snd and click are assigned after the listeners that use them are attached; clicks are
		// only delivered once onCreate has returned.
		snd = new SoundManager(getApplicationContext());
        click = snd.load(R.raw.click);
        snd.setVolume(100);
        
        
        final RelativeLayout sound_btn = (RelativeLayout) findViewById(R.id.sound_btn);
        
        SharedPreferences sharedPrefer = getSharedPreferences("Sound", Context.MODE_PRIVATE);
        
        // Only the values 1 and 0 pick a background; any other stored value leaves the background
        // from the layout.
        if (sharedPrefer.getInt("on", 1) == 1) {
        	int resourceId = getResources().getIdentifier("sound_on_btn", "drawable", getPackageName());
            sound_btn.setBackgroundResource(resourceId);
        } else if (sharedPrefer.getInt("on", 1) == 0){
        	int resourceId = getResources().getIdentifier("sound_off_btn", "drawable", getPackageName());
            sound_btn.setBackgroundResource(resourceId);
        }
        
        sound_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SharedPreferences sharedPrefer = getSharedPreferences("Sound", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = sharedPrefer.edit();
		        
				// Flips 1 to 0; any other value, including 0, becomes 1.
				if (sharedPrefer.getInt("on", 1) == 1) {
		        	editor.putInt("on", 0);
		            editor.commit();
		        	int resourceId = getResources().getIdentifier("sound_off_btn", "drawable", getPackageName());
		            sound_btn.setBackgroundResource(resourceId);
		        	
		        } else {
		        	editor.putInt("on", 1);
		            editor.commit();
		        	int resourceId = getResources().getIdentifier("sound_on_btn", "drawable", getPackageName());
					sound_btn.setBackgroundResource(resourceId);
		        }
				
				// Re-reads the value after the commit, so the click plays only when sound has just
				// been turned on (0 → 1), and switching it off is silent.
				if (sharedPrefer.getInt("on", 1) == 1) {
					snd.play(click);
		        }
				
				
			}
        	});


        // The SDK calls these methods from callbackManager.onActivityResult. When onCancel or
        // onError runs, the screen stays open and onResume restores the label.
        LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						if (loginResult != null) {

							makeMeRequest(loginResult.getAccessToken());
						}
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {

					}
				});
	}
	
	@Override
	public void onResume(){
		super.onResume();
        isResumed = true;
		// The label always shows the action the next click will take, based on whether a token
		// exists.
		if (AccessToken.getCurrentAccessToken() != null){
			loginFacebook.setText(getString(R.string.logoutFacebook));

		} else {
			loginFacebook.setText(getString(R.string.loginFacebook));

		}
	}

	@Override
	public void onPause() {
		super.onPause();
        isResumed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound resources; snd must not be played after this.
		snd.release();
	}
	

	/**
	 * A null token does nothing. On a successful /me response the screen finishes, even if parsing
	 * throws; on an error it stays open.
	 */
	public void makeMeRequest(AccessToken accessToken) {

		if (accessToken != null) {
			GraphRequest request = GraphRequest.newMeRequest(accessToken,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject json,
								GraphResponse response) {

							// On an error the user is logged out, the label is reset and the
							// network alert is shown.
							if (response.getError() != null) {
								LoginManager.getInstance().logOut();
								loginFacebook.setText(getString(R.string.loginFacebook));
								displayAlert();
							} else if (json != null) {
								try {

									// A missing "id" throws JSONException; the rest of the setup
									// is skipped, but finish() below still runs.
									id = json.getString("id");

									sharedPref = getSharedPreferences(
											"ActivePlayer", Context.MODE_PRIVATE);

									editor = sharedPref.edit();
									editor.putString("userID", id);

									editor.commit();

									// Each Facebook id gets its own preferences file named by the
									// id.
									sharedPref = getSharedPreferences(id,
											Context.MODE_PRIVATE);

									editor = sharedPref.edit();

									// Seeds only on the first login for this id: userID, a zero
									// highScoree and the coin count from the login_coins string. A
									// returning user's stored values are kept.
									if (sharedPref.getString("userID", null) == null) {
										editor.putString("userID", id);

										editor.putInt("highScoree", 0);

										int coins = Integer.parseInt(getString(R.string.login_coins));
										editor.putInt("coins", coins);
										editor.commit();
									}
									
									//load score
									
									GraphRequest request = new GraphRequest(
											AccessToken.getCurrentAccessToken(), // token
											"/me/score", // score info on me
											new Bundle(), // no parameters.
											HttpMethod.GET, // method
											new GraphRequest.Callback() {
												// This request uses the current token, not the
												// accessToken parameter.
												public void onCompleted(
														GraphResponse response) {

													if (response != null) {
														if (response
																.getJSONObject() != null) {
															try {
																JSONArray array = response
																		.getJSONObject()
																		.getJSONArray(
																				"data");
																if (array != null) {

																	// Reads "score" from the first entry of "data", e.g.
																	// 1500 becomes 1500. An empty array throws
																	// JSONException, and a non-numeric value throws
																	// NumberFormatException; both are caught below.
																	int temp = Integer
																			.valueOf(String
																					.valueOf(array
																							.getJSONObject(
																									0)
																							.get("score")));

																	// Only a positive remote score is written, and it
																	// replaces the stored value even when that value is
																	// higher, e.g. a stored 2000 becomes 1500.
																	if (temp > 0) {
																		// Writes through the shared editor field, which at
																		// this point targets the per-user file set above.
																		if (editor != null) {
																			editor.putInt(
																					"highScoree",
																					temp);
																			editor.commit();
																		}
																	}
																}
															} catch (JSONException e) {
																e.printStackTrace();
															} catch (NumberFormatException e) {
															}
														}
													}
												}
											});
									GraphRequest.executeBatchAsync(request);
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// Runs while the score request may still be pending, so its
								// callback can write preferences after this screen is gone.
								finish();
							}
						}
					});
			request.executeAsync();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login activity's result to the SDK, which dispatches it to the callback
		// registered in onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Checks the Wi-Fi network, then mobile data, then the active network, and returns true as
	 * soon as one is connected.
	 */
	public boolean netCheck() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (info != null && info.isConnected()) {
			return true;
		} else {

			info = conMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info != null && info.isConnected()) {

				return true;

			} else {
				info = conMgr.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {

					return true;

				} else {
					return false;

				}
			}
		}
	}
	
	/**
	 * A cancelable dialog whose OK button only dismisses it.
	 */
	public void displayAlert() {
		new AlertDialog.Builder(this)
				.setMessage("Please check your Internet connection and try again")
				.setTitle("Network Error").setCancelable(true)
				.setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {

							}
						}).show();
	}


	@Override
	public void nativeAvaiableForActionID(String actionID) {

		// Reacts only to the action id that matches the cms_native string, ignoring case. A null
		// or empty ad list returns early and leaves the logo visible.
		if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {

			mynativeAds = CMSMain.getNativeAdsForActionID(SettingsActivity.this, actionID);
			if (mynativeAds == null || mynativeAds.size() <= 0) {
				return;
			}
		//native ads

		nativeAd.setVisibility(View.VISIBLE);
		logoI.setVisibility(View.INVISIBLE);
			// Only the first ad in the list is shown.
			final CMSAd ad = mynativeAds.get(0);
			txtNativeAdTitle.setText(ad.getName());
			// The stored color is prefixed with '#', so it must be hex digits such as "FFFFFF";
			// otherwise Color.parseColor throws IllegalArgumentException.
			txtNativeAdTitle.setTextColor(Color.parseColor("#"+Constants.getInstance().getValue("nativeAdsTextColor")));
			txtNativeAdButtonTitle.setText(formatCallToActionText(ad.getCallToAction()));
			txtNativeAdButtonTitle.setTextColor(Color.parseColor("#"+Constants.getInstance().getValue("nativeAdsTextColor")));
			txtNativeAdButtonTitle.setTypeface(typefaceCondensed);

			txtNativeAdTitle.setTypeface(typefaceCondensed);

			final String url = mynativeAds.get(0).splashHorizontalLink();

			// The spinner shows while the image loads. Text content becomes visible on both
			// success and failure, so a failed image still shows the ad text. A cancelled load
			// leaves the spinner visible.
			ImageLoader.getInstance().displayImage(url, imgNativeAd, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							pgLoading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							if(pgLoading!=null && llNativeItemRoot!=null){
								pgLoading.setVisibility(View.INVISIBLE);
								llNativeItemRoot.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

							if(pgLoading!=null && llNativeItemRoot!=null){
								pgLoading.setVisibility(View.INVISIBLE);
								llNativeItemRoot.setVisibility(View.VISIBLE);
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});

			// The registered view becomes the ad's click target.
			ad.registerViewForInteraction(SettingsActivity.this, viewForRegistration);

			View mustView = ad.mustIncludeView(SettingsActivity.this);

			// Clears any view added by an earlier call, so repeated calls do not stack views.
			if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
				rlMustViewHolder.removeAllViews();
			}
			// The ad label is hidden unless the ad supplies a view that must be included.
			txtAdText.setVisibility(View.GONE);
			if (mustView != null) {
				rlMustViewHolder.addView(mustView);
				rlMustViewHolder.setVisibility(View.VISIBLE);
				txtAdText.setVisibility(View.VISIBLE);
				txtAdText.setTextColor(Color.parseColor("#"+Constants.getInstance().getValue("nativeAdsTextColor")));
				txtAdText.setTypeface(typefaceCondensed);
			}

			//native ads
		}
	}

	/**
	 * Titles longer than 20 characters are cut to 20 and given an ellipsis, e.g. a 23-character
	 * title becomes 21 characters. Null or empty input is returned as is.
	 */
	private String formatTitleText(String title){

		if(title!=null && !title.equalsIgnoreCase("")){

			if(title.length()>20){
				title=title.subSequence(0, 20)+ "\u2026";
			}

		}

		return title;
	}

	/**
	 * Cuts text longer than 25 characters to its first 25, with no ellipsis, e.g. 30 characters
	 * become 25. Null or empty input is returned as is.
	 */
	private String formatCallToActionText(String title){

		if(title!=null && !title.equalsIgnoreCase("")){

			if(title.length()>25){
				title=title.subSequence(0, 25).toString();
			}

		}

	    return title;
	}
	
}
