/*
 * Plays a frame-by-frame animation by swapping numbered asset bitmaps on a timer. setUpView reads
 * position, frame range, frame time and repeat count from a plist dictionary, shows the start
 * frame and schedules changeFrame through a Handler. Each changeFrame call posts the next one, so
 * the chain runs until it is stopped, paused or reaches its repeat limit. The control methods
 * cancel every pending post before posting again, which keeps a single frame change queued. The
 * hidden_when_view_hide value decides at setup whether the view starts transparent and paused.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDAnimationView;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDAnimation extends WDAnimationAbstract {
    public boolean _loopInfinite;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the view.
     */
    Handler animationHandler = new Handler();
    Runnable animationRunnable;
    public String _imagePrefix, _pageName;
    public int _repeatCount, _currentRepeatCount, tag, _startFrame, _endFrame, _currentFrame;
    public float _frameTime;
    public boolean _isPlaying;

    public int hiddenWhenViewShowValue, hiddenWhenViewHideValue, hiddenWhenViewPanningValue;

    public WDAnimation(Context context) {
        super(context);
    }

    public void init(int x, int y, int width, int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (width * SettingsManager.screenRatio), (int) (height * SettingsManager.screenRatio));

        layoutParams.leftMargin = (int) (x * SettingsManager.screenRatio);
        layoutParams.topMargin = (int) (y * SettingsManager.screenRatio);

        this.setLayoutParams(layoutParams);
    }

    public void setUpView(NSDictionary dataDict, final String pageName) {
        int origin_x = StaticHelper.castNSStringToInt(dataDict.get("origin_x"));
        int origin_y = StaticHelper.castNSStringToInt(dataDict.get("origin_y"));
        int size_width = StaticHelper.castNSStringToInt(dataDict.get("size_width"));
        int size_height = StaticHelper.castNSStringToInt(dataDict.get("size_height"));
        String frame_prefix_value = ((NSString) dataDict.objectForKey("frame_prefix")).toString();
        int repeat_count = StaticHelper.castNSStringToInt(dataDict.get("repeat_count"));
        float frame_time = StaticHelper.castNSStringToFloat(dataDict.get("frame_time"));
        int start_frame = StaticHelper.castNSStringToInt(dataDict.get("start_frame"));
        int end_frame = StaticHelper.castNSStringToInt(dataDict.get("end_frame"));
        int tag_value = StaticHelper.castNSStringToInt(dataDict.get("tag"));

        this._imagePrefix = frame_prefix_value;
        this._repeatCount = repeat_count;
        this._frameTime = frame_time;
        this._startFrame = start_frame;
        this._endFrame = end_frame;
        this.tag = tag_value;
        this._pageName = pageName;

        this.init(origin_x, origin_y, size_width, size_height);

        // A repeat_count of zero or less makes the animation loop until something stops it.
        this._loopInfinite = this._repeatCount <= 0;
        this._currentRepeatCount = 0;
        this._currentFrame = this._startFrame;


        this.hiddenWhenViewShowValue = StaticHelper.castNSStringToInt(dataDict.get("hidden_when_view_show"));
        this.hiddenWhenViewHideValue = StaticHelper.castNSStringToInt(dataDict.get("hidden_when_view_hide"));
        this.hiddenWhenViewPanningValue = StaticHelper.castNSStringToInt(dataDict.get("hidden_when_view_panning"));

        // Frame asset names are the prefix followed by the frame number, so prefix walk_ and frame
        // 1 give walk_1.
        String initialImageName = this._imagePrefix + this._startFrame;

        animationRunnable = new Runnable() {
            @Override
            public void run() {
                changeFrame();
            }
        };

        // The delay is the frame time in milliseconds, so a frame_time of 0.1 waits 100 ms before
        // the first change.
        this.animationHandler.postDelayed(animationRunnable, (long)(_frameTime * 1000));

        this.setImageBitmap(BitmapHelper.readBitmapFromAssests(this.getContext(), this._pageName, initialImageName));

        // Runs after the post above. A value of 1 cancels that post and leaves the view
        // transparent; any other value cancels and reposts it, so exactly one frame change is
        // pending either way.
        this.setHidden(this.hiddenWhenViewHideValue);
    }

    public void changeFrame() {
        // Wraps once _endFrame has been shown. With start 1, end 3 and repeat_count 2, it shows
        // 1,2,3,1,2,3 and then stops with frame 3 still showing; restarted without a reset, it
        // plays the frames once more and stops again.
        if (this._currentFrame > this._endFrame) {
            this._currentFrame = this._startFrame;
            this._currentRepeatCount++;
            if (this._currentRepeatCount >= this._repeatCount && ! this._loopInfinite) {
                this.stopAnimation();
                return;
            }
        }
        // Shows the current frame and then advances, so _currentFrame always holds the next frame
        // to show.
        String updateImageName = this._imagePrefix + this._currentFrame;
        this.setImageBitmap(BitmapHelper.readBitmapFromAssests(this.getContext(), this._pageName, updateImageName));
        this._currentFrame++;

        this._isPlaying = true;

        // Re-posting the same runnable is what keeps the loop going; nothing else schedules the
        // following frame.
        this.animationHandler.postDelayed(animationRunnable, (long)(_frameTime * 1000));

    }
    @Override
    public void resetAnimation() {
        // Rewinds to the start frame and a repeat count of zero but does not start playing;
        // restartAnimation or resumeAnimation is needed afterwards.
        this.stopAnimation();
        this._currentRepeatCount = 0;
        this._currentFrame = this._startFrame;
        String initialImageName = this._imagePrefix + this._startFrame;
        this.setImageBitmap(BitmapHelper.readBitmapFromAssests(this.getContext(), this._pageName, initialImageName));

    }

    @Override
    public void restartAnimation() {
        // Continues from the current frame and repeat count rather than from the start, with the
        // first change coming one frame time later.
        this.animationHandler.removeCallbacksAndMessages(null);
        this.animationHandler.postDelayed(animationRunnable, (long)(_frameTime * 1000));
    }

    /**
     * Has the same effect as stopAnimation and keeps the frame position, so resumeAnimation picks
     * up where it left off.
     */
    public void pauseAnimation() {
        this.animationHandler.removeCallbacksAndMessages(null);

        this._isPlaying = false;
    }

    public void resumeAnimation() {
        this.animationHandler.removeCallbacksAndMessages(null);

        this.animationHandler.postDelayed(animationRunnable, (long)(_frameTime * 1000));

        // Unlike restartAnimation, marks the animation as playing at once instead of on the next
        // frame change.
        this._isPlaying = true;
    }

    public void stopAnimation() {
        this.animationHandler.removeCallbacksAndMessages(null);
        this._isPlaying = false;
    }

    public void setHidden(int value) {
        // A value of 1 gives a factor of 0, which sets alpha 0 and pauses the frame loop. A value
        // of 0 gives a factor of 1 and restarts the loop from the current frame.
        int visibleFactor = 1 - value;
        this.setAlpha(visibleFactor * 255);
        if (visibleFactor == 0) {
            this.pauseAnimation();
        } else {
            this.restartAnimation();
        }
    }
}
