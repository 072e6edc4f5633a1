/*
 * Holds the last known network state in a static flag that Connection reads when deciding whether
 * to reconnect. It also starts or stops the connection when that state changes.
 */
package com.dorneto.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetMonitor {
	public static boolean networkAvailabe = true;

	NetMonitor() {

	}

	public static void updateNetStatus(boolean netavailable) {
		// Stored before stop, so the close reported from the socket sees the network down and
		// schedules no reconnect.
		networkAvailabe = netavailable;
		if (netavailable) {
			Connection.Instance.start();
			
		} else {
			Connection.Instance.stop();
		}
	}

	public static boolean networkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean networkAvailable = (activeNetwork != null)
				&& activeNetwork.isConnected();
		networkAvailabe = networkAvailable;
		return networkAvailable;
	}

	/**
	 * Returns the cached flag without querying the system.
	 */
	public static boolean networdAvailable() {
		return networkAvailabe;
	}
}
