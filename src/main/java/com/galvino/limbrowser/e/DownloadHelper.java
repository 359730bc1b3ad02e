/*
 * Hands a URL to the system DownloadManager and saves the file under fileName in the public
 * Downloads folder. The download appears in the Downloads UI, and a notification is shown while it
 * runs and after it completes.
 */
package com.galvino.limbrowser.e;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownloadHelper
{
	public static void downloadFile(Context context, String url, String fileName){
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setAllowedOverRoaming(true);
        // Both mobile and Wi-Fi networks are allowed for every download made through this method.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setVisibleInDownloadsUi(true);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns a download id that is discarded, so callers cannot track or cancel the
        // download through this method.
        downloadManager.enqueue(request);
    }
}
