/*
 * Shows a fixed three-second loading overlay. The constructor scales the progress bar, makes the
 * container absorb clicks, and starts a countdown that advances the bar on each tick and hides the
 * overlay when time runs out.
 */
package com.synolix.mythology.quiz.helpers;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoadingHelper {
    RelativeLayout loadingContainerR;
    public ProgressBar progressBar;

    /**
     * Progress is kept in milliseconds elapsed, matching the bar's maximum of loadingDuration.
     */
    int pStatus = 0;
    int loadingDuration = 3000;
    int loadingTick = 20;

    CountDownTimer loadingTimer;

    public LoadingHelper(RelativeLayout loadingContainerR, ProgressBar progressBar){
        this.loadingContainerR = loadingContainerR;
        this.progressBar = progressBar;

        // With either view null, no timer starts and the overlay is left as it is.
        if (progressBar != null && loadingContainerR != null) {
            progressBar.setMax(loadingDuration);
            // swallow clicks while the loading overlay is shown
            loadingContainerR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            loadingTimer = new CountDownTimer(loadingDuration, loadingTick) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Each 20 ms tick adds 20, about 150 ticks over 3000 ms; the check keeps the
                    // value from passing the bar's maximum.
                    pStatus += loadingTick;
                    if (pStatus <= loadingDuration && LoadingHelper.this.progressBar != null) {
                        LoadingHelper.this.progressBar.setProgress(pStatus);
                    }
                }

                @Override
                public void onFinish() {
                    hideLoading();
                }
            }.start();
        }
    }

    /**
     * Fills the bar and removes both the click catcher and the container from layout; it is also
     * called from the timer's finish.
     */
    public void hideLoading(){
        if (progressBar!=null) {
            progressBar.setProgress(loadingDuration);
        }
        if (loadingContainerR!=null) {
            loadingContainerR.setOnClickListener(null);
            loadingContainerR.setVisibility(View.GONE);
        }
    }
}
