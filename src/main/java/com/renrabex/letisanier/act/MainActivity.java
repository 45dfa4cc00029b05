/*
 * Builds the launcher's tab host with four tabs, each hosting its own activity through an Intent.
 * The order of the addTab calls fixes the tab indices 0 to 3 that the tests select by number, with
 * 0 for tisanes and 3 for options.
 */
package com.renrabex.letisanier.act;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Launcher: the four tabs, each showing its own activity.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TabHost tabHost = getTabHost();
		// The first tab added is the one shown when the app starts.
		tabHost.addTab(tabHost.newTabSpec("tisanes").setIndicator("Tisanes")
				.setContent(new Intent(this, Tab1Activity.class)));
		tabHost.addTab(tabHost.newTabSpec("symptomes").setIndicator("Symptômes")
				.setContent(new Intent(this, Tab2Activity.class)));
		tabHost.addTab(tabHost.newTabSpec("favoris").setIndicator("Favoris")
				.setContent(new Intent(this, TabFavActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("options").setIndicator("Options")
				.setContent(new Intent(this, Tab3OptionsActivity.class)));
	}
}
