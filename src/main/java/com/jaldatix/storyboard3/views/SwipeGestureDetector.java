package com.jaldatix.storyboard3.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ViewFlipper;

/**
 * Flips the banner ViewFlipper on a horizontal fling: right to left shows the next banner, left
 * to right the previous one. Other gestures are left alone.
 */
public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private final ViewFlipper flipper;
	private final int minDistance;
	private final int minVelocity;

	public SwipeGestureDetector(Context context, ViewFlipper flipper) {
		this.flipper = flipper;
		ViewConfiguration config = ViewConfiguration.get(context);
		minDistance = config.getScaledTouchSlop();
		minVelocity = config.getScaledMinimumFlingVelocity();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float deltaX = e2.getX() - e1.getX();
		if (Math.abs(deltaX) < minDistance || Math.abs(velocityX) < minVelocity
				|| Math.abs(deltaX) < Math.abs(e2.getY() - e1.getY())) {
			return false;
		}
		if (deltaX < 0) {
			flipper.showNext();
		} else {
			flipper.showPrevious();
		}
		return true;
	}
}
