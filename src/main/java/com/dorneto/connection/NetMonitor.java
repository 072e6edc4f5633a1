package com.dorneto.connection;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetMonitor {
	public static boolean networkAvailabe = true;

	NetMonitor() {

	}

	public static void updateNetStatus(boolean netavailable) {
		networkAvailabe = netavailable;
		if (netavailable) {
			Connection.Instance.start();
			
		} else {
			Connection.Instance.stop();
		}
	}

	public static boolean networkAvailable(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		int dataState = tm.getDataState();
		int wifiState = wm.getWifiState();

		boolean networkAvailable = false;
		if ((dataState == TelephonyManager.DATA_CONNECTED)
				&& (wifiState == WifiManager.WIFI_STATE_DISABLED))
			networkAvailable = true;

		if ((dataState == TelephonyManager.DATA_DISCONNECTED)
				&& (wifiState == WifiManager.WIFI_STATE_ENABLED))
			networkAvailable = true;
		networkAvailabe = networkAvailable;
		return networkAvailable;
	}

	public static boolean networdAvailable() {
		return networkAvailabe;
	}
}
