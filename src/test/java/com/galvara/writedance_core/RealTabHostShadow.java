/*
 * Empty shadows, so Robolectric picks these over its own and the platform's TabHost and TabSpec
 * code runs.
 */
package com.galvara.writedance_core;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own TabHost and TabSpec shadows put tab indicators on the TabHost
 * instead of its TabWidget. These shadows implement nothing, so the real TabHost runs, as on a
 * device. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
