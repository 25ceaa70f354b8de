/*
 * Stand-in for MuPDF's reader activity (com.artifex.mupdfdemo.MuPDFActivity), a PDF renderer with
 * native code that no registry serves. It renders no PDF: it shows the edition's pages one at a
 * time as plain placeholders (the page thumbnails that the download saved, where there are), with
 * the project's OverlayView of each page over it, and pages on with a swipe. It also receives the
 * reader's intent.action.SHOW_ARTICLE_DETAIL and opens that article over the pages.
 */
package com.artifex.mupdfdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.article.ArticleContentDTO;
import com.ee.jaldatix.core.dto.article.ArticleDTO;
import com.ee.jaldatix.core.fragments.ArticleDetailFragment;

import java.util.ArrayList;

import nl.jaldatix.reader.interfaces.LoadMagazinePageThumb;
import nl.jaldatix.reader.magazine.Article;
import nl.jaldatix.reader.magazine.Edition;
import nl.jaldatix.reader.views.OverlayView;

public class MuPDFActivity extends FragmentActivity {
	private Edition mEdition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The edition folder (with index.xml, the thumbnails and articles.txt) beside the PDF.
		mEdition = new Edition(getIntent().getStringExtra("OVERLAYLIBRARY"));

		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagesAdapter());
		setContentView(pager);

		// PAGE is the 0-based page to open, as a String.
		try {
			pager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("PAGE")));
		} catch (NumberFormatException e) {
		}

		IntentFilter filter = new IntentFilter("intent.action.SHOW_ARTICLE_DETAIL");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mArticleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mArticleReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mArticleReceiver);
		super.onDestroy();
	}

	/**
	 * Turns the reader's article into an ArticleDTO from the reader and shows it in the article
	 * screen over the pages; Back returns to the page.
	 */
	private BroadcastReceiver mArticleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!getPackageName().equals(intent.getStringExtra("clicked_package"))) {
				return;
			}
			Article article = (Article) intent.getSerializableExtra("clicked_article");
			ArticleDTO articleDTO = new ArticleDTO();
			articleDTO.articleId = article.ID.intValue();
			articleDTO.articleTitle = article.Title;
			articleDTO.isFromReader = true;
			articleDTO.contentList = new ArrayList<ArticleContentDTO>();
			articleDTO.contentList.add(content(CoreConstant.ArticlesView_TypeNumber_Title, article.Title));
			articleDTO.contentList.add(content(CoreConstant.ArticlesView_TypeNumber_Description, article.Text));
			Bundle arguments = new Bundle();
			arguments.putSerializable("article", articleDTO);
			ArticleDetailFragment fragment = new ArticleDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
					.addToBackStack(null).commit();
		}
	};

	private static ArticleContentDTO content(int type, String text) {
		ArticleContentDTO content = new ArticleContentDTO();
		content.isType = type;
		content.content = text != null ? text : "";
		return content;
	}

	private class PagesAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mEdition.Pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout page = new FrameLayout(MuPDFActivity.this);
			final ImageView placeholder = new ImageView(MuPDFActivity.this);
			placeholder.setBackgroundColor(Color.LTGRAY);
			placeholder.setScaleType(ImageView.ScaleType.FIT_XY);
			page.addView(placeholder);
			LoadMagazinePageThumb loader = new LoadMagazinePageThumb();
			loader.setOnMagazinePageThumbLoadListener(MuPDFActivity.this, new LoadMagazinePageThumb.OnMagazinePageThumbLoadListener() {
				@Override
				public void onComplete(Bitmap bitmap) {
					if (bitmap != null) placeholder.setImageBitmap(bitmap);
				}
			});
			loader.handleRequest(mEdition, position);
			page.addView(new OverlayView(MuPDFActivity.this, mEdition, position));
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
