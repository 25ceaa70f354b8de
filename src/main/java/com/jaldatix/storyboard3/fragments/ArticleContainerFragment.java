/*
 * Hosts a swipeable pager of article categories, with a title naming the current category and a
 * close control for search mode. The category list starts as the core's full list and drops each
 * entry the settings preferences mark unchecked. This filtering is repeated on view creation,
 * store load, article update and tag navigation. Outside search, stores come from the network or
 * from the local file, and onStoreLoaded then builds the pager adapter once and wires the page
 * indicator. The fragment registers itself with the core setup as the article update listener in
 * onCreate and clears that slot in onDestroy. selectedPage ties together the title, the pager
 * position and the saved state.
 */
package com.jaldatix.storyboard3.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.activities.ArticleCoreActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.store.Store;
import com.ee.jaldatix.core.dto.store.StoreDto;
import com.ee.jaldatix.core.interfaces.OnArticleUpdateListener;
import com.ee.jaldatix.core.manager.navigation.NavMenuDao;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.ee.jaldatix.core.views.jazzypager.JazzyViewPager;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.adapters.ArticleFragmentPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArticleContainerFragment extends Fragment implements Store.OnStoreLoadedListener,OnArticleUpdateListener
{
	private JazzyViewPager articleViewPager;
	private TextView categoryTitleTv;
	private CirclePageIndicator mIndicator;
	private ArticleFragmentPagerAdapter articleAdapter;
	/**
	 * Index of the shown page in the filtered menu; it is restored from saved state and updated by
	 * the page listener.
	 */
	private int selectedPage = 0;
	Store.OnStoreLoadedListener onStoreLoadedListener;
	/**
	 * Starts as the full category array and is replaced by each removeElement result during
	 * filtering.
	 */
	private String[] articleMenu = CoreConstant.categories;
	private String[] articleUncheckedMenu;
	private TextView noContentTv;
	public TextView closeTv;
	/**
	 * True while the pager shows search results; the close control clears it.
	 */
	boolean isSearch = false;
	private String searchQuery = "";
	
	/**
	 * Leaves page 0 and non-search mode, which is what a framework recreation of this fragment
	 * gets.
	 */
	public ArticleContainerFragment()
	{
		
	}
	
	/**
	 * Only selectedPage survives recreation, through the "currentPage" key. isSearch and
	 * searchQuery live only in fields.
	 */
	public ArticleContainerFragment(int position) 
	{
		selectedPage = position;
		isSearch = false;
	}
	
	/**
	 * In search mode, onActivityCreated forces page 0 and runs the query instead of loading
	 * stores.
	 */
	public ArticleContainerFragment(int position, String searchQueryInitiated) 
	{
		selectedPage = position;
		isSearch = true;
		this.searchQuery = searchQueryInitiated;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core core = Core.getInstance();
		CoreSetup setup = core.getCoreSetup();
		// From here until onDestroy, core article updates reach onArticleUpdateListner.
		setup.setmArticleUpdateListner(this);
	}
	
	@Override
	public void onDestroy() {
		CoreSetup setup = Core.getInstance().getCoreSetup();
		// Clears the slot only if no other instance has registered since, so a newer fragment
		// keeps its updates.
		if (setup.getmArticleUpdateListner() == this)
			setup.setmArticleUpdateListner(null);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View articleView = inflater.inflate(R.layout.fragment_articlebase, container, false);
        noContentTv = (TextView) articleView.findViewById(R.id.no_article_content_tv);
        articleViewPager = (JazzyViewPager) articleView.findViewById(R.id.article_vp);
        JazzyViewPager.TransitionEffect effect = JazzyViewPager.TransitionEffect.valueOf("Standard");
        articleViewPager.setTransitionEffect(effect);

        categoryTitleTv = (TextView) articleView.findViewById(R.id.article_category_title_tv);
        // selectedPage must be a valid index into the unfiltered menu here, or this throws.
        categoryTitleTv.setText(articleMenu[selectedPage]);
        mIndicator = (CirclePageIndicator) articleView.findViewById(R.id.indicator);
        closeTv = (TextView)articleView.findViewById(R.id.tv_close);
        // The detach and attach below rebuild this fragment's view, which now takes the non-search
        // path because isSearch is false.
        final Fragment fragment = this;
        closeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeTv.setVisibility(View.INVISIBLE);
				isSearch = false;
				// The grids are kept, and page 0's would repeat the search when rebuilt; a
				// refresh takes each back to its category.
				for (Fragment page : getChildFragmentManager().getFragments()) {
					if (page instanceof ArticleGridFragment)
						((ArticleGridFragment) page).onRefresh();
				}
				
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.detach(fragment);
				ft.attach(fragment);
				ft.commit();
			}
		});
       
        // A null list means no preference is saved, and the title keeps the selected page's
        // category; an empty list changes nothing here.
        ArrayList<String> uncheckItem = SharedPreferenceManager.getSettingsPref(Core.getInstance().getCoreSetup().getAppContext()); 
			if (uncheckItem != null)
			{
				if (uncheckItem.size() > 0) 
				{
					articleUncheckedMenu = uncheckItem.toArray(new String[uncheckItem.size()]);
					for (int i = 0; i < articleUncheckedMenu.length; i++) 
					{
						articleMenu = CommonUtility.removeElement(articleMenu, articleUncheckedMenu[i]);
					}
					// With categories left, the title shows the first remaining one, regardless of
					// selectedPage.
					if (articleMenu.length > 0)
					{
						categoryTitleTv.setText(articleMenu[0]);
						noContentTv.setVisibility(View.GONE);
						categoryTitleTv.setVisibility(View.VISIBLE);
					}
					else
					{
						// When every category is unchecked, the no-content text replaces the
						// title.
						noContentTv.setVisibility(View.VISIBLE);
						categoryTitleTv.setVisibility(View.GONE);
					}
				}
			} 
			else 
			{
				noContentTv.setVisibility(View.GONE);
				categoryTitleTv.setText(articleMenu[selectedPage]);
			}
			
			
        return articleView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Fetch store list and load the Magazine List
		
		onStoreLoadedListener = this;
		// A saved page overrides the constructor's position, but search mode then resets it to 0.
		if(savedInstanceState != null)
			selectedPage = savedInstanceState.getInt("currentPage", 0);
		if(isSearch)
		{
			selectedPage = 0;
			onSearchQueryInitiated(searchQuery);
		}
		else
		{
			closeTv.setVisibility(View.INVISIBLE);
			// Fetch Store List on the basis of mainkey
				if (InternetUtility.isInternetAvailable(getActivity())) 
				{
					// This fragment is passed as the listener for the result; onStoreLoaded then
					// builds the pager and caches the stores to file.
					Store.startLoadingStores(CoreApiConstants.getVariableStoresURL(Core.getInstance().getCoreSetup().getVariableStoreMainKey()),this);
				} 
				else 
				{
					// Offline, the cached stores are read back. A null list shows nothing, not
					// even the alert; an empty one only shows the alert, with no pager adapter.
					List<StoreDto> localStores = FileUtility.getStores(Core.getInstance().getCoreSetup().getAppContext());
					if(localStores != null)
					{
						if (localStores.size() > 0) 
						{
							// Drawer entries are added only while the core's flag is unset. The
							// flag is set inside the loop, but the loop still adds every store.
							if (!Core.getInstance().getCoreSetup().isValuesSetForDrawer()) 
							{
								for (int i = 0; i < localStores.size(); ++i) 
								{
									NavMenuDao navDaoItem = new NavMenuDao(ArticleCoreActivity.class);
									navDaoItem.setNavigationType(NavMenuDao.NavigationType.SIDE_MENU);
									navDaoItem.setTitle(localStores.get(i).storeTitle);
									// The tag joins "magazine" and the store id, so id 7 gives
									// "magazine7"; subType is the store's index in the list.
									navDaoItem.setNavigationCallbackTag("magazine"+localStores.get(i).storeId);
									navDaoItem.setSubType(i);
									Core.getInstance().getNavController().getNavigationOptions().add(navDaoItem);
									Core.getInstance().getCoreSetup().setValuesForDrawer(true);
								}
							}
							onStoreLoaded(localStores);
						}
						// The offline alert is shown whether or not any store was loaded.
						CommonUtility.showAlert(getActivity(), getString(R.string.no_internet_title), getString(R.string.no_internet_message));
					}
		       }
			}
		
		super.onActivityCreated(savedInstanceState);
	}
	
	public int getContentLayout() 
	{
		return R.id.core_container_fl;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		if(outState == null)
			outState = new Bundle();

		// Only the page index is saved, and it is an index into the filtered menu.
		outState.putInt("currentPage", selectedPage);

		super.onSaveInstanceState(outState);
	}
	
	public void setPagerPostionTo(int pos)
	{
		// Does nothing before onCreateView has set up the pager.
		if(articleViewPager != null)
		{
			articleViewPager.setCurrentItem(pos, true);
		}
	}


	public void setPagerPostionTo(String viewTag)
	{
		// The text after the first underscore is the position in the full menu, and the text
		// between "#" and that underscore is the category; "x#Sports_3" gives "3" and "Sports".
		String originalPos = viewTag.substring(viewTag.indexOf("_")+1,viewTag.length());
		String category = viewTag.substring(viewTag.indexOf("#")+1,viewTag.indexOf("_"));
		
		ArrayList<String> uncheckItem = SharedPreferenceManager.getSettingsPref(Core.getInstance().getCoreSetup().getAppContext()); 
		int pos = 0;
		String[] orgMenu = CoreConstant.categories;
		// Rebuilt from the full list, not from articleMenu, so each call filters afresh.
		ArrayList<String> newMenu  = new ArrayList<String>(Arrays.asList(orgMenu));
		if (uncheckItem != null)
		{
			if (uncheckItem.size() > 0) 
			{
				for (int j = 0; j < orgMenu.length; j++) 
				{
					for (int i = 0; i < uncheckItem.size(); i++) {
						if(orgMenu[j].equalsIgnoreCase(uncheckItem.get(i)))
							newMenu.remove(orgMenu[j]);
					}
				}
				// The category's index in the filtered list is used; an unmatched category leaves
				// pos at 0.
				for (int i = 0; i < newMenu.size(); i++) {
					if(newMenu.get(i).equalsIgnoreCase(category))
							{
								pos = i;
								break;
							}
				}
			} else {
				// With nothing unchecked, the full and filtered lists agree, so the original
				// position is used directly; a non-numeric one throws NumberFormatException.
				pos = Integer.parseInt(originalPos);
				}
		} else {
			pos = Integer.parseInt(originalPos);
			}
		if(articleViewPager != null)
		{
			articleViewPager.setCurrentItem(pos, true);
		}
	}
	
	@Override
	public void onStoreLoaded(List<StoreDto> stores) 
	{
			// A failure while refreshing the navigation drawer is printed and ignored, so the
			// pager still loads.
			try 
			{
				Core.getInstance().getNavController().refreshAdapter();
				Core.getInstance().getNavController().getAdapter().notifyDataSetChanged();
				Core.getInstance().getNavController().setMenuAdapter();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Caches the list for the offline path of onActivityCreated.
			FileUtility.writeStores(Core.getInstance().getCoreSetup().getAppContext(),stores);
			// The categories load in the background, so the first store load takes the list as it is now.
			if(articleAdapter == null)
				articleMenu = CoreConstant.categories;
			ArrayList<String> articleUncheckedMenuList = SharedPreferenceManager.getSettingsPref(Core.getInstance().getCoreSetup().getAppContext()); 
			// Once an adapter exists the menu is not reset, so removal runs on the already
			// filtered array and the existing adapter is reused.
			if(articleUncheckedMenuList != null)
			{
			articleUncheckedMenu = articleUncheckedMenuList.toArray(new String[articleUncheckedMenuList.size()]);
				for (int i = 0; i < articleUncheckedMenu.length; i++) 
				{
					articleMenu = CommonUtility.removeElement(articleMenu, articleUncheckedMenu[i]);
				}
			}

			if(articleAdapter == null)
			{
				articleAdapter = new ArticleFragmentPagerAdapter(getChildFragmentManager(),articleViewPager,articleMenu);
				
			}
			// Keeps one page on each side of the current page alive.
			articleViewPager.setOffscreenPageLimit(1);
			articleViewPager.setAdapter(articleAdapter);
						
			// Guarded because a saved page can exceed the filtered menu's length.
			if(selectedPage < articleMenu.length)
				categoryTitleTv.setText(articleMenu[selectedPage]);
			mIndicator.setViewPager(articleViewPager);
			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
			{
				@Override
				public void onPageSelected(int pos) {
					// Keeps the saved index and the title in step with swipes.
					selectedPage = pos;
					categoryTitleTv.setText(articleMenu[selectedPage]);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Set after the listener, so the page the pager lands on, the last one when the position
			// is past the menu, also sets the title.
			articleViewPager.setCurrentItem(selectedPage,true);
			
		}

	@Override
	public void onArticleUpdateListner(boolean isUpadte) 
	{
		// Does nothing until onStoreLoaded has built the first adapter; any exception is printed
		// and swallowed.
		try
		{
			ArrayList<String> uncheckItem =  SharedPreferenceManager.getSettingsPref(Core.getInstance().getCoreSetup().getAppContext());
			if(articleAdapter != null)
			{
				if (uncheckItem != null)
				{
					// Restarts from the full list, so the current preferences replace earlier
					// filtering; a null preference list keeps the current menu.
					articleMenu = CoreConstant.categories;

					articleUncheckedMenu = uncheckItem.toArray(new String[uncheckItem.size()]);
					for (int i = 0; i < articleUncheckedMenu.length; i++)
					{
						articleMenu = CommonUtility.removeElement(articleMenu, articleUncheckedMenu[i]);
					}
				}

				if(articleMenu.length > 0)
				{
					categoryTitleTv.setText(articleMenu[0]);
					noContentTv.setVisibility(View.GONE);
					categoryTitleTv.setVisibility(View.VISIBLE);

				}
				else
				{
					noContentTv.setVisibility(View.VISIBLE);
					categoryTitleTv.setVisibility(View.GONE);
				}

				// The pager is emptied before a fresh adapter over the new menu is set, so its
				// pages follow the new category list.
				articleViewPager.setAdapter(null);
				if(articleAdapter != null)
				{
					articleAdapter  = new ArticleFragmentPagerAdapter(getChildFragmentManager(),articleViewPager,articleMenu);
					articleViewPager.setAdapter(articleAdapter);
					articleAdapter.notifyDataSetChanged();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			}
	}
	
	/**
	 * The title is the search URL's "search" value, decoded. For example, "...&search=red&magazinesOnly=0"
	 * gives "red". Without that parameter, the whole query becomes the title.
	 */
	public void onSearchQueryInitiated(String queryText)
	{
		if(articleViewPager != null)
		{
			articleViewPager.setCurrentItem(0, true);
		}
		// The raw query goes to the core's search listener before the title changes.
		Core.getInstance().getCoreSetup().getSearchQueryListner().onSearchQuery(queryText);
		closeTv.setVisibility(View.VISIBLE);
		
		if(queryText != null )
		{
			// The regex keeps the text after the last "search=" that follows "?" or "&", up to the
			// next "&"; with no match, the string is returned unchanged.
			String category = queryText.replaceFirst("^.*[?&]search=([^&]*).*$", "$1");
			try {
				// If decoding fails, the error is printed and the still-encoded value is shown.
				category = URLDecoder.decode(category, "UTF-8");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			categoryTitleTv.setText(category);
		}
	}

}
