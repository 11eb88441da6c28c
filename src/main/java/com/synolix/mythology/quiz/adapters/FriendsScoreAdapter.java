/*
 * Feeds a RecyclerView leaderboard of friend scores and can interleave native ad rows. The
 * constructor stores the score list and ads, sets optional fixed row sizes from a given width, and
 * calls getItemsTypes to build types, which decides both the item count and the view type at each
 * position. onCreateViewHolder picks a score or ad holder by type, and onBindViewHolder calls that
 * holder's setData. There, score rows subtract the ad rows above them to find their list index,
 * and ad rows cycle through the available ads. Profile pictures are loaded through the shared
 * ImageLoader and clipped to a mask, and context must be an Activity for ad registration.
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
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.mythology.quiz.R;
import com.synolix.mythology.quiz.customComponents.AutoResizeTextView;
import com.synolix.mythology.quiz.models.FriendScore;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class FriendsScoreAdapter extends RecyclerView.Adapter<FriendsScoreAdapter.UniversalHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * View-type codes stored in types and returned by getItemViewType.
     */
    public static final int ELEMENT = 0;
    public static final int NATIVE = 1;

	/**
	 * Number of score entries, read once from data when the adapter is built. getItemsTypes sizes
	 * the row list from it.
	 */
	int numOfElements = 0;
    ArrayList<FriendScore> data = null;
	FrameAdapterInterface myInstance;
	FrameLayout.LayoutParams nativeParams, params;
	Paint p;
	ImageLoaderConfiguration config;
	DisplayImageOptions options;

	/**
	 * One entry per adapter position, holding ELEMENT or NATIVE.
	 */
	public ArrayList<Integer> types;
	public ArrayList<CMSAd> nativeAds;

	public static int nativeAdTitleColor = -1;
	public static int nativeAdBottomTitleColor = -1;

	public FriendsScoreAdapter(Context c, int width, ArrayList<CMSAd> nativeAds, ArrayList<FriendScore>data) {
		super();
		inflater = (LayoutInflater)c.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		context = c;
        this.data = data;

		// Initialises the shared ImageLoader singleton with a default configuration. The options
		// turn off memory and disc caching for the profile pictures.
		config = new ImageLoaderConfiguration.Builder(c).build();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(false)
				.considerExifParams(true)
				.build();
		ImageLoader.getInstance().init(config);

		p = new Paint();
		p.setAntiAlias(false);
		p.setFilterBitmap(true);
		p.setDither(false);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		// width becomes the row height. With width 100, ad rows are 140×100 and score rows are
		// 150×100, since 150.3 is truncated. A width of zero or less leaves both params null, so
		// rows keep the layout parameters from their XML.
		if(width > 0)
        {
            nativeParams = new FrameLayout.LayoutParams((int)(width * 1.4f), width);
            params = new FrameLayout.LayoutParams((int)(width * 1.503f), width);
        }

		// A null list counts as zero scores, which gives an empty adapter.
		if(data != null)
			numOfElements = data.size();
		types = new ArrayList<>();
		this.nativeAds = nativeAds;
		getItemsTypes();
	}

	// When ads are available, every third row is a native ad.
	public void getItemsTypes()
	{
		// Clearing first lets the method be called again to rebuild the list instead of appending
		// to it.
		types.clear();
		if (nativeAds != null && nativeAds.size() > 0){
			// With n scores the list gets n + n/2 rows (integer division). For example, n = 4
			// gives 6 rows with ads at positions 2 and 5, and n = 1 gives a single score row and
			// no ad.
			for (int i = 0; i < numOfElements+numOfElements/2; i++) {
				if((i+1)%3 == 0)
					types.add(NATIVE);
				else
					types.add(ELEMENT);
			}
		} else {
			// Without ads, each score gets one row, in list order.
			for (int i = 0; i < numOfElements; i++) {
				types.add(ELEMENT);
			}
		}
	}

	@Override
	public int getItemCount() {
		// The count comes from types, not data, so it includes the ad rows.
		return types.size();
	}

	@Override
	public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Any type other than ELEMENT gets the ad layout.
		return viewType == ELEMENT? new ViewHolder(inflater.inflate(R.layout.leaderboard_item, parent, false)):
				new NativeHolder(inflater.inflate(R.layout.item_native_leaderboard, parent, false));
	}

	@Override
	public int getItemViewType(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so an item's id changes whenever rows shift.
		return position;
	}

	@Override
	public void onBindViewHolder(UniversalHolder holder, int position) {
		// Dispatches to the subtype's setData. The base version does nothing.
		holder.setData(position);
	}

	public interface FrameAdapterInterface {
		public void onClickFilter(int index);
	}

	/**
	 * Stores the listener in myInstance.
	 */
	public void setMyInstance(FrameAdapterInterface infc)
	{
		myInstance = infc;
	}

	/**
	 * Common base that lets the adapter bind both row kinds through one setData call.
	 */
	public class UniversalHolder extends RecyclerView.ViewHolder {
		public UniversalHolder(View itemView) {
			super(itemView);
		}
		public void setData(int position){}
	}

	public class ViewHolder extends UniversalHolder {
        private ImageView profilePicImg;
        private AutoResizeTextView nameTxt;
        private AutoResizeTextView scoreTxt;
        private TextView rankTxt;

		/**
		 * Called once from the constructor, so the views are not searched again on each bind.
		 */
		private void findViews(View itemView){
            profilePicImg = (ImageView) itemView.findViewById(R.id.profilePicImg);
            nameTxt = (AutoResizeTextView) itemView.findViewById(R.id.nameTxt);
            scoreTxt = (AutoResizeTextView) itemView.findViewById(R.id.scoreTxt);
            rankTxt = (TextView) itemView.findViewById(R.id.rankTxt);
		}
		
		public ViewHolder(View itemView) {
			super(itemView);
			findViews(itemView);
			// A fixed size is applied only when the adapter was given a positive width.
			if(params != null)
				itemView.setLayoutParams(params);
		}
		
		@Override
		public void setData(int position) {
			// Skip the ad rows to get the index into the score list
			int correctedPosition = 0;
			// Ad rows sit at positions 2, 5, 8, …, so position/3 counts the ads above a score row.
			// For example, position 4 becomes 4 − 1 = 3, and position 6 becomes 6 − 2 = 4.
			if(nativeAds != null && nativeAds.size() > 0)
				correctedPosition = position - position/3;
			else
				correctedPosition = position;
            FriendScore friendScore = data.get(correctedPosition);
			// A null entry leaves the row's views as they were.
			if(friendScore != null)
			{
                // A null name shows empty text, so a recycled row does not keep an earlier name.
                if(friendScore.name != null)
                    nameTxt.setText(friendScore.name);
                else
                    nameTxt.setText("");
                // The font is read from assets on every bind.
                Typeface typefaceCondensed = Typeface.createFromAsset(FriendsScoreAdapter.this.context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
                nameTxt.setTypeface(typefaceCondensed);
                scoreTxt.setText(String.valueOf(friendScore.score));
                scoreTxt.setTypeface(typefaceCondensed);
                rankTxt.setText(String.valueOf(friendScore.rank));
                rankTxt.setTypeface(typefaceCondensed);

                // The asynchronous listener needs a final reference to this holder.
                final ViewHolder holder1 = this;
                ImageLoader.getInstance().displayImage(friendScore.imgUri, profilePicImg, options,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // Blanks a recycled row's old picture while the new one loads.
                                holder1.profilePicImg.setImageResource(android.R.color.transparent);

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                holder1.profilePicImg.setImageResource(android.R.color.transparent);

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {


                                // The masking works as in FriendScoreArrayAdapter. The result
                                // takes the mask's size, the mask is drawn first, and the photo is
                                // then drawn with SRC_IN so that it shows only where the mask has
                                // alpha.
                                Bitmap mask = BitmapFactory.decodeResource(FriendsScoreAdapter.this.context.getResources(), R.drawable.profilepic_mask);


                                Bitmap pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                                Canvas c = new Canvas(pomBM);
                                Paint p = new Paint();

                                p.setAntiAlias(true);
                                p.setFilterBitmap(true);
                                p.setDither(false);
                                Matrix matrix = new Matrix();

                                c.drawBitmap(mask, matrix, p);

                                matrix = new Matrix();
                                // Stretches the photo to the mask's width and height
                                // independently. For example, a 50×200 photo on a 100×100 mask
                                // scales by 2.0 and 0.5.
                                matrix.postScale(((float) mask.getWidth() / (float) loadedImage.getWidth()), ((float) mask.getHeight() / (float) loadedImage.getHeight()));
                                Xfermode srcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                                p.setXfermode(srcIn);
                                c.drawBitmap(loadedImage, matrix, p);

                                // The composed copy is displayed, which is why the source photo
                                // and the mask are recycled afterwards.
                                holder1.profilePicImg.setImageBitmap(pomBM);

                                if(loadedImage != null) loadedImage.recycle();
                                if(mask != null) mask.recycle();
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        }
                );
			}
		}
	}

	/**
	 * Binds one native ad row: its title, call-to-action text, icon, click registration and any
	 * view the ad requires.
	 */
	class NativeHolder extends UniversalHolder {
	    ImageView imgNativeAd;
	    AutoResizeTextView txtNativeAdButtonTitle;
		AutoResizeTextView txtNativeAdTitle;
		AutoResizeTextView txtAdText;
		int imageWidth;

		RelativeLayout rlMustViewHolder;
		RelativeLayout llNativeItemRoot;

		public NativeHolder(View itemView) {
			super(itemView);
			imgNativeAd = (ImageView) itemView.findViewById(R.id.imgNativeAd);
			txtNativeAdButtonTitle = (AutoResizeTextView) itemView.findViewById(R.id.txtNativeAdButtonTitle);
			txtNativeAdTitle = (AutoResizeTextView)itemView.findViewById(R.id.txtNativeAdTitle);
			txtAdText = (AutoResizeTextView) itemView.findViewById(R.id.txtAdText);
			rlMustViewHolder = (RelativeLayout)itemView.findViewById(R.id.rlMustViewHolder);
			llNativeItemRoot = (RelativeLayout)itemView.findViewById(R.id.llNativeItemRoot);
			if(nativeParams != null)
				itemView.setLayoutParams(nativeParams);
		}
		/**
		 * A title longer than 20 characters is cut to its first 20, followed by an ellipsis, so a
		 * 23-character title becomes 20 characters plus "…". Null, empty and short titles pass
		 * through unchanged.
		 */
		private String formatTitleText(String titleText){
			if(titleText != null && !titleText.equalsIgnoreCase("") && titleText.length() > 20){
				titleText = titleText.subSequence(0, 20)+"\u2026";
			}
			return titleText;
		}

		/**
		 * Call-to-action text longer than 25 characters is cut to exactly 25, with no ellipsis.
		 */
		private String formatCallToActionText(String callToActionText){
			if(callToActionText != null && !callToActionText.equalsIgnoreCase("") && callToActionText.length() > 25){
				callToActionText = callToActionText.subSequence(0, 25).toString();
			}
			return callToActionText;
		}

		@Override
		public void setData(int position) {
			if (nativeAds == null || nativeAds.size() == 0) return;
			// Ad rows fall at positions 2, 5, 8, …, so position / 3 numbers them 0, 1, 2, …, and
			// the modulo cycles through the ads. With two ads, position 8 gives 2 % 2 = 0, which
			// reuses the first ad.
			position = (position / 3 % nativeAds.size());

			txtNativeAdTitle.setText(formatTitleText(nativeAds.get(position).getName()));
			txtNativeAdButtonTitle.setText(formatCallToActionText(nativeAds.get(position).getCallToAction()));
			// The root stays hidden until the icon load completes or fails, so the ad appears
			// together with its icon. A cancelled load leaves it hidden.
			llNativeItemRoot.setVisibility(View.INVISIBLE);

			String link = nativeAds.get(position).iconLink();
			imageWidth = imgNativeAd.getWidth();
			// This call passes no display options, so the loader's defaults apply to ad icons.
			ImageLoader.getInstance().displayImage(link, imgNativeAd, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (llNativeItemRoot != null) {
						llNativeItemRoot.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (llNativeItemRoot != null) {
						llNativeItemRoot.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});

			// Connects the ad's click handling to the row root. This cast requires context to be
			// an Activity.
			nativeAds.get(position).registerViewForInteraction((Activity) context, llNativeItemRoot);

			View mustView = nativeAds.get(position).mustIncludeView(context);
			// A recycled holder may still contain the previous ad's required view, so that view is
			// removed before the current one is added.
			if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
				rlMustViewHolder.removeAllViews();
			}
			// A view is added only for ads that supply one.
			if (mustView != null)
				rlMustViewHolder.addView(mustView);
		}
	}
}
