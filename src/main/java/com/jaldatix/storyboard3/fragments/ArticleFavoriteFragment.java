/*
 * Fills one page of a grid with favorite articles, history articles or downloaded magazines.
 * newInstance stores the page index and the type in the arguments, and onCreateView reads them
 * back and finds a click listener. onResume calls setupContent every time, so the page reloads
 * from files. setupContent builds a map with a MyMagazinesFragment helper called with 3, takes the
 * entry at currentPos + 1 and wraps it in an adapter. Clicks forward either the tapped magazine's
 * id or the page's whole article list to the listener.
 */
package com.jaldatix.storyboard3.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.dto.article.ArticleDTO;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.utility.FileUtility;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.adapters.FavoriteArticleAdapter;
import com.jaldatix.storyboard3.interfaces.OnMyMagazineContentClickListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class shows one page of favorite articles, history articles or
 * downloaded magazines in a Grid view.
 */

public class ArticleFavoriteFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	public static final String UPDATE_CONTENT_INTENT_FILTER = "com.jaldatix.storyboard3.fragments.ArticleFavoriteFragment.UpdateContentReceiver";
	private GridView favoriteGv;
	private FavoriteArticleAdapter favoriteAdapter;
	private OnMyMagazineContentClickListner mListner;
	/**
	 * The articles on this page; the whole list goes to the listener on a click.
	 */
	private List<ArticleDTO> favoriteArticlesList;
	private List<MagazineDetailDto> favoriteMagazinesList;
	private boolean isMagazine;
	Bundle bundle;
	
	/**
	 * A public no-argument constructor lets the system re-create the fragment; such an instance
	 * gets its listener in onCreateView.
	 */
	public ArticleFavoriteFragment() {

	}

	public ArticleFavoriteFragment(OnMyMagazineContentClickListner mListner) {
		this.mListner = mListner;
	}

	/**
	 * Sets the magazine list and mode directly; this constructor adds no arguments.
	 */
	public ArticleFavoriteFragment(List<MagazineDetailDto> magazineList,
			boolean isMagazine, OnMyMagazineContentClickListner mListner,
			int position) {
		this.favoriteMagazinesList = magazineList;
		this.isMagazine = isMagazine;
		this.mListner = mListner;
	}

	/**
	 * articleType is "fav", "his" or "mag", and currentPos is the zero-based page index. The
	 * listener is kept in a field, not in the arguments; a re-created page takes its parent fragment.
	 */
	public static ArticleFavoriteFragment newInstance(int currentPos,
			String articleType, OnMyMagazineContentClickListner mListner) {
		ArticleFavoriteFragment f = new ArticleFavoriteFragment(mListner);
		Bundle args = new Bundle();
		args.putInt("currentPos", currentPos);
		args.putString("currentType", articleType);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View favoriteView = inflater.inflate(R.layout.my_magazine_main,
				container, false);
		initView(favoriteView);
		// Kept for setupContent, which does nothing when there are no arguments.
		bundle = getArguments();
		// A page the system re-creates has no listener; the pages' host is the parent fragment.
		if (mListner == null)
			mListner = (OnMyMagazineContentClickListner) getParentFragment();
		return favoriteView;
	}
	
	@Override
	public void onResume() {
		// Reloading on every resume shows changes made elsewhere, such as a removed favorite.
		setupContent();
		super.onResume();
	}

	private void initView(View favoriteView) {
		favoriteGv = (GridView) favoriteView
				.findViewById(R.id.favorite_article_gv);
		favoriteGv.setOnItemClickListener(this);
		
	}
	
	private void setupContent(){
		if(bundle != null){
			int currentPos = bundle.getInt("currentPos");
			String currentType = bundle.getString("currentType");
			// Any type other than the three known ones leaves both lists as they were.
			if(currentType.equalsIgnoreCase("mag"))
				isMagazine = true;
			else
				isMagazine = false;
			if (currentType.equalsIgnoreCase("fav")) {
				List<ArticleDTO> favoriteList = FileUtility.getFavArticlesList(Core
						.getInstance().getCoreSetup().getAppContext());
				if (favoriteList != null && favoriteList.size() > 0) {
					HashMap<Integer, ArrayList<ArticleDTO>> favoriteArticles = MyMagazinesFragment
                            .getFavoriteArticles(3,
							favoriteList);
					if (favoriteArticlesList != null)
						favoriteArticlesList.clear();
					else
						favoriteArticlesList = new ArrayList<ArticleDTO>();
					// Page index 0 reads key 1. A key missing from the map yields null, and the
					// article branch below then builds no new adapter.
					favoriteArticlesList = favoriteArticles.get(currentPos + 1);
				} else
					favoriteArticlesList = new ArrayList<ArticleDTO>();
			} else if (currentType.equalsIgnoreCase("his")) {
				List<ArticleDTO> historyList = FileUtility
						.getHistoryArticlesList(Core.getInstance()
								.getCoreSetup().getAppContext());
				if (historyList != null && historyList.size() > 0) {
					HashMap<Integer, ArrayList<ArticleDTO>> historyArticles = MyMagazinesFragment
                            .getFavoriteArticles(3,
							historyList);
					if (favoriteArticlesList != null)
						favoriteArticlesList.clear();
					else
						favoriteArticlesList = new ArrayList<ArticleDTO>();
					favoriteArticlesList = historyArticles.get(currentPos + 1);
				} else
					favoriteArticlesList = new ArrayList<ArticleDTO>();
			} else if (currentType.equalsIgnoreCase("mag")) {
				List<MagazineDetailDto> downloadedList = FileUtility
						.getDownloadedMagazineList(Core.getInstance()
								.getCoreSetup().getAppContext());
				if (downloadedList != null && downloadedList.size() > 0) {
					HashMap<Integer, ArrayList<MagazineDetailDto>> favoriteMagazines = MyMagazinesFragment
                            .getFavoriteMagazines(3,
							downloadedList);
					if (favoriteMagazinesList != null)
						favoriteMagazinesList.clear();
					else
						favoriteMagazinesList = new ArrayList<MagazineDetailDto>();
					favoriteMagazinesList = favoriteMagazines.get(currentPos + 1);
				} else
					favoriteMagazinesList = new ArrayList<MagazineDetailDto>();
			}
			// Magazine mode uses the three-argument adapter constructor with the magazine list.
			if(isMagazine){
				favoriteAdapter = new FavoriteArticleAdapter(getActivity(),
						favoriteMagazinesList, isMagazine);
			}else if(favoriteArticlesList != null)
				favoriteAdapter = new FavoriteArticleAdapter(getActivity(),
						favoriteArticlesList);
			
			if (favoriteAdapter != null) {
				favoriteGv.setAdapter(favoriteAdapter);
				favoriteAdapter.notifyGrid();
			}
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For magazines the listener gets the tapped item's id and no list. For articles it gets
		// the position, the page list and 0L, and picks the item from the list itself.
		if (this.isMagazine) {
			mListner
					.onMyMagazineContentClickListner(isMagazine, position,
							null, this.favoriteMagazinesList.get(position).id);
		} else {
			mListner
					.onMyMagazineContentClickListner(isMagazine, position,
							this.favoriteArticlesList, 0L);
		}

	}
}
