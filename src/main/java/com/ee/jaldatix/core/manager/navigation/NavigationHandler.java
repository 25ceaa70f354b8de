package com.ee.jaldatix.core.manager.navigation;

import android.view.View;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;

/**
 * Handles the action bar's drawer button.
 */
public class NavigationHandler {

	/**
	 * Opens or closes the side drawer of the activity the NavController was last set up for.
	 * Swipes are locked, so this is the drawer's only way open.
	 */
	public static void handleClickAction(CoreChildActivity activity, View v) {
		Core.getInstance().getNavController().toggleDrawer();
	}
}
