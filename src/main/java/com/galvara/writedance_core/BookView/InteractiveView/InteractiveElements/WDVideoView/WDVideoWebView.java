/*
 * Holds an online video: a container with a WebView and, above it, a poster image added later so
 * that it covers the web view. setUpView has to run first. It places the container through init,
 * creates both children at 0,0 with the same scaled size, and reads the video URL from the key
 * "video_" plus the current language. Tapping the poster passes the URL to a VIEW intent.
 * loadWebview embeds the URL in an iframe sized to the container, and reloadWebview shows the
 * poster again and reloads.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDVideoView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dd.plist.NSDictionary;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDVideoWebView extends RelativeLayout {

	/**
	 * The video URL for the current language; both the poster's intent and the iframe source use
	 * it.
	 */
	private String videoName;
	private WDImageView imageView;
	private WebView webView;

	public WDVideoWebView(Context context) {
		super(context);
	}

	public void init(int left, int top, int width, int height) {
		init(left, top, width, height, true);
	}

	public void init(int left, int top, int width, int height, boolean adjustSize) {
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
		videoName = StaticHelper.castNSStringToString(dataDict.get("video_" + SettingsManager.language));
		init(origin_x, origin_y, size_width, size_height);

		this.webView = new WebView(getContext());
		// Scaled by hand, because these params are built directly and not through init.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (size_width * SettingsManager.screenRatio), (int) (size_height * SettingsManager.screenRatio));
		// Like the poster, the web view sits at 0,0 inside this container, which init placed.
		params.leftMargin = 0;
		params.topMargin = 0;
		this.webView.setLayoutParams(params);
		addView(webView);

		this.imageView = new WDImageView(getContext());
		this.imageView.init(0, 0, size_width, size_height);

		Bitmap bitmapImage = BitmapHelper.readBitmapFromAssests(getContext(), pageName, imgSrc);
		this.imageView.setImageBitmap(bitmapImage);
		addView(imageView);

		this.imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(videoName));
				// The root view's context starts the activity, so the URL opens in whichever
				// activity handles VIEW for it.
				view.getRootView().getContext().startActivity(intent);
			}
		});
	}

	public void reloadWebview() {
		// Puts the poster back over the web view before the page reloads.
		imageView.setVisibility(VISIBLE);
		webView.reload();
	}

	public void loadWebview() {
		// These are the params init set, so width and height are already scaled pixels: a 400 by
		// 300 design box at ratio 2 gives an 800 by 600 iframe.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
		String videoHtml = "<html><head><style type=\"text/css\">body {background-color: transparent;}</style></head><body style=\"margin:0\"><iframe width=\"" + params.width + "\" height=\"" + params.height + "\" src=\"" + videoName + "\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
		// Nothing is loaded for LANG_GB, so only the poster shows over an empty web view.
		if(!SettingsManager.language.equals(SettingsManager.LANG_GB)) {
			Log.i(SettingsManager.logTag, videoHtml);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportMultipleWindows(false);
			webView.getSettings().setSupportZoom(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			Log.i(SettingsManager.logTag, videoName);
			webView.loadDataWithBaseURL("", videoHtml, "text/html", "UTF-8", "");
			webView.setWebChromeClient(new WebChromeClient());
		}
	}
}
