/*
 * Follows the no-ads purchase from Options row 2 into PurchaseNoAdsActivity, which must be
 * finishing once the main looper idles after setup. Each test checks the result code, the flag in
 * Constants and the ad views under one of three store behaviours: the default store, a shadow that
 * reports paid, and a shadow whose setup fails. A shadow replaces IabHelper methods only in a test
 * that names it in @Config together with the instrumented billing package.
 */
package com.renrabex.letisanier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import adserver.AdServerStandIn;

import com.renrabex.IsaMobileAds.IsaMobileAds;
import com.renrabex.letisanier.billing.helpers.PurchaseNoAdsActivity;
import com.renrabex.letisanier.billing.util.IabHelper;
import com.renrabex.letisanier.billing.util.IabResult;
import com.renrabex.letisanier.billing.util.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The no-ads purchase from Options row 2: unpaid with the store stand-in, paid only here in tests. */
public class PurchaseTest extends AppTestBase {

	/** A store that answers paid, later on the main thread as the real one does. */
	@Implements(IabHelper.class)
	public static class PaidStore {
		@Implementation
		protected void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
				final IabHelper.OnIabPurchaseFinishedListener listener) {
			// Posting rather than calling directly makes the answer arrive on a later main-looper
			// idle, after the launch call has returned.
			new Handler(Looper.getMainLooper()).post(() -> listener.onIabPurchaseFinished(
					new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Paid"), new Purchase(sku)));
		}
	}

	/** A store whose billing service is unavailable. */
	@Implements(IabHelper.class)
	public static class UnavailableStore {
		@Implementation
		protected void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
			listener.onIabSetupFinished(new IabResult(3, "Billing unavailable"));
		}
	}

	private Activity buyFromOptions() {
		startApp();
		tapRow(tab(3), 2);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PurchaseNoAdsActivity.class.getName(), intent.getComponent().getClassName());
		Activity purchase = Robolectric.buildActivity(PurchaseNoAdsActivity.class, intent).setup().get();
		// Runs any store answer that was posted, so that the activity can set its result and
		// finish.
		ShadowLooper.idleMainLooper();
		assertTrue(purchase.isFinishing());
		return purchase;
	}

	/**
	 * Opens the first tisane's detail, where the AdMob banner view is.
	 */
	private View detailBanner() {
		Activity tab1 = tab(0);
		tapRow(tab1, 0);
		return tab1.findViewById(R.id.adView);
	}

	@Test
	public void storeStandInAnswersUnpaidAndTheAdsStay() {
		Activity purchase = buyFromOptions();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
		// The flag stays false; AppTestBase resets it before each test.
		assertFalse(Constants.isInAppNoAdsPurchased());
		assertEquals(View.VISIBLE, detailBanner().getVisibility());
	}

	@Test
	@Config(instrumentedPackages = "com.renrabex.letisanier.billing.util", shadows = PaidStore.class)
	public void paidPurchaseSetsTheFlagAndRemovesEveryAd() throws Exception {
		Activity purchase = buyFromOptions();
		assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
		assertTrue(Constants.isInAppNoAdsPurchased());
		assertEquals(View.GONE, detailBanner().getVisibility());

		// The app is restarted with the ad server and Wi-Fi available, so only the flag can
		// explain the missing house ads.
		AdServerStandIn.start();
		network(ConnectivityManager.TYPE_WIFI);
		IsaMobileAds.isaBannerBtn = null;
		IsaMobileAds.isaSplashBtn = null;
		startApp();
		tab(3);
		finishBackgroundTasks();
		// No splash is added to the tisanes list.
		assertEquals(0, ((ViewGroup) tab(0).findViewById(R.id.tab1list)).getChildCount());
		Activity tab3 = tab(3);
		assertNull(IsaMobileAds.isaBannerBtn);
		ListView list = list(tab3);
		View row = list.getChildAt(2);
		assertEquals(tab3.getString(R.string.option_list_item4_title_noads),
				((TextView) row.findViewById(R.id.tvCellTitle)).getText().toString());
		// Row 2 shows the no-ads title and hides its arrow, and a tap on it starts no activity.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.ivCellArrow).getVisibility());
		tapRow(tab3, 2);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	@Config(instrumentedPackages = "com.renrabex.letisanier.billing.util", shadows = UnavailableStore.class)
	public void unavailableBillingSaysSoAndCloses() {
		Activity purchase = buyFromOptions();
		// The toast text is what the user sees when billing setup fails.
		assertEquals("Sorry buying NO ADS is not available at this current time", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
		assertFalse(Constants.isInAppNoAdsPurchased());
	}
}
