package com.ee.jaldatix.core.manager.navigation;

/**
 * One navigation entry: a drawer row (or section header) or an action bar icon. Selecting it
 * hands its callback tag to the layout update listener.
 */
public class NavMenuDao {

	public enum NavigationType {
		SIDE_MENU, SIDE_MENU_CATEGORY, ACTION_BAR_ICON
	}

	private Class<?> activityClass;
	private NavigationType navigationType;
	/**
	 * The entry's title text.
	 */
	private String title;
	private String navigationCallbackTag;
	private int subType;

	public NavMenuDao(Class<?> activityClass) {
		this.activityClass = activityClass;
	}

	public NavigationType getNavigationType() {
		return navigationType;
	}

	public void setNavigationType(NavigationType navigationType) {
		this.navigationType = navigationType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNavigationCallbackTag() {
		return navigationCallbackTag;
	}

	public void setNavigationCallbackTag(String navigationCallbackTag) {
		this.navigationCallbackTag = navigationCallbackTag;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}
}
