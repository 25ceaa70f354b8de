package com.ee.jaldatix.core.interfaces;

import android.support.v4.app.FragmentActivity;

/**
 * Turns a navigation tag into a screen: the app puts the matching content into containerID or
 * starts the matching activity.
 */
public interface LayoutUpdateListner {

    void onLayoutUpdateListner(FragmentActivity activity, int containerID, String viewTag);
}
