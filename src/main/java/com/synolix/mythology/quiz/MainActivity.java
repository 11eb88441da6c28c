/*
 * Launch screen that sends a returning player straight to the main menu, or lets a new one choose
 * guest play or Facebook login, while also hosting the CMS ad placements. onCreate starts the CMS
 * and reads the saved active player from the "ActivePlayer" preferences. It builds the login UI
 * only when no player is saved. Facebook login, whether from the login callback or from a token
 * found on resume, runs through makeMeRequest, which stores the user id, seeds a per-user
 * preferences file, asks for the score and opens the menu. The actionCompleted flag stops that
 * request from firing twice, and the CMS callbacks fill the banner, sticky and native-ad views and
 * drive exit on back.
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
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.synolix.mythology.quiz.helpers.AlarmService;
import com.synolix.mythology.quiz.helpers.Constants;
import com.synolix.mythology.quiz.helpers.LoadingHelper;
import com.synolix.mythology.quiz.helpers.SoundManager;
import com.kovacnicaCmsLibrary.CMSFragmentActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.helpers.CMSHelperFunctions;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets ad callbacks (banner, sticky, native, full-screen close) from the CMSFragmentActivity base
 * and overrides them to place the ads into this screen's layout.
 */
public class MainActivity extends CMSFragmentActivity {
    CallbackManager callbackManager;
    public RelativeLayout loginBtn, adView;
    /**
     * Set by the guest button and by any Graph response, so a second tap cannot reset the guest
     * data again.
     */
    boolean clicked = false;
    /**
     * Shared by the login callback and onResume so that only one of them starts makeMeRequest. It
     * is reset only when the Graph request returns an error.
     */
    boolean actionCompleted = false;
    String id;
    Typeface mTypeface;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPref;
    SoundManager snd;
    /**
     * Sound id returned by SoundManager.load, replayed by play() for the button click.
     */
    int click;
    private boolean isResumed = false;
    private ImageView logo;
    LoadingHelper mLoadingHelper;
    private RelativeLayout rlNativeItemRoot;
    private View viewForRegistration, nativeAd;
    private LinearLayout llNativeItemRoot;
    private AutoResizeTextView txtNativeAdTitle, txtAdText, txtNativeAdButtonTitle;
    private ImageView imgNativeAd;
    private RelativeLayout rlNativeAdImgHolder;
    private RelativeLayout rlMustViewHolder, rlAdTextHolder;
    private ProgressBar pgLoading;
    public ArrayList<CMSAd> mynativeAds;

    /**
     * Records that the user asked to leave, so a later back press or the closing of the exit
     * interstitial can finish the activity.
     */
    boolean cmsShouldExit = false;

    /**
     * Must run after setContentView, since every lookup searches the inflated activity_main
     * layout.
     */
    private void findViews() {
        logo = (ImageView) findViewById(R.id.logo);
        rlNativeItemRoot = (RelativeLayout) findViewById(R.id.rlNativeItemRoot);
        viewForRegistration = findViewById(R.id.viewForRegistration);
        llNativeItemRoot = (LinearLayout) findViewById(R.id.llNativeItemRoot);
        txtNativeAdTitle = (AutoResizeTextView) findViewById(R.id.txtNativeAdTitle);
        rlNativeAdImgHolder = (RelativeLayout) findViewById(R.id.rlNativeAdImgHolder);
        imgNativeAd = (ImageView) findViewById(R.id.imgNativeAd);
        rlMustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
        rlAdTextHolder = (RelativeLayout) findViewById(R.id.rlAdTextHolder);
        txtAdText = (AutoResizeTextView) findViewById(R.id.txtAdText);
        txtNativeAdButtonTitle = (AutoResizeTextView) findViewById(R.id.txtNativeAdButtonTitle);
        pgLoading = (ProgressBar) findViewById(R.id.pgLoading);
        nativeAd = findViewById(R.id.nativeAd);


    }

