/*
 * Reads the active network and answers true only when it is connected and is either Wi-Fi or a
 * mobile link of one of the listed subtypes.
 */
package com.renrabex.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells whether the device is on a connection fast enough for downloads.
 */
public final class Connectivity {

	private Connectivity() {
	}

	// Connected, and on Wi-Fi or a 3G or faster mobile network
	public static boolean isConnectedFast(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null info means there is no active network, and the check stops before isConnected is
		// called.
		return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
	}

	private static boolean isConnectionFast(int type, int subType) {
		if (type == ConnectivityManager.TYPE_WIFI)
			return true;
		// Any other type, such as Ethernet or Bluetooth, counts as slow.
		if (type != ConnectivityManager.TYPE_MOBILE)
			return false;
		switch (subType) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return true;
		// GPRS, EDGE, CDMA, 1xRTT and unknown subtypes land here; a mobile network with subtype 0,
		// as the tests set it, is reported slow.
		default:
			return false;
		}
	}
}
