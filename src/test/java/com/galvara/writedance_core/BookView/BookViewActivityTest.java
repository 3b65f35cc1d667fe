/*
 * Exercises the reader with the shipped book. It covers page building from plists, row placement
 * in design units scaled by screenRatio, the bars toggled by a tap, the page slider, page moves
 * and indexes, recreation by the system, and the two font sizes. startReader opens the reader on
 * that book. Page numbers here are pager indexes counted from 0, which readers see counted from 1.
 */
package com.galvara.writedance_core.BookView;

import static com.galvara.writedance_core.TestSupport.find;
import static com.galvara.writedance_core.TestSupport.frames;
import static com.galvara.writedance_core.TestSupport.idle;
import static com.galvara.writedance_core.TestSupport.startReader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvara.writedance.R;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDClickToRotateButton;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDFooterElement;
import com.galvara.writedance_core.BookView.InteractiveView.WDButtonShowTextImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDTextView;
import com.galvara.writedance_core.BookView.WDPage.WDPageView;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Singleton.GaManager;
import com.galvara.writedance_core.Singleton.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The reader on the shipped book (assets/book_a): pages built from their plists, navigation and
 * font size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class BookViewActivityTest {

    /** The view of the page with that index, as the pager holds it. */
    public static View page(BookViewActivity reader, int pageNo) {
        // Pages live in WDPageView fragments and are found by ARG_PAGE_NUMBER; only a fragment
        // whose view exists counts, because one without a view has no widgets to check.
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WDPageView && fragment.getArguments().getInt(WDPageView.ARG_PAGE_NUMBER) == pageNo
                    && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        // Fails the test when the pager has not built that page.
        throw new AssertionError("page " + pageNo + " is not built");
    }

    private static WDTextView textStartingWith(View root, String start) {
        for (WDTextView view : find(root, WDTextView.class)) {
            // The first match by prefix wins; the language prefix, such as [TW], is part of the
            // text.
            if (view.getText().toString().startsWith(start)) {
                return view;
            }
        }
        throw new AssertionError("no text starting with " + start);
    }

    /** Whether an image view under root shows that image of the book. */
    public static boolean showsImage(View root, String pageName, String image) {
        for (ImageView view : find(root, ImageView.class)) {
            // Only bitmap drawables are compared, by pixels, against the page's image read from
            // the book's assets.
            if (view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap()
                    .sameAs(BitmapHelper.readBitmapFromAssests(view.getContext(), pageName, image))) {
                return true;
            }
        }
        return false;
    }

    /** Top of the 1001 view, in row 3 of page 1, in pixels. */
    private static int row3Top(BookViewActivity reader) {
        View view = find(page(reader, 0), WDButtonShowTextImageView.class).get(0);
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
    }

    private static String contentBlock(BookViewActivity reader, int index) {
        // Content blocks are tagged with their index within the page.
        return ((TextView) page(reader, 0).findViewWithTag(index)).getText().toString();
    }

    @Test
    public void aPageShowsItsHeaderTextsColumnsFooterAndBackgrounds() {
        BookViewActivity reader = startReader().get();
        // The book has three pages.
        assertEquals(3, reader.mWDPagerFragmentPagerAdapter.getCount());
        View page = page(reader, 0);

        assertTrue(showsImage(page, "p1", "header_banner"));
        textStartingWith(page, "Chapter 1");
        textStartingWith(page, "[TW] Morning in the spring garden");

        Spanned intro = (Spanned) ((TextView) textStartingWith(page, "[TW] The sun climbs")).getText();
        AbsoluteSizeSpan[] sizes = intro.getSpans(0, intro.length(), AbsoluteSizeSpan.class);
        // The intro carries two size spans from its markup at the normal font size, 22 and then
        // 20.
        assertEquals(22, sizes[0].getSize());
        assertEquals(20, sizes[1].getSize());

        // At the normal size, block 1 ends with that sentence and block 2 continues with the next.
        assertTrue(contentBlock(reader, 1), contentBlock(reader, 1).endsWith("wave at the fish.\n"));
        assertTrue(contentBlock(reader, 2), contentBlock(reader, 2).startsWith("Near the old apple tree"));

        // rows stack: row 2 (top 350 + inset 10, 100 high), the row padding 20, the view's inset 10
        assertEquals(490, row3Top(reader));

        WDFooterElement footer = find(page, WDFooterElement.class).get(0);
        // The footer number is the page index plus one.
        assertEquals("1", find(footer, WDTextView.class).get(0).getText().toString());

        boolean tiled = false, coloured = false;
        for (ImageView view : find(page, ImageView.class)) {
            if (view.getBackground() instanceof BitmapDrawable) {
                // One background must tile its image and another must be the solid colour
                // 0xFFFFF4D6.
                tiled |= ((BitmapDrawable) view.getBackground()).getTileModeX() == Shader.TileMode.REPEAT;
            }
            if (view.getBackground() instanceof ColorDrawable) {
                coloured |= ((ColorDrawable) view.getBackground()).getColor() == 0xFFFFF4D6;
            }
        }
        assertTrue(tiled);
        assertTrue(coloured);
        // Showing page index 0 sends the screen name that getPageString gives for page 1.
        assertTrue(GaManager.getGaTracker().sentHits.toString().contains("&cd=book_a page 1"));
    }

    @Test
    public void aTextBlockWithoutAHeightIsMeasuredAndTheNextRowPlacedBelowIt() {
        BookViewActivity reader = startReader().get();
        View story = textStartingWith(page(reader, 1), "[TW] The bee flies");
        View pinwheel = find(page(reader, 1), WDClickToRotateButton.class).get(0);
        // More than two lines shows that the block was measured with its real text rather than
        // given a fixed height.
        assertTrue(((TextView) story).getLineCount() > 2);
        // its bottom, then the row padding 20
        assertEquals(story.getBottom() + 20, ((RelativeLayout.LayoutParams) pinwheel.getLayoutParams()).topMargin);
    }

    @Test
    @Config(qualifiers = "w2048dp-h1536dp-land")
    public void aScreenTwiceTheDesignWidthDoublesEveryPlace() {
        BookViewActivity reader = startReader().get();
        // 2048 divided by 1024 gives 2.0, so row 3's top of 490 becomes 980.
        assertEquals(2.0f, SettingsManager.screenRatio, 0);
        assertEquals(980, row3Top(reader));
    }

    @Test
    public void aTapTogglesTheBarsAndTheSliderPreviewsAndJumps() {
        BookViewActivity reader = startReader().get();
        assertFalse(reader.getSupportActionBar().isShowing());
        // Tag 999999 is the view that receives the tap that toggles the bars.
        page(reader, 0).findViewWithTag(999999).performClick();
        assertTrue(reader.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, reader.mSliderBar.getVisibility());

        reader.onStartTrackingTouch(reader.mSlider);
        // Progress 2 is pager index 2, so the preview shows page 3 with its text and thumbnail.
        reader.mSlider.setProgress(2);
        assertEquals(View.VISIBLE, reader.sliderThumbnailView.getVisibility());
        assertEquals("3", ((TextView) reader.sliderThumbnailView.findViewWithTag("slider_page_text")).getText().toString());
        assertTrue(((TextView) reader.sliderThumbnailView.findViewWithTag("slider_text")).getText().toString().startsWith("[TW] 3. Watch and answer"));
        assertNotNull(((BitmapDrawable) ((ImageView) reader.sliderThumbnailView.findViewWithTag("slider_thumb_image")).getDrawable()).getBitmap());

        // Letting go jumps to the previewed page and hides the bars and the slider again.
        reader.onStopTrackingTouch(reader.mSlider);
        assertEquals(2, reader.mViewPager.getCurrentItem());
        assertFalse(reader.getSupportActionBar().isShowing());
        assertEquals(View.GONE, reader.mSliderBar.getVisibility());
    }

    @Test
    public void thePageAMoveSettlesOnIsNotToldItDisappeared() {
        BookViewActivity reader = startReader().get();
        reader.changeToPage(2);
        // Lets 800 ms of frames run so that the move settles.
        frames(reader, 800);
        // leaving a page reloads its web video; page 3 is showing
        assertEquals(0, shadowOf(find(page(reader, 2), WebView.class).get(0)).getReloadInvocations());
    }

    @Test
    public void theReaderRecreatedByTheSystemKeepsItsPagesWorking() {
        ActivityController<BookViewActivity> controller = startReader();
        // Recreation rebuilds the activity and restores its page fragments from saved state.
        controller.recreate();
        idle(100);
        BookViewActivity reader = controller.get();
        page(reader, 0).findViewWithTag(999999).performClick();
        assertTrue(reader.getSupportActionBar().isShowing());
        // its restored pages are still told when they appear: the pinwheel turns
        reader.changeToPage(1);
        idle(600);
        // One turn shows that the restored page at index 1 was told it appeared.
        assertEquals(1, find(page(reader, 1), WDClickToRotateButton.class).get(0).buttonClickedCount);
    }

    @Test
    public void prevAndNextIndexesAndHomeMoveThroughTheBook() {
        BookViewActivity reader = startReader().get();
        reader.findViewById(R.id.nextBtn).performClick();
        // Next and prev each move by one page.
        assertEquals(1, reader.mViewPager.getCurrentItem());
        reader.findViewById(R.id.prevBtn).performClick();
        assertEquals(0, reader.mViewPager.getCurrentItem());

        View topBar = reader.getSupportActionBar().getCustomView();
        topBar.findViewById(R.id.verticalBookIndexButton).performClick();
        assertEquals(View.VISIBLE, reader.verticalBookIndexView.getVisibility());
        assertEquals(3, reader.verticalBookIndexView.getAdapter().getCount());
        // Choosing row 2 in the vertical index jumps to page index 2.
        reader.verticalBookIndexView.performItemClick(null, 2, 2);
        assertEquals(2, reader.mViewPager.getCurrentItem());

        topBar.findViewById(R.id.horizontalBookIndexButton).performClick();
        assertEquals(View.VISIBLE, reader.horizontalBookIndexView.getVisibility());
        idle(600);
        // Thumbnails in the horizontal index are tagged with their page index; the 600 ms waits
        // let the index slide in and, after the jump, slide out.
        reader.horizontalBookIndexView.findViewWithTag(Integer.valueOf(1)).performClick();
        assertEquals(1, reader.mViewPager.getCurrentItem());
        idle(600);
        assertEquals(View.GONE, reader.horizontalBookIndexView.getVisibility());

        topBar.findViewById(R.id.homeButton).performClick();
        // Home closes the reader.
        assertTrue(reader.isFinishing());
    }

    @Test
    public void theLargeFontRebuildsThePagesWithTheBigFontValues() {
        BookViewActivity reader = startReader().get();
        View topBar = reader.getSupportActionBar().getCustomView();
        topBar.findViewById(R.id.largeFontButton).performClick();
        idle(100);
        // The large size is 30, against 24 for normal.
        assertEquals(30.0f, SettingsManager.contentFontSize, 0);
        assertTrue(reader.largeFontBtn.isSelected());
        assertFalse(reader.normalFontBtn.isSelected());
        // With the larger font, block 1 breaks earlier, after "three white,".
        assertTrue(contentBlock(reader, 1), contentBlock(reader, 1).endsWith("three white,"));
        Spanned intro = (Spanned) ((TextView) page(reader, 0).findViewWithTag(0)).getText();
        // The intro's first span grows from 22 to 27 at the large size.
        assertEquals(27, intro.getSpans(0, intro.length(), AbsoluteSizeSpan.class)[0].getSize());
        // row 2 moves to its big-font inset 20 and height 150, row 3 to its big-font inset 30
        assertEquals(570, row3Top(reader));

        topBar.findViewById(R.id.normalFontButton).performClick();
        idle(100);
        assertEquals(24.0f, SettingsManager.contentFontSize, 0);
        // Back at 24, the block ends where it did at first.
        assertTrue(contentBlock(reader, 1).endsWith("wave at the fish.\n"));

        // the book opened again starts at the normal size, as its top bar shows
        topBar.findViewById(R.id.largeFontButton).performClick();
        idle(100);
        // SettingsManager.init sets contentFontSize back to 24, and this new reader's pages and
        // font button reflect that even though the large size was just chosen.
        BookViewActivity again = Robolectric.buildActivity(BookViewActivity.class).setup().get();
        idle(100);
        assertEquals(24.0f, SettingsManager.contentFontSize, 0);
        assertTrue(again.normalFontBtn.isSelected());
        assertTrue(contentBlock(again, 1).endsWith("wave at the fish.\n"));
    }
}
