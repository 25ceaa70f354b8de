/*
 * Handles the broadcasts that DownloadService sends when a magazine download finishes or fails. A
 * completed download is added to the stored map of downloaded magazines, reported to the optional
 * listener from the core setup, and announced by a notification that opens the magazine's PDF in
 * MuPDFActivity. A failed download is only reported to the listener. Broadcasts whose package
 * extra differs from this app's package name are ignored.
 */
package com.ee.jaldatix.core.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.interfaces.OnMagazineContentDownloadListener;

import java.util.HashMap;

public class DownloadReceiver extends BroadcastReceiver {
    public static final String ACTION_DOWNLOAD_COMPLETE = "com.ee.jaldatix.core.utility.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_FAILED = "com.ee.jaldatix.core.utility.DOWNLOAD_FAILED";
    /**
     * Base folder taken from the last completion broadcast; the PDF path in the notification is
     * built from it.
     */
    private String downloadLocation;

    public DownloadReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        CoreSetup setup = Core.getInstance().getCoreSetup();
        OnMagazineContentDownloadListener listener = setup.getOnMagazineContentDownloadListener();
        // The magazine arrives as a serializable extra under "download_object", the same key the
        // service writes.
        MagazineDetailDto currentMagazine = (MagazineDetailDto)intent.getSerializableExtra("download_object");
        String currentPackage = intent.getStringExtra(CoreConstant.TAG_CURRENT_PACKAGE);
        // Only broadcasts stamped with this app's own package name are handled, so a broadcast
        // carrying another package name does nothing here.
        if(context.getPackageName().equals(currentPackage)) {
            if (action == ACTION_DOWNLOAD_COMPLETE) {
                downloadLocation = intent.getStringExtra("download_location");
                if(currentMagazine != null){
                    Long magazineId = currentMagazine.id;
                    // The stored map is keyed by the magazine id as a string. An id already
                    // present is left as it is and nothing is written; otherwise the updated map
                    // is saved back.
                    HashMap<String,MagazineDetailDto> prevDownloadedMagazines = FileUtility.getDownloadedMagazine(context);
                    if(prevDownloadedMagazines != null) {
                        if (!prevDownloadedMagazines.containsKey(magazineId.toString())) {
                            prevDownloadedMagazines.put(magazineId.toString(), currentMagazine);
                            FileUtility.addDownloadedMagazine(context, prevDownloadedMagazines);
                        }
                    } else {
                        // No stored map exists yet, so a new one holding just this magazine is
                        // saved.
                        HashMap<String, MagazineDetailDto> newDownloadedMagazines = new HashMap<>();
                        newDownloadedMagazines.put(magazineId.toString(), currentMagazine);
                        FileUtility.addDownloadedMagazine(context, newDownloadedMagazines);
                    }
                }
                if (listener != null) {
                    listener.onMagazineContentDownloaded(true, currentMagazine);
                }
                showNotification(context, currentMagazine.id,downloadLocation);
            } else if (action == ACTION_DOWNLOAD_FAILED) {
                if (listener != null)
                    listener.onMagazineContentDownloaded(false, currentMagazine);
            }
        }
    }

    /**
     * Builds the PDF path as basePath + id + "/" + id + ".pdf" and the overlay folder as basePath
     * + id + "/". For example, basePath "/files/" and id 42 give "/files/42/42.pdf" and
     * "/files/42/".
     */
    public void showNotification(Context context, long magazineId, String basePath) {
        Uri editionFilePathUri = Uri.parse(basePath + magazineId + "/" + magazineId+".pdf");
        String downloadTitle = "Download";
        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.putExtra("MAGAZINEID", magazineId);
        intent.putExtra("OVERLAYLIBRARY", basePath + magazineId + "/");
        intent.putExtra("HIDEMORE", true);
        intent.putExtra("ALLOWSPREAD", CoreConstant.showSpreadByDefault);
        intent.putExtra("HIDEPINPOINTS", Core.getInstance().getCoreSetup().isPinpointHidden());
        intent.putExtra("PAGE", "0");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(editionFilePathUri);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(Core.getInstance().getNotificationIcon())
                .setTicker(context.getString(R.string.download_complete))
                .setContentTitle(downloadTitle)
                .setContentText(context.getString(R.string.download_complete))
                .setContentIntent(pIntent)
                .setAutoCancel(true);
        NotificationManager notificationmanager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed notification id of 0 means each new completion notification replaces the
        // previous one, and setAutoCancel removes it once it is tapped.
        notificationmanager.notify(0, builder.build());
    }
}
