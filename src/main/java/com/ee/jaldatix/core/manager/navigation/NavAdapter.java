package com.ee.jaldatix.core.manager.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The drawer's rows: one TextView per NavMenuDao (the row layout's root is that TextView).
 * SIDE_MENU_CATEGORY entries are drawn as bold section headers.
 */
public class NavAdapter extends ArrayAdapter<NavMenuDao> {

	public NavAdapter(Context context, int resource, List<NavMenuDao> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		NavMenuDao item = getItem(position);
		row.setText(item.getTitle());
		boolean isHeader = NavMenuDao.NavigationType.SIDE_MENU_CATEGORY.equals(item.getNavigationType());
		row.setTypeface(null, isHeader ? Typeface.BOLD : Typeface.NORMAL);
		return row;
	}
}
