/*
 * Downloads one magazine in the background, handling one intent at a time on the IntentService
 * worker thread. The first URL is an XML index, and its Pages list drives the downloads of the
 * PDF, each page thumbnail, each module image and the article file into a folder named after the
 * magazine id under the given base folder. On success it writes a version file and calls the
 * server's download URL. It then removes the "magazine_<id>" entry from the stored
 * pending-download map and broadcasts DOWNLOAD_COMPLETE or DOWNLOAD_FAILED to DownloadReceiver.
 * The static curDownloadId holds the id in progress and is -1 otherwise, and the final check
 * relies on it.
 */
package com.ee.jaldatix.core.utility;

import android.app.IntentService;
import android.content.Intent;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import nl.jaldatix.parser.XMLHandler;
import nl.jaldatix.parser.XMLObject;

import org.apache.commons.io.IOUtils;

/**
 * Class <b>DownloadService</b> download asset files
 *
 */
public class DownloadService  extends IntentService {
    /**
     * Pending-download map, reloaded from FileUtility just before each update; its entries are
     * keyed "magazine_" + id.
     */
    public HashMap<String,Integer> currentDownloadList;
    /**
     * Public and static, so it is visible outside the service; -1 means no download is in
     * progress. It is set to the magazine id at the start and reset to -1 by whichever branch ends
     * the download.
     */
    public static long curDownloadId = -1;

