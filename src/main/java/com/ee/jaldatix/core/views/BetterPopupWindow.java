package com.ee.jaldatix.core.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup shown next to an anchor view. Subclasses build their content in onCreate, which runs
 * once before the first show, and hand it over with setContentView. The popup takes focus, so an
 * EditText inside it gets the keyboard, and a touch outside it closes it.
 */
public abstract class BetterPopupWindow {

	protected final View anchor;
	private final PopupWindow window;
	private View root;

	public BetterPopupWindow(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		// Outside touches close the popup only when it has a background.
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/**
	 * Builds the content and passes it to setContentView.
	 */
	protected abstract void onCreate();

	protected void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	/**
	 * Shows the popup below the anchor, moved by the given offsets in pixels.
	 */
	public void showLikePopDownMenu(int xOffset, int yOffset) {
		if (root == null) {
			onCreate();
		}
		window.showAsDropDown(anchor, xOffset, yOffset);
	}

	public void dismiss() {
		window.dismiss();
	}
}
