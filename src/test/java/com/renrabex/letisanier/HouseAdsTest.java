/*
 * Exercises the house ads through the running app and through IsaMobileAds directly. Each test
 * clears the static banner and splash buttons and starts the ad server, so that nothing left over
 * from an earlier test is mistaken for a new ad. Some tests drive the network type, app start and
 * background tasks, then check the views and intents the ads produce. Others feed poster JSON
 * directly, through a socket the test controls, or through a port with nothing listening, to check
 * how a poster is chosen and what a failed fetch leaves.
 */
package com.renrabex.letisanier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.AdServerStandIn;

import com.renrabex.IsaMobileAds.IsaMobileAds;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** House ads from the ad-server stand-in: the Options banner, the Tisanes splash, the poster pick. */
public class HouseAdsTest extends AppTestBase {

	/**
	 * The buttons are static fields that outlive activities, so they are reset before every test.
	 */
	@Before
	public void noAdYet() throws Exception {
		AdServerStandIn.start();
		IsaMobileAds.isaBannerBtn = null;
		IsaMobileAds.isaSplashBtn = null;
	}

	@Test
	public void optionsShowsAnotherAppsBannerOnTopThatOpensItsPage() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		startApp();
		Activity tab3 = tab(3);
		// Opening tab 3 first makes it ask for a banner, and the background tasks then complete
		// the fetch.
		finishBackgroundTasks();
		ViewGroup top = (ViewGroup) tab3.findViewById(R.id.tab3);
		ImageView banner = (ImageView) top.getChildAt(0);
		assertSame(IsaMobileAds.isaBannerBtn, banner);
		// The drawable is only checked after a second round of background work, which follows the
		// one that placed the button.
		finishBackgroundTasks();
		assertNotNull(banner.getDrawable());
		String url = IsaMobileAds.currentPoster.getUrl_android();
		assertTrue(url.startsWith("market://details?id=com.example."));
		// The tag is the server's base path followed by the chosen poster's banner file name.
		assertEquals("http://www.adserver.example/ws/mobile_ads/" + IsaMobileAds.currentPoster.getBanner(), banner.getTag());

