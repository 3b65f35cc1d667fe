/*
 * Checks the About tab of the bookshelf: its images, title image, styled text and font, the arrow
 * back to the shelf, and the simplified Chinese edition. Each test starts the shelf through
 * TestSupport.startShelf and passes it a fresh list that collects the shelf's handler messages,
 * which these tests do not examine.
 */
package com.galvara.writedance_core.BookShelf;

import static com.galvara.writedance_core.TestSupport.find;
import static com.galvara.writedance_core.TestSupport.idle;
import static com.galvara.writedance_core.TestSupport.startShelf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDTextView;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.TypefacesCacheHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class AboutFragmentTest {

    /**
     * Selects the second tab, lets pending work run for 100 ms, then finds the fragment by the tag
     * "about".
     */
    private static View openAbout(BookShelfActivity activity) {
        activity.tabHost.getTabWidget().getChildAt(1).performClick();
        idle(100);
        return activity.getSupportFragmentManager().findFragmentByTag("about").getView();
    }

    private static boolean showsTitle(View about, String image) {
        for (WDImageView view : find(about, WDImageView.class)) {
            // Each image is expected to hold a BitmapDrawable; any other drawable fails the cast.
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // Compares pixels with the asset read again, because the shown bitmap is a different
            // object.
            if (shown.sameAs(BitmapHelper.readBitmapFromAssestsPath(view.getContext(), "about_us/images/normal/" + image))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsItsImagesTitleAndStyledTextAndTheArrowGoesBackToTheShelf() {
        BookShelfActivity activity = startShelf(new ArrayList<Integer>()).get();
        View about = openAbout(activity);
        List<WDImageView> images = find(about, WDImageView.class);
        assertEquals(7, images.size());
        for (WDImageView image : images) {
            assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        }
        assertTrue(showsTitle(about, "bookshelf_aboutus_title~ipad.png"));

        WDTextView text = find(about, WDTextView.class).get(0);
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("About WriteDance\nPicture books"));
        // Three coloured runs show that the markup's styling was applied, not only its plain text.
        assertEquals(3, ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class).length);
        // assertSame holds only because the cache hands back a single Typeface per path.
        assertSame(TypefacesCacheHelper.get(activity, "fonts/DejaVuSerif.otf"), text.getTypeface());

        // The last image added is the back arrow, and tapping it must select the bookshelf tab.
        images.get(images.size() - 1).performClick();
        idle(100);
        assertEquals("bookshelf", activity.tabHost.getCurrentTabTag());
    }

    @Test
    public void theSimplifiedChineseEditionHasItsOwnTitleImageAndText() {
        BookShelfActivity activity = startShelf(new ArrayList<Integer>()).get();
        // Changed before the tab is opened, so the About fragment is built in LANG_GB.
        SettingsManager.setLanguage(SettingsManager.LANG_GB);
        View about = openAbout(activity);
        assertTrue(showsTitle(about, "bookshelf_aboutus_title_si_Hant~ipad.png"));
        assertTrue(find(about, WDTextView.class).get(0).getText().toString().startsWith("About the books"));
    }
}
