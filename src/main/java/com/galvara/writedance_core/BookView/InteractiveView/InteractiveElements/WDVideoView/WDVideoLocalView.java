/*
 * Shows a poster bitmap from the page's assets and plays a bundled video asset through
 * MediaPlayer. setUpView sizes and places the view through init, loads the poster and builds the
 * asset path. It then calls onClick itself, so playback starts at once, and each later tap
 * restarts playback the same way. The player is released when the view leaves the window.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDVideoView;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dd.plist.NSDictionary;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDVideoLocalView extends ImageView implements View.OnClickListener {

	/**
	 * Null until the first onClick, and null again after detach.
	 */
	MediaPlayer mMediaPlayer;
	/**
	 * Asset path <bookSKU>/<pageName>/video/<video>, set by setUpView and opened by onClick.
	 */
	String mResourcePath;

	public WDVideoLocalView(Context context) {
		super(context);
	}

	public void init(int left, int top, int width, int height) {
		init(left, top, width, height, true);
	}

	public void init(int left, int top, int width, int height, boolean adjustSize) {
		// Unlike in WDTextView, a height of 0 is scaled to 0 here and does not become
		// WRAP_CONTENT.
		if(adjustSize) {
			width = (int) (width * SettingsManager.screenRatio);
			height = (int) (height * SettingsManager.screenRatio);
			left = (int) (left * SettingsManager.screenRatio);
			top = (int) (top * SettingsManager.screenRatio);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;

		setLayoutParams(params);
	}

	public void setUpView(NSDictionary dataDict, String pageName) {
		int size_width = StaticHelper.castNSStringToInt(dataDict.get("size_width"));
		int size_height = StaticHelper.castNSStringToInt(dataDict.get("size_height"));
		String imgSrc = StaticHelper.castNSStringToString(dataDict.get("image_name"));
		int origin_x = StaticHelper.castNSStringToInt(dataDict.get("origin_x"));
		int origin_y = StaticHelper.castNSStringToInt(dataDict.get("origin_y"));
		String videoName = StaticHelper.castNSStringToString(dataDict.get("video"));

		init(origin_x, origin_y, size_width, size_height);

		Bitmap bitmapImage = BitmapHelper.readBitmapFromAssests(getContext(), pageName, imgSrc);

		this.setImageBitmap(bitmapImage);
		setOnClickListener(this);
		mResourcePath = SettingsManager.bookSKU + "/" + pageName + "/video/" + videoName;
		// Runs after mResourcePath is set, so the first play uses this page's video.
		onClick(this);
	}

	@Override
    public void onClick(View v) {
        try {
	        // Each call releases the earlier player and plays on a new one.
	        if (mMediaPlayer != null) mMediaPlayer.release();
	        mMediaPlayer=new MediaPlayer();
			Log.i(SettingsManager.logTag, mResourcePath);
			// the asset's descriptor points into the APK, so offset and length are required
			AssetFileDescriptor assetFd = getContext().getAssets().openFd(mResourcePath);
    	    mMediaPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
    	    assetFd.close();
        	// prepare works synchronously, so start can follow directly. Any failure, such as a
        	// missing asset, is only printed by the catch, and nothing plays.
        	mMediaPlayer.prepare();
        	mMediaPlayer.start();  	
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

	@Override
	protected void onDetachedFromWindow() {
		// Removed from the page: the player goes; a tap after it comes back plays on a new one.
		super.onDetachedFromWindow();
		if (mMediaPlayer != null) mMediaPlayer.release();
		mMediaPlayer = null;
	}
}
