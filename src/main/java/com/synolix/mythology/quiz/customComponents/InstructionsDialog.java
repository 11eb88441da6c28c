/*
 * Shows a dismissable instructions dialog with custom fonts on a title and body text, closed by
 * its close icon, the back key or a touch outside it.
 */
package com.synolix.mythology.quiz.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.mythology.quiz.R;

public class InstructionsDialog extends Dialog {
    Context context;
    public InstructionsDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, and the transparent
        // background lets the layout's own shape show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        setContentView(R.layout.dialog_instructions);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        
        // The font files are read from assets on each creation; the given context supplies the
        // asset manager.
        Typeface typefaceMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface typefaceBlack = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");

        TextView instructions = (TextView)findViewById(R.id.instructions);
        instructions.setTypeface(typefaceBlack);
        
        TextView tekstT = (TextView)findViewById(R.id.tekstInstT);
        tekstT.setTypeface(typefaceMedium);

        ImageView closeI = (ImageView) findViewById(R.id.closeI);
        closeI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
