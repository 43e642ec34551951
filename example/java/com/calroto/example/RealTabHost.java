package com.calroto.example;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TabHost and its TabSpec as Android runs them, in place of Robolectric's own shadows of them,
 * which find no TabWidget outside an Activity (the debug window shows in a Service's window) and
 * build no tab indicators. Set for all runs in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
