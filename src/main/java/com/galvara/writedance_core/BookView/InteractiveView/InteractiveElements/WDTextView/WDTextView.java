/*
 * Lays out page text from plist data: setUpView reads the text, colours, font, size and position
 * from a dictionary, applies them, and calls init last to turn design coordinates into
 * RelativeLayout margins scaled by SettingsManager.screenRatio. The overridden setTextSize and
 * setLineSpacing scale each value by the same ratio. setTypeface does nothing when the language is
 * LANG_GB, so the platform font stays.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Helper.TypefacesCacheHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDTextView extends TextView {

	/**
	 * Public animation settings filled in by callers; setInitAction reads only animFinalValue,
	 * animStatus and animInitAction.
	 */
	public int animInitAction;
	public int animStatus;
	public float animPeriod;
	public float animInitValue;
	public float animFinalValue;
	public float animDefaultValue;

	public int animType;
	public int tag;
	/**
	 * Stays -1 until setUpView reads a nonzero "type"; a "type" of 0 keeps the earlier value.
	 */
	public int resultType = -1;
	public int showBehaviorType;

	public WDTextView(Context context) {
		super(context);
	}

	public void init(int left, int top, int width, int height) {
		init(left, top, width, height, true);
	}

	public void init(int left, int top, int width, int height, boolean adjustSize) {
		// With ratio 1.5, a 200-wide box at left 40 becomes 300 wide at left 60. A height of 0 or
		// less becomes WRAP_CONTENT so the text sets it, but only when adjustSize is true.
		if(adjustSize) {
			width = (int) (width * SettingsManager.screenRatio);
			if(height > 0) height = (int) (height * SettingsManager.screenRatio);
			else height = RelativeLayout.LayoutParams.WRAP_CONTENT;

			left = (int) (left * SettingsManager.screenRatio);
			top = (int) (top * SettingsManager.screenRatio);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;

		setLayoutParams(params);
	}

	public void setUpView(NSDictionary dataDict, String pageName) {
		// The text entry is cast to NSString directly, so it must be present; the other keys go
		// through StaticHelper.
		String text = ((NSString) dataDict.objectForKey("text")).toString();
		int text_color = StaticHelper.castNSStringToRGBColor(dataDict.objectForKey("text_color"));
		String font_name = StaticHelper.castNSStringToString(dataDict.objectForKey("font_name"));
		int font_size = StaticHelper.castNSStringToInt(dataDict.get("font_size"));
		int origin_x = StaticHelper.castNSStringToInt(dataDict.get("origin_x"));
		int origin_y = StaticHelper.castNSStringToInt(dataDict.get("origin_y"));
		int size_width = StaticHelper.castNSStringToInt(dataDict.get("size_width"));
		int size_height = StaticHelper.castNSStringToInt(dataDict.get("size_height"));
		int bg_color = StaticHelper.castNSStringToRGBColor(dataDict.objectForKey("bg_color"));
		int result_type = StaticHelper.castNSStringToInt(dataDict.get("type"));
		if(result_type != 0) {
			this.resultType = result_type;
		}
		setText(text);
		setTextSize(font_size);
		if(font_name != null) {
			Typeface tf = TypefacesCacheHelper.get(getContext(), "fonts/" + font_name + ".otf");
			setTypeface(tf);
		}
		setTextColor(text_color);
		setBackgroundColor(bg_color);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		init(origin_x, origin_y, size_width, size_height);
	}

	@Override
	public void setTypeface(Typeface tf){
		if(!SettingsManager.language.equalsIgnoreCase(SettingsManager.LANG_GB)) {
			super.setTypeface(tf);
		}
	}

	@Override
	public void setTextSize(float size) {
		// Each size is read as design pixels: setTextSize(20) at ratio 1.5 sets 30 raw pixels, so
		// a value that is already scaled gets scaled a second time.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * SettingsManager.screenRatio);
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		float customizedSize = add;
		// For LANG_GB the extra spacing is halved before scaling: add 10 at ratio 2 gives 10 px
		// here, and 20 px in other languages.
		if(SettingsManager.language.equalsIgnoreCase(SettingsManager.LANG_GB))
			customizedSize = (float)(customizedSize / 2.0);
		super.setLineSpacing(SettingsManager.screenRatio * customizedSize, mult);
	}

	public void setInitAction(int action) {
		this.animStatus = action;
		this.animInitAction = action;
		AlphaAnimation activeAnimation;
		// Action 1 holds the view at animFinalValue; any other action uses the action number
		// itself as the alpha, so 0 makes the view transparent.
		if(this.animStatus == 1) {
			activeAnimation = new AlphaAnimation(animFinalValue, animFinalValue);
		} else {
			activeAnimation = new AlphaAnimation(animInitAction, animInitAction);
		}
		activeAnimation.setDuration(0);
		// A zero duration with fillAfter keeps the chosen alpha after the animation ends.
		activeAnimation.setFillAfter(true);
		this.startAnimation(activeAnimation);
	}

}
