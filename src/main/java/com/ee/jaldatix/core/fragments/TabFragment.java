package com.ee.jaldatix.core.fragments;

import android.support.v4.app.Fragment;

/**
 * Page of a bottom tab that has no fragment class of its own. On a tab change the layout update
 * listener fills the tab content with the tab's screen.
 */
public class TabFragment extends Fragment {
}
