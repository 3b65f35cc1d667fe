/*
 * Shows a splash screen: it hides the action bar, plays the logo sound once and places the first
 * logo frame, then swaps in frames tblogo_1 to tblogo_37 every 100 ms. After the last frame it
 * waits two seconds, opens BookShelfActivity and finishes itself. Every step is a delayed runnable
 * on the one shared handler, so onDestroy can drop whatever is still queued and release the sound.
 */
package com.galvara.writedance_core.BookShelf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.widget.RelativeLayout;

import com.galvara.writedance.R;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class LogoAnimationActivity extends ActionBarActivity {
    WDImageView logo;
    int logoAnimationCount;
    MediaPlayer logoSound;
    /** Runs every step of the animation, so onDestroy can cancel the ones still pending. */
    final Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_logo);
        // Runs before initLogoAnimation, which reads SettingsManager.screenRatio.
        SettingsManager.getInstance().init(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        logoSound = MediaPlayer.create(this, R.raw.sound_logo);
        logoSound.setLooping(false);
        logoSound.start();

        initLogoAnimation();

    }
    private void initLogoAnimation() {
        RelativeLayout logoView = (RelativeLayout) findViewById(R.id.logoView);
        logo = new WDImageView(this);
        int centerY;
        // Converts the visible height to design units and centres the 320-unit-tall logo in it;
        // for example, 1536 px at ratio 2 gives 768 units, and (768 - 320) / 2 = 224.
        centerY = (int) ((StaticHelper.getVisibleHeight(this) / SettingsManager.screenRatio - 320.0f) / 2);
        logo.init(46, centerY, 734, 320);
        logo.setImageBitmap(BitmapHelper.readBitmap(this, R.drawable.tblogo_0));
        logoView.addView(logo);

        // The first frame change comes 50 ms after the initial frame is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoAnimation();
            }
        }, 50);
    }
    private void logoAnimation() {
        // The counter is raised before the test, so calls 1 to 37 load a frame and the 38th
        // schedules the move to the shelf, about 3.75 s after start plus the 2 s hold.
        logoAnimationCount ++;
        if (logoAnimationCount > 37) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent();
                    i.setClass(LogoAnimationActivity.this, BookShelfActivity.class);
                    startActivity(i);
                    finish();
                }
            }, 2000);
        } else {
            // Frames are looked up by name, so drawables tblogo_1 to tblogo_37 must exist;
            // getIdentifier returns 0 for a missing name.
            int resId = getResources().getIdentifier("drawable/tblogo_" + logoAnimationCount, null, getPackageName());
            logo.setImageBitmap(BitmapHelper.readBitmap(this, resId));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logoAnimation();
                }
            }, 100);
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash, by back or by finish, stops the animation and the sound.
        handler.removeCallbacksAndMessages(null);
        logoSound.release();
        super.onDestroy();
    }
}
