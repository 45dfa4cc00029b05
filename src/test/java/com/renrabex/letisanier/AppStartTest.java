/*
 * Boots the app from its launcher on Wi-Fi with the ad server started, and lets background work
 * finish. It then checks that there are four tabs, that tab 0 is current, and that each index
 * hosts the expected activity, saving a PNG of each tab as it goes. Finally it returns to the
 * first tab and checks that its list is not empty.
 */
package com.renrabex.letisanier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import adserver.AdServerStandIn;

import com.renrabex.letisanier.act.Tab1Activity;
import com.renrabex.letisanier.act.Tab2Activity;
import com.renrabex.letisanier.act.Tab3OptionsActivity;
import com.renrabex.letisanier.act.TabFavActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start: the app from its launcher, each tab in turn, a screenshot of each in target/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

	@Test
	public void startsOnTisanesWithFourTabs() throws Exception {
		AdServerStandIn.start();
		network(ConnectivityManager.TYPE_WIFI);
		startApp();
		// Lets the queued loads finish so the screenshots show what they fetched.
		finishBackgroundTasks();
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		assertEquals(0, main.getTabHost().getCurrentTab());
		Class<?>[] tabs = { Tab1Activity.class, Tab2Activity.class, TabFavActivity.class, Tab3OptionsActivity.class };
		String[] names = { "tisanes", "symptomes", "favoris", "options" };
		for (int i = 0; i < 4; i++) {
			assertEquals(tabs[i], tab(i).getClass());
			// target/ must already exist, because FileOutputStream does not create directories.
			screenshot("target/tab" + i + "-" + names[i] + ".png");
		}
		// The loop leaves tab 3 current, so the first tab is selected again before its list is
		// read.
		tab(0);
		assertTrue(((ListView) main.getCurrentActivity().findViewById(android.R.id.list)).getCount() > 0);
	}

	private void screenshot(String path) throws Exception {
		View decor = main.getWindow().getDecorView();
		// Laying out at 480x800 gives the decor a non-zero size; createBitmap fails on zero width
		// or height.
		layout(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
