package com.jaldatix.storyboard3.start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost run under Robolectric (named in robolectric.properties): the
 * legacy shadow reports a tab change with a null tag when no tab exists, which Android never does.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
