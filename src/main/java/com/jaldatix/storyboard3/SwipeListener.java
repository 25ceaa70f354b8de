/*
 * Sorts touch movement into four swipe directions and calls the matching hook, which subclasses
 * override; the base hooks do nothing. ACTION_DOWN stores the start point, and each ACTION_MOVE
 * compares the current point against it, so a single drag can fire the same hook many times.
 */
package com.jaldatix.storyboard3;

import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {
	private float downX, downY, upX, upY;
	/**
	 * With a threshold of 0, any non-zero movement along the dominant axis counts as a swipe.
	 */
	private int min_distance = 0;
	View v;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.v = v;
		boolean consume = false;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			// Consuming ACTION_DOWN is what makes Android deliver the rest of the gesture's events
			// to this listener.
			consume = true;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			upX = event.getX();
			upY = event.getY();

			// Each delta is start minus current, so a positive value means the finger moved left
			// or up. Example: down at (100, 200) and a move to (40, 210) give deltaX 60 and deltaY
			// -10, so the horizontal branch wins and onRightToLeftSwipe runs.
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// horizontal swipe detection
			if (Math.abs(deltaX) > Math.abs(deltaY)) {
				if (Math.abs(deltaX) > min_distance) {
					// left or right
					if (deltaX < 0) {
						this.onLeftToRightSwipe();
						consume = true;
					}
					if (deltaX > 0) {
						this.onRightToLeftSwipe();
						consume = true;
					}
				} else {
					consume = false;

				}
			}
			// vertical swipe detection
			else {
				// Ties between |deltaX| and |deltaY| land here; with no movement at all, no hook
				// fires and the event is not consumed.
				if (Math.abs(deltaY) > min_distance) {
					// top or down
					if (deltaY < 0) {
						this.onTopToBottomSwipe();
						consume = true;
					}
					if (deltaY > 0) {
						this.onBottomToTopSwipe();
						consume = true;
					}
				} else {
					consume = false;
				}
			}
			break;
		}

		}

		// UP and any other action return false.
		return consume;

	}

	public void onLeftToRightSwipe() {
	}

	public void onRightToLeftSwipe() {
	}

	public void onTopToBottomSwipe() {
	}

	public void onBottomToTopSwipe() {
	}
}
