/*
 * Pages content vertically one frame height at a time, and can also advance by itself on a timer.
 * init scales the frame by screenRatio and installs a touch listener that stops the parent from
 * intercepting and stops the auto-scroll. setPagingEnabled replaces that listener with a fling
 * listener that moves by frame height on vertical swipes, and it clears scrollable so onTouchEvent
 * and onInterceptTouchEvent hold back the built-in drag. Added views go into one RelativeLayout
 * sized by setContentSize, and a Handler repeats autoScrollToNextFrame until a touch, detaching
 * from the window or cancelAutoScroll clears it.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDScrollView;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDScrollViewListener;
import com.galvara.writedance_core.Helper.OnFlingGestureListener;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDScrollView extends ScrollView {

    public int frameSizeWidth;
    public int frameSizeHeight;
    public int contentSizeWidth;
    public int contentSizeHeight;
    public int totalPage;
    public boolean pagingEnabled = false;
    public boolean autoScroll = false;
    public float autoScrollDelay;
    public boolean scrollable = true;
    private WDScrollViewListener scrollViewListener = null;
    private RelativeLayout contentView;
    private Handler autoScrollHandler = new Handler();
    private Runnable autoScrollRunnable;

    public WDScrollView(Context context) {
        super(context);
    }

    public void init(int x, int y, int width, int height) {
        frameSizeWidth = (int) (width * SettingsManager.screenRatio);
        frameSizeHeight = (int) (height * SettingsManager.screenRatio);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(frameSizeWidth, frameSizeHeight);
        lp.leftMargin = (int) (x * SettingsManager.screenRatio);
        lp.topMargin = (int) (y * SettingsManager.screenRatio);
        this.setLayoutParams(lp);
        // Returning false lets each touch go on to the normal scroll handling; the listener only
        // blocks parent interception and stops the timer.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);//disable parent
                cancelAutoScroll();
                return false;
            }
        });
    }

    public void setPagingEnabled() {
        this.pagingEnabled = true;
        this.scrollable = false;
        // A view keeps one touch listener, so this replaces the one that init installed.
        OnFlingGestureListener listener = new OnFlingGestureListener() {
            @Override
            public void onRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            }

            @Override
            public void onLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            }

            @Override
            public void onBottomToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                getParent().requestDisallowInterceptTouchEvent(true);//disable parent
                cancelAutoScroll();
                int pos = getScrollY() + frameSizeHeight;
                // Moves down one frame while the target does not pass the content height: with
                // frame 400 and content 1200, scrollY 400 goes to 800.
                if (pos <= contentSizeHeight) {
                    smoothScrollTo(0, pos);
                }
            }

            @Override
            public void onTopToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                getParent().requestDisallowInterceptTouchEvent(true);//disable parent
                cancelAutoScroll();
                int pos = getScrollY() - frameSizeHeight;
                // Moves up only when a whole frame fits above, so scrollY 200 with frame 400 does
                // not move.
                if (pos >= 0) {
                    smoothScrollTo(0, pos);
                }
            }

            @Override
            public void onTouchDown(MotionEvent e) {
                getParent().requestDisallowInterceptTouchEvent(true);//disable parent
                cancelAutoScroll();
            }

        };
        this.setOnTouchListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While scrollable, ACTION_DOWN goes to the base class; once paging has turned
                // scrolling off, it is refused with false.
                if (this.scrollable) {
                    result = super.onTouchEvent(ev);
                } else {
                    result = false;
                }
                break;
            default:
                result = super.onTouchEvent(ev);
                break;

        }
        return result;
    }

    public void setContentSize(int width, int height) {
        this.contentSizeWidth = (int) (width * SettingsManager.screenRatio);
        this.contentSizeHeight = (int) (height * SettingsManager.screenRatio);
    }

    public void addContent(View view) {
        // The wrapper is created once, at the content size current on the first call, so
        // setContentSize must come first.
        if (this.contentView == null) {
            this.contentView = new RelativeLayout(this.getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.contentSizeWidth, this.contentSizeHeight);
            this.contentView.setLayoutParams(lp);
            this.addView(this.contentView);
        }
        this.contentView.addView(view);
    }

    public void setScrollViewListener(WDScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void resetAutoScroll() {
        if (this.autoScroll) {
            // Clearing all pending posts keeps at most one timer queued. The delay is in seconds,
            // so 3 gives 3000 ms, and nothing is posted unless autoScroll is set.
            this.autoScrollHandler.removeCallbacksAndMessages(null);
            if (this.autoScrollRunnable == null) {
                this.autoScrollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        autoScrollToNextFrame();
                    }
                };
            }
            this.autoScrollHandler.postDelayed(this.autoScrollRunnable, (long) (this.autoScrollDelay * 1000f));
        }
    }

    public void cancelAutoScroll() {
        this.autoScrollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.resetAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Off the window the auto-scroll stops; it starts again when the view is attached again.
        this.cancelAutoScroll();
        super.onDetachedFromWindow();
    }

    public void setUpAutoScroll(float delay) {
        this.autoScroll = true;
        this.autoScrollDelay = delay;
        this.resetAutoScroll();
    }

    public void autoScrollToNextFrame() {
        int pos = 0;
        // Steps one frame down, or wraps to the top: with frame 400, content 1200 and scrollY 800,
        // the next frame would start at 1200, so pos stays 0. The repost keeps the loop running.
        if (this.getScrollY() + this.frameSizeHeight < this.contentSizeHeight) {
            pos = this.getScrollY() + this.frameSizeHeight;
        }
        this.smoothScrollTo(0, pos);
        this.autoScrollHandler.postDelayed(this.autoScrollRunnable, (long) (this.autoScrollDelay * 1000f));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When not scrollable, returning false stops the view from taking over its children's
        // touches to start a drag.
        if (!this.scrollable) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * contentView exists only after the first addContent call.
     */
    public int getContentChildCount() {
        return this.contentView.getChildCount();
    }

    public View getContentChildAt(int i) {
        return this.contentView.getChildAt(i);
    }
}
