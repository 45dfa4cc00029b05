/*
 * Stateless static helpers for the screens, each reading what it needs from the Context or from
 * Build at call time.
 */
package com.renrabex.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Small helpers shared by the screens.
 */
public final class DGUtil {

	private DGUtil() {
	}

	// An active network that is connected
	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Unlike Connectivity.isConnectedFast, any connected type counts here, including slow
		// mobile links.
		return info != null && info.isConnected();
	}

	public static void toastBottom(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	// The string resId followed by the version name, e.g. "Guide des tisanes 1.0"
	public static String getAppFullName(Context context, int resId) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return context.getString(resId) + " " + version;
	}

	public static float spToPixel(Context context, float sp) {
		// scaledDensity includes the user's font scale; for example, 14 sp at a scaled density of
		// 1.5 gives 21 px.
		return sp * context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk");
	}
}