    /**
     * mLoadingHelper is assigned only in onCreate, so the null check covers calls that arrive
     * before it exists.
     */
    @Override
    public void hideLoading() {
        super.hideLoading();
        if (mLoadingHelper != null)
            mLoadingHelper.hideLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViews();

        mLoadingHelper = new LoadingHelper((RelativeLayout) findViewById(R.id.loadingContainerR), (ProgressBar) findViewById(R.id.progressBarLoading));
        // The warning shows only when fbStartInterEmbed is "0" and
        // CMSHelperFunctions.checkFromGooglePlay returns false.
        if (getString(R.string.fbStartInterEmbed).equalsIgnoreCase("0") && !CMSHelperFunctions.checkFromGooglePlay(this))
            Toast.makeText(this, Html.fromHtml("<big><b>CMS START INTERSTITIAL WARNING!</b></big><br /><br /> Niste uneli broj za fbStartInterEmbed koji se nalazi u strings.xml ili dontranslate.xml !!!"), Toast.LENGTH_LONG).show();
        // The server flag is true only when CMSfromServer equals "YES", ignoring case.
        CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.fbStartInterEmbed));

        adView = (RelativeLayout) findViewById(R.id.adView);

        // checkUser also runs the first-launch setup. Any saved id, a Facebook id or "Guest",
        // skips login and opens the menu with skipMain true.
        if (checkUser() != null) {
            openMainMenu(true);
        } else {
            // mTypeface, callbackManager and snd are set only on this branch, so they stay null
            // for a returning player; onDestroy checks snd for that reason.
            mTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
            callbackManager = CallbackManager.Factory.create();

            TextView loginCoins = (TextView) findViewById(R.id.loginCoins);
            loginCoins.setTypeface(mTypeface);

            TextView guestCoins = (TextView) findViewById(R.id.guestCoins);
            guestCoins.setTypeface(mTypeface);

            TextView guestText = (TextView) findViewById(R.id.guestText);
            guestText.setTypeface(mTypeface);

            TextView fbText = (TextView) findViewById(R.id.fbText);
            fbText.setTypeface(mTypeface);

            // zvuk
            snd = new SoundManager(getApplicationContext());
            // load returns the id that play() later passes to snd.play.
            click = snd.load(R.raw.click);
            snd.setVolume(100);

            // The callback fires from callbackManager.onActivityResult after the login screen
            // returns. Cancel and error do nothing and leave actionCompleted false, so a later
            // login can still proceed.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            if (loginResult != null) {
                                if (!actionCompleted) {
                                    actionCompleted = true;
                                    makeMeRequest(loginResult.getAccessToken());
                                }

                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException exception) {
                        }
                    });
            loginBtn = (RelativeLayout) findViewById(R.id.loginBtn);
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks only for read permissions; the result comes back through
                    // onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, Arrays.asList("public_profile", "user_friends"));
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (snd != null)
            snd.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // A token may already be cached from an earlier session, so a resume can sign the user in
        // without a tap; actionCompleted keeps this from repeating on each resume.
        if (AccessToken.getCurrentAccessToken() != null && !actionCompleted) {
            actionCompleted = true;
            makeMeRequest(AccessToken.getCurrentAccessToken());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * The "firsttimerun" flag defaults to true, so the alarm starts on the very first call only;
     * commit writes the false flag synchronously. Returns the saved userID, or null when no player
     * has been chosen yet.
     */
    String checkUser() {
        sharedPref = getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE);
        // check if the app has run for the first time
        boolean firstTimeRun = sharedPref.getBoolean("firsttimerun", true);
        if (firstTimeRun) {
            // run your first-time code
            AlarmService alarm = new AlarmService(this);
            alarm.startAlarm();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("firsttimerun", false);
            editor.commit();
        }
        return sharedPref.getString("userID", null);
    }

    /**
     * Each guest start overwrites the "Guest" file: coins go back to guest_coins and highScoree to
     * 0. parseInt throws if guest_coins is not a whole number.
     */
    public void play(View view) {
        if (!clicked) {
            clicked = true;
            SharedPreferences sharedPreferences = getSharedPreferences("Sound",Context.MODE_PRIVATE);
            // The click sound plays when the "Sound" preferences hold 1 under "on", which is also
            // the value when the key is missing.
            if(sharedPreferences.getInt("on", 1) == 1)
                snd.play(click);
            // "ActivePlayer" only points at the current player; that player's coins and score live
            // in a file named after its id, here "Guest".
            sharedPref = getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("userID","Guest");
            editor.commit();
            sharedPref = getSharedPreferences("Guest", Context.MODE_PRIVATE);
            editor = sharedPref.edit();
            int coins = Integer.parseInt(getString(R.string.guest_coins));
            editor.putInt("coins", coins);
            editor.putInt("highScoree", 0);
            editor.commit();
            openMainMenu(false);
        }
    }

    /**
     * finish removes this screen, so back from the menu does not return to the login choice.
     */
    public void openMainMenu(boolean skipMain) {
        Intent intent = new Intent(this, MainMenuActivity.class);
        intent.putExtra("skipMain", skipMain);
        startActivity(intent);
        finish();
    }

    public void makeMeRequest(final AccessToken accessToken) {
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(final JSONObject object,
                                                final GraphResponse response) {
                            // Any Graph response, success or error, blocks the guest button until
                            // the error branch clears it again.
                            clicked = true;
                            if (response.getError() == null) {
                                if (object != null) {
                                    try {
                                        // The Facebook id serves both as the active player value
                                        // and as the name of that player's preferences file.
                                        id = object.getString("id");
                                        sharedPref = getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE);
                                        editor = sharedPref.edit();

                                        editor.putString("userID", id);
                                        editor.commit();

                                        sharedPref = getSharedPreferences(id, Context.MODE_PRIVATE);
                                        editor = sharedPref.edit();
                                        // A per-user file with no userID means this id has never
                                        // signed in here. Only then are highScoree 0 and
                                        // login_coins written, so a returning user keeps their
                                        // coins.
                                        String firstTime = sharedPref.getString("userID", null);
                                        if (firstTime == null) {
                                            editor.putString("userID", id);
                                            editor.putInt("highScoree", 0);
                                            int coins = Integer.parseInt(getString(R.string.login_coins));
                                            editor.putInt("coins", coins);
                                            editor.commit();
                                        }

                                        // Uses the current global token rather than the
                                        // accessToken argument. The callback writes into the
                                        // shared editor field, which at this point edits the
                                        // per-user file.
                                        GraphRequest postScoreRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/score",new Bundle(), HttpMethod.GET,new GraphRequest.Callback(){
                                            @Override
                                            public void onCompleted(GraphResponse response)
                                            {
                                                if (response != null && response.getJSONObject() != null ) {
                                                    try {
                                                        JSONArray data = response.getJSONObject().getJSONArray("data");
                                                        if (data!=null)
                                                        {
                                                            // An empty data array makes getJSONObject(0) throw a
                                                            // JSONException, which is caught and printed; a
                                                            // score that is not a number ends in the ignored
                                                            // NumberFormatException.
                                                            JSONObject score = data.getJSONObject(0);
                                                            int scoree = Integer.valueOf(String.valueOf(score.get("score")));
                                                            // Only a positive remote score overwrites
                                                            // highScoree; for example, a score of 0 keeps the
                                                            // stored value.
                                                            if (scoree>0 && editor!=null) {
                                                                editor.putInt("highScoree", scoree);
                                                                editor.commit();
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    catch (NumberFormatException e)
                                                    {
                                                        //NE SMETAJ
                                                    }
                                                }
                                            }
                                        });

                                        GraphRequest.executeBatchAsync(postScoreRequest);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs even if reading the id failed, as long as the response
                                    // had no error and a non-null object.
                                    openMainMenu(false);
                                }
                            } else {
                                // let the next login or resume ask again
                                actionCompleted = false;
                                clicked = false;
                                // Every Graph error is reported as the no-internet dialog.
                                displayAlert();
                            }
                        }
                    });
            request.executeAsync();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Facebook login result so the registered LoginManager callback can run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks Wi-Fi, then mobile, then the active network, and returns true as soon as one of them
     * reports connected.
     */
    public boolean netCheck() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The dialog can be cancelled, and its OK button only dismisses it.
     */
    public void displayAlert() {

        new AlertDialog.Builder(this).setMessage(getString(R.string.noInternetDesc))
                .setTitle(getString(R.string.noInternetTitle)).setCancelable(true)
                .setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // do nothing
                            }
                        }).show();
    }


    /**
     * On the first back press CMSMain.onBackPressed returns false, so cmsShouldExit turns true and
     * the exit interstitial is requested; if none is shown the activity finishes at once. If the
     * CMS consumes a back press while cmsShouldExit is already true, the activity finishes.
     */
    @Override
    public void onBackPressed() {

        if (CMSMain.onBackPressed()){
            if (cmsShouldExit)  //hvatam da li je pozvan back na slajdetu, ako jeste, izlazim!
                finish();
        }else {
            cmsShouldExit = true;   //postavio sam da baciti exit, ako je normalan
            if (!CMSMain.showInterstitialForActionID(this, getString(R.string.cms_appExit)))
                finish();
        }
    }

    /**
     * Only the closing of the exit interstitial finishes the screen, and only after a back press
     * has set cmsShouldExit.
     */
    @Override
    public void fullScreenADclosedForActionID(String actionID){
        if (actionID.equalsIgnoreCase(getString(R.string.cms_appExit))){    //exit
            if (cmsShouldExit)
                finish();
        }
    }

    /**
     * The passed actionID is ignored; the cms_stickeez id is always shown, and any exception from
     * the CMS is swallowed.
     */
    @Override
    public void stickeeAvaiableForActionID(String actionID) {
        try {
            CMSMain.showStickeeForActionID(this, getString(R.string.cms_stickeez));
        }catch (Exception e){}
    }

    /**
     * Replaces whatever the adView container held with the banner for cms_banner. A null banner
     * leaves the old content in place.
     */
    @Override
    public void bannerAvaiableForActionID(String actionID) {
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));
        if (banner != null) {
            adView.removeAllViews();
            adView.addView(banner);
        }
    }

    /**
     * stickyR may not be in the layout, so the lookup is null-checked before the sticky view is
     * added at full size.
     */
    @Override
    public void stickeeViewAvaiableForActionID(String actionID){
        super.stickeeViewAvaiableForActionID(actionID);

        RelativeLayout stickyR = (RelativeLayout) findViewById(R.id.stickyR);
        if (stickyR != null){
            ViewGroup sticky = CMSMain.stickyViewForActionID(this, getString(R.string.cms_stickeez));
            if (sticky != null){
                sticky.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                stickyR.removeAllViews();
                stickyR.addView(sticky);
            }
        }
    }

    /**
     * Titles longer than 20 characters are cut to 20 and get an ellipsis, so a 25-character title
     * becomes 21 characters. Null, empty or short titles return unchanged.
     */
    private String formatTitleText(String titleText){
        if (titleText != null && !titleText.equalsIgnoreCase("") && titleText.length() > 20 ){
            return titleText.subSequence(0, 20) + "…";
        }

        return titleText;
    }

    /**
     * Texts over 25 characters are cut to exactly 25 with no ellipsis; for example, 30 characters
     * become 25.
     */
    private String formatCallToActionText(String callToActionText){
        if (callToActionText != null && !callToActionText.equalsIgnoreCase("") && callToActionText.length() > 25 ){
            return callToActionText.subSequence(0, 25).toString();
        }

        return callToActionText;
    }

    /**
     * Reacts only to the cms_native action and shows just the first ad in the list, replacing the
     * logo.
     */
    @Override
    public void nativeAvaiableForActionID(String actionID) {
        if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {
            mynativeAds = CMSMain.getNativeAdsForActionID(this, actionID);
            if (mynativeAds != null && mynativeAds.size() > 0) {
                nativeAd.setVisibility(View.VISIBLE);
                logo.setVisibility(View.GONE);

                CMSAd ad = mynativeAds.get(0);
                //Title
                txtNativeAdTitle.setText(ad.getName());
                // The colour is the Constants value with "#" added in front. Color.parseColor
                // throws IllegalArgumentException if that value is not a valid colour.
                txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeAdsTextColor")));
                txtNativeAdTitle.setTypeface(mTypeface);

                //CTA
                txtNativeAdButtonTitle.setText(formatCallToActionText(ad.getCallToAction()));
                txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeAdsTextColor")));
                txtNativeAdButtonTitle.setTypeface(mTypeface);

                // The ad content stays hidden under the spinner until the image finishes or fails,
                // so the title and button still appear when the image cannot load. A cancelled
                // load leaves the spinner showing.
                llNativeItemRoot.setVisibility(View.INVISIBLE);
                pgLoading.setVisibility(View.VISIBLE);

                //Image/Gif Link
                String link = ad.splashHorizontalLink();
                ImageLoader.getInstance().displayImage(link, imgNativeAd, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        pgLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (pgLoading != null && llNativeItemRoot != null) {
                            pgLoading.setVisibility(View.INVISIBLE);
                            llNativeItemRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (pgLoading != null && llNativeItemRoot != null) {
                            pgLoading.setVisibility(View.INVISIBLE);
                            llNativeItemRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                // Registers the whole item root as the ad's click area.
                ad.registerViewForInteraction(this, llNativeItemRoot);      //Must

                View mustView = ad.mustIncludeView(this);
                // Clears any must-include view from an earlier native callback so repeated
                // callbacks do not stack views.
                if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
                    rlMustViewHolder.removeAllViews();
                }
                // The ad text label is shown only when the ad supplies a must-include view.
                txtAdText.setVisibility(View.GONE);
                if (mustView != null)
                {
                    rlMustViewHolder.addView(mustView);
                    txtAdText.setVisibility(View.VISIBLE);
                    txtAdText.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeAdsTextColor")));
                    txtAdText.setTypeface(mTypeface);
                }

            }
        }
    }

}
