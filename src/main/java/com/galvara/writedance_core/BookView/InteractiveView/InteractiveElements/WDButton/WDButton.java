/*
 * Builds a page button from a plist dictionary: it positions and sizes itself by the screen ratio,
 * stores the action data its delegate needs, and draws itself from up to four asset images chosen
 * by its enabled, selected and activated states. A click marks the button selected and hands it to
 * the delegate, which acts on the stored tag, action, type and target page. The click listener is
 * installed by init, so setUpView or init must run before clicks do anything.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDButton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dd.plist.NSDictionary;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDButtonDelegate;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDButton extends Button {

    public int theButtonType;

    public int tag;

    public int textViewTag;

    public int textViewAction;

    public int targetPage;

    public WDButtonDelegate delegate;

    /**
     * A plain flag that does not change what is drawn; the highlighted image is tied to the
     * activated state instead.
     */
    public boolean highlighted = false;

    public int scrollViewTag;

    public int scrollViewPage;

    public int scrollViewContentOffset;

    public WDButton(Context context) {
        super(context);
        // Starts enabled and unselected with a transparent background; setStateImages later
        // replaces the background with the state image list.
        this.setClickable(true);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setEnabled(true);
        this.setSelected(false);
        this.setHighlighted(false);
    }

    public void setHighlighted(boolean pHighlighted) {
        this.highlighted = pHighlighted;
    }

    /**
     * Scales design coordinates and size by SettingsManager.screenRatio and truncates, so y 40 at
     * ratio 1.5 becomes a top margin of 60. Each call replaces the click listener.
     */
    public void init(int x, int y, int width, int height) {
        RelativeLayout.LayoutParams button_layout = new RelativeLayout.LayoutParams((int) (width * SettingsManager.screenRatio), (int) (height * SettingsManager.screenRatio));

        button_layout.leftMargin = (int) (x * SettingsManager.screenRatio);
        button_layout.topMargin = (int) (y * SettingsManager.screenRatio);

        this.setLayoutParams(button_layout);
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is only set on this button, so v is this button and the cast holds.
                ButtonPressed((WDButton) v);
            }
        });
    }

    public void setUpView(NSDictionary dataDict, String pageName, WDButtonDelegate pDelegate) {
        int origin_x = StaticHelper.castNSStringToInt(dataDict.get("origin_x"));
        int origin_y = StaticHelper.castNSStringToInt(dataDict.get("origin_y"));
        int size_width = StaticHelper.castNSStringToInt(dataDict.get("size_width"));
        int size_height = StaticHelper.castNSStringToInt(dataDict.get("size_height"));

        int pTextViewTag = StaticHelper.castNSStringToInt(dataDict.get("view_tag"));
        int pTextViewAction = StaticHelper.castNSStringToInt(dataDict.get("view_action"));
        int pTheButtonType = StaticHelper.castNSStringToInt(dataDict.get("type"));
        int pTargetPage = StaticHelper.castNSStringToInt(dataDict.get("target_page"));

        String orgImageName = StaticHelper.castNSStringToString(dataDict.objectForKey("defaultImage"));
        String selectedImageName = StaticHelper.castNSStringToString(dataDict.objectForKey("selectedImage"));
        String highlightedImageName = StaticHelper.castNSStringToString(dataDict.objectForKey("hightlightedImage"));
        String disabledImageName = StaticHelper.castNSStringToString(dataDict.objectForKey("disabledImage"));

        this.textViewTag = pTextViewTag;
        this.textViewAction = pTextViewAction;
        this.theButtonType = pTheButtonType;
        // Stored one lower than the dictionary value, so a target_page of 3 becomes 2.
        this.targetPage = pTargetPage - 1;
        this.init(origin_x, origin_y, size_width, size_height);
        this.setStateImages(pageName,orgImageName,selectedImageName,highlightedImageName,disabledImageName);

        this.setDelegate(pDelegate);
    }

    public void setDelegate(WDButtonDelegate pDelegate) {
        this.delegate = pDelegate;
    }

    public void ButtonPressed(WDButton button) {
        // Selecting first lets the delegate find the button already selected; nothing here clears
        // the selection again.
        button.setSelected(true);

        if (button.delegate != null) {
            button.delegate.WDButtonPressed(button);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Every selection change clears the highlighted flag, including the one made on each
        // click.
        super.setSelected(selected);
        this.setHighlighted(false);
    }

    public void setStateImages(String pageName, String orgImageName, String selectedImageName, String highlightedImageName, String disabledImageName) {
        // StateListDrawable uses the first entry whose states all match, so the order of the
        // entries matters. An enabled button that is both selected and activated matches none of
        // the three enabled entries.
        StateListDrawable stateButtonDrawable = new StateListDrawable();

        // Default state
        Drawable defaultImage = new BitmapDrawable(getResources(), BitmapHelper.readBitmapFromAssests(this.getContext(), pageName,orgImageName));

        if (defaultImage != null) {
            // Default image: enabled, not selected and not activated.
            stateButtonDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_selected, -android.R.attr.state_activated}, defaultImage);
        }

        // Selected state
        Drawable selectedImage = new BitmapDrawable(getResources(), BitmapHelper.readBitmapFromAssests(this.getContext(),pageName, selectedImageName));


        if (selectedImage != null) {
            stateButtonDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled, -android.R.attr.state_activated}, selectedImage);
        }

        // Highlighted state
        Drawable highlightedImage = new BitmapDrawable(getResources(), BitmapHelper.readBitmapFromAssests(this.getContext(), pageName,highlightedImageName));

        if (highlightedImage != null) {
            // Highlighted image: enabled and activated but not selected, so selecting the button
            // switches it back to the selected image.
            stateButtonDrawable.addState(new int[]{android.R.attr.state_activated, -android.R.attr.state_selected, android.R.attr.state_enabled}, highlightedImage);
        }

        // Disabled state
        Drawable disabledImage = new BitmapDrawable(getResources(), BitmapHelper.readBitmapFromAssests(this.getContext(), pageName, disabledImageName));

        if (disabledImage != null) {
            // Any disabled button shows this image whatever its other states, because the entry
            // only tests that state_enabled is off.
            stateButtonDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledImage);
        }

        // Set as the background, so each image is stretched to the button's scaled layout size.
        this.setBackgroundDrawable(stateButtonDrawable);
    }
}
