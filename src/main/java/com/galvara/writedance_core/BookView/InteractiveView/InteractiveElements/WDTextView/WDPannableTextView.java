/*
 * A text panel that slides vertically between a hidden offset and a shown offset, either by being
 * dragged or through showView and hideView. Both offsets come from the plist, scaled by
 * screenRatio. Every move is a TranslateAnimation with fill-after, and currentTranslation records
 * where the last move ends so the next one starts from there. The touch listener follows a drag
 * between the offsets and, on release, either completes the move or snaps back. The
 * WDPannableTextGroupDelegate is told when a drag starts and when a show or hide finishes.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDPannableTextGroupDelegate;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDPannableTextView extends WDGeneralTextView {

    /**
     * Set only when a show or hide animation ends, so it keeps its old value while the animation
     * runs.
     */
    boolean isShown;
    /**
     * Touch y at ACTION_DOWN, relative to this view; every drag offset is measured from it.
     */
    float startY =      0;
    /**
     * Largest downward drag offset and most negative upward drag offset since the last
     * ACTION_DOWN. At release they tell whether the finger ended at its furthest point.
     */
    float maxTranslationY;
    float minTranslationY;
    /**
     * The offset the view is drawn at. setTranslation and setInitAction update it at once, but
     * showView and hideView update it only when their animation ends.
     */
    float currentTranslation;
    WDPannableTextGroupDelegate delegate;

    public WDPannableTextView(Context context) {
        super(context);
    }

    @Override
    public void resetView() {
        // Do nothing for now
    }

    public void setUpView(NSDictionary dataDict, String pageName, WDPannableTextGroupDelegate pDelegate){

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
        int bg_color =                  StaticHelper.castNSStringToRGBColor(dataDict.get("bg_color"));
        String bg_image_name =          dataDict.objectForKey("bg_image_name") != null
                ? ((NSString)(dataDict.objectForKey("bg_image_name"))).toString() : null;
        NSArray text_blocks =           (NSArray) dataDict.objectForKey("text_blocks");

        init(origin_x, origin_y, size_width, size_height);
        // all elements will be displayed in scaled size
        animInitValue = anim_init_value*SettingsManager.screenRatio;
        animFinalValue = anim_final_value*SettingsManager.screenRatio;
        animType = anim_type;
        animPeriod = anim_period;
        tag = tag_value;
        delegate = pDelegate;
        showBehaviorType = show_behavior_type;

        setUpContentsBlocks(text_blocks, pageName);
        // Runs after the offsets are set because it reads them.
        setInitAction(anim_init_action);

        // Background precedence is rounded colour, then asset image, then plain colour; only one
        // of them is applied.
        if (corner_radius > 0 && android_rounded_bg_color != 0){
            setBackgroundDrawable(BitmapHelper.getRoundedCornerDrawable(corner_radius, android_rounded_bg_color));
        } else if (bg_image_name != null){
            Drawable bgDrawable = new BitmapDrawable(getResources(), BitmapHelper.readBitmapFromAssests(getContext(), pageName, bg_image_name));
            setBackgroundDrawable(bgDrawable);
        } else if (bg_color != 0){
            setBackgroundColor(bg_color);
        }

        //dragging action
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent and grandparent from intercepting the gesture so the whole drag
                // reaches this listener. The listener also returns true to consume every event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);

                switch (event.getAction()) {
                    // A new drag clears the recorded extremes and lets the delegate react before
                    // any movement happens.
                    case MotionEvent.ACTION_DOWN:
                        maxTranslationY = 0;
                        minTranslationY = 0;
                        startY = event.getY();
                        delegate.startPanStartAction(WDPannableTextView.this);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While the panel is hidden, only downward drags move it. The new position
                        // starts from animInitValue and is kept strictly between the two offsets.
                        // With offsets 0 and 300, a 100 px drag moves the panel to 100. A 360 px
                        // drag leaves it at its last position but still raises maxTranslationY to
                        // 360.
                        if ((event.getY() - startY) > 0 && isShown == false) {
                            if(animInitValue + (event.getY()-startY) > animInitValue
                                    && animInitValue + (event.getY()-startY) < animFinalValue){
                                setTranslation(animInitValue + (event.getY()-startY));
                            }
                            if((event.getY()-startY) > maxTranslationY){
                                maxTranslationY = event.getY()-startY;
                            }
                        } else if (isShown == true) {
                            // While shown, the drag moves the panel from animFinalValue, kept
                            // strictly between the two ends, so only upward drags move it.
                            // minTranslationY records the furthest upward drag.
                            if(animFinalValue + (event.getY()-startY) > animInitValue
                                    && animFinalValue + (event.getY()-startY) < animFinalValue){
                                setTranslation(animFinalValue + (event.getY()-startY));
                            }
                            if((event.getY()-startY) < minTranslationY){
                                minTranslationY = event.getY()-startY;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // a drag that ends at its furthest point completes the move, otherwise it snaps back
                        if((event.getY() - startY) > 0){
                            // For example, dragging down to 150 and releasing at 100 falls short
                            // of the max, so the panel snaps back to hidden, animated even though
                            // it already counts as hidden. A release with no net movement
                            // triggers neither branch.
                            if((event.getY()-startY) >= maxTranslationY){
                                showView(true);
                            } else {
                                hideView(false);
                            }
                        } else if((event.getY() - startY) < 0){
                            // An upward release at its furthest point hides the panel with
                            // bIsPanning true, which acts only if isShown is true. Any other
                            // upward release re-shows it with bIsPanning false, which always
                            // animates.
                            if((event.getY() - startY) <= minTranslationY){
                                hideView(true);
                            } else {
                                showView(false);
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Jumps instantly from currentTranslation to finalValue. The zero-duration fill-after
     * animation keeps the view there until the next animation starts from the recorded value.
     */
    public void setTranslation(float finalValue){
        TranslateAnimation animation = new TranslateAnimation(0, 0, currentTranslation, finalValue);
        animation.setDuration(0);
        animation.setFillAfter(true);
        this.startAnimation(animation);
        currentTranslation = finalValue;
    }

    /**
     * Only the value 0 does anything: it places the panel at the hidden offset, starting the
     * animation from animFinalValue. Any other value leaves currentTranslation at 0 and isShown
     * false, so the first drag or show starts from offset 0.
     */
    public void setInitAction(int value){
        if(value == 0){
            TranslateAnimation animation = new TranslateAnimation(0, 0, animFinalValue, animInitValue);
            animation.setDuration(0);
            animation.setFillAfter(true);
            this.startAnimation(animation);
            currentTranslation = animInitValue;
        }
    }

    /**
     * Runs when the panel is hidden, or always when bIsPanning is false. It animates from the
     * current offset to animFinalValue over animPeriod seconds, so 0.4 gives 400 ms, then records
     * the shown state and notifies the delegate.
     */
    public void showView(boolean bIsPanning){
        if(isShown == false || bIsPanning == false){
            TranslateAnimation animation = new TranslateAnimation(0, 0, currentTranslation, animFinalValue);
            animation.setDuration((long) (animPeriod*1000));
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    currentTranslation = animFinalValue;
                    isShown = true;
                    delegate.completeShowAction(WDPannableTextView.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.startAnimation(animation);
        }
    }

    /**
     * Counterpart of showView: it runs when the panel is shown, or always when bIsPanning is
     * false. It ends at animInitValue, sets isShown to false and calls completeHideAction.
     */
    public void hideView(boolean bIsPanning){
        if (isShown == true || bIsPanning == false){
            TranslateAnimation animation = new TranslateAnimation(0, 0, currentTranslation, animInitValue);
            animation.setDuration((long) (animPeriod*1000));
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    currentTranslation = animInitValue;
                    isShown = false;
                    delegate.completeHideAction(WDPannableTextView.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.startAnimation(animation);
        }
    }
}
