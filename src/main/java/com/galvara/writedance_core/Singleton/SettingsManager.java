/*
 * Shares settings through static fields. The instance only carries init, which stores the
 * application context that preferences() and loadProps need later. The chosen language is kept in
 * the private "settings" preferences and decides which strings file fills props.
 */
package com.galvara.writedance_core.Singleton;

import android.content.Context;
import android.content.SharedPreferences;

import com.dd.plist.NSArray;
import com.galvara.writedance.R;

import java.io.InputStreamReader;
import java.util.Properties;

/**
 * App-wide settings read by every screen. init must run first in each activity; it measures the
 * screen, restores the saved language, starts at the normal font size and loads that language's
 * strings into props.
 */
public class SettingsManager {

    public static final String LANG_TW = "zh_TW", LANG_GB = "zh_CN";
    public static final String DEFAULT_EN_FONT = "DejaVuSans", DEFAULT_CH_FONT = "DejaVuSerif";
    public static final String logTag = "WriteDance";

    private static final String PREFS_NAME = "settings", LANGUAGE_KEY = "language", EMAIL_SUBSCRIBED_KEY = "email_subscribed";

    /**
     * Pixels per design unit: the layouts are drawn on a 1024-wide canvas, so a 2048 px wide
     * screen gives 2.0.
     */
    public static float screenRatio = 1.0f;
    public static String language = LANG_TW;
    public static Properties props = new Properties();
    public static String bookSKU;
    public static NSArray pageList;
    public static int totalPage;
    public static int currentPage;
    public static float contentFontSize = 24.0f;
    public static boolean isDebug;
    public static String appId;
    public static String email = "";

    private static SettingsManager _instance;
    private static Context appContext;

    public static SettingsManager getInstance() {
        if (_instance == null) {
            _instance = new SettingsManager();
        }
        return _instance;
    }

    private SettingsManager() {

    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        // A display 1024 px wide gives exactly 1.0.
        screenRatio = context.getResources().getDisplayMetrics().widthPixels / 1024.0f;
        appId = context.getString(R.string.app_id);
        // Falls back to LANG_TW when no language has been saved yet.
        language = preferences().getString(LANGUAGE_KEY, LANG_TW);
        // Reset on every init, so a larger font chosen earlier does not carry over to the next
        // screen that calls init.
        contentFontSize = 24.0f;
        loadProps();
    }

    public static void setLanguage(String pLanguage) {
        language = pLanguage;
        // apply writes in the background; the field has already changed, so readers in this
        // process see the new language at once.
        preferences().edit().putString(LANGUAGE_KEY, pLanguage).apply();
        loadProps();
    }

    public static void setEmailSubscribed(boolean subscribed) {
        preferences().edit().putBoolean(EMAIL_SUBSCRIBED_KEY, subscribed).apply();
    }

    /**
     * appContext is null until init has run, so setLanguage and setEmailSubscribed must come after
     * init.
     */
    private static SharedPreferences preferences() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Strings of the current language, from assets/lang/<language>.properties in UTF-8.
     */
    private static void loadProps() {
        // A new Properties is filled and then swapped in. A failed load therefore leaves props
        // empty rather than holding the previous language's strings, and every call replaces the
        // object.
        Properties loaded = new Properties();
        try {
            loaded.load(new InputStreamReader(appContext.getAssets().open("lang/" + language + ".properties"), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        props = loaded;
    }
}
