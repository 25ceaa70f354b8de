package com.ee.jaldatix.core.manager.navigation;

import android.content.Context;

import java.util.ArrayList;

/**
 * Fills the navigation options (the drawer's rows) with the app's own entries.
 */
public interface OnLoadNavMenusListner {

	void loadMenuItems(Context context, ArrayList<NavMenuDao> navMenuList);
}
