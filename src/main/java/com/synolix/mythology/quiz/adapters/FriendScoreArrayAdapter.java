/*
 * Binds a list of friend scores to list rows, each showing a name, score and rank in a condensed
 * bold font, plus a profile picture. getView reuses recycled rows through a FriendScoreHolder kept
 * in the row's tag, so views are looked up only when a row is first inflated. The shared
 * ImageLoader, which the constructor initialises, fetches each picture asynchronously and clips it
 * to the shape of a mask drawable before showing it. The context passed in must be an Activity,
 * because rows are inflated through its layout inflater.
 */
package com.synolix.mythology.quiz.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.mythology.quiz.R;
import com.synolix.mythology.quiz.models.FriendScore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class FriendScoreArrayAdapter extends ArrayAdapter<FriendScore> {
    Context context;
    int layoutResourceId;
    ArrayList<FriendScore> data = null;
    ImageLoader imageLoader = ImageLoader.getInstance();
    ImageLoaderConfiguration config;
    DisplayImageOptions options;

    public FriendScoreArrayAdapter(Context context, int layoutResourceId, ArrayList<FriendScore> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;

        // Builds a default loader configuration and display options that turn off memory and disc
        // caching and honour EXIF orientation, then initialises the shared ImageLoader singleton
        // with that configuration.
        config = new ImageLoaderConfiguration.Builder(this.context).build();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .considerExifParams(true)
                .build();

        ImageLoader.getInstance().init(config);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FriendScoreHolder holder;

        // A null convertView means there is no row to recycle. A new row is inflated without being
        // attached to parent, because the list attaches it, and its four views are looked up once
        // and stored in the tag.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new FriendScoreHolder();
            holder.imgProfilePic = (ImageView)row.findViewById(R.id.profilePicImg);
            holder.txtName = (TextView)row.findViewById(R.id.nameTxt);
            holder.txtScore = (TextView)row.findViewById(R.id.scoreTxt);
            holder.txtRank = (TextView)row.findViewById(R.id.rankTxt);

            row.setTag(holder);
        }
        else
        {
            // A recycled row already carries the holder that was filled when it was inflated.
            holder = (FriendScoreHolder)row.getTag();
        }

        // Positions index data directly, so each row maps to exactly one list entry.
        FriendScore friendScore = data.get(position);
        holder.txtName.setText(friendScore.name);
        // The font is read from assets on every call and applied to all three text views.
        Typeface typefaceCondensed = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        holder.txtName.setTypeface(typefaceCondensed);
        holder.txtScore.setText(Integer.toString(friendScore.score));
        holder.txtScore.setTypeface(typefaceCondensed);
        holder.txtRank.setText(Integer.toString(friendScore.rank));
        holder.txtRank.setTypeface(typefaceCondensed);

        // The listener runs after getView returns, so it captures a final reference to the holder.
        final FriendScoreHolder holder1 = holder;
        imageLoader.displayImage(friendScore.imgUri, holder.imgProfilePic, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Blanks the picture of a recycled row so the previous friend's image is
                        // not shown while the new one loads.
                        holder1.imgProfilePic.setImageResource(android.R.color.transparent);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder1.imgProfilePic.setImageResource(android.R.color.transparent);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.profilepic_mask);


                        // The output bitmap takes the mask's size, so the composed picture has the
                        // mask's dimensions whatever the size of the photo.
                        Bitmap pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                        Canvas c = new Canvas(pomBM);
                        Paint p = new Paint();

                        p.setAntiAlias(true);
                        p.setFilterBitmap(true);
                        p.setDither(false);
                        Matrix matrix = new Matrix();

                        // The mask is drawn first at its natural position. Its alpha then decides
                        // where the photo may appear.
                        c.drawBitmap(mask, matrix, p);

                        matrix = new Matrix();
                        // Each axis is scaled independently to fill the mask. For example, a
                        // 200×50 photo on a 100×100 mask scales by 0.5 horizontally and 2.0
                        // vertically, so the aspect ratio is not kept.
                        matrix.postScale(((float) mask.getWidth() / (float) loadedImage.getWidth()), ((float) mask.getHeight() / (float) loadedImage.getHeight()));
                        Xfermode srcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                        // SRC_IN keeps the photo's pixels only where the mask already has alpha
                        // and weights them by that alpha, which clips the photo to the mask's
                        // shape.
                        p.setXfermode(srcIn);
                        c.drawBitmap(loadedImage, matrix, p);

                        // The view receives the composed copy, so the source photo and the mask
                        // can be recycled afterwards.
                        holder1.imgProfilePic.setImageBitmap(pomBM);

                        if (loadedImage != null) loadedImage.recycle();
                        if (mask != null) mask.recycle();
                    }

                    // A cancelled load leaves the transparent placeholder set in onLoadingStarted.
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }
        );
        return row;
    }
}
