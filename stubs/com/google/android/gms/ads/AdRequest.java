package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request (the ad service is not here): carries nothing.
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
