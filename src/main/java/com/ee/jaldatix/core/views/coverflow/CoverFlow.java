package com.ee.jaldatix.core.views.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A horizontal strip of page previews. The page in the middle is drawn at full size; the further
 * a page is from the middle, the smaller and paler it is drawn.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	private static final float MIN_SCALE = 0.75f;
	private static final float MIN_ALPHA = 0.6f;

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// 0 for the page in the middle, 1 for a page a whole page width or more away.
		float distance = Math.min(1f, Math.abs(childCenter - center) / (float) Math.max(1, child.getWidth()));
		float scale = 1f - (1f - MIN_SCALE) * distance;

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - (1f - MIN_ALPHA) * distance);
		t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
