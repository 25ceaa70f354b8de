/*
 * Persists the app's cached data, such as favourites, history, downloaded and pinned magazines,
 * stores, ads, categories, per-category articles and user details, as Java-serialized objects in
 * the app's private internal storage, plus a few plain-text files at given paths. writeObject and
 * readObject hold the only serialization logic, and every typed helper calls them with a fixed
 * file name from the constants. Collection helpers follow a read-modify-write cycle: they load the
 * whole map, change one entry and write the whole map back. Read helpers swallow missing-file and
 * deserialization errors and return null, which callers must treat as "nothing stored yet".
 */
package com.ee.jaldatix.core.utility;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.dto.ad.AdDTO;
import com.ee.jaldatix.core.dto.article.ArticleDTO;
import com.ee.jaldatix.core.dto.article.ArticleRemainingTimeDto;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.magazine.MagazineFilter;
import com.ee.jaldatix.core.dto.magazine.MagazineFilterDto;
import com.ee.jaldatix.core.dto.payment.UserDetailDto;
import com.ee.jaldatix.core.dto.store.StoreDto;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class FileUtility {

    /**
     * Each file name is built once, when the class is first loaded, from the storyboard type in
     * Core's setup. Core must therefore be set up before anything touches this class, or the
     * static initializer fails. Because of the prefix, every storyboard type keeps its own set of
     * files.
     */
    private static final String DOWNLOAD_MAGAZINE_TAG = (Core.getInstance().getCoreSetup().getStotryboardType()) + "_Download_Magazine";
    private static final String HISTORY_TAG = (Core.getInstance().getCoreSetup().getStotryboardType()) + "_History";
    private static final String MAGAZINE_TAG = (Core.getInstance().getCoreSetup().getStotryboardType()) + "_Magazine";
    private static final String FAV_TAG = (Core.getInstance().getCoreSetup().getStotryboardType()) + "_FAV";
    private static final String SB3_STORES = (Core.getInstance().getCoreSetup().getStotryboardType()) + "_Stores";
    private static final String REMAINING_TIME = (Core.getInstance().getCoreSetup().getStotryboardType()) + "_Remaining_Time";
    /**
     * MAGAZINE_DOWNLOADED_TAG file name of the stored downloaded magazines
     */
    public static final String MAGAZINE_DOWNLOADED_TAG = (Core.getInstance().getCoreSetup().getStotryboardType()) + "_magazine_downloaded";
    /**
     * Unlike most names here, this one has no storyboard prefix, so the logged-in user file is
     * shared by all storyboard types.
     */
    private static final String LOGGEDIN_TAG = "_LOGGEDIN_USER";
    private static final String FAVORITE_MAGAZINE_TAG = (Core.getInstance().getCoreSetup().getStotryboardType()) + "_FAVORITE_MAGAZINE";
    private static final String PINPOINT_MAGAZINE_TAG = (Core.getInstance().getCoreSetup().getStotryboardType()) + "_PINPOINT_MAGAZINE";

    /**
     * A format pattern whose %d is filled with the category type's value, for example value 2
     * gives "<prefix>_CATEGORIES_MAGAZINE_2".
     */
    private static final String CATEGORIES_TAG = (Core.getInstance().getCoreSetup().getStotryboardType()) + "_CATEGORIES_MAGAZINE_%d";
    /**
     * No storyboard prefix. The %s is filled with the category type string, so "news" gives
     * "ArticleByCategory_news".
     */
    private static final String ARTICLE_BY_CATEGORY_RESPONSE = "ArticleByCategory_%s";
    private static final String ADS = (Core.getInstance().getCoreSetup().getStotryboardType()) + "_Ads";

    /**
     * Serializes object, and every object it references, into the private file named key,
     * replacing any earlier contents. The object graph must be Serializable, or writeObject throws
     * NotSerializableException, an IOException, which reaches the caller.
     */
    public static void writeObject(Context context, String key, Object object) throws IOException {
        FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            // reset clears the stream's handle table after the single write. It writes a reset
            // marker and does not change the object already written.
            oos.reset();
            oos.flush();
            oos.close();
        } finally {
            // Closes the file stream even when creating or writing the object stream fails. If
            // oos.close already ran, this second close is harmless.
            fos.close();
        }
    }

    /**
     * Returns the deserialized root object of the file named key. A file that does not exist
     * raises FileNotFoundException, an IOException, and every caller in this class turns that into
     * a null result.
     */
    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        FileInputStream fis = context.openFileInput(key);
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            return ois.readObject();
        } finally {
            fis.close();
        }
    }

    /**
     * Writes the version number as decimal text, so 42 becomes the file content "42", replacing
     * earlier content. The path must have a parent directory component, because getParentFile is
     * dereferenced before the try block.
     */
    public static void writeVersionFile(String downloadPath, Long magazineVersion) {
        File versionFile = new File(downloadPath);
        versionFile.getParentFile().mkdirs();
        BufferedWriter writer = null;
        try {
            // If magazineVersion is null, the toString call throws inside the try. The exception
            // is only printed, and the file just created stays empty.
            versionFile.createNewFile();
            writer = new BufferedWriter(new FileWriter(versionFile));
            writer.write(magazineVersion.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes content as the whole text of the file at downloadPath and creates missing parent
     * directories first. Errors are printed and never reported, so a caller cannot tell whether
     * the write succeeded.
     */
    public static void writeFile(String downloadPath, String content) {
        File file = new File(downloadPath);
        file.getParentFile().mkdirs();
        BufferedWriter writer = null;
        try {
            file.createNewFile();
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the file line by line and joins the lines with '\n'. Every line, the last one
     * included, gets a trailing newline, and "\r\n" endings become '\n'. For example, "a\r\nb"
     * returns "a\nb\n". A missing or unreadable file gives an empty or partial string, not an
     * exception.
     */
    public static String readFromFile(File file) {

        StringBuilder text = new StringBuilder();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            IOUtils.closeQuietly(br);
        }
        return text.toString();
    }

    /**
     * Replaces the stored download map as a whole. It returns false only when serialization or the
     * file write throws.
     */
    public static boolean addDownloadMagazine(Context context, HashMap<String, Integer> magazineHashMap) {
        try {
            FileUtility.writeObject(context, DOWNLOAD_MAGAZINE_TAG, magazineHashMap);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when no download map has been saved or the file can't be deserialized. The cast
     * is unchecked, so a file holding other key or value types fails only when the entries are
     * used.
     */
    public static HashMap<String, Integer> getDownloadMagazineHashmap(Context context) {
        try {
            return (HashMap<String, Integer>) FileUtility.readObject(context, DOWNLOAD_MAGAZINE_TAG);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes depth-first. Children are removed before their parent because File.delete fails on a
     * non-empty directory. Failed deletes are ignored silently, and a plain file is simply
     * deleted.
     */
    public static void deleteDirectory(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteDirectory(child);

        fileOrDirectory.delete();
    }

    @SuppressLint("UseSparseArrays")
    public static boolean addArticleToFav(Context context, ArticleDTO articleDTO) {
        // Read-modify-write on the favourite articles map. A missing or unreadable file starts a
        // new empty map, which replaces whatever the file held.
        HashMap<Integer, ArticleDTO> articlesFav = null;
        try {
            articlesFav = (HashMap<Integer, ArticleDTO>) FileUtility.readObject(context, FAV_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        if (articlesFav == null) {
            articlesFav = new HashMap<Integer, ArticleDTO>();
        }
        // The map is keyed by articleId, so adding an article whose id is already stored replaces
        // the earlier entry instead of duplicating it.
        articlesFav.put(articleDTO.articleId, articleDTO);
        try {
            FileUtility.writeObject(context, FAV_TAG, articlesFav);
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Returns the map as stored, or null when nothing has been saved or reading fails.
     */
    public static HashMap<Integer, ArticleDTO> getFavArticles(Context context) {
        HashMap<Integer, ArticleDTO> articlesFav = null;
        try {
            articlesFav = (HashMap<Integer, ArticleDTO>) FileUtility.readObject(context, FAV_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        return articlesFav;
    }

    /**
     * Returns null when no favourites file exists and an empty list when the stored map is empty.
     * The order follows HashMap iteration, not the order of insertion.
     */
    public static List<ArticleDTO> getFavArticlesList(Context context) {
        HashMap<Integer, ArticleDTO> articlesFavHash = null;
        List<ArticleDTO> articleFavList = new ArrayList<ArticleDTO>();
        try {
            articlesFavHash = (HashMap<Integer, ArticleDTO>) FileUtility.readObject(context, FAV_TAG);
            if (articlesFavHash != null) {
                Iterator<Map.Entry<Integer, ArticleDTO>> it = articlesFavHash.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, ArticleDTO> pair = it.next();
                    System.out.println(pair.getKey() + " = " + pair.getValue());
                    articleFavList.add(pair.getValue());
                    // Removing entries changes only this freshly deserialized copy of the map. The
                    // file on disk keeps its favourites.
                    it.remove(); // avoids a ConcurrentModificationException
                }
                return articleFavList;
            }
        } catch (ClassNotFoundException | IOException e) {
        }
        return null;

    }

    /**
     * Loads the whole map from disk on every call, then looks up articleId, returning null when
     * the file is missing or the id is absent.
     */
    public static ArticleDTO getFavArticle(Context context, int articleId) {
        HashMap<Integer, ArticleDTO> articlesFav = null;
        articlesFav = getFavArticles(context);

        if (articlesFav != null && articlesFav.containsKey(articleId)) {
            return articlesFav.get(articleId);
        }
        return null;
    }

    /**
     * Returns true only when the article's id was present and the shortened map was written back.
     * A missing file, an unknown id or a failed write all return false.
     */
    public static boolean removeFavArticles(Context context, ArticleDTO articleDTO) {
        try {
            HashMap<Integer, ArticleDTO> articlesFav = (HashMap<Integer, ArticleDTO>) FileUtility.readObject(context, FAV_TAG);
            if (articlesFav != null && articlesFav.containsKey(articleDTO.articleId)) {
                articlesFav.remove(articleDTO.articleId);
                FileUtility.writeObject(context, FAV_TAG, articlesFav);
                return true;
            }
        } catch (ClassNotFoundException | IOException e) {
        }
        return false;
    }

    /**
     * Replaces the stored store list. Any exception, including a non-serializable element, is
     * swallowed and reported as false.
     */
    public static boolean writeStores(Context context, List<StoreDto> storeList) {
        try {
            FileUtility.writeObject(context, SB3_STORES, storeList);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Any failure, including a file whose root object is not a List, gives null.
     */
    @SuppressWarnings("unchecked")
    public static List<StoreDto> getStores(Context context) {
        List<StoreDto> stores = null;
        try {
            stores = (List<StoreDto>) FileUtility.readObject(context, SB3_STORES);
        } catch (Exception e) {
        }
        return stores;
    }

    /**
     * Each category type gets its own file, so writing one category's articles leaves the others
     * untouched. A categoryType containing a path separator makes openFileOutput throw, which ends
     * as false.
     */
    public static boolean writeArticleByCategoryResponse(Context context, String categoryType, List<ArticleDTO> articlesByCategoryList) {
        String name = String.format(FileUtility.ARTICLE_BY_CATEGORY_RESPONSE, categoryType);
        boolean success = true;
        try {
            FileUtility.writeObject(context, name, articlesByCategoryList);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Uses the same name formatting as the writer, so the categoryType strings passed to both must
     * match exactly.
     */
    @SuppressWarnings("unchecked")
    public static List<ArticleDTO> getArticleByCategoryResponse(Context context, String categoryType) {
        List<ArticleDTO> articlesByCategoryList = null;
        String name = String.format(FileUtility.ARTICLE_BY_CATEGORY_RESPONSE, categoryType);
        try {
            articlesByCategoryList = (List<ArticleDTO>) FileUtility.readObject(context, name);
        } catch (Exception e) {
        }
        return articlesByCategoryList;
    }

    /**
     * Holds a single object, not a collection, and each call overwrites the previous one.
     */
    public static boolean writeUpdateArticleRemainingTime(Context context, ArticleRemainingTimeDto timeDto) {
        try {
            FileUtility.writeObject(context, REMAINING_TIME, timeDto);
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Returns null before the first write or when the file can't be read back as this type.
     */
    public static ArticleRemainingTimeDto getUpdateArticleRemainingTime(Context context) {
        ArticleRemainingTimeDto articleRemainingTimeDto = null;
        try {
            articleRemainingTimeDto = (ArticleRemainingTimeDto) FileUtility.readObject(context, REMAINING_TIME);
        } catch (ClassNotFoundException | IOException e) {
        }
        return articleRemainingTimeDto;
    }

    /**
     * Same read-modify-write cycle as the favourite articles, but on the history file. Reopening
     * an article with the same id replaces its entry, so the history keeps one entry per article
     * id.
     */
    public static boolean addArticleToHistory(Context context, ArticleDTO articleDTO) {
        HashMap<Integer, ArticleDTO> articlesHistory = null;
        try {
            articlesHistory = (HashMap<Integer, ArticleDTO>) FileUtility.readObject(context, HISTORY_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        if (articlesHistory == null) {
            articlesHistory = new HashMap<Integer, ArticleDTO>();
        }
        articlesHistory.put(articleDTO.articleId, articleDTO);
        try {
            FileUtility.writeObject(context, HISTORY_TAG, articlesHistory);
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Returns the whole history map, or null when nothing has been stored or reading fails.
     */
    public static HashMap<Integer, ArticleDTO> getHistoryArticles(Context context) {
        HashMap<Integer, ArticleDTO> articlesHistory = null;
        try {
            articlesHistory = (HashMap<Integer, ArticleDTO>) FileUtility.readObject(context, HISTORY_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        return articlesHistory;
    }

    /**
     * Builds the list from a fresh copy of the history map. Emptying that copy through the
     * iterator leaves the stored history unchanged, and null means no readable history file.
     */
    public static List<ArticleDTO> getHistoryArticlesList(Context context) {
        HashMap<Integer, ArticleDTO> articlesHistory = null;
        List<ArticleDTO> articleHistoryList = new ArrayList<ArticleDTO>();
        try {
            articlesHistory = (HashMap<Integer, ArticleDTO>) FileUtility.readObject(context, HISTORY_TAG);
            if (articlesHistory != null) {
                Iterator<Map.Entry<Integer, ArticleDTO>> it = articlesHistory.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, ArticleDTO> pair = it.next();
                    articleHistoryList.add(pair.getValue());
                    it.remove(); // avoids a ConcurrentModificationException
                }
                return articleHistoryList;
            }
        } catch (ClassNotFoundException | IOException e) {
        }
        return null;
    }

    /**
     * Every lookup reads the whole history file again, and a missing file or unknown id gives
     * null.
     */
    public static ArticleDTO getHistoryArticle(Context context, int articleId) {
        HashMap<Integer, ArticleDTO> articlesHistory = null;
        articlesHistory = getHistoryArticles(context);

        if (articlesHistory != null && articlesHistory.containsKey(articleId)) {
            return articlesHistory.get(articleId);
        }
        return null;
    }

    /**
     * The entire map of magazine lists is written as one file, so callers must pass the complete
     * map, not only the changed entries.
     */
    public static boolean addMagazine(Context context, HashMap<String, List<MagazineDetailDto>> magazineHashMap) {
        try {
            FileUtility.writeObject(context, MAGAZINE_TAG, magazineHashMap);
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    public static HashMap<String, List<MagazineDetailDto>> getMagazineHashmap(Context context) {
        try {
            return (HashMap<String, List<MagazineDetailDto>>) FileUtility.readObject(
                    context, MAGAZINE_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        return null;
    }

    /**
     * Reads the same file as getMagazineHashmap and returns the whole map unchanged, with no
     * filtering by id.
     */
    public static HashMap<String, List<MagazineDetailDto>> getMagazineListByID(Context context) {
        try {
            return (HashMap<String, List<MagazineDetailDto>>) FileUtility.readObject(
                    context, MAGAZINE_TAG);
        } catch (ClassNotFoundException e) {
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Overwrites the downloaded magazine map. removeDownloadedMagazine looks entries up by
     * String.valueOf(magazine.id), so keys should follow that form.
     */
    public static boolean addDownloadedMagazine(Context context, HashMap<String, MagazineDetailDto> downloadedMagazine) {
        try {
            FileUtility.writeObject(context, MAGAZINE_DOWNLOADED_TAG, downloadedMagazine);
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Returns null when nothing has been downloaded yet or when deserialization fails.
     */
    public static HashMap<String, MagazineDetailDto> getDownloadedMagazine(Context context) {
        try {
            return (HashMap<String, MagazineDetailDto>) FileUtility.readObject(
                    context, MAGAZINE_DOWNLOADED_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        return null;
    }

    /**
     * Only the values of the stored map are read, so the declared key type plays no part in the
     * result. An empty list means a saved but empty map, and null means no readable file.
     */
    @SuppressLint("UseSparseArrays")
    public static List<MagazineDetailDto> getDownloadedMagazineList(Context context) {
        HashMap<Integer, MagazineDetailDto> magazinesDownloaded = null;
        List<MagazineDetailDto> magazineDownloadedList = new ArrayList<MagazineDetailDto>();
        try {
            magazinesDownloaded = (HashMap<Integer, MagazineDetailDto>) FileUtility.readObject(
                    context, MAGAZINE_DOWNLOADED_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        if (magazinesDownloaded != null) {
            Iterator<Map.Entry<Integer, MagazineDetailDto>> it = magazinesDownloaded.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, MagazineDetailDto> pair = it.next();
                magazineDownloadedList.add(pair.getValue());
                it.remove(); // avoids a ConcurrentModificationException
            }
            return magazineDownloadedList;
        }

        return null;
    }

    /**
     * magazineId must be the exact String key used when the map was saved. Read errors are printed
     * and give null.
     */
    public static MagazineDetailDto getDownloadedMagazineById(Context context, String magazineId) {
        HashMap<String, MagazineDetailDto> downloadedMagazine = null;
        try {
            downloadedMagazine = (HashMap<String, MagazineDetailDto>) FileUtility.readObject(context, MAGAZINE_DOWNLOADED_TAG);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (downloadedMagazine != null && downloadedMagazine.containsKey(magazineId)) {
            return downloadedMagazine.get(magazineId);
        }
        return null;
    }

    /**
     * Builds the key from the magazine id, so id 17 gives "17". It returns true only when that key
     * existed and the reduced map was written successfully.
     */
    public static boolean removeDownloadedMagazine(Context context, MagazineDetailDto magazine) {
        HashMap<String, MagazineDetailDto> downloadedMagazines = null;
        try {
            downloadedMagazines = (HashMap<String, MagazineDetailDto>) FileUtility.readObject(context, MAGAZINE_DOWNLOADED_TAG);
        } catch (ClassNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (downloadedMagazines != null) {
            String magazineId = magazine.id + "";
            if (downloadedMagazines.containsKey(magazineId)) {
                downloadedMagazines.remove(magazineId);
                try {
                    FileUtility.writeObject(context, MAGAZINE_DOWNLOADED_TAG, downloadedMagazines);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean addUserDetail(Context context, HashMap<String, UserDetailDto> userDetailHash) {
        try {
            FileUtility.writeObject(context, LOGGEDIN_TAG, userDetailHash);
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, UserDetailDto> getUserDetailHashmap(Context context) {
        try {
            return (HashMap<String, UserDetailDto>) FileUtility.readObject(context, LOGGEDIN_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        return null;
    }

    /**
     * Read-modify-write on the favourite magazines file. An unreadable file is replaced by a map
     * holding only this magazine.
     */
    @SuppressLint("UseSparseArrays")
    public static boolean addMagazineToFavorite(Context context, MagazineDetailDto magazine) {
        HashMap<Integer, MagazineDetailDto> FavoriteMagazines = null;
        try {
            FavoriteMagazines = (HashMap<Integer, MagazineDetailDto>) FileUtility.readObject(context, FAVORITE_MAGAZINE_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        if (FavoriteMagazines == null) {
            FavoriteMagazines = new HashMap<Integer, MagazineDetailDto>();
        }
        // The key is the id narrowed to int. removeFavoriteMagazine applies the same cast, so
        // adding and removing agree on the key.
        FavoriteMagazines.put((int) magazine.id, magazine);
        try {
            FileUtility.writeObject(context, FAVORITE_MAGAZINE_TAG, FavoriteMagazines);
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Returns the stored map, or null when none exists or it can't be read.
     */
    public static HashMap<Integer, MagazineDetailDto> getFavoriteMagazines(Context context) {
        HashMap<Integer, MagazineDetailDto> FavoriteMagazines = null;
        try {
            FavoriteMagazines = (HashMap<Integer, MagazineDetailDto>) FileUtility.readObject(context, FAVORITE_MAGAZINE_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        return FavoriteMagazines;
    }

    /**
     * Converts a fresh copy of the favourites map into a list in hash order. The file itself is
     * not modified.
     */
    public static List<MagazineDetailDto> getFavoriteMagazinesList(Context context) {
        HashMap<Integer, MagazineDetailDto> FavoriteMagazineHash = null;
        List<MagazineDetailDto> FavoriteMagazinesList = new ArrayList<MagazineDetailDto>();
        try {
            FavoriteMagazineHash = (HashMap<Integer, MagazineDetailDto>) FileUtility.readObject(context, FAVORITE_MAGAZINE_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        if (FavoriteMagazineHash != null) {
            Iterator<Map.Entry<Integer, MagazineDetailDto>> it = FavoriteMagazineHash.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, MagazineDetailDto> pair = it.next();
                FavoriteMagazinesList.add(pair.getValue());
                it.remove(); // avoids a ConcurrentModificationException
            }
            return FavoriteMagazinesList;
        }
        return null;
    }

    /**
     * magazineId is compared with the int keys written by addMagazineToFavorite, and the whole
     * file is read on each call.
     */
    public static MagazineDetailDto getFavoriteMagazine(Context context, int magazineId) {
        HashMap<Integer, MagazineDetailDto> FavoriteMagazines = null;
        FavoriteMagazines = getFavoriteMagazines(context);

        if (FavoriteMagazines != null && FavoriteMagazines.containsKey(magazineId)) {
            return FavoriteMagazines.get(magazineId);
        }
        return null;
    }

    /**
     * Returns false when there is no file, the magazine is not a favourite, or writing back fails.
     * Deserialization errors are ignored without printing.
     */
    public static boolean removeFavoriteMagazine(Context context, MagazineDetailDto magazine) {
        HashMap<Integer, MagazineDetailDto> favoriteMagazine = null;
        try {
            favoriteMagazine = (HashMap<Integer, MagazineDetailDto>) FileUtility.readObject(context, FAVORITE_MAGAZINE_TAG);
        } catch (ClassNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (favoriteMagazine != null) {
            int magazineId = (int) magazine.id;
            if (favoriteMagazine.containsKey(magazineId)) {
                favoriteMagazine.remove(magazineId);
                try {
                    FileUtility.writeObject(context, FAVORITE_MAGAZINE_TAG, favoriteMagazine);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * The same magazine can be pinned on several pages, each page as its own entry. Pinning the
     * same page again overwrites that entry.
     */
    public static boolean addMagazineToPinpoint(Context context, MagazineDetailDto magazine, int pageNumber) {
        HashMap<String, MagazineDetailDto> pinpointMagazines = null;
        try {
            pinpointMagazines = (HashMap<String, MagazineDetailDto>) FileUtility.readObject(context, PINPOINT_MAGAZINE_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        if (pinpointMagazines == null) {
            pinpointMagazines = new HashMap<String, MagazineDetailDto>();
        }
        // keyed by magazine id and page number
        pinpointMagazines.put(magazine.id + "_" + pageNumber, magazine);
        try {
            FileUtility.writeObject(context, PINPOINT_MAGAZINE_TAG, pinpointMagazines);
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * A magazine pinned on several pages appears once per page in the result, so the list can
     * contain the same magazine more than once.
     */
    public static List<MagazineDetailDto> getPinpointMagazinesList(Context context) {
        HashMap<String, MagazineDetailDto> pinpointMagazineHash = null;
        List<MagazineDetailDto> pinpointMagazinesList = new ArrayList<MagazineDetailDto>();
        try {
            pinpointMagazineHash = (HashMap<String, MagazineDetailDto>) FileUtility.readObject(context, PINPOINT_MAGAZINE_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        if (pinpointMagazineHash != null) {
            Iterator<Map.Entry<String, MagazineDetailDto>> it = pinpointMagazineHash.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, MagazineDetailDto> pair = it.next();
                pinpointMagazinesList.add(pair.getValue());
                it.remove(); // avoids a ConcurrentModificationException
            }
            return pinpointMagazinesList;
        }
        return null;
    }

    /**
     * magazineId here is the composite key, such as "17_3" for magazine 17 pinned on page 3, not
     * the bare magazine id.
     */
    public static MagazineDetailDto getPinpointMagazine(Context context, String magazineId) {
        HashMap<String, MagazineDetailDto> pinpointMagazines = null;
        pinpointMagazines = getPinpointMagazines(context);

        if (pinpointMagazines != null && pinpointMagazines.containsKey(magazineId)) {
            return pinpointMagazines.get(magazineId);
        }
        return null;
    }

    public static HashMap<String, MagazineDetailDto> getPinpointMagazines(Context context) {
        HashMap<String, MagazineDetailDto> pinpointMagazines = null;
        try {
            pinpointMagazines = (HashMap<String, MagazineDetailDto>) FileUtility.readObject(context, PINPOINT_MAGAZINE_TAG);
        } catch (ClassNotFoundException | IOException e) {
        }
        return pinpointMagazines;
    }

    /**
     * Rebuilds the same "id_page" key used by addMagazineToPinpoint, so only the pin for that
     * exact page is removed.
     */
    public static boolean removePinpointMagazine(Context context, MagazineDetailDto magazine, int pageNumber) {
        HashMap<String, MagazineDetailDto> pinpointMagazine = null;
        try {
            pinpointMagazine = (HashMap<String, MagazineDetailDto>) FileUtility.readObject(context, PINPOINT_MAGAZINE_TAG);
        } catch (ClassNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (pinpointMagazine != null) {
            String magazineId = magazine.id + "_" + pageNumber;
            if (pinpointMagazine.containsKey(magazineId)) {
                pinpointMagazine.remove(magazineId);
                try {
                    FileUtility.writeObject(context, PINPOINT_MAGAZINE_TAG, pinpointMagazine);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Saving null writes an empty list instead, so a later getCategories returns an empty list,
     * not the null that means nothing was ever saved.
     */
    public static boolean saveCategories(Context context, List<MagazineFilterDto> filters, MagazineFilter.CategoryType type) {
        boolean success = true;

        if (filters == null) {
            filters = new ArrayList<>();
        }
        try {
            // type.getValue() must give an integer, because the pattern uses %d. Any other type
            // makes String.format throw an unchecked exception that the IOException catch does not
            // handle.
            FileUtility.writeObject(context, String.format(CATEGORIES_TAG, type.getValue()), filters);
        } catch (IOException e) {
            success = false;
        }
        return success;
    }

    /**
     * Each category type reads its own file, named with the same pattern as saveCategories. It
     * returns null when that type was never saved.
     */
    @SuppressWarnings("unchecked")
    public static List<MagazineFilterDto> getCategories(Context context, MagazineFilter.CategoryType type) {
        List<MagazineFilterDto> filters = null;
        try {
            filters = (List<MagazineFilterDto>) FileUtility.readObject(context, String.format(CATEGORIES_TAG, type.getValue()));
        } catch (ClassNotFoundException | IOException e) {
        }
        return filters;
    }

    /**
     * Replaces the stored ad list, and any exception ends as false.
     */
    public static boolean writeAds(Context context, List<AdDTO> adList) {
        try {
            FileUtility.writeObject(context, ADS, adList);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns null when no ads are stored or the file can't be read as a List.
     */
    @SuppressWarnings("unchecked")
    public static List<AdDTO> getAds(Context context) {
        List<AdDTO> ads = null;
        try {
            ads = (List<AdDTO>) FileUtility.readObject(context, ADS);
        } catch (Exception e) {
        }
        return ads;
    }
}
