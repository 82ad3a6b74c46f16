/*
 * Answers connectivity questions from the active network that the system ConnectivityManager
 * reports. The manager is fetched once through the application context and cached in a static
 * field for every later call.
 */
package jp.brarovo.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

	public static final String TAG = NetworkStatus.class.getSimpleName();

	public static final int OFF = 0;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;

	private static ConnectivityManager connectivity;

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = NetworkStatus.getConnectivity(context);
		// When there is no active network, the call gives null, which counts as not connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnected();
		}
		return false;
	}

	public static boolean isConnectedOrConnecting(Context context) {
		ConnectivityManager cm = NetworkStatus.getConnectivity(context);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnectedOrConnecting();
		}
		return false;
	}

	public static int getConnectedState(Context context) {
		int ret = NetworkStatus.OFF;
		ConnectivityManager cm = NetworkStatus.getConnectivity(context);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			// Only Wi-Fi and the mobile variants are mapped; any other connected type, such as
			// Ethernet, still returns OFF.
			switch (ni.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				ret = NetworkStatus.WIFI;
				break;
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				ret = NetworkStatus.MOBILE;
				break;
			}
		}
		return ret;
	}

	public static ConnectivityManager getConnectivity(Context context) {
		// The first call fills the cache; later calls ignore the context they are given and return
		// the cached manager.
		if (NetworkStatus.connectivity == null) {
			NetworkStatus.connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
		}
		return NetworkStatus.connectivity;
	}

}
