/*
 * Shows one image on a page, placed and sized from a plist dictionary scaled by the shared screen
 * ratio, and controls its visibility with zero-length or timed AlphaAnimations. setUpView reads
 * the dictionary, lays the view out through init, stores the animation values in the public
 * fields, then loads, rounds or rotates the bitmap and finally pins the starting alpha with
 * setInitAction. showView and hideView then fade between animInitValue and animFinalValue.
 * animStatus records which end the view last reached: 1 after showing, 0 after hiding.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDImageView extends ImageView {
    /**
     * Stays -1 unless the dictionary's "type" entry gives a nonzero value in setUpView.
     */
    public int resultType = -1;
    public int showBehaviorType;
    public int tag;
    public float animInitValue;
    public float animFinalValue;
    public float animDefaultValue;
    public int animType;
    public int animInitAction;
    /**
     * Set by setInitAction, by the fade listeners and by resetView. showView and hideView check it
     * so they do not start a fade toward the end already reached.
     */
    public int animStatus;
    public float animPeriod;

    public WDImageView(Context context) {
        super(context);
        // FIT_XY stretches the bitmap to the exact layout size, which matters because that size
        // comes from the dictionary, not from the bitmap.
        this.setScaleType(ScaleType.FIT_XY);
    }

    public void init(int x, int y, int width, int height) {
        this.init(x, y, width, height, true);
    }

    /**
     * Places the view inside a RelativeLayout through its margins. Compound assignment truncates
     * the scaled float to int, so with screenRatio 1.5 a width of 101 becomes 151.
     */
    public void init(int x, int y, int width, int height, boolean ifAdjust) {
        if (ifAdjust) {
            width *= SettingsManager.screenRatio;
            height *= SettingsManager.screenRatio;
            x *= SettingsManager.screenRatio;
            y *= SettingsManager.screenRatio;
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.leftMargin = x;
        lp.topMargin = y;
        this.setLayoutParams(lp);
    }

    public void setUpView(NSDictionary infoDict, String pageName) {
        this.setUpView(infoDict, pageName, false);
    }

    /**
     * With noAnimation true, animStatus and animInitAction keep their earlier values instead of
     * being set from the dictionary.
     */
    public void setUpView(NSDictionary infoDict, String pageName, boolean noAnimation) {

        //Self properties
        NSString tempNSString = (NSString) infoDict.objectForKey("defaultImage");
        // Prefers "defaultImage" and falls back to "image_name".
        if (tempNSString == null) {
            tempNSString = (NSString) infoDict.objectForKey("image_name");
        }

        String image_name = tempNSString.toString();
        int origin_x = StaticHelper.castNSStringToInt(infoDict.get("origin_x"));
        int origin_y = StaticHelper.castNSStringToInt(infoDict.get("origin_y"));
        int size_width = StaticHelper.castNSStringToInt(infoDict.get("size_width"));
        int size_height = StaticHelper.castNSStringToInt(infoDict.get("size_height"));
        float anim_init_value = StaticHelper.castNSStringToFloat(infoDict.get("anim_init_value"));
        float anim_final_value = StaticHelper.castNSStringToFloat(infoDict.get("anim_final_value"));
        int anim_type = StaticHelper.castNSStringToInt(infoDict.get("anim_type"));
        int anim_init_action = StaticHelper.castNSStringToInt(infoDict.get("anim_init_action"));
        float anim_period = StaticHelper.castNSStringToFloat(infoDict.get("anim_period"));
        int tag = StaticHelper.castNSStringToInt(infoDict.get("tag"));
        int show_behavior_type = StaticHelper.castNSStringToInt(infoDict.get("show_behavior_type"));
        float transform_rotation = StaticHelper.castNSStringToFloat(infoDict.get("transform_rotation"));
        float corner_radius = StaticHelper.castNSStringToFloat(infoDict.get("corner_radius"));
        int android_rounded_bg_color = StaticHelper.castNSStringToRGBColor(infoDict.get("android_rounded_bg_color"));

        //Layout the view section
        this.init(origin_x, origin_y, size_width, size_height);

        //Base on the data to set up additional properties
        this.animInitValue = anim_init_value;
        this.animFinalValue = anim_final_value;
        this.animType = anim_type;
        this.animPeriod = anim_period;
        this.tag = tag;
        this.showBehaviorType = show_behavior_type;


        int result_type = StaticHelper.castNSStringToInt(infoDict.get("type"));
        if (result_type != 0) {
            this.resultType = result_type;
        }

        // A zero radius loads the named image from the page's assets. Any other radius uses a
        // bitmap from getRoundedCornerBitmap built from the colour and the unscaled size, and
        // image_name is not used.
        if (corner_radius == 0) {
            this.setImageBitmap(BitmapHelper.readBitmapFromAssests(this.getContext(), pageName, image_name));
        } else {
            this.setImageBitmap(BitmapHelper.getRoundedCornerBitmap(corner_radius, android_rounded_bg_color, size_width, size_height));
        }

        // Rotates whatever drawable was just set, then resizes the view to the rotated bitmap's
        // bounds times screenRatio; setSize shifts the margins so the centre stays put.
        if (transform_rotation != 0) {
            Bitmap bmp = BitmapHelper.rotateBitmap(this.getDrawable(), transform_rotation);
            this.setImageBitmap(bmp);
            this.setSize(bmp.getWidth(), bmp.getHeight(), true);
        }
        if (!noAnimation) {
            this.setInitAction(anim_init_action);
        }
    }

    public void setSize(int width, int height, boolean ifAdjust) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();

        // ratio stays 1 when ifAdjust is false, so width and height are taken as pixels.
        float ratio = 1;
        if (ifAdjust) {
            ratio = SettingsManager.screenRatio;
        }

        if (lp == null) {
            lp = new RelativeLayout.LayoutParams((int) (width * ratio), (int) (height * ratio));
            this.setLayoutParams(lp);
        } else {
            int oldW = lp.width;
            int oldH = lp.height;
            lp.width = (int) (width * ratio);
            lp.height = (int) (height * ratio);
            // keep the view centred on its old position
            lp.leftMargin -= (lp.width - oldW) * 0.5f;
            lp.topMargin -= (lp.height - oldH) * 0.5f;
        }
    }

    /**
     * Plays a fixed 500 ms fade; fillAfter keeps the final alpha once it ends. animStatus is not
     * changed.
     */
    public void setFadeInWhenPageAppear() {
        AlphaAnimation alpha = new AlphaAnimation(this.animInitValue, this.animFinalValue);
        alpha.setDuration(500);
        alpha.setFillAfter(true);
        this.startAnimation(alpha);
    }

    /**
     * A zero-duration AlphaAnimation with fillAfter sets the alpha at once: value 1 pins
     * animFinalValue, and any other value pins animInitValue. The value is also kept in
     * animInitAction, and resetView restores animStatus from it.
     */
    public void setInitAction(int value) {
        this.animStatus = value;
        this.animInitAction = value;
        AlphaAnimation alpha;
        if (this.animStatus == 1) {
            alpha = new AlphaAnimation(this.animFinalValue, this.animFinalValue);
        } else {
            alpha = new AlphaAnimation(this.animInitValue, this.animInitValue);
        }
        alpha.setDuration(0);
        alpha.setFillAfter(true);
        this.startAnimation(alpha);
    }

    public void showView() {
        // Runs only when animType is 5001 and the view is not already shown. animStatus changes
        // only in onAnimationEnd, so calling showView again mid-fade restarts the fade from
        // animInitValue.
        if (this.animType == 5001 && this.animStatus != 1) {
            AlphaAnimation alpha = new AlphaAnimation(this.animInitValue, this.animFinalValue);
            // animPeriod is in seconds, so 0.4 gives 400 ms; zero or a negative value falls back
            // to 100 ms.
            if (this.animPeriod > 0) {
                alpha.setDuration((long) (this.animPeriod * 1000));
            } else {
                alpha.setDuration(100);
            }
            alpha.setFillAfter(true);
            alpha.setAnimationListener(new AlphaAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animStatus = 1;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.startAnimation(alpha);
        }
    }

    public void hideView() {
        if (this.animType == 5001 && this.animStatus != 0) {
            AlphaAnimation alpha = new AlphaAnimation(this.animFinalValue, this.animInitValue);
            // The duration is animPeriod in milliseconds with no lower bound, so a period of 0
            // hides the view at once.
            alpha.setDuration((long) (this.animPeriod * 1000));
            alpha.setFillAfter(true);
            alpha.setAnimationListener(new AlphaAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animStatus = 0;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.startAnimation(alpha);
        }
    }

    /**
     * Returns to the initial alpha and the initial animStatus.
     */
    public void resetView() {
        AlphaAnimation alpha = new AlphaAnimation(this.animInitValue, this.animInitValue);
        alpha.setDuration(0);
        alpha.setFillAfter(true);
        this.startAnimation(alpha);
        this.animStatus = this.animInitAction;
    }
}
