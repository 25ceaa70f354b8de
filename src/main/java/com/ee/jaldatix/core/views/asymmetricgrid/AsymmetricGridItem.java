package com.ee.jaldatix.core.views.asymmetricgrid;

/**
 * One cell of an AsymmetricGridView: how many columns and rows it covers, and the running number
 * its caller gave it (the adapter reports it as the item id).
 */
public class AsymmetricGridItem {

	private final int columnSpan;
	private final int rowSpan;
	private final int position;

	public AsymmetricGridItem(int columnSpan, int rowSpan, int position) {
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
		this.position = position;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public int getPosition() {
		return position;
	}
}
