/*
 * Sets up and drives an activity's toolbar and side navigation drawer. createNavigationDrawer
 * binds the views from the activity layout and attaches the drawer list adapter and click
 * listener. When both the core setup and the activity allow an action bar, it also configures the
 * filter, toggle, settings, segmented tab, language and search controls, according to CoreConstant
 * flags and whether the device is a tablet. The filter, settings, segment, language and search
 * actions all end in CoreSetup's layout update listener, which receives the activity, a container
 * id and a string that names a screen or carries a search URL. createNavigationDrawer must run
 * first, because the other methods read the activity and views it stores.
 */
package com.ee.jaldatix.core.manager.navigation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.activities.ArticleCoreActivity;
import com.ee.jaldatix.core.activities.MagazineCoreActivity;
import com.ee.jaldatix.core.activities.MyMagazineCoreActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.store.StoreDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.ee.jaldatix.core.views.SegmentedGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NavController implements RadioGroup.OnCheckedChangeListener {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	ActionBar mActionBar;

	private CharSequence mDrawerTitle;

	private ViewGroup mDrawerHolder;
	private CoreChildActivity mActivity;
	private Toolbar toolbar;

	// action bar

	private ImageView actionToggleIV;

	private ImageView actionFilterIV;
	private ImageView actionLanguageIV;

	private ImageView actionSettingIV;

	private Spinner actionSearchSpinner;

	private NavAdapter mNavAdapter;

	private ImageView actionLogoIV;
	private SearchView actionSearchView;
	private SegmentedGroup actionSegmentedGroup;
	/**
	 * Set only on tablets that show the top menu, to the segment matching the current activity; it
	 * stays null otherwise.
	 */
	public RadioButton actionSegmentRB;

	/**
	 * Holds entries of every navigation type. The drawer adapter shows only the SIDE_MENU and
	 * SIDE_MENU_CATEGORY entries, and toggleDrawer appends store entries here.
	 */
	private ArrayList<NavMenuDao> mNavMenuDataList = new ArrayList<NavMenuDao>(); // complete data

	/**
	 * Only stored and returned through setSelectedItem and getSeletedItem; nothing else in this
	 * class writes it.
	 */
	private NavMenuDao selectedItem;
	/**
	 * Kept so that setMenuAdapter can attach the same listener again each time it sets the
	 * adapter.
	 */
	private AdapterView.OnItemClickListener onItemClickListener;

	public void createNavigationDrawer(CoreChildActivity activity,
									   AdapterView.OnItemClickListener listner) {

		Core jaldaTixCore = Core.getInstance();
		CoreSetup jaldaTixCoreSetup = jaldaTixCore.getCoreSetup();

		// The activity and listener are stored before setMenuAdapter runs below, because that
		// method reads both.
		mActivity = activity;
		this.onItemClickListener = listner;

		mDrawerTitle = activity.getTitle();
		mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

		if (mDrawerLayout != null) {
			// The drawer starts locked closed, so the user cannot swipe it open; toggleDrawer
			// opens and closes it in code instead.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		mDrawerHolder = (ViewGroup) activity.findViewById(R.id.left_drawer);
		mDrawerList = (ListView) activity.findViewById(R.id.left_drawer_list);

		toolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);

		if (toolbar != null) {
			mActivity.setSupportActionBar(toolbar);
		}

		mActionBar = mActivity.getSupportActionBar();

		// Action bar

		actionToggleIV = (ImageView) mActivity
				.findViewById(R.id.action_drawer_show);

		// Both the setup flag and the static CoreChildActivity.loadActionbar must be true.
		// Otherwise the else branch hides the toolbar and action bar.
		if (jaldaTixCoreSetup.isActionBarVisible() && CoreChildActivity.loadActionbar) {

			// Setup navigation menu

			setMenuAdapter();

			actionFilterIV = (ImageView) mActivity
					.findViewById(R.id.action_bar_filter);

			if (actionFilterIV != null) {

				if (CoreConstant.ShowCategoryMenu) {

					actionFilterIV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							setUpListener("categoryfilters");

						}

					});

				} else {

					actionFilterIV.setVisibility(View.GONE);

				}
			}

			if(CoreConstant.ShowLeftMenu){
				actionToggleIV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A toggle click goes to NavigationHandler rather than straight to
						// toggleDrawer, and only after the login gate passes. When the gate fails,
						// it shows an alert instead.
						if (AppLoginStatus()) {
							NavigationHandler.handleClickAction(mActivity,
									v);
						}
					}

				});
			}else {

				if(actionToggleIV!=null)
					actionToggleIV.setVisibility(View.GONE);

				// The catch covers layouts where mDrawerLayout is null, so that locking the drawer
				// cannot abort the rest of the setup.
				try {
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			actionSettingIV = (ImageView) mActivity
					.findViewById(R.id.action_bar_settings);

			actionSegmentedGroup = (SegmentedGroup) mActivity
					.findViewById(R.id.segment_radio_text);

			if (CommonUtility.isTablet(mActivity)) {

				if (CoreConstant.ShowTopMenu) {

					// Holds one flag per segment child, which means CoreConstant.menuItems needs
					// at least as many entries as there are children. For example, menuItems
					// {"A","","C","D"} makes child 1 INVISIBLE, so it keeps its space, and passes
					// {true,false,true,true} to notifyActiveItems.
					Boolean[] visibleMenu = new Boolean[actionSegmentedGroup.getChildCount()];

					for (int i = 0; i < actionSegmentedGroup.getChildCount(); i++) {
						String buttontext = CoreConstant.menuItems[i];

						visibleMenu[i] = true;

						((RadioButton) actionSegmentedGroup.getChildAt(i))
								.setText(buttontext);

						if (buttontext.isEmpty()) {
							((RadioButton) actionSegmentedGroup.getChildAt(i))
									.setVisibility(View.INVISIBLE);
							visibleMenu[i] = false;

						}

					}

					actionSegmentedGroup.notifyActiveItems(visibleMenu);

					// check the segment matching the current activity

					int id = R.id.subscriber_btn;

					if (mActivity instanceof ArticleCoreActivity) {

						id = R.id.article_btn;

					} else if (mActivity instanceof MagazineCoreActivity) {

						id = R.id.magazine_btn;

					} else if (mActivity instanceof MyMagazineCoreActivity) {

						id = R.id.my_magazine_btn;

					}

					actionSegmentRB = (RadioButton) mActivity.findViewById(id);

					// The initial segment is checked before this class registers as the listener,
					// so the check does not trigger a screen change through onCheckedChanged.
					actionSegmentRB.setChecked(true);

					actionSegmentedGroup.setOnCheckedChangeListener(this);

					actionSettingIV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (AppLoginStatus())
								setUpListener("settings");

						}
					});
				} else {
					// On tablets without the top menu, both the segments and the settings icon are
					// removed. On phones, neither view is touched.
					actionSegmentedGroup.setVisibility(RadioGroup.GONE);
					actionSettingIV.setVisibility(ImageView.GONE);
				}

			}

			// Language Button setup

			if(Core.getInstance().getCoreSetup().isMultiLanguageSupport()){

				actionLanguageIV = (ImageView) mActivity
						.findViewById(R.id.action_bar_language);

				// The click forwards the button's tag as a string, so the button needs a non-null
				// tag before it is clicked.
				actionLanguageIV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CoreSetup jaldaTixCoreSetup = Core.getInstance().getCoreSetup();

						jaldaTixCoreSetup.getLayoutUpdateListner().onLayoutUpdateListner(mActivity, R.id.core_container_fl,
								v.getTag().toString());
					}

				});

			}

			actionSearchSpinner = (Spinner) mActivity.findViewById(R.id.action_bar_search_spinner);

			// The sort spinner is kept hidden here and again in every search callback below.
			actionSearchSpinner.setVisibility(Spinner.GONE);

			String[] searchSpinnerMenu = CoreConstant.ArticlesAPI_Sort_Name;

			ArrayAdapter<String> searchAA = new ArrayAdapter<String>(
					mActivity, R.layout.search_sort_spinner_item,
					R.id.search_sort_item_tv, searchSpinnerMenu);

			actionLogoIV = (ImageView) mActivity.findViewById(R.id.action_bar_logo);

			actionSearchView = (SearchView) mActivity.findViewById(R.id.ab_search_view);

			// search view text color set here
			EditText txtSearch = ((EditText) actionSearchView
					.findViewById(R.id.search_src_text));
			// This header color applies to every activity. For article and magazine activities it
			// is overridden just below with the search bar color.
			txtSearch.setTextColor(mActivity.getResources().getColor(
					R.color.header_Search_text_color));

			ImageView searchIcon = (ImageView) actionSearchView
					.findViewById(R.id.search_button);
			if (searchIcon != null) {
				searchIcon.setColorFilter(mActivity.getResources().getColor(R.color.header_segment_tint_color));
			}
			
			RelativeLayout navoptionlayout = (RelativeLayout) mActivity.findViewById(R.id.header);

			// Only article and magazine activities show the search view. In other activities it is
			// hidden, but the listeners below are still attached.
			if (mActivity instanceof ArticleCoreActivity||mActivity instanceof MagazineCoreActivity)
			{
				
                EditText et = (EditText) actionSearchView .findViewById(R.id.search_src_text);

                if(et!=null)
                {
				    et.setTextColor(mActivity.getResources().getColor(R.color.searchbar_textcolor));
				    et.setHintTextColor(mActivity.getResources().getColor(R.color.searchbar_textcolor));
				 
                }
			}
			else
			{
				actionSearchView.setVisibility(View.GONE);
			}


			// Opening search hides the spinner, the toggle, the logo (phones only) and the
			// segments (tablets only), which gives the field room. The submit and close callbacks
			// restore these views.
			actionSearchView.setOnSearchClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					
					actionSearchSpinner.setVisibility(Spinner.GONE);
					
					if(!CommonUtility.isTablet(mActivity))
					{
						actionLogoIV.setVisibility(View.GONE);
					}
					
					actionToggleIV.setVisibility(View.GONE);
					actionSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					// With an empty string, the submit flag does not reach onQueryTextSubmit,
					// because SearchView submits only non-blank text; this call just clears the
					// old query.
					actionSearchView.setQuery("", true);//always set empty query in action search bar

					if (CommonUtility.isTablet(mActivity)) {
						actionSegmentedGroup.setVisibility(RadioGroup.GONE);
					}
				}
				
			});

			actionSearchView
					.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

						@Override
						public boolean onQueryTextSubmit(String query) {
							// For article activities, the search uses index 1 of the article sort
							// parameters and sends "article_Search=" plus the search URL. For
							// magazine activities, it sends "new_url=" plus a URL built with the
							// device id. Other activities send nothing, but the header is still
							// restored.
							String queryTextStr =null;

							Fragment selectedFrg = getVisibleFragment();


							if (mActivity instanceof ArticleCoreActivity) {
                                 
								CoreSetup mActivityCurrentJaldaTixCoreSetup = Core
										.getInstance().getCoreSetup();

								String sort = mActivityCurrentJaldaTixCoreSetup.getArticleSortParam()[1];
								
								String articleSearchApi = CoreApiConstants.getArticleSearchUrl(mActivityCurrentJaldaTixCoreSetup.getVariableStoreMainKey(), sort, query);

								queryTextStr = "article_Search=" + articleSearchApi;
								
								Core.getInstance().getCoreSetup().getLayoutUpdateListner().onLayoutUpdateListner(mActivity, mActivity.getContentLayout(), queryTextStr);

							}
							else if (mActivity instanceof MagazineCoreActivity) {
								CoreSetup mActivityCurrentJaldaTixCoreSetup = Core
										.getInstance().getCoreSetup();

								String magazineSearchApi = CoreApiConstants.getMagazineSearchUrl(mActivityCurrentJaldaTixCoreSetup.getVariableStoreMainKey(), CoreApiConstants.getDeviceId(mActivity), query);

								queryTextStr = "new_url=" + magazineSearchApi;
								
								Core.getInstance().getCoreSetup().getLayoutUpdateListner().onLayoutUpdateListner(mActivity, mActivity.getContentLayout(), queryTextStr);

							}
							
							
							// Collapses the search and restores the header the same way onClose
							// does, so the toggle, segments and logo reappear according to the
							// same flags.
							actionSearchView.invalidate();
							actionSearchView.onActionViewCollapsed();
							actionSearchSpinner.setVisibility(Spinner.GONE);
							actionToggleIV.setVisibility(CoreConstant.ShowLeftMenu ? View.VISIBLE : View.GONE);
							if (CommonUtility.isTablet(mActivity)) {
								actionSegmentedGroup
										.setVisibility(CoreConstant.ShowTopMenu ? RadioGroup.VISIBLE : RadioGroup.GONE);
							} else {
								actionLogoIV.setVisibility(View.VISIBLE);
							}

							return true; // search performed
						}

						@Override
						public boolean onQueryTextChange(String newText) {
							// Typing is consumed without action; a search runs only on submit.
							return true;
						}
					});

			actionSearchView
					.setOnCloseListener(new SearchView.OnCloseListener() {

						@Override
						public boolean onClose() {
							actionSearchSpinner.setVisibility(Spinner.GONE);
							actionToggleIV.setVisibility(CoreConstant.ShowLeftMenu ? View.VISIBLE : View.GONE);
							if (CommonUtility.isTablet(mActivity)) {
								actionSegmentedGroup
										.setVisibility(CoreConstant.ShowTopMenu ? RadioGroup.VISIBLE : RadioGroup.GONE);
							} else {
								actionLogoIV.setVisibility(View.VISIBLE);
							}
							// Returning false lets SearchView perform its own default close after
							// the header is restored.
							return false; // close the search action
						}
					});
			
			// A silent login check that shows no alert. When login is required and the user is not
			// logged in, the drawer stays locked closed.
			if(!AppLoginStatus(false)){
				if(CoreConstant.ShowLeftMenu)
				{
					try
					{
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}

		}
		else
		{
			// The toolbar is hidden only when the layout has one; in that case mActionBar came
			// from this toolbar, so hide() acts on it.
			if (toolbar!=null){
				toolbar.setVisibility(Toolbar.GONE);
				mActionBar.hide();
			}
			if(!CoreConstant.ShowLeftMenu)
			{
				if(actionToggleIV!=null)
					actionToggleIV.setVisibility(View.GONE);

				try
				{
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the first non-null, visible fragment in the fragment manager's list order. Returns
	 * null when the list is null or no fragment is visible.
	 */
	public Fragment getVisibleFragment(){
		FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		if(fragments != null){
			for(Fragment fragment : fragments){
				if(fragment != null && fragment.isVisible())
					return fragment;
			}
		}
		return null;
	}

	public void setSelectedItem(NavMenuDao tag) {
		selectedItem = tag;
	}

	public NavMenuDao getSeletedItem() {
		return selectedItem;
	}

	public ArrayList<NavMenuDao> getNavigationOptions() {
		return mNavMenuDataList;
	}



	/**
	 * Builds a new NavAdapter from a filtered copy each time it is called. The list view keeps its
	 * old adapter until setMenuAdapter runs. For example, entries [SIDE_MENU, ACTION_BAR_ICON,
	 * SIDE_MENU_CATEGORY] yield a two-item adapter.
	 */
	public void refreshAdapter() {
		ArrayList<NavMenuDao> filteredData = new ArrayList<NavMenuDao>();

		for(NavMenuDao item: mNavMenuDataList){
			if (item.getNavigationType().equals(NavMenuDao.NavigationType.SIDE_MENU)
				|| item.getNavigationType().equals(NavMenuDao.NavigationType.SIDE_MENU_CATEGORY)){
				filteredData.add(item);
			}
		}
		mNavAdapter = new NavAdapter(mActivity,
				R.layout.drawer_list_item, filteredData);
	}

	/**
	 * Builds the adapter on first use only; afterwards, only refreshAdapter replaces it.
	 */
	private NavAdapter getNavigationAdapter() {
		if(mNavAdapter == null) {
			refreshAdapter();
		}
		return mNavAdapter;
	}


	public void handleNavigation(CoreChildActivity context,
								 int tag) {
		// The tag is a position in the complete list, not in the filtered adapter list, so the two
		// positions can differ. A tag outside the list throws IndexOutOfBoundsException.
		NavMenuDao tagResolvedByArrayList = mNavMenuDataList.get(tag);

		switch (tagResolvedByArrayList.getNavigationType()) {
			case ACTION_BAR_ICON:
				break;

			case SIDE_MENU:
			case SIDE_MENU_CATEGORY:
				break;

			default:
				break;
		}
	}

	public void setMenuAdapter() {
		mDrawerList.setAdapter(getNavigationAdapter());
		mDrawerList.setOnItemClickListener(onItemClickListener);
	}

	public NavAdapter getAdapter() {
		// Returns null before any adapter is set. The cast always holds when the adapter came from
		// setMenuAdapter or setCustomAdapter.
		return (NavAdapter) mDrawerList.getAdapter();
	}

	/**
	 * Replaces both the adapter and the click listener. A later setMenuAdapter call, such as the
	 * one in toggleDrawer, restores the default adapter and listener.
	 */
	public void setCustomAdapter(NavAdapter navAdapter,
			AdapterView.OnItemClickListener listener) {
		mDrawerList.setAdapter(navAdapter);
		mDrawerList.setOnItemClickListener(listener);
	}

	public void setItemChecked(int position, boolean isChecked) {
		mDrawerList.setItemChecked(position, isChecked);
	}

	public void onPrepareOptionsMenu(Menu menu) {
		if (mDrawerLayout.isDrawerOpen(mDrawerHolder)) {
		}
	}

	public Boolean onOptionsItemSelected(MenuItem item) {
		// Handle action buttons
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return null;
	}

	/**
	 * Adds one SIDE_MENU entry per stored store, only while the setup flag is unset. For example,
	 * stores with ids 7 and 9 become entries tagged "magazine7" and "magazine9", with subtypes 0
	 * and 1. It then rebuilds and reattaches the adapter before opening or closing the drawer.
	 */
	public void toggleDrawer() {

		//if there are stores, add them as the submenu
		List<StoreDto> availibleStores = FileUtility.getStores(Core.getInstance().getCoreSetup().getAppContext());

		if(availibleStores!=null && availibleStores.size()>0) {
			if (!Core.getInstance().getCoreSetup().isValuesSetForDrawer()) {
				for (int i = 0; i < availibleStores.size(); i++) {

					NavMenuDao navDaoItem = new NavMenuDao(MagazineCoreActivity.class);
					navDaoItem.setNavigationType(NavMenuDao.NavigationType.SIDE_MENU);
					navDaoItem.setTitle(availibleStores.get(i).storeTitle);
					navDaoItem.setNavigationCallbackTag("magazine"+availibleStores.get(i).storeId);
					navDaoItem.setSubType(i);

					Core.getInstance().getNavController().getNavigationOptions().add(navDaoItem);
					// The flag is set inside the loop, so any non-empty store list marks the
					// drawer values as set. Later calls then skip adding duplicate entries.
					Core.getInstance().getCoreSetup().setValuesForDrawer(true);
				}
			}

			// Adapter refresh failures are printed and swallowed, so the drawer still opens or
			// closes afterwards.
			try {
				Core.getInstance().getNavController().refreshAdapter();
				Core.getInstance().getNavController().getAdapter().notifyDataSetChanged();
				Core.getInstance().getNavController().setMenuAdapter();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		mDrawerLayout.clearFocus();
		mDrawerHolder.clearFocus();

		if (mDrawerLayout.isDrawerOpen(mDrawerHolder)) {
			mDrawerLayout.closeDrawer(mDrawerHolder);
		} else {
			mDrawerLayout.openDrawer(mDrawerHolder);
		}
	}


	public void hideDrawer()
	{
		// Closes the drawer whatever its current state, without rebuilding the menu the way
		// toggleDrawer does.
		mDrawerLayout.closeDrawer(mDrawerHolder);

	}

	public void onPostCreate(Bundle savedInstanceState) {
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if(mDrawerToggle!=null) mDrawerToggle.syncState();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Pass any configuration change to the drawer toggle
		if(mDrawerToggle!=null) mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		String screenTag = null;

		// When the login gate fails, an alert is shown and no screen change happens, although the
		// segment still appears checked.
		if (AppLoginStatus()) {

			if (group == actionSegmentedGroup) {

				if (checkedId == R.id.article_btn) {

					screenTag = "article_0";

				} else if (checkedId == R.id.magazine_btn) {

					screenTag = CoreConstant.TAG_MAGAZINE_FRAGMENT;

				} else if (checkedId == R.id.my_magazine_btn) {

					screenTag = CoreConstant.TAG_MYFAVOURITES;

				} else if (checkedId == R.id.subscriber_btn) {

					screenTag = CoreConstant.TAG_SUBSCRIBER;

				}

				// An id other than the four segment buttons leaves screenTag null, and that null
				// is passed on to the layout listener.
				setUpListener(screenTag);

			}

		}

	}

	/**
	 * All screen switches from this class go into the core_container_fl container, while search
	 * results use the activity's content layout instead.
	 */
	private void setUpListener(String screenTag) {
		CoreSetup jaldaTixCoreSetup = Core.getInstance().getCoreSetup();

		jaldaTixCoreSetup.getLayoutUpdateListner().onLayoutUpdateListner(
				mActivity, R.id.core_container_fl, screenTag);
	}

	public ImageView getLanguageFlag(){
		return actionLanguageIV;
	}

	/**
	 * Shows an alert when the gate fails; the overload below can skip the alert.
	 */
	private boolean AppLoginStatus(){
		return AppLoginStatus(true);
	}

	private boolean AppLoginStatus(boolean showmessage){
		// When login is not required, the gate always passes. Otherwise the result follows the
		// logged-in state in shared preferences.
		if(CoreConstant.AppLoginRequired){
			boolean isLoggin = SharedPreferenceManager.loggedIn(mActivity);
			if(!isLoggin){

				if(showmessage)
				{
				CommonUtility.showAlert(mActivity, mActivity.getString(R.string.applogin_required_title),mActivity.getString(R.string.applogin_required_text));
				}

				return false;
			}
		}
		return true;
	}
	
	

	/**
	 * actionSearchView is set only in the action bar branch of createNavigationDrawer, so this
	 * method and ShowSearchView need that branch to have run.
	 */
	public  void HideSearchView()
	{
	  actionSearchView.setVisibility(View.GONE);
	}
	

	public void ShowSearchView()
	{
	  actionSearchView.setVisibility(View.VISIBLE);
	}
}
