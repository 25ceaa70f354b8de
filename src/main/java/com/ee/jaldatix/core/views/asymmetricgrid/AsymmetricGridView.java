package com.ee.jaldatix.core.views.asymmetricgrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows are packed with AsymmetricGridItems by an AsymmetricGridViewAdapter: each
 * item covers its column and row spans of square cells. The item click listener gets the index
 * of the tapped item in the adapter's item list (headers not counted), not a list row.
 */
public class AsymmetricGridView extends ListView {

	private int requestedColumnCount;
	private int numColumns = 1;
	private boolean allowReordering;
	private boolean debugging;
	private OnItemClickListener itemClickListener;
	private Paint debugPaint;

	public AsymmetricGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRequestedColumnCount(int count) {
		requestedColumnCount = count;
	}

	/**
	 * Applies the requested column count (one column when none was requested) and repacks the
	 * rows when it changed.
	 */
	public int determineColumns() {
		int columns = requestedColumnCount > 0 ? requestedColumnCount : 1;
		if (columns != numColumns) {
			numColumns = columns;
			ListAdapter adapter = getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter instanceof BaseAdapter) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}
		return numColumns;
	}

	int getNumColumns() {
		return numColumns;
	}

	/**
	 * When true, a later item that fits a gap of a row is moved up into it; otherwise items keep
	 * their order and a row ends at the first item that does not fit.
	 */
	public void setAllowReordering(boolean allowReordering) {
		this.allowReordering = allowReordering;
	}

	boolean isAllowReordering() {
		return allowReordering;
	}

	/**
	 * When true, every row, header and footer is outlined in red.
	 */
	public void setDebugging(boolean debugging) {
		this.debugging = debugging;
		invalidate();
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	void onItemViewClick(View view, int index, long id) {
		if (itemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			itemClickListener.onItemClick(this, view, index, id);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (debugging) {
			if (debugPaint == null) {
				debugPaint = new Paint();
				debugPaint.setColor(Color.RED);
				debugPaint.setStyle(Paint.Style.STROKE);
			}
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				canvas.drawRect(child.getLeft(), child.getTop(), child.getRight() - 1, child.getBottom() - 1, debugPaint);
			}
		}
	}
}
