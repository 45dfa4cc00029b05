/*
 * Drives the Options tab at index 3 row by row. The test checks the six rows with their headers
 * and arrows, and the two rows that swap in a local web page and come back on Back. It also checks
 * that the notes row's text survives a recreated screen, and that the suggestion row starts a mail
 * chooser only while a network is active.
 */
package com.renrabex.letisanier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renrabex.letisanier.act.NotesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Options tab: rows, pages, notes, suggestion mail. */
public class OptionsTest extends AppTestBase {

	/**
	 * Takes the next started intent off the application's queue, or null if none was started since
	 * the last call.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void sixRowsWithHeadersAndArrowsAndTheTwoPages() {
		startApp();
		Activity tab3 = tab(3);
		ListView list = list(tab3);
		assertEquals(6, list.getCount());
		// Headers appear only on rows 0 and 4; a null entry means the header view must be GONE.
		String[] headers = { "Informations", null, null, null, "Options", null };
		for (int i = 0; i < 6; i++) {
			View row = list.getChildAt(i);
			TextView header = (TextView) row.findViewById(R.id.dateseparator);
			assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, header.getVisibility());
			if (headers[i] != null)
				assertEquals(headers[i], header.getText().toString());
			// Only row 5 hides its arrow, and tapping it later starts nothing and keeps the list
			// shown.
			assertEquals(i == 5 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.ivCellArrow).getVisibility());
		}
		assertEquals("Guide des tisanes 1.0",
				((TextView) list.getChildAt(5).findViewById(R.id.tvCellSubtitle)).getText().toString());

		ViewSwitcher switcher = (ViewSwitcher) tab3.findViewById(R.id.profileSwitcher3);
		WebView web = (WebView) tab3.findViewById(R.id.webViewDetailsTab3);
		String[] pages = { "file:///android_asset/conseils.html", "file:///android_asset/essentiel.html" };
		for (int i = 0; i < 2; i++) {
			tapRow(tab3, i);
			assertEquals(1, switcher.getDisplayedChild());
			assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
			// Back flips the switcher from the page to the list again.
			tab3.onBackPressed();
			assertEquals(0, switcher.getDisplayedChild());
		}
		tapRow(tab3, 5);
		assertEquals(0, switcher.getDisplayedChild());
		assertNull(nextStarted());
	}

	@Test
	public void notesAreThereAgainWhenTheScreenReopens() {
		startApp();
		tapRow(tab(3), 3);
		Intent intent = nextStarted();
		assertEquals(NotesActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, intent).setup();
		((EditText) notes.get().findViewById(R.id.notesText)).setText("Camomille le soir");
		// pause is what saves the text into preferences, before the activity is torn down.
		notes.pause().stop().destroy();

		NotesActivity again = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
		assertEquals("Camomille le soir", ((EditText) again.findViewById(R.id.notesText)).getText().toString());
	}

	@Test
	public void suggestionMailGoesToSupportWhenOnlineAndToastsWhenNot() {
		startApp();
		Activity tab3 = tab(3);
		tapRow(tab3, 4);
		// The started intent is a chooser that carries the mail intent in EXTRA_INTENT.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Android Guide des tisanes 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(tab3.getString(R.string.suggestion_email_body), mail.getStringExtra(Intent.EXTRA_TEXT));

		// With no active network, the same tap starts nothing and shows the offline toast instead.
		network(-1);
		tapRow(tab3, 4);
		assertNull(nextStarted());
		assertEquals(tab3.getString(R.string.offline_Message), ShadowToast.getTextOfLatestToast());
	}
}
