/*
 * Checks whether the active network is connected and caches the answer in the static connected
 * field.
 */
package app.audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static boolean connected = false;

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reset first, so a missing ConnectivityManager yields false rather than a stale earlier
		// result.
		connected = false;

		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}

		return connected;
	}
}
