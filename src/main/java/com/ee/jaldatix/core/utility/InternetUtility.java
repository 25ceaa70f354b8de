package com.ee.jaldatix.core.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers. Every request is a plain GET over HttpURLConnection, so the process-wide cookie
 * handler keeps the login session.
 */
public class InternetUtility {

    private static final int TIMEOUT_MS = 30000;

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Returns the body of a GET of url as UTF-8 text. Throws when the request fails or the status
     * is not 2xx.
     */
    public static String getServerResponse(String url) throws Exception {
        HttpURLConnection connection = open(url);
        try {
            InputStream in = connection.getInputStream();
            try {
                return IOUtils.toString(in, "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Saves url as folder + the last segment of the URL (replacing an older copy) and returns the
     * file, or null when the download fails.
     */
    public static File downloadToFile(String url, String folder) {
        return downloadToFile(url, folder, true);
    }

    /**
     * As downloadToFile(url, folder); with overwrite false an existing file is returned as is. The
     * folder is created when missing, and a failed download leaves no partial file.
     */
    public static File downloadToFile(String url, String folder, boolean overwrite) {
        File target = new File(folder, url.substring(url.lastIndexOf('/') + 1));
        if (!overwrite && target.exists()) {
            return target;
        }
        File partial = new File(target.getPath() + ".part");
        try {
            target.getParentFile().mkdirs();
            HttpURLConnection connection = open(url);
            try {
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(partial);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            if (target.exists() && !target.delete() || !partial.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            partial.delete();
            return null;
        }
    }

    /**
     * Magazine form: the description is HTML, and the share text links the cover image.
     */
    public static void share(Activity activity, String title, String description, String imageUrl, String id) {
        share(activity, title, Html.fromHtml(description == null ? "" : description).toString(), imageUrl, title, true);
    }

    /**
     * Opens the system share sheet with subject and a text made of title, description and, when
     * withImageLink is set and there is an image, the image URL.
     */
    public static void share(Activity activity, String title, String description, String imageUrl, String subject,
            boolean withImageLink) {
        StringBuilder text = new StringBuilder();
        text.append(title).append("\n\n").append(description);
        if (withImageLink && imageUrl != null && imageUrl.startsWith("http")) {
            text.append("\n\n").append(imageUrl);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return connection;
    }
}
