/*
 * Loads an RSS news feed, groups its items by category and shows them through child fragments
 * placed inside this fragment's layout, with a popup menu that jumps to a single category. Once
 * the activity exists, showNews reads the feed through RssReader, fills the sorted category map,
 * rebuilds the popup menu from it and shows the all-categories view. showNewsCats, showCategory
 * and showNewsItem each create a new child fragment and pass it to swapFrags, which also dismisses
 * the shared progress dialog. Item images come from a JPEG file cache or are downloaded by an
 * AsyncTask that skips large files and caches what it gets.
 */
package com.ee.jaldatix.core.fragments;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.news.NewsItemDTO;
import com.ee.jaldatix.core.dto.news.RssReader;
import com.ee.jaldatix.core.task.AsyncBitmapCallback;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.InternetUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

public class RssFragment extends Fragment {

    private ArrayList<NewsItemDTO> newsList = new ArrayList<>();
    /**
     * TreeMap keeps category titles in natural string order, which sets the order of the popup
     * items and of the category overview.
     */
    private SortedMap<String, ArrayList<NewsItemDTO>> categorizedNews = new TreeMap<>();
    /**
     * Maps each popup item id, which is the title's hashCode, back to the full category title for
     * the click handler.
     */
    private HashMap<Integer, String> categoryTranslations = new HashMap<>();
    private CoreChildActivity _activity;
    /**
     * True when a default category is configured; that category then collects items too, as traced
     * in showNews.
     */
    private Boolean addCategory = false;
    private PopupMenu _popup;
    private ScrollView _scrollView;
    private ProgressDialog progressDialog;

    private LinearLayout rssLayout;
    private View _newsView;
    private final static int MODE_ALLCATS = 1, MODE_VIEW = 2, MODE_CAT = 3;
    private int CURRENT_MODE = MODE_ALLCATS;
    /**
     * True only when showNews found the list empty, so grouping runs once and a repeat call does
     * not add items twice.
     */
    private Boolean isNew = true;

    int parentID = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Permitting everything in this thread's policy stops StrictMode from flagging disk or
        // network access on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        _activity = (CoreChildActivity) this.getActivity();
        parentID = R.id.rssnews_layout;
        addCategory = CoreConstant.RSSDefaultCategory.isEmpty() ? false : true;
        _newsView = inflater.inflate(R.layout.fragment_rss, container, false);
        _scrollView = (ScrollView) _newsView.findViewById(R.id.rssnewsscroller);

        progressDialog = CommonUtility.getProgressDialog(_activity, "", getString(R.string.loading), false);
        progressDialog.show();

