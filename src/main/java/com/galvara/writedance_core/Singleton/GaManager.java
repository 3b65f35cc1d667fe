/*
 * Creates the analytics tracker once and supplies the screen names that the bookshelf and the
 * reader send to it.
 */
package com.galvara.writedance_core.Singleton;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Holds the analytics tracker and names the screens sent to it: the bookshelf and each page of
 * the open book.
 */
public class GaManager {

    private static final String GA_TRACKING_ID = "UA-00000000-1";

    private static GaManager _instance;
    private static Tracker gaTracker;

    /**
     * Only the first call's context is used, and getGaTracker returns null until this method has
     * run once.
     */
    public static GaManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new GaManager();
            gaTracker = GoogleAnalytics.getInstance(context).getTracker(GA_TRACKING_ID);
        }
        return _instance;
    }

    private GaManager() {

    }

    public static Tracker getGaTracker() {
        return gaTracker;
    }

    public static String getBookShelfString() {
        return "Bookshelf";
    }

    /**
     * Uses the SKU that is open at the time of the call: book_a with pageNo 3 gives "book_a page
     * 3".
     */
    public static String getPageString(int pageNo) {
        return SettingsManager.bookSKU + " page " + pageNo;
    }
}
