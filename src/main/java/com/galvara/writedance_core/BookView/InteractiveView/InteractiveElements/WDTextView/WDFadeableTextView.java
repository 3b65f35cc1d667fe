/*
 * Builds a positioned text panel from a plist dictionary and fades it between two alpha levels.
 * setUpView copies the geometry and animation settings into the inherited fields, adds the text
 * blocks, snaps to the starting alpha through setInitAction and then picks a background. showView
 * and hideView animate between animInitValue and animFinalValue over animPeriod seconds. They use
 * animStatus (1 at the final alpha, 0 at the initial one) to skip a fade that has already
 * finished, and resetView restores the starting state. Every alpha change is an AlphaAnimation
 * with fill-after, so the view keeps the last animated alpha rather than a stored alpha property.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDFadeableTextView extends WDGeneralTextView {

    public WDFadeableTextView(Context context) {
        super(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUpView(NSDictionary dataDict, String pageName) {
        int origin_x =                  StaticHelper.castNSStringToInt(dataDict.get("origin_x"));
        int origin_y =                  StaticHelper.castNSStringToInt(dataDict.get("origin_y"));
        int size_width =                StaticHelper.castNSStringToInt(dataDict.get("size_width"));
        int size_height =               StaticHelper.castNSStringToInt(dataDict.get("size_height"));
        float anim_init_value =         StaticHelper.castNSStringToFloat(dataDict.get("anim_init_value"));
        float anim_final_value =        StaticHelper.castNSStringToFloat(dataDict.get("anim_final_value"));
        int anim_type =                 StaticHelper.castNSStringToInt(dataDict.get("anim_type"));
        int anim_init_action =          StaticHelper.castNSStringToInt(dataDict.get("anim_init_action"));
        float anim_period =             StaticHelper.castNSStringToFloat(dataDict.get("anim_period"));
        int tag_value =                 StaticHelper.castNSStringToInt(dataDict.get("tag"));
        int show_behavior_type =        StaticHelper.castNSStringToInt(dataDict.get("show_behavior_type"));

        float corner_radius =           StaticHelper.castNSStringToFloat(dataDict.get("corner_radius"));
        int android_rounded_bg_color =  StaticHelper.castNSStringToRGBColor(dataDict.get("android_rounded_bg_color"));
        Log.i(SettingsManager.logTag, "color : " + android_rounded_bg_color);
        String bg_image_name =          StaticHelper.castNSStringToString(dataDict.objectForKey(("bg_image_name")));
        NSArray text_blocks =           (NSArray) dataDict.objectForKey("text_blocks");

        // The animation fields must be assigned before setInitAction below, because it reads
        // animInitValue and animFinalValue to pick the starting alpha.
        init(origin_x, origin_y, size_width, size_height);
        animInitValue = anim_init_value;
        animFinalValue = anim_final_value;
        animType = anim_type;
        animPeriod = anim_period;
        tag = tag_value;
        showBehaviorType = show_behavior_type;

        setUpContentsBlocks(text_blocks, pageName);
        setInitAction(anim_init_action);

        // A rounded colour background takes precedence. The asset image is used only when the
        // radius is not positive or the colour is 0, and a missing image name leaves the
        // background unset.
        if (corner_radius > 0 && android_rounded_bg_color != 0){
            setBackgroundDrawable(BitmapHelper.getRoundedCornerDrawable(corner_radius, android_rounded_bg_color));
        } else if (bg_image_name != null){
            setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapHelper.readBitmapFromAssests(getContext(), pageName, bg_image_name)));
        }
    }

    /**
     * Fades from the initial to the final alpha over a fixed 500 ms, regardless of animPeriod. It
     * leaves animStatus untouched, so a later showView still runs its own fade.
     */
    public void setFadeInWhenPageAppear(){
        AlphaAnimation anim = new AlphaAnimation(animInitValue, animFinalValue);
        anim.setDuration(500);
        anim.setFillAfter(true);
        this.startAnimation(anim);
    }

    /**
     * Records the starting action as both the current status and the reset status, then applies a
     * zero-duration animation. A value of 1 starts at the final alpha, and any other value,
     * including 0, starts at the initial alpha.
     */
    public void setInitAction(int value){
        animStatus = value;
        animInitAction = value;
        AlphaAnimation anim;
        if (animStatus == 1){
            anim = new AlphaAnimation(animFinalValue, animFinalValue);
        } else {
            anim = new AlphaAnimation(animInitValue, animInitValue);
        }
        // Zero duration with fill-after makes the alpha change instant and keeps it after the
        // animation ends; without fill-after the view would fall back to full opacity.
        anim.setDuration(0);
        anim.setFillAfter(true);
        this.startAnimation(anim);
    }

    /**
     * This snaps to the initial alpha and the initial animStatus at once.
     */
    public void resetView(){
        AlphaAnimation anim = new AlphaAnimation(animInitValue, animInitValue);
        anim.setDuration(0);
        anim.setFillAfter(true);
        this.startAnimation(anim);
        animStatus = animInitAction;
    }

    /**
     * Skipped when the view is already at the final alpha. animStatus becomes 1 only when the fade
     * ends, so a second call during the fade restarts it from the initial alpha. An animPeriod of
     * 1.5 gives a 1500 ms fade.
     */
    public void showView(){
        if (animStatus != 1){
            AlphaAnimation anim = new AlphaAnimation(animInitValue, animFinalValue);
            anim.setDuration((long) (animPeriod * 1000));
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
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
            this.startAnimation(anim);
        }
    }

    /**
     * Mirror of showView, skipped only when animStatus is 0. A status other than 0 or 1 therefore
     * lets both showView and hideView run.
     */
    public void hideView(){
        if (animStatus != 0){
            AlphaAnimation anim = new AlphaAnimation(animFinalValue, animInitValue);
            anim.setDuration((long) (animPeriod * 1000));
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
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
            this.startAnimation(anim);
        }
    }
}
