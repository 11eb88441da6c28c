/*
 * Shows a shop screen where players earn coins by watching rewarded videos or by opening the app's
 * social page once, and fills a banner slot and a native ad slot when the ad library reports them
 * ready. onCreate binds views, fonts, the click sound and click handlers, and the ad library later
 * calls bannerAvaiableForActionID, nativeAvaiableForActionID and onRewardForVideo. Coins are kept
 * in a SharedPreferences file named by the "userID" stored in the "ActivePlayer" file. The page
 * reward is the one exception: with no stored user ID it goes to the "Guest" file. A "liked" flag
 * in "ActivePlayer" limits the page reward to one payout and hides its tile on later visits.
 */
package com.synolix.mythology.quiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synolix.mythology.quiz.helpers.Constants;
import com.synolix.mythology.quiz.helpers.SoundManager;
import com.kovacnicaCmsLibrary.CMSFragmentActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.grantland.widget.AutofitTextView;

public class ShopActivity extends CMSFragmentActivity{

	

	/**
	 * Container that bannerAvaiableForActionID empties and refills with the library's banner view.
	 */
	public RelativeLayout adView;

	/**
	 * Reassigned by the click handlers to whichever preferences file they are reading, so its
	 * value depends on the last handler that ran.
	 */
	SharedPreferences sharedPref;
	SharedPreferences.Editor editor;

	SoundManager snd;
	int click;
	Typeface typefaceCondensed;
    String toElement;
    String requestID;
    Set<String> friendsIdShared;
    RelativeLayout shop_vungle;
    /**
     * Set to true while a like or invite click is handled and reset to false when the handler
     * returns.
     */
    boolean clicked = false;

    private RelativeLayout nativeContainer;
    private RelativeLayout rlMustViewHolder;
    private AutofitTextView txtAdText;
    private TextView txtNativeAdTitle;
    private TextView txtNativeAdButtonTitle;
    private ProgressBar pgLoading;
    private ImageView imgNativeAd;
    /**
     * Native ads last returned by the library; only the first entry is displayed.
     */
    public ArrayList<CMSAd>  mynativeAds;
    /**
     * View handed to the ad for click registration; it is made visible once the icon load ends,
     * whether it succeeded or failed.
     */
    private View viewForRegistration;


	/**
	 * Caches the native-ad views once, after setContentView, so the ad callbacks can use them
	 * without further lookups.
	 */
	private void findViews() {
        nativeContainer = (RelativeLayout) findViewById(R.id.nativeContainer);
        rlMustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
        txtAdText = (AutofitTextView) findViewById(R.id.txtAdText);
        txtNativeAdTitle = (TextView) findViewById(R.id.txtNativeAdTitle);
        txtNativeAdButtonTitle = (TextView) findViewById(R.id.txtNativeAdButtonTitle);
        pgLoading = (ProgressBar) findViewById(R.id.pgLoading);
        imgNativeAd = (ImageView) findViewById(R.id.imgNativeAd);
        viewForRegistration = findViewById(R.id.viewForRegistration);

	}

	

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		
		findViews();
		
		adView = (RelativeLayout) findViewById(R.id.adView);

		typefaceCondensed = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");


