package com.jaldatix.storyboard3.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jaldatix.storyboard3.fragments.ArticleFavoriteFragment;
import com.jaldatix.storyboard3.interfaces.OnMyMagazineContentClickListner;

public class MyMagazineAdapter extends FragmentStatePagerAdapter {

	private int pageCount;
	private String contentType;
	private OnMyMagazineContentClickListner mListner;

	/**
	 * The page count is fixed here. There is no setter, so a different count needs a new adapter.
	 */
	public MyMagazineAdapter(FragmentManager fm, int pageCount, String type, OnMyMagazineContentClickListner mListner) {
		super(fm);
		this.pageCount = pageCount;
		this.contentType = type;
		this.mListner = mListner;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Fragment getItem(int pos) {
		// Every call builds a new fragment from pos. The state pager may call this again after a
		// page was destroyed.
		return ArticleFavoriteFragment.newInstance(pos, contentType, mListner);
	}

	@Override
	public int getItemPosition(Object object) {
		// Always recreate pages when the data set changes
		return POSITION_NONE;
	}
}
