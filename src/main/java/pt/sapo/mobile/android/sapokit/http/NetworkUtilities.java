/*
 * Answers whether the device currently has a connected network, judged from ConnectivityManager's
 * active network.
 */
package pt.sapo.mobile.android.sapokit.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtilities {

	/**
	 * @return true when a network is connected
	 */
	public static boolean isConnectionAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}
}
