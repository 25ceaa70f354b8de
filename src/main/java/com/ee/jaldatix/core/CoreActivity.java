package com.ee.jaldatix.core;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of every core screen: an appcompat activity, so NavController can install the layout's
 * Toolbar as the support action bar.
 */
public class CoreActivity extends ActionBarActivity {
}
