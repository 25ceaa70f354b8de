/*
 * Builds the RSS category list in code, without a layout file, as one vertical LinearLayout of
 * bold category titles, each followed by its item rows. setData must be called before the view is
 * created, since onCreateView reads categorizedNews and parent without a null check. setSingle is
 * optional and narrows the view to one category. Categories appear in the map's iteration order.
 * Every action goes back through the parent RssFragment: cutTitle shortens a title,
 * handleNewsItemImage loads a thumbnail, and showCategory or showNewsItem switch the screen.
 */
package com.ee.jaldatix.core.fragments;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.news.NewsItemDTO;
import com.ee.jaldatix.core.task.AsyncBitmapCallback;

import java.util.ArrayList;
import java.util.Map;

/**
 * RSS news by category: every category with its first CoreConstant.RSSpreviewamount items, or,
 * after setSingle, all items of one category. A category title opens that category, an item
 * opens the item, both through the parent RssFragment.
 */
public class RssCatFragment extends Fragment {

    private RssFragment parent;
    private Map<String, ArrayList<NewsItemDTO>> categorizedNews;
    /**
     * Null means overview mode; a title means only that category, with all its items.
     */
    private String singleCategory;

    public void setData(RssFragment parent, Map<String, ArrayList<NewsItemDTO>> categorizedNews) {
        this.parent = parent;
        this.categorizedNews = categorizedNews;
    }

    public void setSingle(String categoryTitle) {
        this.singleCategory = categoryTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout catLayout = new LinearLayout(getActivity());
        catLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(8);
        catLayout.setPadding(padding, padding, padding, padding);

        for (Map.Entry<String, ArrayList<NewsItemDTO>> entry : categorizedNews.entrySet()) {
            final String catTitle = entry.getKey();
            // In single mode other categories are skipped; a title missing from the map yields an
            // empty, padded layout.
            if (singleCategory != null && !singleCategory.equals(catTitle))
                continue;

            TextView catTv = new TextView(getActivity());
            catTv.setText(parent.cutTitle(catTitle));
            catTv.setTypeface(null, Typeface.BOLD);
            catTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            catTv.setPadding(0, padding, 0, padding);
            // Only overview titles get a click listener; in single mode the title is plain text.
            if (singleCategory == null) {
                catTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parent.showCategory(catTitle);
                    }
                });
            }
            catLayout.addView(catTv);

            ArrayList<NewsItemDTO> items = entry.getValue();
            // Overview mode caps the rows at the preview amount: if it were 3, a category with 5
            // items shows 3 and one with 2 shows 2. Single mode shows every item.
            int amount = singleCategory == null ? Math.min(CoreConstant.RSSpreviewamount, items.size()) : items.size();
            for (int i = 0; i < amount; i++) {
                catLayout.addView(createItemView(items.get(i)));
            }
        }
        return catLayout;
    }

    private View createItemView(final NewsItemDTO item) {
        LinearLayout itemLayout = new LinearLayout(getActivity());
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setPadding(0, dp(4), 0, dp(4));

        // A null or empty image URL gives a text-only row; otherwise an 80x60 dp cropped image
        // sits left of the title.
        if (item.imageUrl != null && !item.imageUrl.isEmpty()) {
            final ImageView itemIv = new ImageView(getActivity());
            itemIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(dp(80), dp(60));
            ivParams.rightMargin = dp(8);
            itemLayout.addView(itemIv, ivParams);
            parent.handleNewsItemImage(item.id, item.imageUrl, itemIv,
                    new AsyncBitmapCallback() {
                        @Override
                        public void onComplete(Bitmap bm) {
                            // A failed load (null bitmap) leaves the reserved 80x60 dp space
                            // empty.
                            if (bm != null)
                                itemIv.setImageBitmap(bm);
                        }
                    });
        }

        TextView titleTv = new TextView(getActivity());
        titleTv.setText(item.title);
        itemLayout.addView(titleTv);

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.showNewsItem(item);
            }
        });
        return itemLayout;
    }

    /**
     * Converts dp to pixels by scaling with the screen density and truncating: 8 dp at density 1.5
     * is 12 px, and at 2.625 it is 21.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
