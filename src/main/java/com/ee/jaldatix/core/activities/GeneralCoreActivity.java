package com.ee.jaldatix.core.activities;

import com.ee.jaldatix.core.CoreChildActivity;

/**
 * The screen class of the drawer's general section (favourites, subscriber, settings). Those
 * entries navigate by their callback tags, so it adds nothing to CoreChildActivity.
 */
public class GeneralCoreActivity extends CoreChildActivity {
}
