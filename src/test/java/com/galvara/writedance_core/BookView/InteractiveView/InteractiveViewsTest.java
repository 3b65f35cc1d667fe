/*
 * Exercises each interactive view type on a reader started fresh in every test, pulling the view
 * of a given class from a page and driving it with clicks, hand-built touch events or time
 * advanced through idle and frames. Results are read from the views' own fields (animStatus,
 * _isPlaying, _currentFrame, scroll offsets), from private fields through ReflectionHelpers, from
 * Robolectric's MediaPlayer states and from the intents an activity or the application started.
 * The helpers the, pager and touch find and poke views, and resultImage and result pick
 * questionnaire results by type.
 */
package com.galvara.writedance_core.BookView.InteractiveView;

import static com.galvara.writedance_core.BookView.BookViewActivityTest.page;
import static com.galvara.writedance_core.BookView.BookViewActivityTest.showsImage;
import static com.galvara.writedance_core.TestSupport.find;
import static com.galvara.writedance_core.TestSupport.frames;
import static com.galvara.writedance_core.TestSupport.idle;
import static com.galvara.writedance_core.TestSupport.startReader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dd.plist.NSDictionary;
import com.galvara.writedance.R;
import com.galvara.writedance_core.BookView.BookViewActivity;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDAnimationView.WDAnimatingImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDAnimationView.WDAnimation;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDButton.WDButton;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDClickToRotateButton;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDQuestionButton;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDScrollView.WDHorizontalScrollView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDFadeableTextView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDPannableTextView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDVideoView.WDVideoLocalView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDVideoView.WDVideoWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * Each interactive view type of WDPageView.setUpInteractiveViewsByType, on the shipped book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class InteractiveViewsTest {

    /**
     * Returns the first view of the given class under page pageNo, so an empty match fails the
     * test right at get(0).
     */
    private static <T extends View> T the(BookViewActivity reader, int pageNo, Class<T> type) {
        return find(page(reader, pageNo), type).get(0);
    }

    private static ViewPager pager(BookViewActivity reader) {
        return (ViewPager) reader.findViewById(R.id.pager);
    }

    /**
     * Down time and event time are both now, x is fixed at 10 and metaState is 0. The event goes
     * straight to the view, so callers send the DOWN, MOVE and UP sequence themselves.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void type1001ButtonsToggleTaggedImagesAndTextPanAndJump() {
        BookViewActivity reader = startReader().get();
        WDButtonShowTextImageView view = the(reader, 0, WDButtonShowTextImageView.class);
        WDImageView flower = view._imageViewList.get(0);
        WDFadeableTextView note = (WDFadeableTextView) view._textViewList.get(1);
        // animStatus is 0 while hidden and 1 once shown, going by the assertions that follow.
        assertEquals(0, flower.animStatus);

        view._buttonList.get(0).performClick();
        // 400 ms lets the fade run to its end before the status is read.
        idle(400);
        assertEquals(1, flower.animStatus);
        assertEquals(1, note.animStatus);
        // the page shown again starts hidden, and the next tap shows
        reader.changeToPage(1);
        reader.changeToPage(0);
        idle(400);
        assertEquals(0, flower.animStatus);
        view._buttonList.get(0).performClick();
        idle(400);
        assertEquals(1, flower.animStatus);
        assertEquals(1, note.animStatus);
        // A second tap toggles both tagged views back to hidden.
        view._buttonList.get(0).performClick();
        idle(400);
        assertEquals(0, flower.animStatus);
        assertEquals(0, note.animStatus);

        // pulling the note down shows it and hides the bee, as hidden_when_view_show says
        WDPannableTextView pannable = (WDPannableTextView) view._textViewList.get(0);
        WDAnimation bee = (WDAnimation) view._animationList.get(0);
        // A 100 px downward drag from y 0 to y 100, then release.
        touch(pannable, MotionEvent.ACTION_DOWN, 0);
        touch(pannable, MotionEvent.ACTION_MOVE, 100);
        touch(pannable, MotionEvent.ACTION_UP, 100);
        idle(400);
        // The bee is faded to alpha 0 and stopped while the note is shown.
        assertEquals(0, bee.getImageAlpha());
        assertFalse(bee._isPlaying);
        // shown at 20, it follows an upward drag from there
        touch(pannable, MotionEvent.ACTION_DOWN, 100);
        touch(pannable, MotionEvent.ACTION_MOVE, 70);
        // Moving from y 100 to y 70 is a 30 px pull upward, so the translation goes from 20 to 20
        // - 30 = -10, one pixel for each pixel dragged.
        assertEquals(-10f, (float) ReflectionHelpers.getField(pannable, "currentTranslation"), 0);
        touch(pannable, MotionEvent.ACTION_MOVE, 20);
        touch(pannable, MotionEvent.ACTION_UP, 20);
        idle(400);
        // Released 80 px above its shown position, the note goes away and the bee comes back at
        // full alpha 255.
        assertEquals(255, bee.getImageAlpha());
        // hidden at -130: pulled down, eased back and let go short of the furthest point, it snaps back
        touch(pannable, MotionEvent.ACTION_DOWN, 0);
        touch(pannable, MotionEvent.ACTION_MOVE, 120);
        touch(pannable, MotionEvent.ACTION_MOVE, 80);
        touch(pannable, MotionEvent.ACTION_UP, 80);
        idle(400);
        assertEquals(-130f, (float) ReflectionHelpers.getField(pannable, "currentTranslation"), 0);

        // The second animation carries a ScaleAnimation that repeats without end.
        Animation pulse = view._animationList.get(1).getAnimation();
        assertTrue(pulse instanceof ScaleAnimation);
        assertEquals(Animation.INFINITE, pulse.getRepeatCount());

        // The second button moves the pager straight to item 2.
        view._buttonList.get(1).performClick();
        assertEquals(2, pager(reader).getCurrentItem());
    }

    @Test
    public void type1002ScrollsPagesWithDotsAButtonAndAutoScroll() {
        BookViewActivity reader = startReader().get();
        // Taken before changeToPage, so the 3 s auto-scroll delay is measured from the moment the
        // page is selected.
        long selected = SystemClock.uptimeMillis();
        reader.changeToPage(1);
        frames(reader, 600);
        WDScrollableImageView view = the(reader, 1, WDScrollableImageView.class);
        WDHorizontalScrollView pages = (WDHorizontalScrollView) view._scrollViewList.get(0);
        // The first three buttons are page dots and the fourth jumps to the last page.
        WDButton dot0 = view._buttonList.get(0), dot1 = view._buttonList.get(1), dot2 = view._buttonList.get(2), last = view._buttonList.get(3);
        assertTrue(dot0.isSelected());
        assertTrue(showsImage(pages, "p2", "slide_2"));

        // auto-scroll moves one page 3 s after the page was selected
        frames(reader, selected + 2900 - SystemClock.uptimeMillis());
        assertEquals(0, pages.getScrollX());
        frames(reader, 1000);
        // 560 px is one page: the smooth scroll has finished on the second page, and its dot now
        // holds the selection.
        assertEquals(560, pages.getScrollX());
        assertTrue(dot1.isSelected());
        assertFalse(dot0.isSelected());

        last.performClick();
        frames(reader, 500);
        // 1120 = 2 × 560, the third page, with both its dot and the jump button selected.
        assertEquals(1120, pages.getScrollX());
        assertTrue(dot2.isSelected());
        assertTrue(last.isSelected());
        // a tap stops the auto-scroll
        frames(reader, 3500);
        assertEquals(1120, pages.getScrollX());

        dot0.performClick();
        frames(reader, 500);
        // Back at 0 the jump button loses its selection.
        assertEquals(0, pages.getScrollX());
        assertFalse(last.isSelected());
    }

    @Test
    public void type1003AnimatesFramesAndPulses() {
        BookViewActivity reader = startReader().get();
        WDAnimationView view = the(reader, 1, WDAnimationView.class);
        WDAnimation bee = (WDAnimation) view._animationList.get(0);
        for (int frame = 1; frame <= 3; frame++) {
            // Each 250 ms moves the animation one frame.
            idle(250);
            // _currentFrame has already moved past the frame on screen, so the image shown is bee_
            // followed by _currentFrame - 1.
            assertTrue(showsImage(bee, "p2", "bee_" + (bee._currentFrame - 1)));
        }
        assertTrue(bee._isPlaying);
        // the page shown again restarts at the first frame
        idle(250);
        // Selecting page 1 again puts _currentFrame back at _startFrame.
        reader.changeToPage(1);
        assertEquals(bee._startFrame, bee._currentFrame);
        assertTrue(((WDAnimatingImageView) view._animationList.get(1)).getAnimation() instanceof ScaleAnimation);

        // a finite animation stops after its repeats, and again when restarted without a reset
        NSDictionary once = new NSDictionary();
        // Keys that setUpView reads: frames 1 to 3, one repeat and 0.1 s a frame, about 0.3 s a
        // pass, so 1000 ms of idling is long enough.
        once.put("frame_prefix", "bee_");
        once.put("start_frame", 1);
        once.put("end_frame", 3);
        once.put("repeat_count", 1);
        once.put("frame_time", 0.1);
        WDAnimation finite = new WDAnimation(reader);
        finite.setUpView(once, "p2");
        idle(1000);
        assertFalse(finite._isPlaying);
        finite.restartAnimation();
        idle(1000);
        assertFalse(finite._isPlaying);
    }

    @Test
    public void type1004PlaysTheBundledVideoAndOpensTheWebVideosUrl() {
        BookViewActivity reader = startReader().get();
        reader.changeToPage(2);
        idle(100);
        WDVideoLocalView local = the(reader, 2, WDVideoLocalView.class);
        // mMediaPlayer is private, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(local, "mMediaPlayer");
        // The bundled video starts on its own when page 2 is shown.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // A tap swaps in a new player: the old one ends up in END and the new one is STARTED.
        local.performClick();
        MediaPlayer again = ReflectionHelpers.getField(local, "mMediaPlayer");
        assertNotSame(player, again);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(again).getState());

        WDVideoWebView web = the(reader, 2, WDVideoWebView.class);
        // the web view lies under its poster, at the container's corner
        assertEquals(0, ((RelativeLayout.LayoutParams) find(web, WebView.class).get(0).getLayoutParams()).leftMargin);
        // Tapping the poster opens the video's address through the system with ACTION_VIEW, so the
        // intent is read from the application's shadow.
        find(web, WDImageView.class).get(0).performClick();
        Intent opened = shadowOf(reader.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://video.example.com/book_a/garden_zh_TW"), opened.getData());
    }

    @Test
    public void type1005ScoresTheAnswersRetriesAndSharesTheResult() {
        BookViewActivity reader = startReader().get();
        reader.changeToPage(2);
        frames(reader, 600);
        WDQuestionNaireView quiz = the(reader, 2, WDQuestionNaireView.class);
        WDHorizontalScrollView questions = (WDHorizontalScrollView) quiz._scrollViewList.get(0);
        // Six answer buttons across all questions.
        assertEquals(6, quiz._questionButtonList.size());

        quiz._questionButtonList.get(0).performClick();
        // The chosen answer turns its text white.
        assertEquals(Color.WHITE, quiz._questionButtonList.get(0).getCurrentTextColor());
        frames(reader, 1000);
        // After 1000 ms the scroller sits at 750, the next question.
        assertEquals(750, questions.getScrollX());
        // This answer finishes the quiz. The question scroller leaves the view, the chart
        // container with a WDPieChartView joins it, and only the result image of type 0 is shown.
        quiz._questionButtonList.get(3).performClick();
        idle(100);
        assertNull(questions.getParent());
        assertSame(quiz, quiz.pieChartView.getParent());
        assertTrue(quiz.pieChartView.getChildAt(0) instanceof WDPieChartView);
        assertTrue(find(quiz, WDImageView.class).contains(resultImage(quiz, 0)));
        assertFalse(find(quiz, WDImageView.class).contains(resultImage(quiz, 1)));

        // The result button tagged 10 starts over. The questions come back above the board, whose
        // resultType is 30, the chart leaves, and every answer is cleared.
        result(quiz, 10).performClick();
        assertSame(quiz, questions.getParent());
        WDImageView board = quiz._imageViewList.get(0);
        assertEquals(30, board.resultType);
        // A lower child index is drawn earlier, so the board stays behind the questions.
        assertTrue(quiz.indexOfChild(board) < quiz.indexOfChild(questions));
        assertNull(quiz.pieChartView.getParent());
        for (WDQuestionButton answer : quiz._questionButtonList) {
            assertFalse(answer.isSelected());
        }

        // one answer of each of two types: the first of them in the score order wins
        quiz._questionButtonList.get(1).performClick();
        frames(reader, 1000);
        quiz._questionButtonList.get(5).performClick();
        idle(100);
        assertTrue(find(quiz, WDImageView.class).contains(resultImage(quiz, 1)));
        // The chart container now holds three children.
        assertEquals(3, quiz.pieChartView.getChildCount());

        // The result button tagged 40 shares the result. It starts a chooser titled Share that
        // wraps an ACTION_SEND of a JPEG stream.
        result(quiz, 40).performClick();
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void pieChartSlicesOfFractionalAnglesCloseTheCircle() {
        BookViewActivity reader = startReader().get();
        // 100 slices 0.99 degrees apart, the last one red, the others blue
        float[] starts = new float[100];
        int[] colors = new int[100];
        for (int i = 0; i < 100; i++) {
            starts[i] = i * 0.99f;
            colors[i] = i == 99 ? Color.RED : Color.BLUE;
        }
        HashMap<String, Integer> setting = new HashMap<String, Integer>();
        // Centre (100, 100) and radius 100 fill the 200 × 200 bitmap.
        setting.put("center_x", 100);
        setting.put("center_y", 100);
        setting.put("radius", 100);
        WDPieChartView chart = new WDPieChartView(reader, setting, starts, colors);
        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(drawn));
        // 45 degrees into the first slices, up and left of the centre
        int pixel = drawn.getPixel(65, 65);
        // Full blue and no red means the last slice has not painted over the first ones.
        assertEquals(0, Color.red(pixel));
        assertEquals(255, Color.blue(pixel));
    }

    /**
     * Scans the result views for an image with the given resultType, and fails the test with that
     * type when none matches.
     */
    private static WDImageView resultImage(WDQuestionNaireView quiz, int type) {
        for (View view : quiz._resultViewList) {
            if (view instanceof WDImageView && ((WDImageView) view).resultType == type) {
                return (WDImageView) view;
            }
        }
        throw new AssertionError("no result image " + type);
    }

    /**
     * Buttons are matched by tag, not resultType, and a missing one fails the test the same way.
     */
    private static WDButton result(WDQuestionNaireView quiz, int type) {
        for (View view : quiz._resultViewList) {
            if (view instanceof WDButton && ((WDButton) view).tag == type) {
                return (WDButton) view;
            }
        }
        throw new AssertionError("no result button " + type);
    }

    @Test
    public void closingTheReaderStopsTheAutoScrollAndReleasesTheVideo() {
        ActivityController<BookViewActivity> controller = startReader();
        BookViewActivity reader = controller.get();
        reader.changeToPage(2);
        idle(100);
        // Page 1's scroller is read while page 2 is showing, so its auto-scroll step is still
        // queued.
        WDHorizontalScrollView pages = (WDHorizontalScrollView) the(reader, 1, WDScrollableImageView.class)._scrollViewList.get(0);
        Handler autoScroll = ReflectionHelpers.getField(pages, "autoScrollHandler");
        Runnable step = ReflectionHelpers.getField(pages, "autoScrollRunnable");
        assertTrue(autoScroll.hasCallbacks(step));
        MediaPlayer player = ReflectionHelpers.getField(the(reader, 2, WDVideoLocalView.class), "mMediaPlayer");

        // The whole lifecycle down to destroy must both drop the queued step and release the
        // player into END.
        controller.pause().stop().destroy();
        assertFalse(autoScroll.hasCallbacks(step));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void type1007RotatesOnEachTapAndEachAppearanceOfItsPage() {
        BookViewActivity reader = startReader().get();
        WDClickToRotateButton button = the(reader, 1, WDClickToRotateButton.class);
        // Each time page 1 appears the button rotates once, so the count is 1.
        reader.changeToPage(1);
        idle(600);
        assertEquals(1, button.buttonClickedCount);
        assertTrue(button.getAnimation() instanceof RotateAnimation);
        // A tap rotates again and brings the count back to 0, so the count flips between 0 and 1.
        button.performClick();
        idle(600);
        assertEquals(0, button.buttonClickedCount);
    }

    @Test
    public void anyOtherTypeIsAPlainImage() {
        BookViewActivity reader = startReader().get();
        assertTrue(showsImage(page(reader, 0), "p1", "garden"));
    }
}
