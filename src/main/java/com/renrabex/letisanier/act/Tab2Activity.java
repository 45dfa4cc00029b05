/*
 * Shows a searchable list of symptoms read from a local database. Tapping a row flips a
 * ViewSwitcher to a WebView detail page, built as HTML from that row's text plus fixed preparation
 * and dosage paragraphs. onResume calls initDB, which makes sure the database exists, opens the
 * SymptomesDBHelper once and fills the list; each change in the search box reloads the list with a
 * %text% pattern. A row tap stores the row id, favorite flag, HTML body and scroll position, and
 * the favorite and mail buttons then act on that last opened row. flipView records which switcher
 * child is shown and drives back handling and options menu visibility.
 */
package com.renrabex.letisanier.act;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdView;
import com.renrabex.ads.AdsUtil;
import com.renrabex.letisanier.Constants;
import com.renrabex.letisanier.R;
import com.renrabex.letisanier.model.DatabaseHelper;
import com.renrabex.letisanier.model.SymptomesDBHelper;
import com.renrabex.lib.DGUtil;
import com.melnykov.fab.FloatingActionButton;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class Tab2Activity extends ListActivity implements View.OnTouchListener {
	/**
	 * Null until the first onResume; every list query and the favorite update go through this
	 * helper.
	 */
	SymptomesDBHelper symptomesDbHelper;
	WebView myWebview;
	Context mCtx;
	private ViewSwitcher switcher;
	private ImageView myFloatingMenu;
	private EditText filterText;

	private AdView adView;
	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Id of the row last opened in the details view; the favorite button writes the toggled flag
	 * back under this id.
	 */
	private int rowid;
	private int fav;
	private Button favBtn;
	private Button mailBtn;
	/**
	 * HTML fragment of the current detail page without the html/head wrapper, reused as the mail
	 * text after Html.fromHtml.
	 */
	private String body;
	/**
	 * 1 while the list child of the switcher is shown, 2 while the details WebView is shown.
	 */
	private int flipView;
	/**
	 * Saved on each row tap and restored after every list reload, so coming back from the details
	 * scrolls the list near the tapped row.
	 */
	private int firstVisiblePosition;

	/**
	 * Last MotionEvent action seen on the web view, -1 before any touch; onTouch uses it to tell a
	 * tap from a drag.
	 */
	private int previousEvent;
	/**
	 * Either 0 or 1, flipped by toggleDisplayFloatingMenu to track whether the floating menu is
	 * shown.
	 */
	private int menuVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab2switchable);

		switcher = (ViewSwitcher) findViewById(R.id.profileSwitcher2);
		flipView = 1;
		myWebview = (WebView) findViewById(R.id.webViewDetailsTab2);
		myWebview.setBackgroundColor(Color.TRANSPARENT);
		// Touches on the detail page reach onTouch, which toggles the floating menu on a tap.
		myWebview.setOnTouchListener(this);
		myWebview.getSettings().setDefaultTextEncodingName("utf-8");
		myWebview.setWebViewClient(new WebViewClient());
		myWebview.setWebChromeClient(new WebChromeClient());

		filterText = (EditText) findViewById(R.id.search_box);
		// Every keystroke triggers a new database query and replaces the list adapter.
		filterText.addTextChangedListener(filterTextWatcher);

		mCtx = this.getApplicationContext();

		myFloatingMenu = (ImageView) findViewById(R.id.imageViewFloatingMenu);

		favBtn = (Button) findViewById(R.id.buttonFavorite);
		favBtn.setOnClickListener(onClickListener);

		mailBtn = (Button) findViewById(R.id.buttonMail);
		mailBtn.setOnClickListener(onClickListener);

		previousEvent = -1;
		menuVisible = 0;
		firstVisiblePosition = 0;

		setupFloatingButton();
	}

	/**
	 * Set up the floating button attached to the list; it toggles the search box
	 */
	private void setupFloatingButton() {

		ListView listView = getListView();
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.attachToListView(listView);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});
	}

	/**
	 * Runs from onResume, so every resume reloads the unfiltered list; the helper is opened once and
	 * closed in onDestroy. A failure to create the database is rethrown as an Error and ends the app.
	 */
	private void initDB() {
		DatabaseHelper myDb = new DatabaseHelper(getApplicationContext());
		try {
			myDb.createDataBase();
		} catch (IOException ioe) {
			// The IOException is turned into an unchecked Error, so onResume cannot go on without
			// the database file.
			throw new Error("Unable to create database");
		}

		if (symptomesDbHelper == null) {
			symptomesDbHelper = new SymptomesDBHelper(getApplicationContext());
			symptomesDbHelper.open();
		}

		loadSymptomesDataUsingCursorAdapter(null);

	}

	private void loadSymptomesDataUsingCursorAdapter(String filter) {

		Cursor cursor = null;
		// A null filter, as passed by initDB and by back navigation, selects the full list; the
		// text watcher never passes null because it always wraps the text in %.
		if (filter != null && filter != "")
			cursor = symptomesDbHelper.getAllSymptomesThatContains(filter);
		else
			cursor = symptomesDbHelper.getAllSymptomes();
		// The activity takes over the cursor's lifecycle, deactivating and requerying it with the
		// activity's own lifecycle.
		startManagingCursor(cursor);

		SymptomeCursorAdapter symptomesAdapter = new SymptomeCursorAdapter(
				this, cursor);

		if (getListAdapter() != null) { // the replaced list's cursor is released
			Cursor old = ((CursorAdapter) getListAdapter()).getCursor();
			// The activity stops tracking the old cursor before it is closed here, so the old and
			// new cursors are not both held open after a reload.
			stopManagingCursor(old);
			old.close();
		}
		setListAdapter(symptomesAdapter);
		setSelection(firstVisiblePosition);

	}

	// Create a class for holding the widgets
	static class ViewHolder {
		TextView title = null;
		ImageView star = null;
		TextView separator = null;
		LinearLayout cell1 = null;
		LinearLayout cell2 = null;

		public ViewHolder() {
		}

		public ViewHolder(View itemView) {
			// Reference the widgets we shall need to update
			separator = (TextView) itemView.findViewById(R.id.separator);
			cell1 = (LinearLayout) itemView.findViewById(R.id.cell1);
			cell2 = (LinearLayout) itemView.findViewById(R.id.cell2);
			title = (TextView) itemView.findViewById(R.id.title2);
			star = (ImageView) itemView.findViewById(R.id.star2);
		}

		void loadFromModel(Cursor cursor) {
			// functionality of the BaseAdapter.getView() is split out here

			// Standard cell - which layout? establish which visual configuration
			// is required by a non-model feature of the model (e.g. the index
			// in the list view)
			separator.setVisibility(View.GONE);
			// Every row uses the cell_mixed layout, but only cell2 is shown; the separator and
			// cell1 stay hidden.
			cell1.setVisibility(View.GONE);
			cell2.setVisibility(View.VISIBLE);

			// get the model data for this row
			String entry = cursor.getString(cursor
					.getColumnIndex("symptome"));
			title.setText(entry);
			// A fav value of 1 shows the star and any other value hides it; INVISIBLE keeps the
			// star's space so titles stay aligned.
			int fav = cursor.getInt(cursor
					.getColumnIndex("fav"));
			if (fav == 1)
				star.setVisibility(View.VISIBLE);
			else
				star.setVisibility(View.INVISIBLE);

			return;
		}
	}

	/**
	 * newView inflates a row and attaches its holder, and bindView only refills that holder, so
	 * bindView relies on the tag set in newView.
	 */
	public class SymptomeCursorAdapter extends CursorAdapter {
		private final LayoutInflater mInflater;
		private Context mContext;

		public SymptomeCursorAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.loadFromModel(cursor);
		}

		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View rowView = getLayoutInflater().inflate(R.layout.cell_mixed,
					parent, false);

			ViewHolder holder = new ViewHolder(rowView);
			rowView.setTag(holder);

			return rowView;

		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		SymptomeCursorAdapter adapter = (SymptomeCursorAdapter) l.getAdapter();
		Cursor cursor = adapter.getCursor();
		// The adapter's cursor is moved to the tapped position so the column reads below return
		// that row's values.
		cursor.moveToPosition(position);

		rowid = cursor.getInt(cursor
				.getColumnIndex("_id"));
		String symptome = cursor.getString(cursor
				.getColumnIndex("symptome"));
		String remede = cursor.getString(cursor
				.getColumnIndex("remede"));
		fav = cursor.getInt(cursor.getColumnIndex("fav"));

		// Kept so the list reload after returning from the details can call setSelection with it.
		firstVisiblePosition = l.getFirstVisiblePosition();

		switchToWebView(symptome, remede);
	}

	/**
	 * The title and remedy strings are inserted into the HTML unchanged, so any markup stored in
	 * the database is rendered by the WebView.
	 */
	private void switchToWebView(String symptomeTitle, String paragraph) {

		switcher.setInAnimation(this, R.anim.view_transition_in_left);
		switcher.setOutAnimation(this, R.anim.view_transition_out_left);
		switcher.showNext();
		// Set after showNext so back handling and the options menu treat the screen as the details
		// view.
		flipView = 2;

		String symptT = "<p id=\"symp\">" + symptomeTitle + "</p>";
		String paragT = "<p id=\"paragraph\">" + paragraph + "</p>";

		String preparationT = "<p id=\"symp\">Préparation :</p>";
		String preparation = "<p id=\"paragraph\">"
				+ "- Faire bouillir un demi-litre d'eau</br>"
				+ "- Verser l'eau frémissante dans une théière"
				+ " contenant la plante, et mettez un couvercle par dessus.</br>"
				+ "- Laisser infuser pendant 10 minutes.</br>"
				+ "- Filtrer avec une passoire et verser dans une tasse.</br>"
				+ "- Ajouter éventuellement du sucre ou du miel avant de boire.</br>"
				+ "</p>";

		String posologieT = "<p id=\"symp\">Posologie :</p>";
		String posologie = "<p id=\"paragraph\">" + "Boire 3 à 4 tasses par"
				+ " jour" + " (environ 500ml).</p>";

		// The fixed preparation and dosage sections follow every remedy, whichever row was tapped.
		body = symptT + paragT + preparationT + preparation + posologieT
				+ posologie;
		String summary = "<html><head><link rel=\"stylesheet\""
				+ " href=\"file:///android_asset/style.css\"></head>"
				+ "<body>" + body + "</body></html>";

		// The stylesheet link is absolute, so it loads from the app assets regardless of this base
		// URL.
		myWebview.loadDataWithBaseURL(
				"file:///data/data/com.renrabex.letisanier/files/", summary,
				"text/html", "utf-8", null);
		addBannerToWebView();

		// Forcing 0 before the toggle means the toggle always sets it to 1, so the floating menu
		// slides up each time a detail page opens.
		menuVisible = 0;
		toggleDisplayFloatingMenu();
	}

	public void addBannerToWebView() {
		adView = (AdView) this.findViewById(R.id.adView);
		// The banner is shown and loaded only when the no-ads purchase is absent; otherwise it is
		// removed from the layout with GONE.
		if (!Constants.isInAppNoAdsPurchased()) {
			Log.i(LOG_TAG, "In-App no ads - NOT PURCHASED");
			// Show the banner
			adView.setVisibility(View.VISIBLE);
			// Setup banner
			setupBannerAdMob();
		} else {
			Log.i(LOG_TAG, "In-App no ads - PURCHASED");
			// Hide the banner
			adView.setVisibility(View.GONE);
		}
	}

	private void setupBannerAdMob() {
		adView = AdsUtil.findMyBannerAdViewAndLoadIt(
				getWindow().getDecorView(), R.id.adView);
	}

	public void onResume() {
		super.onResume();

		initDB();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		symptomesDbHelper.close();
	}

	@Override
	public void onBackPressed() {
		// From the details view the switcher slides back to the list and the list is reloaded
		// without a filter, restoring the saved scroll position.
		if (flipView == 2) {
			switcher.setInAnimation(this, R.anim.view_transition_in_right);
			switcher.setOutAnimation(this, R.anim.view_transition_out_right);
			switcher.showPrevious();
			flipView = 1;
			loadSymptomesDataUsingCursorAdapter(null);
		} else if (flipView == 1) {

			// On the list, the first back press hides a visible search box and only a later press
			// leaves the activity.
			if (filterText.getVisibility() == View.VISIBLE)
				filterText.setVisibility(View.GONE);
			else
				super.onBackPressed();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.search) {

			onSearchRequested();
		}
		// The add-to-favorites menu item only shows a toast; favorites are stored through the
		// favorite button.
		if (item.getItemId() == R.id.add2fav) {

			Toast.makeText(getApplicationContext(), "Ajout favoris",
					Toast.LENGTH_SHORT).show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSearchRequested() {

		if (filterText.getVisibility() == View.GONE)
			filterText.setVisibility(View.VISIBLE);
		else
			filterText.setVisibility(View.GONE);

		// Returning false tells the framework that no system search was started; the search box is
		// toggled here instead.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The grouplist menu items appear only while the list is shown.
		if (flipView == 1) {
			menu.setGroupVisible(R.id.grouplist, true);
		} else
			menu.setGroupVisible(R.id.grouplist, false);

		return super.onPrepareOptionsMenu(menu);

	}

	private void toggleDisplayFloatingMenu() {

		// XOR with 1 flips the flag: 0 becomes 1 and plays moveup after showing the menu, and 1
		// becomes 0 and plays movedown before hiding it.
		menuVisible = menuVisible ^ 1;
		if (menuVisible == 0) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.movedown);
			myFloatingMenu.startAnimation(anim);
			myFloatingMenu.setVisibility(View.INVISIBLE);
		} else {
			myFloatingMenu.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.moveup);
			myFloatingMenu.startAnimation(anim);
		}
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i("filtrage", "%" + s + "%");
			// Typing "toux" passes "%toux%", a wildcard pattern for the contains query.
			loadSymptomesDataUsingCursorAdapter("%" + s + "%");
		}

	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The menu toggles only when an UP comes directly after a DOWN, so a drag, which sends
		// MOVE events in between, does not toggle it.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& previousEvent == MotionEvent.ACTION_DOWN) {
			toggleDisplayFloatingMenu();
		}
		previousEvent = event.getAction();
		// Returning false leaves the event to the WebView, so scrolling and links keep working.
		return false;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonFavorite:
				// The flag is flipped and written to the database at once; the list star changes
				// on the next reload.
				fav = fav ^ 1;
				if (fav == 1)
					Toast.makeText(getApplicationContext(), "Ajouté en favori",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getApplicationContext(), "Retiré des favoris",
							Toast.LENGTH_SHORT).show();
				symptomesDbHelper.setFavorite(rowid, fav);
				break;

			case R.id.buttonMail:

				// Mail is offered only with a connection; the subject is "Fiche santé " followed
				// by the app's full name, and the text is the detail body converted to styled
				// text.
				if (DGUtil.isInternetAvailable(Tab2Activity.this)) {
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("text/html");
					email.putExtra(
							Intent.EXTRA_SUBJECT,
							"Fiche santé "
									+ DGUtil.getAppFullName(
											Tab2Activity.this,
											R.string.app_name2));
					email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
					startActivity(Intent.createChooser(email,
							"Envoyer un email avec : "));
				} else
					DGUtil.toastBottom(Tab2Activity.this,
							getString(R.string.offline_Message));
				break;

			}

		}
	};

}
