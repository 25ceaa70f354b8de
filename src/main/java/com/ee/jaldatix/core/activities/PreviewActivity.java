package com.ee.jaldatix.core.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.adapters.ArticleImageAdapter;
import com.ee.jaldatix.core.fragments.ArticleDetailFragment;

import java.util.ArrayList;

/**
 * Shows the article's images full screen, one page each, from the extra
 * ArticleDetailFragment.ARTICLE_IMAGE_URLS.
 */
public class PreviewActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> imgUrlList = getIntent().getStringArrayListExtra(ArticleDetailFragment.ARTICLE_IMAGE_URLS);

        ViewPager previewVp = new ViewPager(this);
        // The pages are fragments, which need a container id: the article's image pager id.
        previewVp.setId(R.id.article_vp);
        previewVp.setBackgroundColor(Color.BLACK);
        previewVp.setAdapter(new ArticleImageAdapter(getSupportFragmentManager(), imgUrlList, true));
        setContentView(previewVp);
    }
}
