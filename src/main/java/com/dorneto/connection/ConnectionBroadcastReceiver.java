/*
 * Broadcast receiver that turns system events into connection actions. A keepalive intent asks
 * Connection to start. A connectivity change recomputes network availability and passes it to
 * NetMonitor, which starts or stops the connection. Boot completion is only logged.
 */
package com.dorneto.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class ConnectionBroadcastReceiver extends BroadcastReceiver {
	Logger log = new Logger("ConnectionBroadcastReceiver");
	public static final String KEEPALIVE = "intent.action.KEEPALIVE";
	public static final int KEEPALIVE_CODE = 1;

	public static final String ACTION_MESSAGE_SENT = "smms.intent.action.MESSAGE_SENT";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (action.equals(KEEPALIVE)) {
			// Harmless when already connected, since start acts only in the disconnected state.
			Connection.Instance.start();
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			log.e("network changes.");
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			// Data and Wi-Fi states are only logged; availability comes from the active network
			// below.
			int dataState = tm.getDataState();
			int wifiState = wm.getWifiState();

			log.d("network state change: " + "dataState: " + dataState
					+ " wifiState: " + wifiState);

			boolean networkAvailable = NetMonitor.networkAvailable(context);

			NetMonitor.updateNetStatus(networkAvailable);
		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			log.d("action boot completed");
		}

	}

}