		TextView shop_adColony_title = (TextView) findViewById(R.id.shop_adColony_title);
		shop_adColony_title.setTypeface(typefaceCondensed);
		TextView shop_adColony_coins = (TextView) findViewById(R.id.shop_adColony_coins);
		shop_adColony_coins.setTypeface(typefaceCondensed);
		TextView shop_vungle_coins = (TextView) findViewById(R.id.shop_vungle_coins);
		shop_vungle_coins.setTypeface(typefaceCondensed);
		TextView shop_vungle_title = (TextView) findViewById(R.id.shop_vungle_title);
		shop_vungle_title.setTypeface(typefaceCondensed);
		TextView like_page_txt = (TextView) findViewById(R.id.shop_like_page_txt);
		like_page_txt.setTypeface(typefaceCondensed);
		TextView invate_txt = (TextView) findViewById(R.id.shop_invate_txt);
		invate_txt.setTypeface(typefaceCondensed);
		RelativeLayout like_page = (RelativeLayout) findViewById(R.id.shop_like);
		invate_txt.setTypeface(typefaceCondensed);
		TextView like_page_coins = (TextView) findViewById(R.id.shop_like_coins);
		like_page_coins.setTypeface(typefaceCondensed);
		TextView invate_page_coins = (TextView) findViewById(R.id.shop_invate_page_coins);
		invate_page_coins.setTypeface(typefaceCondensed);
        TextView shopAdColonyTitleNEW = (TextView)findViewById(R.id.shop_adColony_titleNEW);
        shopAdColonyTitleNEW.setTypeface(typefaceCondensed);
        TextView shopAdColonyCoinsNEW = (TextView) findViewById(R.id.shop_adColony_coinsNEW);
        shopAdColonyCoinsNEW.setTypeface(typefaceCondensed);
	
        // The click sound is loaded once here and released in onDestroy.
        snd = new SoundManager(getApplicationContext());

		
        click = snd.load(R.raw.click);

		snd.setVolume(100);

