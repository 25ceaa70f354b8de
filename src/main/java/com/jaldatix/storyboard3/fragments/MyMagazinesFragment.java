/*
 * Presents the user's favorite articles, reading history and downloaded magazines, re-reading all
 * three from FileUtility each time the fragment resumes. On tablets, setListContent fills three
 * ViewPagers whose pages hold up to three items each, built by getFavoriteArticles and
 * getFavoriteMagazines; taps come back through onMyMagazineContentClickListner. On phones, a
 * single AsymmetricGridView shows one list at a time, switched by the segmented radio group.
 * There, isMagazine and the list fields record which list the grid was built from, so onItemClick
 * can map a position back to an article or magazine. CoreConstant.DisableArticles hides the
 * article sections and buttons, leaving only magazines.
 */
package com.jaldatix.storyboard3.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.article.ArticleDTO;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.views.CustomFontTextView;
import com.ee.jaldatix.core.views.SegmentedGroup;
import com.ee.jaldatix.core.views.asymmetricgrid.AsymmetricGridItem;
import com.ee.jaldatix.core.views.asymmetricgrid.AsymmetricGridView;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.adapters.AsymmetricAdapter;
import com.jaldatix.storyboard3.adapters.MyMagazineAdapter;
import com.jaldatix.storyboard3.interfaces.OnMyMagazineContentClickListner;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.jaldatix.tagmanager.TagManagerUtil;

public class MyMagazinesFragment extends Fragment implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, OnMyMagazineContentClickListner {

	private ViewPager myFavoriteVp, myHistoryVp, myMagazineVp;
	private CirclePageIndicator favoriteIndicator, historyIndicator, magazineIndicator;
	private CustomFontTextView noFavoriteArtilcesTv, noHistoryTv, noFavoriteMagazinesTv;
	/**
	 * Maps page number, starting at 1, to the magazines on that page. Only its entry count is
	 * used, as the pager's page count.
	 */
	private HashMap<Integer, ArrayList<MagazineDetailDto>> magazineMap;
	private MyMagazineAdapter myArticleAdapter, myHistoryAdapter, myMagazineAdapter;
	/**
	 * Same paging for favorite and history articles. Only their entry counts reach the adapters.
	 */
	private HashMap<Integer, ArrayList<ArticleDTO>> favoriteArticlesMap, historyArticlesMap;
	private List<MagazineDetailDto> favoriteMagazineList;
	private List<ArticleDTO> favoriteList;
	private AsymmetricGridView favoriteGv;
	private AsymmetricAdapter favoriteAdapter;
	/**
	 * Tells onItemClick whether a grid position indexes favoriteMagazineList or favoriteList. It
	 * is set whenever the phone grid is reloaded.
	 */
	private boolean isMagazine;
	private SegmentedGroup favoriteSg;
	private LinearLayout section_articles, section_history, section_magazines;
	private RadioButton btn_favorite, btn_history;
	public MyMagazinesFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myMagazineView = inflater.inflate(R.layout.fragment_my_magazine, container, false);

		TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(), "myMagazinesScreen", "MyMagazines");

		initView(myMagazineView);
		setListener();
		return myMagazineView;

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume rather than once in onCreateView, so the lists reflect changes made
		// while another screen was in front.
		setListContent(CommonUtility.isTablet(getActivity()));
	}

	private void initView(View myMagazineView) {
		myFavoriteVp = (ViewPager) myMagazineView.findViewById(R.id.my_favorite_vp);
		myHistoryVp = (ViewPager) myMagazineView.findViewById(R.id.my_history_vp);
		myMagazineVp = (ViewPager) myMagazineView.findViewById(R.id.my_magazine_vp);
		favoriteIndicator = (CirclePageIndicator) myMagazineView.findViewById(R.id.favorite_indicator);
		historyIndicator = (CirclePageIndicator) myMagazineView.findViewById(R.id.history_indicator);
		magazineIndicator = (CirclePageIndicator) myMagazineView.findViewById(R.id.magazine_indicator);
		// Are there any favorite articles?
		noFavoriteArtilcesTv = (CustomFontTextView) myMagazineView.findViewById(R.id.no_favorite_tv);
		noHistoryTv = (CustomFontTextView) myMagazineView.findViewById(R.id.no_history_tv);
		noFavoriteMagazinesTv = (CustomFontTextView) myMagazineView.findViewById(R.id.no_magazines_tv);
		
		favoriteGv = (AsymmetricGridView) myMagazineView.findViewById(R.id.article_gv);
		favoriteSg = (SegmentedGroup) myMagazineView.findViewById(R.id.favorite_sg);
		section_articles = (LinearLayout) myMagazineView.findViewById(R.id.section_favorite_articles);
		section_history = (LinearLayout) myMagazineView.findViewById(R.id.section_history_articles);
		section_magazines = (LinearLayout) myMagazineView.findViewById(R.id.section_magazines);
		btn_favorite = (RadioButton) myMagazineView.findViewById(R.id.favorite_btn);
		btn_history = (RadioButton) myMagazineView.findViewById(R.id.history_btn);
	}
	
	private void setListener() {
			// Only phones register these listeners. On tablets the adapters receive this fragment
			// as their click listener instead.
			if(!CommonUtility.isTablet(getActivity())){
			favoriteGv.setOnItemClickListener(this);
			favoriteSg.setOnCheckedChangeListener(this);
			} 
	}
	
	/**
	 * Next free position for grid cells made by getMoreItems. It only ever grows.
	 */
	private int currentOffset = 0;
	private void setListContent(boolean isTablet) {
		favoriteList = FileUtility.getFavArticlesList(Core.getInstance().getCoreSetup().getAppContext());
		if (isTablet) {
			// With articles disabled, both article sections are hidden and only the magazine pager
			// below is filled.
			if (CoreConstant.DisableArticles) {
				section_articles.setVisibility(View.GONE);
				section_history.setVisibility(View.GONE);
			}else{
				if (favoriteList != null && favoriteList.size() > 0) {
					// Favorites are split into pages of three, and the number of map entries
					// becomes the adapter's page count.
					favoriteArticlesMap = getFavoriteArticles(3, favoriteList);
					int pageCount = favoriteArticlesMap.entrySet().size();
					myArticleAdapter = new MyMagazineAdapter(getChildFragmentManager(), pageCount, "fav",this);
					myFavoriteVp.setAdapter(myArticleAdapter);
					noFavoriteArtilcesTv.setVisibility(View.GONE);
					// The dot indicator appears only when there is more than one page to swipe
					// through.
					if (pageCount > 1) {
						favoriteIndicator.setViewPager(myFavoriteVp);
						favoriteIndicator.setVisibility(View.VISIBLE);
					} else {
						favoriteIndicator.setVisibility(View.GONE);
					}
				} else {
					noFavoriteArtilcesTv.setVisibility(View.VISIBLE);	
					// The old adapter is removed so a list that became empty no longer shows its
					// previous pages.
					myFavoriteVp.setAdapter(null);
					favoriteIndicator.setVisibility(View.GONE);
				}
				if (favoriteList != null){
					favoriteList.clear();
				}
				
				// favoriteList is repointed at the history list here, so on tablets it holds
				// history once this method returns.
				favoriteList = FileUtility.getHistoryArticlesList(Core.getInstance().getCoreSetup().getAppContext());
				if (favoriteList != null && favoriteList.size() > 0) {
					historyArticlesMap = getFavoriteArticles(3, favoriteList);
					int pageCount = historyArticlesMap.entrySet().size();
					myHistoryAdapter = new MyMagazineAdapter(getChildFragmentManager(), pageCount, "his", this);
					myHistoryVp.setAdapter(myHistoryAdapter);
					noHistoryTv.setVisibility(View.GONE);
					if (pageCount > 1) {
						historyIndicator.setViewPager(myHistoryVp);
						historyIndicator.setVisibility(View.VISIBLE);
					} else {
						historyIndicator.setVisibility(View.GONE);
					}
				}else{
					noHistoryTv.setVisibility(View.VISIBLE);
					myHistoryVp.setAdapter(null);
					historyIndicator.setVisibility(View.GONE);
				}
			}
			
			// Magazines are loaded on tablets whether or not articles are disabled.
			favoriteMagazineList = FileUtility.getDownloadedMagazineList(Core.getInstance().getCoreSetup().getAppContext());
			if (favoriteMagazineList != null && favoriteMagazineList.size() > 0) {
				magazineMap = getFavoriteMagazines(3, favoriteMagazineList);
				int pageCount = magazineMap.entrySet().size();
				myMagazineAdapter = new MyMagazineAdapter(getChildFragmentManager(), pageCount, "mag",this);
				myMagazineVp.setAdapter(myMagazineAdapter);
				noFavoriteMagazinesTv.setVisibility(View.GONE);
				if (pageCount > 1) {
					magazineIndicator.setViewPager(myMagazineVp);
					magazineIndicator.setVisibility(View.VISIBLE);
				} else {
					magazineIndicator.setVisibility(View.GONE);
				}
			}else{
				noFavoriteMagazinesTv.setVisibility(View.VISIBLE);
				myMagazineVp.setAdapter(null);
				magazineIndicator.setVisibility(View.GONE);
			}
			
		} else {
			if (CoreConstant.DisableArticles){
				btn_history.setVisibility(View.GONE);
				btn_favorite.setVisibility(View.GONE);
				// With articles disabled, the phone grid can show only magazines, so the favorite
				// and history buttons are hidden.
				isMagazine = true;
				favoriteMagazineList = FileUtility.getDownloadedMagazineList(Core.getInstance().getCoreSetup().getAppContext());
				loadMagazineContent(favoriteMagazineList);
			}else{
				isMagazine = false;
				// Otherwise every phone resume starts the grid on favorite articles, using the
				// list read at the top of this method.
				loadFavoriteContent(favoriteList, true);
			}
				
		}

	}

	/**
	 * Splits orgList into pages of sublistSize items, keyed 1, 2, 3 and so on, with a shorter last
	 * page for any remainder. modCount starts one below the remainder and counts down as the end
	 * nears; when it reaches 0 on the final item, that partial page is stored. Example with 8
	 * items and size 3: modCount is 1, item 7 lowers it to 0, and item 8 matches 0 and closes page
	 * 3 with items 7 and 8. When the size divides evenly, modCount is -1 and never matches. An
	 * empty list gives an empty map, and a sublistSize of 0 throws ArithmeticException.
	 */
	public static HashMap<Integer, ArrayList<ArticleDTO>> getFavoriteArticles(int sublistSize, List<ArticleDTO> orgList) {
		HashMap<Integer, ArrayList<ArticleDTO>> pageMap = new HashMap<Integer, ArrayList<ArticleDTO>>();
		ArrayList<ArticleDTO> page = new ArrayList<ArticleDTO>();
		int modCount = orgList.size() % sublistSize - 1;
		int key = 1;
		for (int j = 1; j <= orgList.size(); j++) {
			page.add(orgList.get(j - 1));
			if (j % sublistSize == 0) {
				pageMap.put(key, page);
				page = new ArrayList<ArticleDTO>();
				key++;
			} else if (modCount == (orgList.size() - j)) {
				if (modCount == 0) {
					pageMap.put(key, page);
					page = new ArrayList<ArticleDTO>();
				}
				if (modCount >= 1) {
					modCount--;
				}
			}
		}
		return pageMap;
	}

	/**
	 * Same paging as getFavoriteArticles, for magazines. For example, 7 magazines in pages of 3
	 * give keys 1, 2 and 3, the last holding only the seventh.
	 */
	public static HashMap<Integer, ArrayList<MagazineDetailDto>> getFavoriteMagazines(int sublistSize, List<MagazineDetailDto> orgList) {
		HashMap<Integer, ArrayList<MagazineDetailDto>> pageMap = new HashMap<Integer, ArrayList<MagazineDetailDto>>();
		ArrayList<MagazineDetailDto> page = new ArrayList<MagazineDetailDto>();
		int modCount = orgList.size() % sublistSize - 1;
		int key = 1;
		for (int j = 1; j <= orgList.size(); j++) {
			page.add(orgList.get(j - 1));
			if (j % sublistSize == 0) {
				pageMap.put(key, page);
				page = new ArrayList<MagazineDetailDto>();
				key++;
			} else if (modCount == (orgList.size() - j)) {
				if (modCount == 0) {
					pageMap.put(key, page);
					page = new ArrayList<MagazineDetailDto>();
				}
				if (modCount >= 1) {
					modCount--;
				}
			}
		}
		return pageMap;
	}
	
	/**
	 * Makes size one-by-one grid cells numbered on from currentOffset, then advances it. For
	 * example, 4 items after an earlier call of 2 get positions 2 to 5 and leave currentOffset at
	 * 6.
	 */
	private List<AsymmetricGridItem> getMoreItems(int size) {
		List<AsymmetricGridItem> items = new ArrayList<AsymmetricGridItem>();

		for (int i = 0; i < size; i++) {
			AsymmetricGridItem item = new AsymmetricGridItem(1, 1, currentOffset + i);
			items.add(item);
		}
		currentOffset += size;
		return items;
	}
	
	
	/**
	 * Fills the phone grid with favList in one column, or hides the grid and shows the empty
	 * message. isFavorite only picks between the no-favorites and no-history text.
	 */
	private void loadFavoriteContent(List<ArticleDTO> favList, boolean isFavorite){
		if (favList != null && !favList.isEmpty()) {
			noFavoriteArtilcesTv.setVisibility(View.GONE);
			favoriteGv.setVisibility(View.VISIBLE);
			favoriteAdapter = new AsymmetricAdapter(getActivity(), favoriteGv, new ArrayList<AsymmetricGridItem>(), favList, CommonUtility.isTablet(getActivity()),true);
			// The adapter starts with no cells, and one cell per article is appended before the
			// grid gets the adapter.
			favoriteAdapter.appendItems(getMoreItems(favList.size()));
			favoriteGv.setRequestedColumnCount(1);
			favoriteGv.determineColumns();
			favoriteGv.setAdapter(favoriteAdapter);
		} else {
			favList = new ArrayList<ArticleDTO>();
			noFavoriteArtilcesTv.setVisibility(View.VISIBLE);
			favoriteGv.setVisibility(View.GONE);
			if (isFavorite) {
				noFavoriteArtilcesTv.setText(R.string.no_favorite_article);
			} else {
				noFavoriteArtilcesTv.setText(R.string.no_history);
			}
		}
	}
	
	/**
	 * Magazine version of loadFavoriteContent. It reuses the articles' empty-message view for the
	 * no-magazines text.
	 */
	private void loadMagazineContent(List<MagazineDetailDto> favList){
		if (favList != null && !favList.isEmpty()) {
			noFavoriteArtilcesTv.setVisibility(View.GONE);
			favoriteGv.setVisibility(View.VISIBLE);
			favoriteAdapter = new AsymmetricAdapter(getActivity(), favoriteGv, new ArrayList<AsymmetricGridItem>(), favList, CommonUtility.isTablet(getActivity()),true,true);
			favoriteAdapter.appendItems(getMoreItems(favList.size()));
			favoriteGv.setRequestedColumnCount(1);
			favoriteGv.determineColumns();
			favoriteGv.setAdapter(favoriteAdapter);
		} else {
			favList = new ArrayList<MagazineDetailDto>();
			noFavoriteArtilcesTv.setVisibility(View.VISIBLE);
			favoriteGv.setVisibility(View.GONE);
				noFavoriteArtilcesTv.setText(R.string.no_favorite_magazines);
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isMagazine){
		// position indexes the same list the grid adapter was built from, which onCheckedChanged
		// or setListContent stored just before loading it.
		long magazineid = favoriteMagazineList.get(position).id;
		String magazinetitle = favoriteMagazineList.get(position).title;
		TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "openfavoritemagazineButton", magazinetitle);
		CommonUtility.openMagazine(getActivity(), magazineid, CoreConstant.getMagazineFolder(),"0");
		
		}else{
			// Assumes the host activity is a CoreChildActivity. The article detail replaces the
			// core container and is added to the back stack, so Back returns to this screen.
			TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "openfavoritearticleButton", "Open favorite article");
			((CoreChildActivity)getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.core_container_fl, new ArticleDetailFragment(favoriteList, position,"",true)).addToBackStack(null).commit();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each segment switch re-reads its list from storage and rebuilds the grid, also setting
		// isMagazine for later clicks.
		if (checkedId == R.id.favorite_btn){
			isMagazine = false;
			favoriteList = FileUtility.getFavArticlesList(Core.getInstance().getCoreSetup().getAppContext());
			loadFavoriteContent(favoriteList,true);
			
		}else if (checkedId == R.id.history_btn){
			favoriteList = FileUtility.getHistoryArticlesList(Core.getInstance().getCoreSetup().getAppContext());
			isMagazine = false;
			loadFavoriteContent(favoriteList,false);
			
		}else if (checkedId == R.id.magazine_btn){
			isMagazine = true;
			favoriteMagazineList = FileUtility.getDownloadedMagazineList(Core.getInstance().getCoreSetup().getAppContext());
			loadMagazineContent(favoriteMagazineList);
		}
		
	}
	

	@Override
	public void onMyMagazineContentClickListner(boolean isMagazine, int position,List<ArticleDTO> articles, long magazineId) {
		if (isMagazine){
			CommonUtility.openMagazine(getActivity(), magazineId, CoreConstant.getMagazineFolder(),"0");
		} else{
			getFragmentManager().beginTransaction().replace(R.id.core_container_fl, new ArticleDetailFragment(articles, position,"",true)).addToBackStack(null).commit();
		}
		
	}

	
	
}
