/*
 * Shows one editable text that is loaded from a private preferences file on create and written
 * back on every pause, so typed text is there again when the screen reopens; loading and saving
 * must use the same file name and key.
 */
package com.renrabex.letisanier.act;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import com.renrabex.letisanier.R;

/**
 * The user's personal notes, kept in the preferences when the screen is left.
 */
public class NotesActivity extends Activity {

	private static final String PREFS_NAME = "notes";
	private static final String KEY_NOTES = "notes";
	private EditText notesText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notes);

		notesText = (EditText) findViewById(R.id.notesText);
		// Gives an empty box when nothing has been saved yet.
		notesText.setText(getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(KEY_NOTES, ""));
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
		editor.putString(KEY_NOTES, notesText.getText().toString());
		// commit writes before onPause returns, so the text is stored even if the activity is
		// destroyed next.
		editor.commit();
	}
}