		// A tap must start an ACTION_VIEW intent whose data is the poster's Android URL.
		banner.performClick();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	@Test
	public void tisanesSplashCoversTheListUntilClosed() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		startApp();
		finishBackgroundTasks();
		ViewGroup tab1list = (ViewGroup) tab(0).findViewById(R.id.tab1list);
		// The splash is the only child added to the list container.
		assertEquals(1, tab1list.getChildCount());
		ViewGroup splash = (ViewGroup) ((ViewGroup) tab1list.getChildAt(0).findViewById(R.id.content)).getChildAt(0);
		assertSame(IsaMobileAds.isaSplashBtn, splash.getChildAt(0));
		finishBackgroundTasks();
		assertNotNull(IsaMobileAds.isaSplashBtn.getDrawable());
		assertEquals("PUBLICITE", ((TextView) splash.getChildAt(2)).getText().toString());
		((ImageButton) splash.getChildAt(1)).performClick();
		// Closing the splash removes it, which leaves the container empty again.
		assertEquals(0, tab1list.getChildCount());
	}

	@Test
	public void withoutAFastConnectionNoAdIsFetched() throws Exception {
		// -1 clears the active network, and TYPE_MOBILE with subtype 0 is connected but not fast;
		// the test expects neither case to fetch an ad.
		for (int type : new int[] { -1, ConnectivityManager.TYPE_MOBILE }) {
			network(type);
			startApp();
			tab(3);
			finishBackgroundTasks();
			assertEquals(0, ((ViewGroup) tab(0).findViewById(R.id.tab1list)).getChildCount());
			// Without a banner, the first child of the Options layout is its usual content rather
			// than an ImageView.
			assertFalse(((ViewGroup) tab(3).findViewById(R.id.tab3)).getChildAt(0) instanceof ImageView);
		}
	}

	/**
	 * Builds one poster object as JSON; a null validity leaves the key out, so poster("B", null,
	 * "1", url) has no validity field at all.
	 */
	private static String poster(String event, String validity, String weight, String url) {
		return "{\"_id\":\"1\",\"event\":\"" + event + (validity == null ? "" : "\",\"validity\":\"" + validity)
				+ "\",\"weight\":\"" + weight
				+ "\",\"banner\":\"b.png\",\"splash\":\"s.png\",\"url_android\":\"" + url + "\",\"advertiser\":"
				+ "{\"_id\":\"1\",\"company\":\"c\",\"notes\":\"\",\"phone\":\"\",\"address\":\"\"}}";
	}

	@Test
	public void pickSkipsOwnAppEmptyUrlAndWeightZeroAndABadOrMissingDateDropsNoPoster() {
		// A has an unreadable date and B has none, and both must still be eligible; OWN points at
		// this app, EMPTY has no URL, and ZERO has weight 0.
		String json = "[" + poster("A", "bientôt", "3", "market://details?id=com.example.a") + ","
				+ poster("OWN", "2030-01-01", "5", "market://details?id=com.renrabex.letisanier") + ","
				+ poster("EMPTY", "2030-01-01", "5", "") + ","
				+ poster("ZERO", "2030-01-01", "0", "market://details?id=com.example.zero") + ","
				+ poster("B", null, "1", "market://details?id=com.example.b") + "]";
		IsaMobileAds ima = new IsaMobileAds(startApp(), RuntimeEnvironment.getApplication(), "com.renrabex.letisanier");
		ima.chooseAdFromJson(json);
		Set<String> chosen = new HashSet<String>();
		// With weights 3 and 1, the chance that B never comes up in 200 draws is 0.75^200, about
		// 1e-25, so the set equality fails only if a skipped poster is picked or an eligible one
		// is dropped.
		for (int i = 0; i < 200; i++) {
			ima.pickUpRandomAd(true);
			chosen.add(IsaMobileAds.currentPoster.getEvent());
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("A", "B")), chosen);
	}

	@Test
	public void connectReturnsBeforeTheListArrivesThenChoosesFromIt() throws Exception {
		network(-1);
		// Port 0 takes any free port, and the socket is bound to loopback with a backlog of 1.
		ServerSocket slowServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		CountDownLatch release = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		new Thread(() -> {
			try (Socket client = slowServer.accept()) {
				// The reply is held until the latch is released, so the test can see that connect
				// returned before any answer was sent.
				release.await(5, TimeUnit.SECONDS);
				byte[] body = ("[" + poster("B", "2030-01-01", "1", "market://details?id=com.example.b") + "]").getBytes("UTF-8");
				OutputStream out = client.getOutputStream();
				// A minimal HTTP/1.0 response with a Content-Length; the socket closes when the
				// try block ends.
				out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
				out.write(body);
				answered.set(true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		IsaMobileAds ima = new IsaMobileAds(startApp(), RuntimeEnvironment.getApplication(), "com.renrabex.letisanier",
				"http://127.0.0.1:" + slowServer.getLocalPort() + "/posters.json");
		boolean[] loaded = { false };
		ima.connect(() -> loaded[0] = true);
		// connect has already returned while the server is still waiting.
		assertFalse(answered.get());
		release.countDown();
		// Runs the fetch and the callback it posts back to the main thread.
		finishBackgroundTasks();
		assertTrue(loaded[0]);
		assertEquals("B", IsaMobileAds.currentPoster.getEvent());
		slowServer.close();
	}

	@Test
	public void anUnreachableServerLeavesNoBanner() throws Exception {
		network(-1);
		// Binding and then closing a socket leaves a local port with nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		IsaMobileAds ima = new IsaMobileAds(startApp(), RuntimeEnvironment.getApplication(), "com.renrabex.letisanier",
				"http://127.0.0.1:" + closed.getLocalPort() + "/posters.json");
		// The banner is only built from the callback, so a null button afterwards shows the failed
		// fetch created none.
		ima.connect(() -> ima.generateIsaMobileAdBannerBtn());
		finishBackgroundTasks();
		assertNull(IsaMobileAds.isaBannerBtn);
	}
}
