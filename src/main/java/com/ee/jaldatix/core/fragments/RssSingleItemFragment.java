/*
 * Builds a single news item screen in code as a vertical stack: bold title, date, optional
 * full-width image and the HTML-rendered description. setNewsItem must be called before the view
 * is created, because onCreateView reads newsItem without a null check. The fragment must be a
 * child of RssFragment, whose handleNewsItemImage loads the image.
 */
package com.ee.jaldatix.core.fragments;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ee.jaldatix.core.dto.news.NewsItemDTO;
import com.ee.jaldatix.core.task.AsyncBitmapCallback;

/**
 * One RSS news item: title, date, image and text. Shown by RssFragment as its child fragment.
 */
public class RssSingleItemFragment extends Fragment {

    private NewsItemDTO newsItem;

    public void setNewsItem(NewsItemDTO newsItem) {
        this.newsItem = newsItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 8 dp in pixels, truncated; reused for the outer padding and for the gaps around the date
        // and the description.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout itemLayout = new LinearLayout(getActivity());
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setPadding(padding, padding, padding, padding);

        TextView titleTv = new TextView(getActivity());
        titleTv.setText(newsItem.title);
        titleTv.setTypeface(null, Typeface.BOLD);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        itemLayout.addView(titleTv);

        TextView dateTv = new TextView(getActivity());
        dateTv.setText(newsItem.date);
        dateTv.setPadding(0, 0, 0, padding);
        itemLayout.addView(dateTv);

        if (newsItem.imageUrl != null && !newsItem.imageUrl.isEmpty()) {
            final ImageView itemIv = new ImageView(getActivity());
            // With matching width and adjusted bounds, the image fills the width and keeps its
            // aspect ratio in height.
            itemIv.setAdjustViewBounds(true);
            itemLayout.addView(itemIv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((RssFragment) getParentFragment()).handleNewsItemImage(newsItem.id,
                    newsItem.imageUrl, itemIv, new AsyncBitmapCallback() {
                        @Override
                        public void onComplete(Bitmap bm) {
                            // A null bitmap leaves the image view empty.
                            if (bm != null)
                                itemIv.setImageBitmap(bm);
                        }
                    });
        }

        TextView descriptionTv = new TextView(getActivity());
        // A null description shows as empty text; otherwise its HTML markup is rendered rather
        // than shown as tags.
        descriptionTv.setText(newsItem.description == null ? "" : Html.fromHtml(newsItem.description));
        descriptionTv.setPadding(0, padding, 0, 0);
        itemLayout.addView(descriptionTv);
        return itemLayout;
    }
}