    @Override
    protected void onHandleIntent(final Intent intent) {
        String downloadContentUrl = intent.getStringExtra("download_content_url");
        MagazineDetailDto currentMagazine = (MagazineDetailDto)intent.getSerializableExtra("download_object");
        String baseFolder = intent.getStringExtra("download_location");
        curDownloadId = currentMagazine.id;
        // Every file of the magazine goes under baseFolder + id + "/"; for example, "/base/" and
        // id 42 give "/base/42/".
        String downloadPath = baseFolder+currentMagazine.id+"/";
        File downloadedFile = InternetUtility.downloadToFile(downloadContentUrl, downloadPath, true);
        FileInputStream fis = null;
        String indexXml = null;
        if (downloadedFile != null) {
            try {
                fis = new FileInputStream(downloadedFile);
            } catch (FileNotFoundException e) {
            }
            if (fis != null) {
                try {
                    // The whole index is read as a string. On an IOException, indexXml stays null
                    // and the download ends as failed in the check at the end.
                    indexXml = IOUtils.toString(fis);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
            XMLObject magazineIndex = indexXml != null ? new XMLHandler(indexXml).getXMLResult() : null;
            if (magazineIndex != null) {
                // The version is read now but written to version.txt only after every file has
                // been fetched and the PDF has succeeded.
                Long magazineVersion = magazineIndex.getChild("Version").getLongValue();
                ArrayList<XMLObject> arrayOfPages = magazineIndex.optChildren("Pages", null);
                if (arrayOfPages != null) {
                    // The PDF result is kept because it decides success below; failures of
                    // thumbnails, module images or the article do not.
                    File downloadedPdf = InternetUtility.downloadToFile(CoreApiConstants.getMagazinePdfUrl(currentMagazine.id), downloadPath, true);
                    for (int i = 0, pageCount = arrayOfPages.size(); i < pageCount; i++) {
                        XMLObject page = arrayOfPages.get(i);
                        String thumbnailLink = page.getChild("Thumbnail").getStringValue();
                        // A thumbnail already on disk under its URL's last path segment is not
                        // fetched again, so a repeated download only adds the missing files.
                        File downloadedThumbnail = getCurrentFile(thumbnailLink, downloadPath);
                        if (!downloadedThumbnail.exists()) {
                            InternetUtility.downloadToFile(thumbnailLink, downloadPath, true);
                        }
                        ArrayList<XMLObject> modulesList = page.getChild("Modules").getChildren();
                        int modulesListCount = modulesList.size();
                        for (int lmNum = 0; lmNum < modulesListCount; lmNum++) {
                            XMLObject layerModule = modulesList.get(lmNum);
                            ArrayList<XMLObject> subChildren = layerModule.optChildren("Images", null);
                            if (subChildren != null) {
                                int subChildrenCount = subChildren.size();
                                for (int smNum = 0; smNum < subChildrenCount; smNum++) {
                                    XMLObject subModule = subChildren.get(smNum);
                                    String modulePath = subModule.getChild("Location").getStringValue();
                                    Integer moduleId = layerModule.getChild("ID").getIntegerValue();
                                    // Module images go into one subfolder per module ID; for
                                    // example, "/base/42/" and ID 7 give "/base/42/modules/7/".
                                    // Without an ID, only a separator is appended.
                                    String currentDownloadPath = downloadPath + (moduleId != null ? "modules" + File.separator + moduleId : "") + File.separator;
                                    File downloadedModulePath = getCurrentFile(modulePath, currentDownloadPath);
                                    if (!downloadedModulePath.exists()) {
                                        InternetUtility.downloadToFile(modulePath, currentDownloadPath);
                                    }
                                }
                            }
                        }
                    }
                    InternetUtility.downloadToFile(CoreApiConstants.getMagazineArticleUrl(currentMagazine.id),downloadPath);

                    // Success needs both the PDF file and a working connection at this point;
                    // otherwise the download is treated as failed.
                    if (downloadedPdf != null && InternetUtility.isInternetAvailable(this)) {
                        // downloadPath is reused here for the version file, which is
                        // "/base/42/version.txt" in the example above.
                        downloadPath = baseFolder + currentMagazine.id + File.separator + "version.txt";
                        FileUtility.writeVersionFile(downloadPath, magazineVersion);
                        String downloadLinke =  CoreApiConstants.getMagazineDownloadUrl(this,currentMagazine.id);
                        try {
                            // The server response is ignored and any exception is only printed, so
                            // this call cannot turn a success into a failure.
                            InternetUtility.getServerResponse(downloadLinke);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        currentDownloadList = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
                        // The pending entry is removed only when the stored map exists and holds
                        // it.
                        if(currentDownloadList!=null && currentDownloadList.containsKey("magazine_" + currentMagazine.id)){
                            currentDownloadList.remove("magazine_" + currentMagazine.id);
                            FileUtility.addDownloadMagazine(Core.getInstance().getCoreSetup().getAppContext(), currentDownloadList);
                        }
                        // Reset before broadcasting so that the final check does not send a
                        // second, failed broadcast.
                        curDownloadId = -1;
                        Intent downCompleteIntent = new Intent();
                        downCompleteIntent.setAction(DownloadReceiver.ACTION_DOWNLOAD_COMPLETE);
                        downCompleteIntent.putExtra("download_object", currentMagazine);
                        // The completion broadcast carries the base folder, which the receiver
                        // uses to build the notification's PDF path.
                        downCompleteIntent.putExtra("download_location", baseFolder);
                        downCompleteIntent.putExtra(CoreConstant.TAG_CURRENT_PACKAGE, this.getPackageName());
                        sendBroadcast(downCompleteIntent);
                    } else {
                        // A failure also clears the pending entry, and resetting the id keeps the
                        // final check from broadcasting a second failure.
                        currentDownloadList = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
                        curDownloadId = -1;
                        currentDownloadList.remove("magazine_" + currentMagazine.id);
                        FileUtility.addDownloadMagazine(Core.getInstance().getCoreSetup().getAppContext(),currentDownloadList);
                        Intent downCompleteIntent = new Intent();
                        downCompleteIntent.setAction(DownloadReceiver.ACTION_DOWNLOAD_FAILED);
                        downCompleteIntent.putExtra("download_object", currentMagazine);
                        downCompleteIntent.putExtra(CoreConstant.TAG_CURRENT_PACKAGE, this.getPackageName());
                        sendBroadcast(downCompleteIntent);
                    }
                }
            }
        }
        // Still set only when no branch above has ended the download: no file, an unreadable
        // descriptor or one without pages. That download has failed.
        if (curDownloadId == currentMagazine.id) {
            currentDownloadList = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
            curDownloadId = -1;
            currentDownloadList.remove("magazine_" + currentMagazine.id);
            FileUtility.addDownloadMagazine(Core.getInstance().getCoreSetup().getAppContext(),currentDownloadList);
            Intent downCompleteIntent = new Intent();
            downCompleteIntent.setAction(DownloadReceiver.ACTION_DOWNLOAD_FAILED);
            downCompleteIntent.putExtra("download_object", currentMagazine);
            downCompleteIntent.putExtra(CoreConstant.TAG_CURRENT_PACKAGE, this.getPackageName());
            sendBroadcast(downCompleteIntent);
        }
    }


    /**
     * Maps a URL to its local file by taking everything after the last "/". For example,
     * "a/b/p1.jpg" with "/base/42/" gives "/base/42/p1.jpg"; a URL with no "/" is used whole.
     */
    private File getCurrentFile(String fullUrl, String downloadLocation){
        int startPos = fullUrl.lastIndexOf("/");
        String imageName = fullUrl.substring(startPos+1);
        String currentFilePath = downloadLocation + imageName;
        return new File(currentFilePath);
    }

    /**
     * The name is passed to IntentService, which uses it to name its worker thread.
     */
    public DownloadService() {
        super("DownloadService");
    }
}
