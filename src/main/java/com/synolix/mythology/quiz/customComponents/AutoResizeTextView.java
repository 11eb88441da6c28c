package com.synolix.mythology.quiz.customComponents;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

// A TextView that shrinks its text to fit: AutofitTextView does it.
public class AutoResizeTextView extends AutofitTextView {

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
