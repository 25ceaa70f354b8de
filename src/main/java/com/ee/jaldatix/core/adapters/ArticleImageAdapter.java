package com.ee.jaldatix.core.adapters;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.task.AsyncBitmapCallback;
import com.ee.jaldatix.core.utility.CustomImageDownload;
import com.ee.jaldatix.core.utility.InternetUtility;

import java.util.ArrayList;

/**
 * One page per image URL of the article. The list is the caller's own instance, which it empties
 * and refills in place, so the count is read from it each time and pages are always rebuilt.
 * The entry "no_image" shows the placeholder image.
 */
public class ArticleImageAdapter extends FragmentStatePagerAdapter {

    public static final String NO_IMAGE = "no_image";

    private ArrayList<String> imgUrlList;
    private boolean isFullScreen;

    /**
     * @param isFullScreen true shows each whole image (preview screen), false fills the page
     *                     (article header).
     */
    public ArticleImageAdapter(FragmentManager fm, ArrayList<String> imgUrlList, boolean isFullScreen) {
        super(fm);
        this.imgUrlList = imgUrlList;
        this.isFullScreen = isFullScreen;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(imgUrlList.get(position), isFullScreen);
    }

    @Override
    public int getCount() {
        return imgUrlList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * One image page.
     */
    public static class ImageFragment extends Fragment {

        private static final String ARG_URL = "url";
        private static final String ARG_FULL_SCREEN = "full_screen";

        static ImageFragment newInstance(String url, boolean isFullScreen) {
            ImageFragment frag = new ImageFragment();
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            args.putBoolean(ARG_FULL_SCREEN, isFullScreen);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(getArguments().getBoolean(ARG_FULL_SCREEN)
                    ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            String url = getArguments().getString(ARG_URL);
            if (url == null || url.equals(NO_IMAGE)) {
                imageView.setImageResource(R.drawable.no_image_default);
            } else {
                new CustomImageDownload().Download(url, InternetUtility.isInternetAvailable(getActivity()),
                        new AsyncBitmapCallback() {
                            @Override
                            public void onComplete(Bitmap bm) {
                                if (bm != null)
                                    imageView.setImageBitmap(bm);
                            }
                        });
            }
            return imageView;
        }
    }
}
