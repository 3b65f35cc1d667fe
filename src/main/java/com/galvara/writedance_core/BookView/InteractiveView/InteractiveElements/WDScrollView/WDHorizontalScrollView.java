/*
 * Pages a horizontal strip of content one frame width at a time, and can also advance by itself on
 * a timer. init fixes the scaled frame size, and setContentSize sets the scaled content size that
 * addContent uses when it creates the single RelativeLayout holding every added view.
 * setPagingEnabled clears the scrollable flag, which onTouchEvent and onInterceptTouchEvent check,
 * and instead moves by one frame width on horizontal swipes. A Handler runs autoScrollToNextFrame,
 * which reposts itself until cancelAutoScroll, a paging-listener touch or detaching from the
 * window clears it; resetAutoScroll or reattaching starts it again.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDScrollView;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDHorizontalScrollViewListener;
import com.galvara.writedance_core.Helper.OnFlingGestureListener;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDHorizontalScrollView extends HorizontalScrollView {

    /**
     * Frame and content sizes are stored already multiplied by screenRatio, because the paging and
     * auto-scroll steps compare them with getScrollX in pixels.
     */
    public int frameSizeWidth;
    public int frameSizeHeight;
    public int contentSizeWidth;
    public int contentSizeHeight;
    public int totalPage;
    public boolean pagingEnabled = false;
    public boolean autoScroll = false;
    public float autoScrollDelay;
    public boolean scrollable = true;
    private WDHorizontalScrollViewListener scrollViewListener = null;
    private RelativeLayout contentView;
    /**
     * Bound to the looper of the thread that builds the view; every auto-scroll post and removal
     * goes through this one Handler.
     */
    private Handler autoScrollHandler = new Handler();
    private Runnable autoScrollRunnable;

    public WDHorizontalScrollView(Context context) {
        super(context);
    }

    public void init(int x, int y, int width, int height) {
        frameSizeWidth = (int) (width * SettingsManager.screenRatio);
        frameSizeHeight = (int) (height * SettingsManager.screenRatio);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(frameSizeWidth, frameSizeHeight);
        lp.leftMargin = (int) (x * SettingsManager.screenRatio);
        lp.topMargin = (int) (y * SettingsManager.screenRatio);
        this.setLayoutParams(lp);
    }

    public void setPagingEnabled() {
        this.pagingEnabled = true;
        this.scrollable = false;
        OnFlingGestureListener listener = new OnFlingGestureListener() {
            @Override
            public void onRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Each callback first stops the parent from taking the gesture and stops the
                // auto-scroll timer.
                getParent().requestDisallowInterceptTouchEvent(true);//disable parent
                cancelAutoScroll();
                int pos = getScrollX() + frameSizeWidth;
                // Moves one frame right only while the target lies inside the content. With frame
                // 300 and content 900, scrollX 300 goes to 600, but at 600 the target 900 is not
                // below 900, so nothing moves.
                if (pos < contentSizeWidth) {
                    smoothScrollTo(pos, 0);
                }
            }

            @Override
            public void onLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                getParent().requestDisallowInterceptTouchEvent(true);//disable parent
                cancelAutoScroll();
                int pos = getScrollX() - frameSizeWidth;
                // A step back past the start clamps to 0, so scrollX 100 with frame 300 returns to
                // 0.
                if (pos >= 0) {
                    smoothScrollTo(pos, 0);
                } else {
                    smoothScrollTo(0, 0);
                }
            }

            @Override
            public void onBottomToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                getParent().requestDisallowInterceptTouchEvent(true);//disable parent
                cancelAutoScroll();
            }

            @Override
            public void onTopToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                getParent().requestDisallowInterceptTouchEvent(true);//disable parent
                cancelAutoScroll();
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
                // While scrollable, ACTION_DOWN goes to the base class. Once paging has turned
                // scrolling off, it is refused with false, and later actions still go to the base
                // class.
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
        // setContentSize must come first; later calls only add children to it.
        if (this.contentView == null) {
            this.contentView = new RelativeLayout(this.getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.contentSizeWidth, this.contentSizeHeight);
            this.contentView.setLayoutParams(lp);
            this.addView(this.contentView);
        }
        this.contentView.addView(view);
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

    public void setScrollViewListener(WDHorizontalScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onHorizontalScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void resetAutoScroll() {
        // Clearing all pending posts first keeps at most one timer queued, however often this
        // runs. The delay is in seconds, so 2.5 gives 2500 ms. Nothing is posted until
        // setUpAutoScroll sets autoScroll.
        if (this.autoScroll) {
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
        // Steps one frame right, or wraps to 0 when the next frame would not start inside the
        // content: frame 300, content 900 and scrollX 600 give 0. Posting the same runnable again
        // keeps the loop going until cancelAutoScroll.
        if (this.getScrollX() + this.frameSizeWidth < this.contentSizeWidth) {
            pos = this.getScrollX() + this.frameSizeWidth;
        }
        this.smoothScrollTo(pos, 0);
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
}
