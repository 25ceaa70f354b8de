/*
 * Supplies the pages of a view pager, one ArticleGridFragment for each entry of the article menu
 * array, so the page count is always the array length. getItem builds each fragment from the menu
 * label and a category URL made from the store key and the URL-encoded label. instantiateItem
 * passes each fragment it returns, new or restored, to the JazzyViewPager together with its
 * position.
 */
package com.jaldatix.storyboard3.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.dto.store.StoreDto;
import com.ee.jaldatix.core.views.jazzypager.JazzyViewPager;
import com.jaldatix.storyboard3.fragments.ArticleGridFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ArticleFragmentPagerAdapter extends FragmentStatePagerAdapter{
	JazzyViewPager mJazzyViewPager;
	String[] mArticleMenu;
	List<StoreDto> storesList;
	
	public ArticleFragmentPagerAdapter(FragmentManager fm, JazzyViewPager jazzyViewPager ,String[] articleMenu) {
		super(fm);
		mJazzyViewPager = jazzyViewPager;
		mArticleMenu = articleMenu;
	}

	@Override
	public int getCount() {
		return mArticleMenu.length;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass returns a fragment already held by the FragmentManager, or calls getItem
		// for a new one; either way the pager is told which object sits at this position.
		Object fragment = super.instantiateItem(container, position);
		mJazzyViewPager.setObjectForPosition(fragment, position);
		return fragment;
	}

	@Override
	public Fragment getItem(int position) {
		String storeId=Core.getInstance().getCoreSetup().getVariableStoreMainKey();

		// The raw label is kept if encoding throws, so the URL is still built. For example, "Art &
		// Design" encodes to "Art+%26+Design".
		String categoryArticleName = mArticleMenu[position];
		try {
			categoryArticleName = URLEncoder.encode(mArticleMenu[position], "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String categoryUrl = CoreApiConstants.getCategoryArticleURL(storeId, categoryArticleName);
		
		
		// The fragment gets the unencoded label for display and the encoded form only inside the
		// URL.
		return new ArticleGridFragment(mArticleMenu[position], categoryUrl, position);
	}

	@Override
	public CharSequence getPageTitle(int position){
		// Titles come from the position, not the menu, so the pages are titled "Page 0", "Page 1"
		// and so on.
		return "Page "+position;
	}
}
