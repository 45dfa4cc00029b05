/*
 * Checks the Symptômes tab at index 1: its list, search, detail page, favourite and mail buttons,
 * and Back navigation. It then marks favourites in both tabs and checks that Favoris lists tisanes
 * before symptoms, with a header on the first row of each group, and opens a row of each kind.
 */
package com.renrabex.letisanier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Symptômes tab, and the Favoris tab that gathers both kinds of favourite. */
public class SymptomesFavorisTest extends AppTestBase {

	/**
	 * The list is laid out first so the child exists; getChildAt counts from the first visible
	 * row.
	 */
	private static View row(Activity activity, int position) {
		return list(activity).getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void symptomDetailShowsTheRemedyAndPreparationAndCanBeFavouredAndMailed() {
		startApp();
		Activity tab2 = tab(1);
		View first = row(tab2, 0);
		assertEquals("Ballonnements", text(first, R.id.title2));
		assertEquals(View.GONE, first.findViewById(R.id.cell1).getVisibility());
		EditText box = (EditText) tab2.findViewById(R.id.search_box);
		// The search box only becomes usable after the fab is tapped.
		tab2.findViewById(R.id.fab).performClick();
		box.setText("tou");
		// Typing "tou" leaves exactly one matching symptom.
		assertEquals(1, list(tab2).getCount());
		box.setText("");

		tapRow(tab2, 6);
		String page = TisanesTest.page(tab2, R.id.webViewDetailsTab2);
		// Row 6 is Toux, and its page puts the symptom name right before its remedy.
		assertTrue(page.contains("<p id=\"symp\">Toux</p><p id=\"paragraph\">Thym"));
		assertTrue(page.contains("Préparation :") && page.contains("Boire 3 à 4 tasses par jour"));
		assertEquals(View.VISIBLE, tab2.findViewById(R.id.adView).getVisibility());

		tab2.findViewById(R.id.buttonFavorite).performClick();
		assertEquals("Ajouté en favori", ShadowToast.getTextOfLatestToast());
		tab2.findViewById(R.id.buttonMail).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Préparation"));

		// The first Back leaves the detail page and the second hides the search box.
		tab2.onBackPressed();
		assertEquals(0, ((ViewSwitcher) tab2.findViewById(R.id.profileSwitcher2)).getDisplayedChild());
		// The star appears on the row once it is a favourite.
		assertEquals(View.VISIBLE, row(tab2, 6).findViewById(R.id.star2).getVisibility());
		tab2.onBackPressed();
		assertEquals(View.GONE, box.getVisibility());
	}

	@Test
	public void favorisListsTisanesThenSymptomsWithAHeaderOnTheFirstOfEachAndOpensBoth() {
		startApp();
		Activity tab1 = tab(0);
		// Rows 0 and 8 of the tisanes list become favourites, and appear later as Camomille and
		// Tilleul.
		for (int position : new int[] { 0, 8 }) {
			tapRow(tab1, position);
			tab1.findViewById(R.id.buttonFavorite).performClick();
			tab1.onBackPressed();
		}
		Activity tab2 = tab(1);
		tapRow(tab2, 3);
		tab2.findViewById(R.id.buttonFavorite).performClick();
		tab2.onBackPressed();

		Activity fav = tab(2);
		String[][] expected = { { "TISANES", "Camomille" }, { null, "Tilleul" }, { "SYMPTOMES", "Insomnie" } };
		assertEquals(3, list(fav).getCount());
		for (int i = 0; i < 3; i++) {
			View row = row(fav, i);
			boolean header = expected[i][0] != null;
			assertEquals(header ? View.VISIBLE : View.GONE, row.findViewById(R.id.separator).getVisibility());
			if (header)
				assertEquals(expected[i][0], text(row, R.id.separator));
			// Tisane rows use title1 and symptom rows use title2.
			assertEquals(expected[i][1], text(row, i < 2 ? R.id.title1 : R.id.title2));
		}

		tapRow(fav, 2);
		ViewSwitcher switcher = (ViewSwitcher) fav.findViewById(R.id.profileSwitcherfav);
		assertEquals(1, switcher.getDisplayedChild());
		String page = TisanesTest.page(fav, R.id.webViewDetailsTabFav);
		assertTrue(page.contains("Insomnie") && page.contains("Préparation :"));
		assertEquals(View.VISIBLE, fav.findViewById(R.id.adView).getVisibility());
		fav.onBackPressed();
		assertEquals(0, switcher.getDisplayedChild());
		tapRow(fav, 1);
		page = TisanesTest.page(fav, R.id.webViewDetailsTabFav);
		assertTrue(page.contains("<p id=\"symp\">Tilleul</p><p id=\"paragraph\">Calmant"));
		// A tisane page has no preparation section, unlike a symptom page.
		assertTrue(!page.contains("Préparation"));
	}
}
