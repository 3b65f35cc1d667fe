/*
 * Shows one still image from a page's assets, placed and sized from a plist dictionary, and pulses
 * it with a repeating scale animation when restarted. setUpView reads the dictionary, loads the
 * bitmap, lays the view out through init and stores the animation settings. restartAnimation then
 * builds the animation from those fields, so setUpView has to run first. Only anim_type 4401
 * produces an animation, and resetAnimation takes no action for any type.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDAnimationView;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDAnimatingImageView extends WDAnimationAbstract{
    public int tag;
    public int animRepeatCount;
    public int animType;
    public float animDelay;
    public float animInitValue;
    public float animFinalValue;
    public float animPeriod;

    public WDAnimatingImageView(Context context) {
        super(context);

        // FIT_XY stretches the bitmap to exactly fill the scaled box that init gives the view,
        // ignoring the bitmap's aspect ratio.
        this.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Converts design coordinates to pixels by multiplying by SettingsManager.screenRatio and
     * truncating. For example, x 100 and width 75 at ratio 1.5 give a left margin of 150 and a
     * width of 112.
     */
    public void init(int x, int y, int width, int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (width * SettingsManager.screenRatio), (int) (height * SettingsManager.screenRatio));

        layoutParams.leftMargin = (int) (x * SettingsManager.screenRatio);
        layoutParams.topMargin = (int) (y * SettingsManager.screenRatio);

        this.setLayoutParams(layoutParams);
    }

    public void setUpView(NSDictionary dataDict, String pageName) {
        int origin_x = StaticHelper.castNSStringToInt(dataDict.get("origin_x"));
        int origin_y = StaticHelper.castNSStringToInt(dataDict.get("origin_y"));
        int size_width = StaticHelper.castNSStringToInt(dataDict.get("size_width"));
        int size_height = StaticHelper.castNSStringToInt(dataDict.get("size_height"));
        // Throws if image_name is missing or is not a string, because the cast result is
        // dereferenced.
        String image_name = ((NSString) dataDict.objectForKey("image_name")).toString();
        int repeat_count = StaticHelper.castNSStringToInt(dataDict.get("repeat_count"));
        float anim_delay = StaticHelper.castNSStringToFloat(dataDict.get("anim_delay"));
        float anim_init_value = StaticHelper.castNSStringToFloat(dataDict.get("anim_init_value"));
        float anim_final_value = StaticHelper.castNSStringToFloat(dataDict.get("anim_final_value"));
        float anim_period = StaticHelper.castNSStringToFloat(dataDict.get("anim_period"));
        int tag_value = StaticHelper.castNSStringToInt(dataDict.get("tag"));
        int anim_type = StaticHelper.castNSStringToInt(dataDict.get("anim_type"));

        this.setImageBitmap(BitmapHelper.readBitmapFromAssests(this.getContext(), pageName, image_name));

        this.init(origin_x, origin_y, size_width, size_height);

        this.animInitValue = anim_init_value;
        this.animFinalValue = anim_final_value;
        this.animPeriod = anim_period;
        this.animRepeatCount = repeat_count;
        this.animType = anim_type;

        this.animDelay = anim_delay;

        this.tag = tag_value;
    }

    @Override
    public void resetAnimation() {
        switch (this.animType) {
            case 4401:
                break;
            default:
                break;
        }
    }
    @Override
    public void restartAnimation() {

        switch (this.animType) {
            // scale animation type
            case 4401:
                // Scales both axes from animInitValue to animFinalValue about the view's centre,
                // at 0.5 of its own width and height. For example, 1.0 to 1.2 grows the image by a
                // fifth around its middle.
                ScaleAnimation anim = new ScaleAnimation(animInitValue,
                        animFinalValue, animInitValue, animFinalValue,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                // Period and delay are stored in seconds and converted to milliseconds, so 0.75
                // becomes 750; the cast drops any fraction of a millisecond.
                anim.setDuration( (long)(animPeriod * 1000));
                anim.setStartOffset((long)(animDelay * 1000));
                // A repeat_count of 0 means repeat forever. Otherwise it is the number of extra
                // runs after the first, and with REVERSE each extra run plays backwards, so 2
                // gives grow, shrink, grow.
                anim.setRepeatCount(this.animRepeatCount == 0 ? ScaleAnimation.INFINITE : this.animRepeatCount);
                anim.setRepeatMode(ScaleAnimation.REVERSE);
                startAnimation(anim);
                break;
        }
    }

}
