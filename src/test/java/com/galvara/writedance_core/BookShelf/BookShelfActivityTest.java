/*
 * Runs the bookshelf activity end to end: its tabs and labels, the update check and what it
 * downloads, a failed check, opening a book with its loading dialog, switching languages, posting
 * usage, and the analytics screen. startShelf records every message the activity's handler
 * receives into messages, so a test can assert the update check's exact sequence. The check runs
 * on its own thread, so later checks wait for 1009 through waitFor.
 */
package com.galvara.writedance_core.BookShelf;

import static com.galvara.writedance_core.TestSupport.find;
import static com.galvara.writedance_core.TestSupport.idle;
import static com.galvara.writedance_core.TestSupport.startShelf;
import static com.galvara.writedance_core.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.galvara.writedance.R;
import com.galvara.writedance_core.BookView.BookViewActivity;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDTextView;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.UserData;
import com.galvara.writedance_core.Singleton.BookResourceManager;
import com.galvara.writedance_core.Singleton.GaManager;
import com.galvara.writedance_core.Singleton.SettingsManager;
import com.galvara.writedance_core.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The bookshelf screen against the vendor server stand-in (stubs/vendor-server), which serves a
 * newer cover and text of the shipped book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class BookShelfActivityTest {

    /**
     * Filled in arrival order, and cleared before a second check so that only that check's codes
     * are compared.
     */
    private final List<Integer> messages = new ArrayList<Integer>();

    /**
     * Tab and button labels are read from their R.id.text child, which carries the current
     * language's words.
     */
    private static String label(View tab) {
        return ((TextView) tab.findViewById(R.id.text)).getText().toString();
    }

    private static View shelf(BookShelfActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("bookshelf").getView();
    }

    /**
     * The first WDTextView on the shelf is the first book's text.
     */
    private static String shelfText(BookShelfActivity activity) {
        return find(shelf(activity), WDTextView.class).get(0).getText().toString();
    }

    @Test
    public void showsTheTabsAndTheLanguageButtonInTheLanguagesWords() {
        BookShelfActivity activity = startShelf(messages).get();
        // There are two tabs: bookshelf, which is current at start, and About.
        assertEquals(2, activity.tabHost.getTabWidget().getTabCount());
        assertEquals("Bookshelf", label(activity.tabHost.getTabWidget().getChildAt(0)));
        assertEquals("About", label(activity.tabHost.getTabWidget().getChildAt(1)));
        assertEquals("Language", label(activity.findViewById(R.id.language_btn)));
        assertEquals("bookshelf", activity.tabHost.getCurrentTabTag());
    }

    @Test
    public void theUpdateCheckDownloadsWhatIsNewShowsItAndDownloadsNothingTheSecondTime() {
        BookShelfActivity activity = startShelf(messages).get();
        // Four files change on the first check, giving 1000 once, 1002 four times, then 1001
        // because files came, 1007, and 1009 last.
        assertEquals(Arrays.asList(1006, 1004, 1000, 1002, 1002, 1002, 1002, 1001, 1007, 1009), messages);
        assertTrue(ShadowToast.showedToast("Download complete"));
        assertTrue(ShadowToast.showedToast("Update check complete"));
        // The dialog shown during the check is closed once the check ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        File cover = new File(activity.getFilesDir(), "book_shelf_resources/images/normal/book_a_cover~ipad.png");
        WDImageView shownCover = find(shelf(activity), WDImageView.class).get(0);
        // The shelf shows the cover written under book_shelf_resources rather than the bundled
        // asset, and it shows the server's text.
        assertTrue(((BitmapDrawable) shownCover.getDrawable()).getBitmap().sameAs(BitmapHelper.readBitmapFromInternalPath(activity, cover)));
        assertTrue(shelfText(activity), shelfText(activity).contains("New edition from the server"));

        messages.clear();
        // The local file list now matches the server's, so no file counts as changed and 1000,
        // 1002 and 1001 do not appear.
        BookResourceManager.getInstance().downloadFileListsWithResourcesType("book_shelf_resources");
        // waitFor is needed because the check runs on a new thread and its messages arrive later.
        waitFor("message 1009", () -> messages.contains(1009));
        assertEquals(Arrays.asList(1006, 1004, 1007, 1009), messages);
    }

    @Test
    public void aFailedCheckShowsTheErrorAndTheShelfStillOpensBooks() {
        BookShelfActivity activity = startShelf(messages).get();
        messages.clear();
        // The flag is cleared first, so the tap below getting through shows that a check ending in
        // 1005 and 1009 still lets books open.
        activity.setUpdateCheckingFinished(false);
        // This folder does not exist on the server, so fetch gets a 404 and throws, and 1005
        // carries the exception text.
        BookResourceManager.getInstance().downloadFileListsWithResourcesType("no_such_resources");
        waitFor("message 1009", () -> messages.contains(1009));
        assertEquals(Arrays.asList(1006, 1004, 1005, 1009), messages);
        // The toast shows that exception text, which includes the status code that fetch put in
        // it.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("HTTP 404"));

        find(shelf(activity), WDImageView.class).get(0).performClick();
        idle(100);
        assertEquals(BookViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingABookShowsLoadingOpensTheReaderAndComingBackClosesTheDialog() {
        ActivityController<BookShelfActivity> controller = startShelf(messages);
        BookShelfActivity activity = controller.get();
        // Cleared so that the next assertion shows the tap itself set the SKU.
        SettingsManager.bookSKU = null;

        find(shelf(activity), WDImageView.class).get(0).performClick();
        assertEquals("book_a", SettingsManager.bookSKU);
        // Gives the activity time to show its dialog and start the reader.
        idle(100);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading book...", shadowOf((ProgressDialog) loading).getMessage().toString());
        assertEquals(BookViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Returning to the shelf through a full stop and restart must close the loading dialog
        // that was left open.
        controller.pause().stop().restart().start().resume();
        assertFalse(loading.isShowing());
    }

    @Test
    public void aTapBeforeTheUpdateCheckHasEndedOpensNothing() {
        BookShelfActivity activity = startShelf(messages).get();
        // With the check marked unfinished, a tap must not start the reader.
        activity.setUpdateCheckingFinished(false);
        find(shelf(activity), WDImageView.class).get(0).performClick();
        idle(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anotherLanguageReloadsTheShelfAndLabelsAndIsKeptTheCurrentOneChangesNothing() {
        BookShelfActivity activity = startShelf(messages).get();
        activity.findViewById(R.id.language_btn).performClick();
        idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // One item for each language, LANG_TW and LANG_GB.
        assertEquals(2, dialog.getListView().getCount());

        // Item 1 is LANG_GB; the tabs, the button and the shelf text are rebuilt in its words.
        shadowOf(dialog).clickOnItem(1);
        idle(100);
        assertEquals(SettingsManager.LANG_GB, SettingsManager.language);
        assertEquals("Books", label(activity.tabHost.getTabWidget().getChildAt(0)));
        assertEquals("Info", label(activity.tabHost.getTabWidget().getChildAt(1)));
        assertEquals("Lang", label(activity.findViewById(R.id.language_btn)));
        assertTrue(shelfText(activity), shelfText(activity).startsWith("[CN]"));

        // kept across starts
        SettingsManager.getInstance().init(activity);
        assertEquals(SettingsManager.LANG_GB, SettingsManager.language);

        // Choosing the language already set must not reload the strings; because loadProps always
        // creates a new Properties, getting the same object back proves it did not run.
        Properties props = SettingsManager.props;
        activity.findViewById(R.id.language_btn).performClick();
        idle(100);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(100);
        assertSame(props, SettingsManager.props);
    }

    @Test
    public void usageIsPostedToTheVendorServerOnResumeAndPause() throws Exception {
        // the host's part: the device has an id
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
        ActivityController<BookShelfActivity> controller = startShelf(messages);
        controller.pause();
        // Lines on the server are matched by this run's app hash, so lines from other runs do not
        // count.
        final String hash = "app_hash=" + UserData.getInstance().apphash;
        // Pausing posts a background action; waitFor keeps polling because the post is
        // asynchronous and serverRecord may throw until the record exists.
        waitFor("recorded actions", () -> {
            try {
                String record = TestSupport.serverRecord();
                return record.contains(hash + "&dev_os=1&app_timestamp=" + UserData.getInstance().timeStamp + "&app_action=background");
            } catch (Exception e) {
                return false;
            }
        });
        String start = null;
        // Keeps the last start line of this run.
        for (String line : TestSupport.serverRecord().split("\n")) {
            if (line.contains(hash) && line.contains("app_action=start")) {
                start = line;
            }
        }
        assertTrue(start, start.startsWith("host=apps.app-vendor.example&dev_uuid=358240051111110&"));
        assertTrue(start, start.contains("&app_key=com.galvara.writedance&"));
        assertTrue(start, start.contains("&app_ver=1.0&dev_token=android-device-temp-device-token&dev_hw_ver="));
        // The app hash is 62 characters long.
        assertEquals(62, UserData.getInstance().apphash.length());
    }

    @Test
    public void theShelfIsSentToTheTrackerAsAnAppView() {
        BookShelfActivity activity = startShelf(messages).get();
        // The shelf's screen name is the one that GaManager.getBookShelfString returns.
        assertTrue(GaManager.getGaTracker().sentHits.toString(),
                GaManager.getGaTracker().sentHits.toString().contains("&cd=Bookshelf"));
    }
}
