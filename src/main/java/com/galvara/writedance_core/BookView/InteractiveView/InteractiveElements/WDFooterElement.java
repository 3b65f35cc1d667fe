/*
 * A page-number badge: an image with the one-based page number centred over it, anchored to the
 * bottom of the screen at a horizontal spot proportional to the page. setUpView reads the badge
 * size from a plist entry, derives its position and calls init, which sets scaled layout params
 * and records the unscaled geometry. show runs one animation set that slides the badge up, holds
 * it, slides it back down and fades it out; hide fades it instantly. isHidden records which state
 * the last call left it in, and the set's end listener marks it hidden again.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDTextView;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Helper.TypefacesCacheHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDFooterElement extends RelativeLayout {

    public boolean isHidden;
    /**
     * These hold unscaled values. show() slides by mHeight scaled by screenRatio.
     */
    public int mX, mY, mWidth, mHeight;


    public WDFooterElement(Context context) {
        super(context);

        isHidden = false;
    }

    /**
     * x, y, width and height are design units; each is multiplied by SettingsManager.screenRatio
     * and truncated to int for the layout params.
     */
    public void init(int x, int y, int width, int height) {
        //setup layoutParams
        LayoutParams layoutParams = new LayoutParams((int) (width * SettingsManager.screenRatio), (int) (height * SettingsManager.screenRatio));
        layoutParams.leftMargin = (int) (x * SettingsManager.screenRatio);
        layoutParams.topMargin = (int) (y * SettingsManager.screenRatio);
        setLayoutParams(layoutParams);

        //store position and size
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    /**
     * dataDict needs image_name, size_width and size_height; pageNo is zero-based.
     */
    public void setUpView(final NSDictionary dataDict, final String pageName, int pageNo) {
        String image_name = ((NSString) dataDict.objectForKey("image_name")).toString();
        int size_width = StaticHelper.castNSStringToInt(dataDict.get("size_width"));
        int size_height = StaticHelper.castNSStringToInt(dataDict.get("size_height"));

        // Splits a 1024-unit width into totalPage slots and centres the badge on the start of this
        // page's slot. Example: totalPage 8, pageNo 3, width 60 gives 128 * 3 - 30 = 354; page 0
        // gives -30, so the first badge sits half off the left edge.
        int origin_x = (int) ((1024/ SettingsManager.totalPage) * pageNo - (0.5f * size_width));
        // Converts the screen height back to design units, then lifts the badge by its own height
        // so its bottom meets the screen's bottom edge. Example: 1536 px at ratio 1.5 is 1024,
        // minus a height of 80 gives 944.
        int origin_y =  (int) ((getContext().getResources().getDisplayMetrics().heightPixels/SettingsManager.screenRatio) - size_height);
        init(origin_x, origin_y, size_width, size_height);

        // Image and text share the same frame at 0,0 with the badge size; the text is added second
        // so it draws on top, centred over the image.
        WDImageView imageView = new WDImageView(getContext());
        imageView.init(0, 0, size_width, size_height);
        imageView.setImageBitmap(BitmapHelper.readBitmapFromAssests(getContext(), pageName, image_name));
        addView(imageView);

        WDTextView textView = new WDTextView(getContext());
        // pageNo counts from zero, so page 0 is labelled 1.
        textView.setText(String.valueOf(pageNo+1));
        textView.setTextSize(18);
        textView.setTypeface(TypefacesCacheHelper.get(getContext(), "fonts/"+SettingsManager.DEFAULT_EN_FONT+".otf"));
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.init(0, 0, size_width, size_height);
        addView(textView);

    }


    public void hide(){
        // The guard keeps repeated hide calls from restarting the fade.
        if (!isHidden) {
            AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
            // Zero duration with fillAfter makes the badge invisible at once and holds it there,
            // while it still keeps its layout space.
            fadeAnimation.setDuration(0);
            fadeAnimation.setFillAfter(true);
            startAnimation(fadeAnimation);

            isHidden = true;
        }
    }

    public void show(){
        // Shown while the set runs, so a hide() meanwhile takes effect.
        isHidden = false;
        // Starts one scaled badge height below its place and slides up over 500 ms; mHeight 80 at
        // ratio 1.5 is 120 px.
        TranslateAnimation slideUpToView = new TranslateAnimation(0, 0, mHeight * SettingsManager.screenRatio, 0);
        slideUpToView.setDuration(500);
        slideUpToView.setFillAfter(true);

        TranslateAnimation slideDownFromView = new TranslateAnimation(0, 0, 0, mHeight * SettingsManager.screenRatio);
        slideDownFromView.setDuration(500);
        // Starts at 1500 ms, so the badge rests fully up from 500 to 1500 ms and is back down by
        // 2000 ms.
        slideDownFromView.setStartOffset(1500);
        slideDownFromView.setFillAfter(true);

        AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(100);
        // Begins at 2000 ms, once the slide down is done, and fillAfter leaves alpha at 0 so the
        // badge stays invisible afterwards.
        fadeAnimation.setStartOffset(2000);
        fadeAnimation.setFillAfter(true);

        // With shareInterpolator true all three animations use the set's interpolator; the whole
        // run lasts 2100 ms.
        AnimationSet showAnimation = new AnimationSet(true);
        showAnimation.addAnimation(slideUpToView);
        showAnimation.addAnimation(slideDownFromView);
        showAnimation.addAnimation(fadeAnimation);
        showAnimation.setFillAfter(true);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reached after the 2100 ms run, when the fade has already left the badge
                // invisible.
                isHidden = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(showAnimation);
    }

}
