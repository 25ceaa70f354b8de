package com.ee.jaldatix.core.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ee.jaldatix.core.R;

/**
 * A RadioGroup drawn as one segmented bar: every active RadioButton child is a segment with an
 * outline in the tint colour, filled when checked. The first and last active segments get the
 * rounded ends of the bar. Inactive segments are hidden but keep their places.
 */
public class SegmentedGroup extends RadioGroup {

	private Boolean[] activeItems;

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	/**
	 * One flag per child; a child without a flag counts as active.
	 */
	public void notifyActiveItems(Boolean[] active) {
		activeItems = active;
		updateBackground();
	}

	public void updateBackground() {
		int tint = getResources().getColor(R.color.header_segment_tint_color);
		float density = getResources().getDisplayMetrics().density;
		float radius = 5 * density;
		int stroke = Math.max(1, Math.round(density));

		int first = -1;
		int last = -1;
		for (int i = 0; i < getChildCount(); i++) {
			if (isActive(i)) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}

		ColorStateList textColors = new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
				new int[] { Color.WHITE, tint });
		for (int i = 0; i < getChildCount(); i++) {
			if (!(getChildAt(i) instanceof RadioButton)) {
				continue;
			}
			RadioButton segment = (RadioButton) getChildAt(i);
			if (!isActive(i)) {
				segment.setVisibility(View.INVISIBLE);
				segment.setBackgroundDrawable(null);
				continue;
			}
			float left = i == first ? radius : 0;
			float right = i == last ? radius : 0;
			float[] radii = { left, left, right, right, right, right, left, left };

			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_checked }, segmentShape(tint, tint, radii, stroke));
			background.addState(new int[] {}, segmentShape(Color.WHITE, tint, radii, stroke));
			segment.setBackgroundDrawable(background);
			segment.setButtonDrawable(null);
			segment.setGravity(Gravity.CENTER);
			segment.setTextColor(textColors);
		}
	}

	private boolean isActive(int index) {
		return activeItems == null || index >= activeItems.length || !Boolean.FALSE.equals(activeItems[index]);
	}

	private static GradientDrawable segmentShape(int fill, int outline, float[] radii, int stroke) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fill);
		shape.setStroke(stroke, outline);
		shape.setCornerRadii(radii);
		return shape;
	}
}
