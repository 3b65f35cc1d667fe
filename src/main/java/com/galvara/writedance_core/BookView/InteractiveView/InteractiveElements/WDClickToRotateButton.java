/*
 * A transparent image button that turns about its centre on each click, by angles read in turn
 * from a plist array. init sizes and places it in screen-ratio-scaled units, stores the list and
 * wires clicks to ButtonPressed, so init must run before the first click. Each click adds the next
 * list value to the running angle, animates to it over 500 ms and advances the index, wrapping
 * back to zero after the last entry. Clicks that arrive while a rotation is running are ignored.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDClickToRotateButton extends ImageButton {

    /**
     * Index into rotationValueList of the angle used on the next click; reset to 0 by init and
     * after the last entry.
     */
    public int buttonClickedCount;
    public NSArray rotationValueList;

    /**
     * Running angle in degrees; each animation starts here and fillAfter holds the end angle, so
     * rotations build on one another.
     */
    float currentRotationAngle = 0;
    /**
     * True from animation start to animation end; ButtonPressed does nothing while it is set.
     */
    boolean rotating;

    public WDClickToRotateButton(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * x, y, width and height are design units, each multiplied by SettingsManager.screenRatio and
     * truncated to int.
     */
    public void init(int x, int y, int width, int height, NSArray pRotationValueList) {
        rotationValueList = pRotationValueList;

        buttonClickedCount = 0;

        //setup layoutParams
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (width * SettingsManager.screenRatio), (int) (height * SettingsManager.screenRatio));
        layoutParams.leftMargin = (int) (x * SettingsManager.screenRatio);
        layoutParams.topMargin = (int) (y * SettingsManager.screenRatio);
        setScaleType(ScaleType.FIT_XY);
        setLayoutParams(layoutParams);

        //set onclicklistener
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonPressed((WDClickToRotateButton) v);
            }
        });

    }


    public void ButtonPressed(final WDClickToRotateButton button) {
        if (!button.rotating){
            Log.i(SettingsManager.logTag, "WDClickToRotateButton clicked: "+button.buttonClickedCount);
            // Example: at 90 degrees with list [90, -45] and index 1, the target is 90 + -45 = 45.
            float targetAngle = currentRotationAngle + StaticHelper.castNSStringToFloat(button.rotationValueList.objectAtIndex(button.buttonClickedCount));

            RotateAnimation rotate = new RotateAnimation(currentRotationAngle, targetAngle, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setFillAfter(true);
            rotate.setDuration(500);
            rotate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    button.rotating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    button.rotating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            button.startAnimation(rotate);

            // Stored at once rather than on animation end, so the next click starts from this
            // target.
            currentRotationAngle = targetAngle;


            button.buttonClickedCount ++;
            // With a three-entry list the index runs 0, 1, 2 and then back to 0.
            if (button.buttonClickedCount >= button.rotationValueList.count()){
                button.buttonClickedCount = 0;
            }
        }
    }

}
