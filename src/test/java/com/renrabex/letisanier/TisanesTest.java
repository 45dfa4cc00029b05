/*
 * Robolectric tests that drive the Tisanes tab of MainActivity through its list, search box,
 * options menu, detail page, favourite button and mail button. Each test starts the app, picks a
 * tab through helpers inherited from AppTestBase, acts on views by id, and checks visibility,
 * text, toasts or started intents. The private helpers read row titles, the HTML last loaded into
 * a WebView, and the tab's private database object. Favourites are checked across tabs 0 and 2, so
 * a test's actions on one tab show up in the other's list.
 */
package com.renrabex.letisanier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.internal.view.menu.MenuBuilder;
import com.renrabex.letisanier.act.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import org.robolectric.shadows.ShadowToast;

/** Tisanes tab: list, search, detail page, favourite, mail, menu. */
public class TisanesTest extends AppTestBase {

	/**
	 * Starts the app and returns the activity of tab 0.
	 */
	private Activity tisanes() {
		startApp();
		return tab(0);
	}

	/**
	 * Reads the title1 text of a laid-out row, so position must be below getChildCount.
	 */
	private static String title(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.title1)).getText().toString();
	}

	/**
	 * Returns the HTML last passed to loadDataWithBaseURL on that WebView, as Robolectric's shadow
	 * records it.
	 */
	static String page(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Reaches the private field db inside the private field tisanesDbHelper by reflection, so
	 * renaming either field breaks this test at run time.
	 */
	private static SQLiteDatabase database(Activity tisanes) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(tisanes, "tisanesDbHelper"), "db");
	}

	@Test
	public void resumingKeepsOneOpenDatabaseAndTheAppsEndClosesIt() {
		// Builds the activity here instead of through startApp, so the test keeps the controller
		// it needs to pause, stop and destroy the app.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		main = app.get();
		Activity tisanes = tab(0);
		SQLiteDatabase db = database(tisanes);
		// Going to tab 1 and back to tab 0 makes the tab resume; the same database object must
		// still be in use and open.
		tab(1);
		tab(0);
		assertSame(db, database(tisanes));
		assertTrue(db.isOpen());
		app.pause().stop().destroy();
		assertFalse(db.isOpen());
	}

	@Test
	public void listShowsEachTisaneWithTheCupOfItsIdAndNoStar() {
		ListView list = list(tisanes());
		assertEquals(10, list.getCount());
		assertEquals("Camomille", title(list, 0));
		// A row's cup is chosen by its id modulo 5; for example id 7 gives cups[2], which is cup3.
		int[] cups = { R.drawable.cup1, R.drawable.cup2, R.drawable.cup3, R.drawable.cup4, R.drawable.cup5 };
		// Only rows that are laid out are checked, which can be fewer than the 10 that getCount
		// reports.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			assertEquals("Tisane", ((TextView) row.findViewById(R.id.subtitle1)).getText().toString());
			int id = (int) list.getItemIdAtPosition(i);
			ImageView picto = (ImageView) row.findViewById(R.id.picto1);
			assertEquals(cups[id % 5], shadowOf(picto.getDrawable()).getCreatedFromResId());
			assertEquals(View.INVISIBLE, row.findViewById(R.id.star1).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.separator).getVisibility());
		}
	}

	@Test
	public void searchBoxFiltersAsLettersAreTypedAndBackFirstClosesIt() {
		Activity tab1 = tisanes();
		EditText box = (EditText) tab1.findViewById(R.id.search_box);
		tab1.findViewById(R.id.fab).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		box.setText("men");
		ListView list = list(tab1);
		assertEquals(1, list.getCount());
		assertEquals("Menthe poivrée", title(list, 0));
		// Clearing the text brings back all 10 rows.
		box.setText("");
		assertEquals(10, list(tab1).getCount());
		// The first Back closes the open search box and leaves the activity running.
		tab1.onBackPressed();
		assertEquals(View.GONE, box.getVisibility());
		assertFalse(tab1.isFinishing());
		tab1.onSearchRequested();
		assertEquals(View.VISIBLE, box.getVisibility());
	}

	@Test
	public void menuSearchShowsOnTheListOnlyAndTogglesTheBox() {
		Activity tab1 = tisanes();
		MenuBuilder menu = new MenuBuilder(tab1);
		tab1.onCreateOptionsMenu(menu);
		tab1.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.search).isVisible());
		tab1.onOptionsItemSelected(menu.findItem(R.id.search));
		assertEquals(View.VISIBLE, tab1.findViewById(R.id.search_box).getVisibility());
		// Once a detail page is open, neither the search item nor add2fav is visible.
		tapRow(tab1, 0);
		tab1.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.search).isVisible());
		assertFalse(menu.findItem(R.id.add2fav).isVisible());
	}

	@Test
	public void tapOpensTheDetailWithBannerAndATapTogglesTheMenu() {
		Activity tab1 = tisanes();
		// The row at position 3 holds Menthe poivrée, as the page check below confirms.
		tapRow(tab1, 3);
		ViewSwitcher switcher = (ViewSwitcher) tab1.findViewById(R.id.profileSwitcher1);
		assertEquals(1, switcher.getDisplayedChild());
		String page = page(tab1, R.id.webViewDetailsTab1);
		assertTrue(page.contains("<p id=\"symp\">Menthe poivrée</p><p id=\"paragraph\">Digestive"));
		assertTrue(page.contains("file:///android_asset/style.css"));
		TextView banner = (TextView) tab1.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Publicité", banner.getText().toString());

		View menu = tab1.findViewById(R.id.imageViewFloatingMenu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		WebView web = (WebView) tab1.findViewById(R.id.webViewDetailsTab1);
		// A gesture that includes a move leaves the floating menu visible; a plain down and up tap
		// then hides it.
		touch(web, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, menu.getVisibility());
		touch(web, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals(View.INVISIBLE, menu.getVisibility());

		tab1.onBackPressed();
		assertEquals(0, switcher.getDisplayedChild());
		assertEquals(10, list(tab1).getCount());
	}

	/**
	 * Every event is sent at point (10, 10) with times 0.
	 */
	private static void touch(View view, int... actions) {
		for (int action : actions)
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	@Test
	public void favouriteButtonAddsThenRemovesTheTisane() {
		Activity tab1 = tisanes();
		tapRow(tab1, 1);
		tab1.findViewById(R.id.buttonFavorite).performClick();
		assertEquals("Ajouté en favori", ShadowToast.getTextOfLatestToast());
		tab1.onBackPressed();
		// The row at position 1 is Fenouil and now shows its star.
		assertEquals(View.VISIBLE, list(tab1).getChildAt(1).findViewById(R.id.star1).getVisibility());

		Activity fav = tab(2);
		ListView favs = list(fav);
		assertEquals(1, favs.getCount());
		assertEquals("Fenouil", title(favs, 0));
		// In the favourites list, the first tisane row shows the separator titled TISANES.
		assertEquals("TISANES", ((TextView) favs.getChildAt(0).findViewById(R.id.separator)).getText().toString());

		tab1 = tab(0);
		tapRow(tab1, 1);
		tab1.findViewById(R.id.buttonFavorite).performClick();
		assertEquals("Retiré des favoris", ShadowToast.getTextOfLatestToast());
		tab1.onBackPressed();
		assertEquals(View.INVISIBLE, list(tab1).getChildAt(1).findViewById(R.id.star1).getVisibility());
		assertEquals(0, list(tab(2)).getCount());
	}

	@Test
	public void mailOpensAChooserWhenOnlineAndTheOfflineToastWhenNot() {
		Activity tab1 = tisanes();
		tapRow(tab1, 0);
		tab1.findViewById(R.id.buttonMail).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Fiche santé Guide des tisanes 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Camomille"));

		// After network(-1) the mail button only shows the offline message.
		network(-1);
		tab1.findViewById(R.id.buttonMail).performClick();
		assertEquals(tab1.getString(R.string.offline_Message), ShadowToast.getTextOfLatestToast());
		// The chooser was already taken off the queue above, so null here means the second click
		// started nothing.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
