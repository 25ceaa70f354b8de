/*
 * Packs items into list rows in rows() and serves those rows to the list through getCount, getItem
 * and getView. The packing is cached in rows together with the column count it used. The cache is
 * rebuilt when notifyDataSetChanged clears it or when the grid's column count differs from
 * packedColumns. getView fills a RowLayout with one item view per placed cell and sends taps to
 * the grid with the item's index and its own position number.
 */
package com.ee.jaldatix.core.views.asymmetricgrid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs the items into the rows of an AsymmetricGridView. A row is a block of the grid's columns
 * and as many cell rows as its first item spans; the following items fill it in reading order,
 * each at the first free place where its spans fit. The list passed in is the adapter's own list:
 * appendItems and removeItem change it.
 */
public abstract class AsymmetricGridViewAdapter<T extends AsymmetricGridItem> extends BaseAdapter {

	/**
	 * Each packing reads this view's column count and reordering flag.
	 */
	private final AsymmetricGridView listView;
	private final List<T> items;
	private List<Row> rows;
	/**
	 * The column count the cached rows were packed for; RowLayout divides its width by it.
	 */
	private int packedColumns;

	public AsymmetricGridViewAdapter(Context context, AsymmetricGridView listView, List<T> items) {
		this.listView = listView;
		this.items = items;
	}

	/**
	 * The view of the item at position in the item list.
	 */
	public abstract View getActualView(int position, View convertView, ViewGroup parent);

	public void appendItems(List<T> newItems) {
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// The cache is cleared before observers are told, so their calls to getCount see the new
		// packing.
		rows = null;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows().size();
	}

	@Override
	public Object getItem(int position) {
		return rows().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list row indexes, not item positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row container is reused but emptied, while item views are always made anew
		// with a null convertView.
		RowLayout layout = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(parent.getContext());
		layout.removeAllViews();
		Row row = rows().get(position);
		layout.columns = packedColumns;
		layout.height = row.height;
		for (final Cell cell : row.cells) {
			View view = getActualView(cell.index, null, layout);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onItemViewClick(v, cell.index, items.get(cell.index).getPosition());
				}
			});
			layout.addView(view, new CellParams(cell));
		}
		return layout;
	}

	private List<Row> rows() {
		int columns = Math.max(1, listView.getNumColumns());
		if (rows != null && columns == packedColumns) {
			return rows;
		}
		packedColumns = columns;
		rows = new ArrayList<Row>();
		// With reordering, later items can be placed before earlier ones, so each item's placement
		// is tracked here.
		boolean[] placed = new boolean[items.size()];
		int next = 0;
		while (next < items.size()) {
			// A row is as tall as the row span of its first unplaced item. That item always fits
			// in the empty row at its top left, since its column span is clamped to the column
			// count, so each pass places at least one item and the loop ends.
			Row row = new Row(Math.max(1, items.get(next).getRowSpan()));
			boolean[][] used = new boolean[row.height][columns];
			for (int i = next; i < items.size(); i++) {
				if (placed[i]) {
					continue;
				}
				if (place(row, used, i, columns)) {
					placed[i] = true;
				} else if (!listView.isAllowReordering()) {
					break;
				}
			}
			// Moves on to the first item still unplaced, which skips items that earlier rows took
			// out of order.
			while (next < items.size() && placed[next]) {
				next++;
			}
			rows.add(row);
		}
		return rows;
	}

	private boolean place(Row row, boolean[][] used, int index, int columns) {
		int colSpan = Math.min(Math.max(1, items.get(index).getColumnSpan()), columns);
		int rowSpan = Math.max(1, items.get(index).getRowSpan());
		// Rows are scanned before columns, so the top-most and then left-most free place wins.
		for (int r = 0; r + rowSpan <= row.height; r++) {
			for (int c = 0; c + colSpan <= columns; c++) {
				if (isFree(used, r, c, rowSpan, colSpan)) {
					for (int y = r; y < r + rowSpan; y++) {
						for (int x = c; x < c + colSpan; x++) {
							used[y][x] = true;
						}
					}
					row.cells.add(new Cell(index, c, r, colSpan, rowSpan));
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isFree(boolean[][] used, int r, int c, int rowSpan, int colSpan) {
		for (int y = r; y < r + rowSpan; y++) {
			for (int x = c; x < c + colSpan; x++) {
				if (used[y][x]) {
					return false;
				}
			}
		}
		return true;
	}

	private static class Row {
		final int height;
		final List<Cell> cells = new ArrayList<Cell>();

		Row(int height) {
			this.height = height;
		}
	}

	private static class Cell {
		/**
		 * column and row count cells within the list row; index points into the item list.
		 */
		final int index, column, row, colSpan, rowSpan;

		Cell(int index, int column, int row, int colSpan, int rowSpan) {
			this.index = index;
			this.column = column;
			this.row = row;
			this.colSpan = colSpan;
			this.rowSpan = rowSpan;
		}
	}

	private static class CellParams extends ViewGroup.LayoutParams {
		final Cell cell;

		CellParams(Cell cell) {
			// The size given here is not used, because RowLayout measures every cell exactly.
			super(MATCH_PARENT, MATCH_PARENT);
			this.cell = cell;
		}
	}

	/**
	 * One list row: square cells, the row's width divided by the column count.
	 */
	private static class RowLayout extends ViewGroup {
		int columns = 1;
		int height = 1;

		RowLayout(Context context) {
			super(context);
		}

		@Override
		protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
			return p instanceof CellParams;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Example: width 900 with 3 columns gives 300; a 2x1 cell is 600 by 300, and a row of
			// height 2 is 600 tall.
			int unit = width / columns;
			for (int i = 0; i < getChildCount(); i++) {
				Cell cell = ((CellParams) getChildAt(i).getLayoutParams()).cell;
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(unit * cell.colSpan, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(unit * cell.rowSpan, MeasureSpec.EXACTLY));
			}
			// The parent's height spec is ignored; the height always follows the cell count.
			setMeasuredDimension(width, unit * height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int unit = getWidth() / columns;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				Cell cell = ((CellParams) child.getLayoutParams()).cell;
				int left = cell.column * unit;
				int top = cell.row * unit;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
	}
}
