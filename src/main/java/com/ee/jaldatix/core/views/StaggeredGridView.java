/*
 * Builds one child per adapter item in populate, then places the children in two passes. onMeasure
 * sizes each child to its column width times its span and records the chosen column and top offset
 * in the child's LayoutParams. onLayout then only reads those values and columnWidth, so positions
 * are valid only after a measure pass. Every adapter change rebuilds all children from scratch.
 */
package com.ee.jaldatix.core.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays the adapter's items out in columns of equal width, each item of its own height. An item
 * goes below the column (or, with a span above 1, the run of adjacent columns) that ends highest.
 * The grid is as tall as its longest column, so it scrolls inside a ScrollView. Item taps reach
 * the OnItemClickListener.
 */
public class StaggeredGridView extends AdapterView<ListAdapter> {

	/**
	 * Spans are clamped to this count, so a span above 2 fills the whole width.
	 */
	private static final int COLUMN_COUNT = 2;

	private ListAdapter adapter;
	private int columnWidth;

	/**
	 * Any change or invalidation rebuilds every child, and no views are recycled.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * span is the number of columns the item covers.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int span = 1;
		/**
		 * column and top are written by onMeasure and read by onLayout; top is measured from the
		 * content top below the padding.
		 */
		int column;
		int top;

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		// The old adapter is unregistered first, so its later changes no longer repopulate this
		// grid.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		populate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * The grid keeps no selection.
	 */
	@Override
	public void setSelection(int position) {
	}

	private void populate() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView means each item view is created anew.
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// onMeasure and onLayout cast every child's params to this class, so foreign
				// params are wrapped here with span 1.
				LayoutParams lp = params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams(params);
				final int position = i;
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id is looked up when the tap happens, not when the child is built.
						performItemClick(v, position, adapter.getItemId(position));
					}
				});
				// Adding in layout avoids a layout request per child; the single requestLayout
				// below covers them all.
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: a width of 1000 with 20 padding on each side gives (1000 - 40) / 2 = 480 per
		// column.
		columnWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
		int[] bottoms = new int[COLUMN_COUNT];

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int span = Math.min(Math.max(1, lp.span), COLUMN_COUNT);
			// A fixed height is enforced exactly; MATCH_PARENT or WRAP_CONTENT both let the child
			// pick its own height.
			int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(columnWidth * span, MeasureSpec.EXACTLY), heightSpec);

			// The run of columns whose lowest bottom is highest takes the item.
			int bestColumn = 0;
			// Example: bottoms {300, 100}: span 1 gives column 1 at top 100; span 2 allows only c
			// = 0, with top max(300, 100) = 300. On a tie, the strict comparison keeps the
			// leftmost run.
			int bestTop = Integer.MAX_VALUE;
			for (int c = 0; c + span <= COLUMN_COUNT; c++) {
				int top = 0;
				for (int k = c; k < c + span; k++) {
					top = Math.max(top, bottoms[k]);
				}
				if (top < bestTop) {
					bestTop = top;
					bestColumn = c;
				}
			}
			lp.column = bestColumn;
			lp.top = bestTop;
			for (int k = bestColumn; k < bestColumn + span; k++) {
				// Every covered column gets the same bottom, so a spanning item evens out the
				// columns below it.
				bottoms[k] = bestTop + child.getMeasuredHeight();
			}
		}

		int height = 0;
		for (int bottom : bottoms) {
			height = Math.max(height, bottom);
		}
		height += getPaddingTop() + getPaddingBottom();
		// The width is taken as given; the height is the tallest column plus padding, fitted to
		// the parent's limit.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int left = getPaddingLeft() + lp.column * columnWidth;
			int top = getPaddingTop() + lp.top;
			// The measured width already equals columnWidth times span, so a spanning child
			// reaches across its neighbours.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
