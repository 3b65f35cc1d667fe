/*
 * Checks the splash screen. The sound plays, and the logo steps from tblogo_0 to tblogo_37 at 100
 * ms per frame after a 50 ms start. It then holds the last frame and opens the bookshelf and
 * finishes. Pressing back during the animation opens nothing.
 */
package com.galvara.writedance_core.BookShelf;

import static com.galvara.writedance_core.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.galvara.writedance.R;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class LogoAnimationActivityTest {

    /**
     * Compares the shown bitmap's pixels with the drawable resource read again.
     */
    private static boolean shows(LogoAnimationActivity splash, int drawable) {
        Bitmap shown = ((BitmapDrawable) splash.logo.getDrawable()).getBitmap();
        return shown.sameAs(BitmapHelper.readBitmap(splash, drawable));
    }

    @Test
    public void playsTheSoundStepsTheFramesAndOpensTheBookshelf() {
        // Called before the activity is built, so its sound can start during setup.
        TestSupport.allowMedia();
        LogoAnimationActivity splash = Robolectric.buildActivity(LogoAnimationActivity.class).setup().get();
        assertTrue(splash.logoSound.isPlaying());
        assertTrue(shows(splash, R.drawable.tblogo_0));

        // 50 ms and then 18 steps of 100 ms reach frame 19; 18 more steps reach frame 37, the last
        // one.
        idle(50 + 100 * 18);
        assertTrue(shows(splash, R.drawable.tblogo_19));
        idle(100 * 18);
        assertTrue(shows(splash, R.drawable.tblogo_37));

        // the last frame stays for 2 s before the bookshelf opens
        idle(1900);
        // 1900 ms after the last frame is still inside the 2 s hold.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // 200 ms more, 2100 ms in all, passes the hold.
        idle(200);
        assertEquals(BookShelfActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheAnimationLeavesWithoutOpeningTheBookshelf() {
        TestSupport.allowMedia();
        ActivityController<LogoAnimationActivity> controller = Robolectric.buildActivity(LogoAnimationActivity.class).setup();
        LogoAnimationActivity splash = controller.get();
        idle(1000);
        splash.onBackPressed();
        controller.pause().stop().destroy();
        // Longer than what remained: 2750 ms of frames (3750 minus the 1000 already run) plus the
        // 2 s hold makes 4750.
        idle(6000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
