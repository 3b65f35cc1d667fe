/*
 * Drives Robolectric tests of the app. idle and frames advance the main looper's clock, and frames
 * also draws the decor view every 16 ms step; waitFor alternates looper time with real sleeps
 * until work on other threads is done. startShelf and startReader build the two activities after
 * setting the handler hook and the static settings they read. startShelf must swap in the
 * recording handler before setup, which runs onCreate, and it returns only once message 1009 has
 * been handled. find walks a view tree, and serverRecord fetches the posted actions over HTTPS.
 */
package com.galvara.writedance_core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.galvara.writedance_core.BookShelf.BookShelfActivity;
import com.galvara.writedance_core.BookView.BookViewActivity;
import com.galvara.writedance_core.Singleton.GaManager;
import com.galvara.writedance_core.Singleton.SettingsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: running the main looper, waiting for the vendor server stand-in,
 * starting the bookshelf and the reader as the app does, and finding views.
 */
public class TestSupport {

    /**
     * Advances the main looper's clock by millis and runs every message and delayed task that
     * falls due in that span.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper for that long and draws the window every frame, as a device does:
     * Robolectric draws nothing by itself, and scrolling views move only while they are drawn.
     */
    public static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size at the moment of the call, so the window must
        // already be laid out; a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // The loop reads the clock that idle advances, and the check comes before each step, so
        // 100 ms runs seven 16 ms steps and ends 112 ms later.
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            idle(16);
            root.draw(canvas);
        }
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall time, not looper time, so it limits the real seconds spent waiting
        // on background threads to 15.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // Each round gives posted results 20 ms of looper time, then sleeps 10 ms of real time
            // so other threads can progress.
            idle(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The host's part: Robolectric's MediaPlayer plays only media it has been told about. */
    public static void allowMedia() {
        // Every data source is reported as 60000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Wraps a handler and keeps the "what" of every message it handles. */
    public static Handler recording(final Handler handler, final List<Integer> messages) {
        // The wrapper is bound to the main looper whatever looper the wrapped handler had, and it
        // records msg.what before calling the wrapped handleMessage directly, so the list keeps
        // the order in which messages were handled.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
                handler.handleMessage(msg);
            }
        };
    }

    /** Starts the bookshelf, recording its activityHandler's messages, until the update check ends. */
    public static ActivityController<BookShelfActivity> startShelf(List<Integer> messages) {
        ActivityController<BookShelfActivity> controller = Robolectric.buildActivity(BookShelfActivity.class);
        // Swapped before setup so that messages sent from onCreate onward are recorded.
        controller.get().activityHandler = recording(controller.get().activityHandler, messages);
        controller.setup();
        // Fails the test if 1009 has not been handled within 15 s.
        waitFor("message 1009", () -> messages.contains(1009));
        return controller;
    }

    /** Opens the reader on the shipped book, as the bookshelf does after a tap on its cover. */
    public static ActivityController<BookViewActivity> startReader() {
        allowMedia();
        // These are static, so each test sets them again here rather than inherit values a
        // previous test left behind.
        SettingsManager.contentFontSize = 24.0f;
        SettingsManager.currentPage = 0;
        SettingsManager.bookSKU = "book_a";
        // Called so that GaManager's instance exists, made with the application, before the
        // activity starts.
        GaManager.getInstance(RuntimeEnvironment.getApplication());
        ActivityController<BookViewActivity> controller = Robolectric.buildActivity(BookViewActivity.class).setup();
        // Lets 100 ms of startup work posted to the main looper run.
        idle(100);
        return controller;
    }

    /**
     * Collects root and every descendant that is an instance of type, parents before children; a
     * layout holding two TextViews, searched for View, gives the layout, then both children in
     * order.
     */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** What the vendor server stand-in has recorded of posted user actions, one per line. */
    public static String serverRecord() throws Exception {
        // Goes through the JVM's normal HTTPS handling, so the host name must lead to the local
        // server and its certificate must be in the test's trust store.
        try (InputStream in = new URL("https://apps.app-vendor.example/record_users_action.php").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
