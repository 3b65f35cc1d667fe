/*
 * An answer button for a question: a WDButton whose text, font, size and selected or unselected
 * text colours come from a plist list, and which marks itself selected and tells its delegate when
 * clicked. init sets screen-ratio-scaled layout params and routes clicks to ButtonPressed;
 * setUpButtonInfoAndContents fills in the appearance and answer type. ButtonPressed only ever sets
 * the selected state and never clears it.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDQuestionButtonDelegate;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDButton.WDButton;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Helper.TypefacesCacheHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDQuestionButton extends WDButton {

    public int tag;
    /**
     * Taken as an int from the plist entry's type value.
     */
    public int answerType;

    /**
     * RGB colours parsed from the plist, used to build the text ColorStateList.
     */
    public int defaultTextColor, selectedTextColor;

    /**
     * Optional; when null a press only selects the button.
     */
    public WDQuestionButtonDelegate delegate;

    public WDQuestionButton(Context context) {
        super(context);
    }

    /**
     * Replaces the WDButton version without calling it: scales and places the button by
     * screenRatio and attaches the click listener.
     */
    @Override
    public void init(int x, int y, int width, int height) {
        //setup layoutParams
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (width * SettingsManager.screenRatio), (int) (height * SettingsManager.screenRatio));
        layoutParams.leftMargin = (int) (x * SettingsManager.screenRatio);
        layoutParams.topMargin = (int) (y * SettingsManager.screenRatio);
        setLayoutParams(layoutParams);

        //set onclicklistener
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonPressed((WDQuestionButton) v);
            }
        });
    }


    public void ButtonPressed(WDQuestionButton button) {
        //update question button status
        button.setSelected(true);

        //call delegate
        if (button.delegate != null) {
            button.delegate.WDQuestionButtonPressed(button);
        }
    }


    /**
     * Every entry overwrites the same fields and text, so with several entries the last one wins;
     * a null or empty list leaves the button unchanged.
     */
    public void setUpButtonInfoAndContents(NSArray buttonInfoList) {
        if (buttonInfoList != null) {
            for (int i=0; i< buttonInfoList.count(); i++) {
                NSDictionary dataDict = (NSDictionary) buttonInfoList.objectAtIndex(i);

                //----------------- set up button infos ----------------
                defaultTextColor = StaticHelper.castNSStringToRGBColor(dataDict.get("default_text_color"));
                selectedTextColor = StaticHelper.castNSStringToRGBColor(dataDict.get("selected_text_color"));
                answerType = StaticHelper.castNSStringToInt(dataDict.get("type"));

                // font_name builds the asset path fonts/<name>.otf handed to TypefacesCacheHelper.
                String font_name = ((NSString) dataDict.objectForKey("font_name")).toString();
                int font_size= StaticHelper.castNSStringToInt(dataDict.get("font_size"));


                //----------------- set up button appearance -----------------
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_selected}, // selected
                                new int[]{-android.R.attr.state_selected}, // unselected
                                new int[]{android.R.attr.state_enabled} // enabled
                        },
                        new int[]{
                                selectedTextColor,
                                defaultTextColor,
                                defaultTextColor
                        }
                );

                // The key follows the current language, for example content_en when
                // SettingsManager.language is en.
                String text = StaticHelper.castNSStringToString(dataDict.get("content_" + SettingsManager.language));
                setText(text);
                setTextColor(colorStateList);
                setTypeface(TypefacesCacheHelper.get(getContext(), "fonts/"+font_name+".otf"));
                // Set in raw pixels so the text scales with the layout: font_size 20 at ratio 1.5
                // gives 30 px.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size * SettingsManager.screenRatio);
                setGravity(Gravity.LEFT);
            }
        }
    }

}
