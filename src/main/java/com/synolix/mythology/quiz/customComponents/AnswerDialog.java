/*
 * Shows the result of one quiz answer: a correct or wrong image and label, the time, score and
 * coins read from the Game, a link to the shop, and a next button that closes the dialog and calls
 * back the owning activity. The constructor stores its inputs and picks the image name and label.
 * onCreate runs when the dialog is first shown and builds every view from those fields. When the
 * ad list is non-empty, a layout with an ad slot is used and one ad, picked by nativePom, fills
 * it.
 */
package com.synolix.mythology.quiz.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.mythology.quiz.R;
import com.synolix.mythology.quiz.ShopActivity;
import com.synolix.mythology.quiz.helpers.Constants;
import com.synolix.mythology.quiz.helpers.SoundManager;
import com.synolix.mythology.quiz.models.Game;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class AnswerDialog extends Dialog {

    /**
     * Set in onCreate from the owner activity, which must implement NoticeDialogListener; the next
     * button uses it to hand control back.
     */
    NoticeDialogListener mListener;
    Context context;
    SoundManager snd;
    /**
     * Sound id returned by SoundManager.load for the click sound; play takes this id.
     */
    int click;
    /**
     * Drawable name looked up by name in onCreate, so it must match a drawable resource in this
     * package.
     */
    String imgName;
    String text;
    Game game;
    public RelativeLayout adView;
    private RelativeLayout rlMustViewHolder;
    private RelativeLayout rlAdTextHolder;
    private RelativeLayout rlNativeItemRoot;
    private View viewForRegistration;
    private View nativeAd;
    RelativeLayout nativeAdContainerR;
    private ImageView imgNativeAd;
    private LinearLayout llNativeItemRoot;
    private RelativeLayout rlNativeAdImgHolder;
    private AutoResizeTextView txtNativeAdButtonTitle;
    private AutoResizeTextView txtNativeAdTitle;
    private AutoResizeTextView txtAdText;
    private ProgressBar pgLoading;
    public RelativeLayout loginBtn;
    public ArrayList<CMSAd> mynativeAds;
    /**
     * Rotation index into mynativeAds; it is taken modulo the list size, so any value is valid for
     * a non-empty list.
     */
    int nativePom = 0;

    /**
     * Resolves the ad views in the current content view, so it only works after setContentView;
     * views absent from the no-ad layout come back null.
     */
    private void findViews() {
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
        nativeAdContainerR = (RelativeLayout)findViewById(R.id.nativeAdContainerR);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // getOwnerActivity is set by the constructor only when the context is an Activity; a
            // wrong type is rethrown with a message naming the context.
            mListener = (NoticeDialogListener) getOwnerActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException(getContext().toString()
                    + " must implement NoticeDialogListener");
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        // The ad layout is used only when at least one ad is present; the second layout has no ad
        // slot.
        if (mynativeAds != null && mynativeAds.size()>0){
            setContentView(R.layout.dialog_answer);
        }else{
            setContentView(R.layout.dialg_answer_nonative);
        }

        findViews();

        // Neither back nor a touch outside closes the dialog, so the next button is the only way
        // on and the listener callback always runs.
        setCanceledOnTouchOutside(false);
        setCancelable(false);


        // getIdentifier returns 0 when no drawable has that name.
        int resourceId = getContext().getResources().getIdentifier(imgName, "drawable", getContext().getPackageName());
        TextView cText = (TextView) findViewById(R.id.correct_txt);
        ImageView cImg = (ImageView) findViewById(R.id.correct_img);
        cImg.setImageResource(resourceId);
        cText.setText(text);


        Typeface typefaceMedium = Typeface.createFromAsset(getOwnerActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface typefaceBlack = Typeface.createFromAsset(getOwnerActivity().getAssets(), "fonts/Roboto-Black.ttf");

        TextView timeText = (TextView) findViewById(R.id.dialog_time_txt);
        timeText.setTypeface(typefaceMedium);

        TextView time = (TextView) findViewById(R.id.dialog_time);
        // Time and score come from the Game passed in, so it must be non-null and hold this
        // round's values before show is called.
        time.setText(game.getTimeSpent() + " sec");
        time.setTypeface(typefaceBlack);

        TextView scoreText = (TextView) findViewById(R.id.dialog_score_txt);
        scoreText.setTypeface(typefaceMedium);

        TextView score = (TextView) findViewById(R.id.dialog_score);
        score.setText(game.getNewScore() + "");
        score.setTypeface(typefaceBlack);

        TextView coinsText = (TextView) findViewById(R.id.dialog_coins_txt);
        coinsText.setTypeface(typefaceMedium);

        TextView coins = (TextView) findViewById(R.id.dialog_coins);
        coins.setText(game.getNewCoins() + "");
        coins.setTypeface(typefaceBlack);

        TextView earnCoinsT = (TextView) findViewById(R.id.earnCoinsT);
        earnCoinsT.setTypeface(typefaceBlack);
        earnCoinsT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the shop from the dialog's context rather than closing the dialog first,
                // so the result stays up on return.
                context.startActivity(new Intent(context, ShopActivity.class));
            }
        });

        snd = new SoundManager(getOwnerActivity());
        // The sound is loaded once per dialog creation and reused for every press of the next
        // button.
        click = snd.load(R.raw.click);
        snd.setVolume(100);

        ImageView btn = (ImageView) findViewById(R.id.next_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so the activity can open the next
                // dialog or screen without this one on top.
                dismiss();
                mListener.onDialogClick();
                SharedPreferences sound_data = getOwnerActivity().getSharedPreferences("Sound", Context.MODE_PRIVATE);
                // Sound plays only when the stored flag is exactly 1; a missing key reads as 0,
                // which means silent.
                if (sound_data.getInt("on", 0)==1) {
                    snd.play(click);
                }
            }
        });


        if (mynativeAds != null && mynativeAds.size() > 0) {
            nativeAd.setVisibility(View.VISIBLE);
            nativeAdContainerR.setVisibility(View.VISIBLE);

            // Picks one ad by rotation; for example nativePom 5 with 3 ads gives index 5 % 3 = 2,
            // the third ad.
            final CMSAd ad = mynativeAds.get(nativePom % mynativeAds.size());
            txtNativeAdTitle.setText(ad.getName());
            // The text colour is a hex string without the leading hash stored in Constants;
            // parseColor throws if the stored value is not a valid colour.
            txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeAdsTextColor")));
            txtNativeAdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.nativeAdTitleTxtSizeMini));

            txtNativeAdButtonTitle.setText(ad.getCallToAction());
            txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeAdsTextColor")));
            txtNativeAdButtonTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.nativeAdButtonTitleTxtSizeMini));

            // The ad content is hidden and a spinner shown until the image request ends; both
            // success and failure reveal the content, so a failed image still leaves the title and
            // button visible.
            llNativeItemRoot.setVisibility(View.INVISIBLE);
            pgLoading.setVisibility(View.VISIBLE);
            String link = ad.splashHorizontalLink();
            ImageLoader.getInstance().displayImage(link, imgNativeAd, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    pgLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The null checks cover the views being absent.
                    if (pgLoading != null && llNativeItemRoot != null) {
                        pgLoading.setVisibility(View.INVISIBLE);
                        llNativeItemRoot.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (pgLoading != null && llNativeItemRoot != null) {
                        pgLoading.setVisibility(View.INVISIBLE);
                        llNativeItemRoot.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            // Passes the context as an Activity, so this branch requires the dialog to be built
            // with an Activity context.
            ad.registerViewForInteraction((Activity) context, viewForRegistration);

            // Any view left in the holder is cleared first so only the current ad's view is shown.
            View mustView = ad.mustIncludeView(context);
            if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
                rlMustViewHolder.removeAllViews();
            }
            // The ad label text is shown only when the ad supplies its own view; otherwise it
            // stays gone.
            txtAdText.setVisibility(View.GONE);
            if (mustView != null) {
                rlMustViewHolder.addView(mustView);
                txtAdText.setVisibility(View.VISIBLE);
                txtAdText.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeAdsTextColor")));
            }
        }



    }


    /**
     * correct selects the image and label; the Game, ad list and rotation index are stored for
     * onCreate. When the context is an Activity it becomes the owner activity, which onCreate
     * needs for the listener, fonts and preferences.
     */
    public AnswerDialog(Context context, boolean correct, Game game, ArrayList<CMSAd> mynativeAds, int nativePom) {
        super(context);
        this.context = context;
        if (context instanceof Activity)
            this.setOwnerActivity((Activity) context);

        if (correct) {
            imgName = "stikla";
            text = "CORRECT!";
        } else {
            imgName = "wrong";
            text = "WRONG!";
        }
        this.game = game;
        this.mynativeAds = mynativeAds;
        this.nativePom = nativePom;
    }

    /**
     * Implemented by the activity that shows the dialog; onDialogClick fires once, after the
     * dialog is dismissed by the next button.
     */
    public interface NoticeDialogListener {
        void onDialogClick();
    }
}
