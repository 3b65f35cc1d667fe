/*
 * Loads each asset font once and shares that Typeface among all callers, under a lock on the cache
 * map.
 */
package com.galvara.writedance_core.Helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from assets, created once per path. A path that does not load gives null, which the
 * callers hand on to setTypeface.
 */
public class TypefacesCacheHelper {

    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface get(Context pContext, String assetPath) {
        synchronized (cache) {
            // Checked with containsKey, not with a null from get, so a path that failed stays
            // cached as null and is not retried on every call.
            if (!cache.containsKey(assetPath)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(pContext.getAssets(), assetPath);
                } catch (Exception e) {
                    System.out.println(e);
                }
                cache.put(assetPath, typeface);
            }
            return cache.get(assetPath);
        }
    }
}
