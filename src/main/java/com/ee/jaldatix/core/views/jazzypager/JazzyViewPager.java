package com.ee.jaldatix.core.views.jazzypager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;

/**
 * A ViewPager with a chosen page transition. The adapter registers the object of each page it
 * instantiates, so a transition can reach the page at a position.
 */
public class JazzyViewPager extends ViewPager {

	/**
	 * Standard: the pages slide side by side, untransformed.
	 */
	public enum TransitionEffect {
		Standard
	}

	private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		if (effect == TransitionEffect.Standard) {
			setPageTransformer(false, null);
		}
	}

	public void setObjectForPosition(Object object, int position) {
		objects.put(position, object);
	}
}