		RelativeLayout shop_adColonyNEW = (RelativeLayout) findViewById(R.id.shop_adColonyNEW);
		shop_adColonyNEW.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Each video tile asks the library to play the video for its action ID; a false
                // return means none could be shown, so a "no video" toast appears instead. This
                // tile uses the second action ID, while the other two tiles share the first.
                if(!CMSMain.showVideoRewardlForActionID(ShopActivity.this,
                        getString(R.string.cms_watchvideoTwo))) {
					Toast.makeText(ShopActivity.this, getString(R.string.noVideo), Toast.LENGTH_SHORT).show();
				}
			}
		});




		RelativeLayout shop_adColony = (RelativeLayout) findViewById(R.id.shop_adColony);
		shop_adColony.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CMSMain.showVideoRewardlForActionID(ShopActivity.this,
						getString(R.string.cms_watchvideo))) {
					Toast.makeText(ShopActivity.this, getString(R.string.noVideo), Toast.LENGTH_SHORT).show();
				}
			}
		});

		shop_vungle = (RelativeLayout) findViewById(R.id.shop_vungle);
		shop_vungle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CMSMain.showVideoRewardlForActionID(ShopActivity.this,
						getString(R.string.cms_watchvideo))) {
					Toast.makeText(ShopActivity.this, getString(R.string.noVideo), Toast.LENGTH_SHORT).show();
				}
			}
		});
		


		sharedPref = getSharedPreferences("ActivePlayer", MODE_PRIVATE);

		// A page reward already paid in an earlier session removes the like tile before the user
		// can tap it again.
		Boolean presence = sharedPref.getBoolean("liked", false);
		if(presence == true){
			like_page.setVisibility(View.GONE);
		}
		like_page.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {


				if(clicked == false) {
					clicked = true;
					// The click plays only when the "Sound" preferences hold 1 under "on"; a
					// missing key counts as 1, so sound is on by default.
					if (getApplicationContext().getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt("on", 1) == 1) {
						snd.play(click);
					}

					String urlFb = "fb://page/" + getString(R.string.our_facebook_page);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(urlFb));
					// Asks the package manager which activities can handle the app-specific page
					// URI, to learn whether the social app is installed.
					List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

					// fall back to the browser when no Facebook app can open the page
					if (list.size() == 0) {
						String urlBrowser = "https://www.facebook.com/" + getString(R.string.faceChannel);
						intent.setData(Uri.parse(urlBrowser));
					}
					startActivity(intent);


					// The tile is hidden at once, so the reward cannot be claimed twice in this
					// session.
					like_page.setVisibility(View.GONE);

					sharedPref = getSharedPreferences("ActivePlayer", MODE_PRIVATE);
					boolean liked = sharedPref.getBoolean("liked", false);
					// Re-reading "liked" before paying means that, once it is committed, no later
					// tap pays again.
					if (liked == false) {

						Editor edit = sharedPref.edit();
						edit.putBoolean("liked", true);
						edit.commit();


						sharedPref = getSharedPreferences("ActivePlayer", MODE_PRIVATE);
						String prefName = sharedPref.getString("userID", null);
						// With no stored user ID the coins go to the "Guest" file, and that file's
						// highScore is reset to 0. For example, with 40 stored coins and a reward
						// string of "50", 90 is written. parseInt throws if the like_page_coins
						// string is not an integer.
						if (prefName == null) {
							sharedPref = getSharedPreferences("Guest", MODE_PRIVATE);
							edit = sharedPref.edit();
							int rewardCoins = Integer.parseInt(getString(R.string.like_page_coins));
							int currentCoins = sharedPref.getInt("coins", 0);


							edit.putInt("coins", rewardCoins + currentCoins);
							edit.putInt("highScore", 0);
							edit.commit();


						} else {


						// Signed-in players are credited in the preferences file named by their
						// user ID, and highScore is left untouched.
						sharedPref = getSharedPreferences(prefName, MODE_PRIVATE);
						edit = sharedPref.edit();
						int rewardCoins = Integer.parseInt(getString(R.string.like_page_coins));
						int currentCoins = sharedPref.getInt("coins", 0);


						edit.putInt("coins", rewardCoins + currentCoins);
						edit.commit();
						}


					}
				}
				clicked = false;
			}});


		RelativeLayout invite_friends = (RelativeLayout) findViewById(R.id.shop_invite);
		// The invite tile is hidden from the start, so this handler only runs if something else
		// makes the tile visible again.
		invite_friends.setVisibility(View.GONE);
		invite_friends.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(clicked == false) {
					clicked = true;
					if(getApplicationContext().getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt("on",1)==1) {
						snd.play(click);
					}
					sharedPref = getSharedPreferences("ActivePlayer", MODE_PRIVATE);
					String userID = sharedPref.getString("userID", null);

					// A player whose ID is "Guest" gets an alert pointing them to the settings
					// screen; every other player goes to the request dialog.
					if(userID.equals("Guest")) {
						displayAlert();
					}
					else{
						sendRequestDialog();
					}


				}
				clicked = false;

			}});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Runs only on the first focus change, when layout has finished and the video tile has a
		// measured height. The native container takes that height so the ad slot lines up with the
		// tiles; earlier, getHeight would return 0.
		if(firstInit) {
			nativeContainer.getLayoutParams().height = shop_vungle.getHeight();
						
			nativeContainer.invalidate();
			firstInit=false;
		}
	}

	/**
	 * Cleared after the first resize, so later focus changes leave the container height as it is.
	 */
	boolean firstInit = true;
    public void displayAlert() {
        // The OK button opens SettingsActivity, where the player can move away from the guest
        // account.
        new AlertDialog.Builder(this).setMessage("This option is available only for Facebook players").setTitle("You are guest").setCancelable(true).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(intent);


            }
        }).show();
    }

	private void sendRequestDialog() {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound loaded in onCreate; the activity's SoundManager is not used after this.
		snd.release();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void stickeeAvaiableForActionID(String actionID) {
		
	}

	@Override
	public void bannerAvaiableForActionID(String actionID) {
	    // Ignores actionID and always asks for the banner tied to the cms_banner string. A null
	    // result leaves the current banner in place, and any other result replaces it.
	    ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));
        if(banner!=null) {
            adView.removeAllViews();
            adView.addView(banner);
        }
	}

	@Override
	public void onRewardForVideo() {
		super.onRewardForVideo();
		// The coin update and the toast are posted to the UI thread, so the toast and the
		// preference commit run there whatever thread the library calls from.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				SharedPreferences sharedPref = getSharedPreferences("ActivePlayer", MODE_PRIVATE);
				String prefName = sharedPref.getString("userID", null);
				// Credits the active player's own preferences file, picked by the stored user ID.
				// For example, 100 stored coins and a watch_video string of "20" give 120 and a
				// toast showing 20.
				sharedPref = getSharedPreferences(prefName, MODE_PRIVATE);
				editor = sharedPref.edit();
				int currentCoins = sharedPref.getInt("coins", 0);
				int rewardCoins = Integer.parseInt(getString(R.string.watch_video));

				editor.putInt("coins", currentCoins + rewardCoins);
				editor.commit();

				Toast.makeText(ShopActivity.this, getString(R.string.dialog_coins_txt) + "  " + String.valueOf(rewardCoins), Toast.LENGTH_LONG).show();

			}
		});
	}

    private String formatTitleText(String titleText) {
        // Titles longer than 20 characters keep their first 20 and get an ellipsis appended, so a
        // 25-character title becomes 21 characters. Null, empty and shorter titles are returned
        // unchanged.
        if(titleText != null && !titleText.equalsIgnoreCase("") && titleText.length() > 20) {
            return titleText.subSequence(0, 20)+ "\u2026";
        } else {
            return titleText;
        }
    }

    private String formatCallToActionText(String callToActionText) {
        // Call-to-action text is cut to 25 characters with no ellipsis; null, empty and shorter
        // text are returned unchanged.
        if(callToActionText != null && !callToActionText.equalsIgnoreCase("") && callToActionText.length() > 25) {
            return callToActionText.subSequence(0, 25).toString();
        } else {
            return callToActionText;
        }
    }

	@Override
	public void nativeAvaiableForActionID(String actionID) {
		// Only the action ID matching the cms_native string is handled; notices for other native
		// slots are ignored.
		if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {
            mynativeAds = CMSMain.getNativeAdsForActionID(this, actionID);
           if  (mynativeAds != null && mynativeAds.size() > 0) {
               nativeContainer.setVisibility(View.VISIBLE);
               CMSAd ad = mynativeAds.get(0);
               txtNativeAdTitle.setText(formatTitleText(ad.getName()));
               // The text colour is the hex value stored under "nativeAdsTextColor" with "#"
               // prepended. Color.parseColor throws IllegalArgumentException if that value is not
               // a valid colour.
               txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeAdsTextColor")));
               txtNativeAdButtonTitle.setText(formatCallToActionText(ad.getCallToAction()));
               txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeAdsTextColor")));
                           
				txtNativeAdButtonTitle.setTypeface(typefaceCondensed);
				txtNativeAdTitle.setTypeface(typefaceCondensed);

               String link = mynativeAds.get(0).iconLink();
		
                // While the icon loads, the progress bar is visible. When loading fails or
                // completes, the bar is hidden and the registration view is shown; a cancelled
                // load leaves both as they are.
                ImageLoader.getInstance().displayImage(link, imgNativeAd, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        pgLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if(pgLoading != null && viewForRegistration != null) {
                            pgLoading.setVisibility(View.INVISIBLE);
                            viewForRegistration.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        if(pgLoading != null && viewForRegistration != null) {
                            pgLoading.setVisibility(View.INVISIBLE);
                            viewForRegistration.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                // Registration happens straight after the load starts and does not wait for the
                // image.
                ad.registerViewForInteraction(this, viewForRegistration);

               View mustView = ad.mustIncludeView(this);
               // Any view from an earlier ad is removed first, so repeated callbacks never stack
               // views in the holder.
               if(rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
                   rlMustViewHolder.removeAllViews();
               }

                 //Add mustView in viewGroup
                txtAdText.setVisibility(View.GONE);
               // The ad label is shown and styled only when the ad supplies a view it requires to
               // be displayed; otherwise it stays hidden.
               if(mustView != null) {
                   rlMustViewHolder.addView(mustView);
                   rlMustViewHolder.setVisibility(View.VISIBLE);
                   txtAdText.setVisibility(View.VISIBLE);
                   txtAdText.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeAdsTextColor")));
                   txtAdText.setTypeface(typefaceCondensed);

               }
			}
		}
	}

}