        RelativeLayout logoButton = (RelativeLayout) _newsView.findViewById(R.id.rssmenutrigger);
        this._popup = new PopupMenu(_activity, logoButton);
        this._popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Reshown for the category switch; swapFrags, reached through showCategory,
                // dismisses it.
                progressDialog.show();
                // The item id is the title's hashCode, translated back to the full, uncut title.
                String cattitle = categoryTranslations.get(item.getItemId());
                showCategory(cattitle);
                return true;
            }
        });

        logoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _popup.getMenuInflater().inflate(R.menu.rss_news_menu, _popup.getMenu());
                _popup.show();
            }
        });

        return _newsView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until the activity exists, since showNews reads resources and shows alerts
        // through it.
        showNews();
    }

    /**
     * Drops the first RSSStripNewsCategoryTitle minus one characters from a menu label: with 3,
     * "xyNews" becomes "News"; a value of 0 or less leaves the label unchanged.
     */
    public String cutTitle(String cat) {

        if (CoreConstant.RSSStripNewsCategoryTitle > 0) {
            return cat.substring(CoreConstant.RSSStripNewsCategoryTitle - 1);
        } else {
            return cat;
        }
    }

    private void showNews() {
        isNew = false;
        // The feed is fetched only while no items are held; a later call keeps the existing
        // grouping and just rebuilds the menu and the overview.
        if (newsList.size() == 0) {
            isNew = true;
            String url;
            if (InternetUtility.isInternetAvailable(getActivity())) {
                url = getResources().getString(R.string.news_feed_url);
                // An empty news_feed_url resource falls back to the API RSS URL with the store
                // main key appended.
                if (url.isEmpty()) {
                    url = CoreConstant.API_RSS_NEWS_URL + Core.getInstance().getCoreSetup().getVariableStoreMainKey();
                }
                RssReader rssResponse = new RssReader(url);
                newsList = rssResponse.getData();

            } else {
                // Offline the list stays empty, so only the default category, if one is
                // configured, is created below.
                CommonUtility.showAlert(getActivity(), getString(R.string.no_internet_title), getString(R.string.no_internet_message));
            }
        }

        if (isNew) {

            if (addCategory) {
                this.categorizedNews.put(CoreConstant.RSSDefaultCategory, new ArrayList<NewsItemDTO>());
            }

            int newsitems = this.newsList.size();
            // Trace with a default category and items in categories A, B, A: the first A item goes
            // to the default list and to new list A, the B item to the default list and to new
            // list B, and the second A item only to A, since A already exists.
            for (int i = 0; i < newsitems; i++) {
                String cat = newsList.get(i).category;
                if (!this.categorizedNews.containsKey(cat)) {
                    if (addCategory) {
                        this.categorizedNews.get(CoreConstant.RSSDefaultCategory).add(this.newsList.get(i));
                    }
                    this.categorizedNews.put(cat, new ArrayList<NewsItemDTO>());
                }
                this.categorizedNews.get(cat).add(this.newsList.get(i));
            }
        }

        int i = 0;
        // Cleared first so that a repeat call does not duplicate menu items.
        this._popup.getMenu().clear();

        if (this.categorizedNews.size() > 0) {
            for (Map.Entry<String, ArrayList<NewsItemDTO>> entry : this.categorizedNews.entrySet()) {
                String cattitle = entry.getKey();
                int catid = cattitle.hashCode();
                this.categoryTranslations.put(catid, cattitle);
                // The menu order i follows TreeMap order; the label is shortened by cutTitle while
                // the id still maps to the full title.
                this._popup.getMenu().add(0, catid, i, this.cutTitle(cattitle));
                i++;
            }
        }

        showNewsCats();
        progressDialog.dismiss();
    }

    private void resetScroll() {
        _scrollView.scrollTo(0, 0);
    }

    public void showNewsCats() {
        CURRENT_MODE = MODE_ALLCATS;
        resetScroll();
        RssCatFragment frag = new RssCatFragment();
        frag.setData(this, categorizedNews);
        swapFrags(frag, false);
    }


    public void showCategory(String title) {
        CURRENT_MODE = MODE_CAT;
        resetScroll();
        RssCatFragment frag = new RssCatFragment();
        frag.setData(this, categorizedNews);
        // The same fragment as the overview plus the chosen title; it goes on the back stack so
        // Back returns to the previous view.
        frag.setSingle(title);
        swapFrags(frag, true);
    }

    public void showNewsItem(NewsItemDTO news) {
        CURRENT_MODE = MODE_VIEW;
        resetScroll();

        RssSingleItemFragment frag = new RssSingleItemFragment();
        frag.setNewsItem(news);
        swapFrags(frag, true);
    }

    /**
     * Replaces whatever sits in parentID inside this fragment's child manager; with addBackstack
     * the swap can be undone by Back.
     */
    private void swapFrags(Fragment frag, Boolean addBackstack) {
        progressDialog.dismiss();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (addBackstack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(parentID, frag);
        transaction.commit();
        // Applies the commit at once, so the new child fragment is attached by the time this
        // method returns.
        fm.executePendingTransactions();
    }

    /**
     * The URL is parsed before the cache check, so a malformed URL is only logged and neither
     * touches the view nor calls the callback. A cached bitmap is set on imageView directly;
     * otherwise the downloaded bitmap reaches only the callback, never imageView.
     */
    public void handleNewsItemImage(String uniqueId, String urlString, ImageView imageView, AsyncBitmapCallback callback) {
        try {
            URL url = new URL(urlString);
            Bitmap cachedImage = getCachedImage(uniqueId);
            if (cachedImage == null) {
                ImageDownloader downloadHandler = new ImageDownloader();
                downloadHandler.download(uniqueId, url, callback);
            } else {
                imageView.setImageBitmap(cachedImage);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Compresses to JPEG at quality 100 in memory, then writes <cache path>/<id>.jpg, creating
     * folders as needed; a null image writes nothing, and if the file cannot be opened the method
     * returns without writing.
     */
    public void saveImageToCache(String id, Bitmap image) {
        if (image != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            File fileDir = new File(getCachePath());
            fileDir.mkdirs();
            File file = new File(fileDir, id + ".jpg");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fos == null) {
                return;
            }
            try {
                fos.write(bytes.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(fos);
            }
        }
    }

    public Boolean hasCachedImage(String id) {
        File file = new File(getCachePath(), id + ".jpg");
        return file.exists();
    }

    /**
     * Returns null when no file exists for id, and also when BitmapFactory cannot decode the file.
     */
    public Bitmap getCachedImage(String id) {
        Bitmap bitmap = null;
        if (hasCachedImage(id)) {
            File file = new File(getCachePath(), id + ".jpg");
            String filePath = file.getAbsolutePath();
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        return bitmap;
    }

    public String getCachePath() {
        return CoreConstant.MAGAZINE_FOLDER + "nm" + File.separator + ".imagecache";
    }

    /**
     * openConnection does not connect yet; getContentLength then fetches the headers and returns
     * -1 when the length is unknown, so such images are allowed.
     */
    public Boolean shouldDownloadImage(URL url) {
        URLConnection conn = null;
        try {
            conn = url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Skip images larger than 400 KB
        if (conn.getContentLength() > 409600) {
            return false;
        }
        return true;
    }

    /**
     * Returns null if the connection or the read fails (which is logged) or if the stream does not
     * decode to a bitmap; the stream is closed either way.
     */
    public Bitmap getRemoteImage(URL url) {
        Bitmap bitmap = null;
        BufferedInputStream bis = null;

        try {
            URLConnection conn = url.openConnection();
            conn.connect();
            bis = new BufferedInputStream(conn.getInputStream());
            bitmap = BitmapFactory.decodeStream(bis);
        } catch (IOException e) {
            Log.e("error downloading " +
                    "image:", e.toString());
        } finally {
            IOUtils.closeQuietly(bis);
        }

        return bitmap;
    }


    public class ImageDownloader {

        public void download(String id, URL url, AsyncBitmapCallback callback) {

            BitmapDownloaderTask task = new BitmapDownloaderTask(callback, id);
            task.execute(url);
        }
    }

    public class BitmapDownloaderTask extends AsyncTask<URL, Void, Bitmap> {
        private final AsyncBitmapCallback _callback;
        private String _id;

        public BitmapDownloaderTask(AsyncBitmapCallback callback, String id) {
            _callback = callback;
            _id = id;
        }

        @Override
        protected Bitmap doInBackground(URL... params) {
            Bitmap remoteImage = null;
            // Oversized images are not fetched; cancelling sends the result through onCancelled.
            if (shouldDownloadImage(params[0])) {
                remoteImage = getRemoteImage(params[0]);
            } else {
                cancel(true);
            }

            return remoteImage;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                // Cancelled results are reported as null.
                bitmap = null;
            }
            _callback.onComplete(bitmap);
            // Runs after the callback; saveImageToCache ignores null, so skipped or failed images
            // leave no file and are tried again on the next request.
            saveImageToCache(_id, bitmap);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            // A cancelled task skips onPostExecute, so the callback gets its null from here.
            onPostExecute(bitmap);
        }
    }
}
