package com.flurry.android;

import android.util.Log;

/**
 * Stand-in for the Flurry analytics service (not here): events go to the log.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void logEvent(String eventId) {
		Log.i("FlurryAgent", "event: " + eventId);
	}
}
