/*
 * send only appends to sentHits and dispatches nothing.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 tracker: it keeps every hit it is sent, in order.
 */
public class Tracker {

    public final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    public synchronized void send(Map<String, String> hit) {
        sentHits.add(hit);
    }
}
