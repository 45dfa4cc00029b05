package com.renrabex.ads;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * AdMob banner helpers.
 */
public final class AdsUtil {

	private AdsUtil() {
	}

	// Finds the AdView with this id under root and loads an ad into it
	public static AdView findMyBannerAdViewAndLoadIt(View root, int adViewId) {
		AdView adView = (AdView) root.findViewById(adViewId);
		if (adView != null)
			adView.loadAd(new AdRequest.Builder().build());
		return adView;
	}
}
