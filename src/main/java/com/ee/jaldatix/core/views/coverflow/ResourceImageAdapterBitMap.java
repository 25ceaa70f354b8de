/*
 * getView turns the bitmap at a position into an ImageView, reusing one the strip hands back.
 * Items are the bitmaps and ids are positions.
 */
package com.ee.jaldatix.core.views.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows one bitmap per page in a CoverFlow, as tall as the strip and as wide as its aspect ratio
 * allows.
 */
@SuppressWarnings("deprecation")
public class ResourceImageAdapterBitMap extends BaseAdapter {

	private final Context context;
	/**
	 * The caller's list is kept as passed, so the count follows its current size.
	 */
	private final ArrayList<Bitmap> bitmaps;

	public ResourceImageAdapterBitMap(Context context, ArrayList<Bitmap> bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a recycled ImageView is reused; other views are replaced.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		imageView.setImageBitmap(bitmaps.get(position));
		// With adjustViewBounds and a WRAP_CONTENT width under a MATCH_PARENT height, the width
		// follows the bitmap's aspect ratio.
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
