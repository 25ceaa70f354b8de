package com.jaldatix.storyboard3.start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets the platform's own TabHost.TabSpec run under Robolectric (named in robolectric.properties,
 * so that the bottom tabs work when the publisher's setup turns them on): the legacy shadow keeps
 * the indicator to itself, so the real TabHost.addTab finds none and throws, which Android never
 * does.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
