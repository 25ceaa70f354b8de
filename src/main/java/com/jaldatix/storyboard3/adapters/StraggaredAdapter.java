/*
 * Binds articles to a StaggeredGridView, building a new view on every call. Position mod 10 picks
 * one of three layouts and the item's column span. Each item shows the upper-cased title, a marker
 * when history holds the article, and the first image content loaded through ImageLoader.
 */
package com.jaldatix.storyboard3.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.article.ArticleContentDTO;
import com.ee.jaldatix.core.dto.article.ArticleDTO;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.views.StaggeredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaldatix.storyboard3.R;

import java.util.List;

public class StraggaredAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Stored as passed, not copied.
	 */
	private List<ArticleDTO> mArticleList;

	private LayoutInflater mInflater;

	public StraggaredAdapter(Context mContext, List<ArticleDTO> mArticleList, boolean bookmarkExist) {
		this.mContext = mContext;
		this.mArticleList = mArticleList;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mArticleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArticleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is never reused, so every call inflates a new view. The holder only groups
		// lookups and is not set as a tag.
		ViewHolder holder = new ViewHolder();
		// Gives a repeating ten-item cycle. Position 19 gives 9 and a two-column item, position 20
		// gives 0, and 1 to 8 use the other layout.
		int positionType = position % 10;

		/* Mark article is history */
		ArticleDTO historyArticle = FileUtility.getHistoryArticle(mContext, mArticleList.get(position).articleId);

		StaggeredGridView.LayoutParams lp = null;
		View v;
		if (positionType == 0) {
			v = mInflater.inflate(R.layout.article_item_0_0, parent, false);
			// Wraps the inflated params in the grid's own type so span can be set, since the grid
			// reads span when placing the item.
			lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
			lp.span = 1;
		} else if (positionType == 9) {
			v = mInflater.inflate(R.layout.article_item_0_9, parent, false);
			lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
			lp.span = 2;
		} else {
			v = mInflater.inflate(R.layout.article_item_0_other, parent, false);
			lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
			lp.span = 1;
		}
		v.setLayoutParams(lp);
		holder.articleImage = (ImageView)v.findViewById(R.id.article_iv);
		holder.articleIsHistoryImage = (ImageView)v.findViewById(R.id.isHistory_iv);
		holder.articleTitle = (TextView)v.findViewById(R.id.article_tv);
		holder.position = position;

		// The marker shows only when FileUtility finds a history entry for this article id.
		if (historyArticle == null) {
			holder.articleIsHistoryImage.setVisibility(View.GONE);
		} else {
			holder.articleIsHistoryImage.setVisibility(View.VISIBLE);
		}

		List<ArticleContentDTO> mContentList = mArticleList.get(position).contentList;

		// Upper-cases with the default locale, which is what the SuppressLint on this method
		// covers.
		holder.articleTitle.setText(mArticleList.get(position).articleTitle.toUpperCase());

		// Show the first image content of the article
		for (int i = 0; i < mContentList.size(); i++) {
			if (mContentList.get(i).isType == CoreConstant.ArticlesView_TypeNumber_Image) {
				String imgUrl = mContentList.get(i).content;
				holder.articleImage.setTag(imgUrl);
				holder.articleImage.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(imgUrl, holder.articleImage);

				break;
			}
		}
		return v;
	}

	/**
	 * Position records which article the views were bound for.
	 */
	static class ViewHolder {
		ImageView articleImage;
		ImageView articleIsHistoryImage;
		TextView articleTitle;
		int position;
	}
}
