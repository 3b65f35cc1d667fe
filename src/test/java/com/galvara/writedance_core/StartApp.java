/*
 * Runs the app as one long JUnit test. It builds the launcher activity, then keeps following the
 * intent each screen starts, building that activity from the intent, letting its work finish and
 * saving the screen to a PNG. The loop ends once a screen starts nothing within 5 s of looper
 * time. Screens are numbered in the order they appear, so the file names keep that order.
 */
package com.galvara.writedance_core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galvara.writedance_core.BookShelf.LogoAnimationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric, its host here: launches the launcher activity on a
 * 1024 x 768 landscape screen, follows each activity it starts and saves a picture of every
 * screen it reaches to target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host's part: Robolectric's MediaPlayer plays only media it has been told about.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = Robolectric.buildActivity(LogoAnimationActivity.class).setup().get();
        idle(Duration.ofMillis(1500));
        save(activity, "1-splash");
        // Numbering starts at 2 because the splash was saved as 1.
        for (int screen = 2; ; screen++) {
            idle(Duration.ofSeconds(5));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // The class is looked up by name and must be an Activity, and the intent is passed
            // along so the new screen gets its extras.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Let the bookshelf's update check talk to the vendor server and reload the shelf.
            for (int i = 0; i < 50; i++) {
                // idle only advances the looper's clock, while the sleep gives background threads
                // real time to post their results. 50 rounds make 5 s of looper time.
                idle(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            save(activity, screen + "-" + activity.getClass().getSimpleName());
        }
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Draws the decor view into a bitmap the size of its layout, so the screen must already have a
     * non-zero size. mkdirs creates target/screens on the first save.
     */
    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
