/*
 * getInstance ignores its Context and always returns one shared instance.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for Google Analytics v3, which no registry serves: it hands out one recording
 * Tracker per tracking id and sends nothing anywhere.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        if (!trackers.containsKey(trackingId)) {
            trackers.put(trackingId, new Tracker());
        }
        return trackers.get(trackingId);
    }
}
