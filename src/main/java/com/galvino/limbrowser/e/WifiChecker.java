/*
 * Reports whether the device's active network is a connected Wi-Fi network, as the
 * ConnectivityManager system service describes it.
 */
package com.galvino.limbrowser.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiChecker
{
	/**
	 * False when no network is active.
	 */
	public static boolean isWifiConnected(Context context){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A connected network of any other type, such as mobile, gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
