/*
 * Runs on a background thread: doInBackground reads the magazine's page index and loads up to the
 * preview amount of thumbnails through loadThumbnail. onPostExecute then hands the list to the
 * listener on the UI thread. There are three possible results: null when reading or parsing fails,
 * an empty list when the index has no Pages, or the thumbnails that decoded, which may be fewer
 * than the pages tried.
 */
package com.ee.jaldatix.core.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.utility.InternetUtility;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import nl.jaldatix.parser.XMLHandler;
import nl.jaldatix.parser.XMLObject;

/**
 * Loads the page thumbnails of one magazine for the cover-flow preview, at most
 * CoreConstant.magazinePagesPreviewAmount of them. The pages come from the magazine's index.xml,
 * the downloaded copy under downloadLocation/<id>/ when there is one, else the server's. A
 * thumbnail is read from the magazine folder when it was downloaded, else from its URL. The
 * listener gets null when the index cannot be read.
 */
public class MagazineCoverflowPagesAsyncTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {

    public interface OnAsyncTaskComplete {
        void onTaskComplete(ArrayList<Bitmap> pages);
    }

    private final OnAsyncTaskComplete mListener;
    private final long magazineId;
    private final String downloadLocation;

    public MagazineCoverflowPagesAsyncTask(OnAsyncTaskComplete listener, long magazineId, String downloadLocation) {
        this.mListener = listener;
        this.magazineId = magazineId;
        this.downloadLocation = downloadLocation;
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(Void... args) {
        try {
            // downloadLocation must end with a separator: "/data/mags/" with id 42 gives
            // "/data/mags/42/".
            String magazinePath = downloadLocation + magazineId + File.separator;
            File localIndex = new File(magazinePath + "index.xml");
            String xml;
            if (localIndex.exists()) {
                xml = FileUtils.readFileToString(localIndex, "UTF-8");
            } else {
                xml = InternetUtility.getServerResponse(CoreApiConstants.getMagazineContentUrl(magazineId));
            }
            ArrayList<XMLObject> pages = new XMLHandler(xml).getXMLResult().optChildren("Pages", null);
            ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();
            // No Pages element gives an empty list, not null, so the listener cannot tell it from
            // a magazine whose thumbnails all failed.
            if (pages == null) {
                return thumbnails;
            }
            // The cap counts pages tried, not thumbnails loaded, so each failed thumbnail shortens
            // the list.
            for (int i = 0; i < pages.size() && i < CoreConstant.magazinePagesPreviewAmount; i++) {
                String thumbnailLink = pages.get(i).getChild("Thumbnail").getStringValue();
                Bitmap thumbnail = loadThumbnail(thumbnailLink, magazinePath);
                if (thumbnail != null) {
                    thumbnails.add(thumbnail);
                }
            }
            return thumbnails;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap loadThumbnail(String thumbnailLink, String magazinePath) {
        // The local copy is named after the link's last path segment: a link ending in
        // "pages/p1.jpg" is looked up as magazinePath + "p1.jpg".
        File localFile = new File(magazinePath + thumbnailLink.substring(thumbnailLink.lastIndexOf('/') + 1));
        if (localFile.exists()) {
            return BitmapFactory.decodeFile(localFile.getAbsolutePath());
        }
        InputStream in = null;
        try {
            in = new URL(thumbnailLink).openStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream on every path, including when openStream failed and in is still
            // null.
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> pages) {
        // Runs on the UI thread, so the listener may update views directly.
        mListener.onTaskComplete(pages);
    }
}
