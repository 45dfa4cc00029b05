/*
 * Builds the options tab, a fixed list of option cells grouped under two section headers.
 * Depending on the tapped position, it flips a ViewSwitcher to a WebView showing an asset page,
 * opens the purchase or notes screen, or starts a suggestion email. A cell built with a leading
 * index shows that header above it; getView hides the header when the cell's section is negative.
 * On resume, with a fast connection and no no-ads purchase, IsaMobileAds connects and
 * updateRunnable puts its banner at the top of mainLayout, removing the previous one. flipView is
 * 1 for the list and 2 for the web page.
 */
package com.renrabex.letisanier.act;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.flurry.android.FlurryAgent;
import com.renrabex.IsaMobileAds.IsaMobileAds;
import com.renrabex.letisanier.Constants;
import com.renrabex.letisanier.OptionCell;
import com.renrabex.letisanier.R;
import com.renrabex.letisanier.billing.helpers.PurchaseNoAdsActivity;
import com.renrabex.lib.Connectivity;
import com.renrabex.lib.DGUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Tab3OptionsActivity extends ListActivity {
	private static final String LOG_TAG = "Tab3OptionsActivity";
	List<String> myListOfHeaders;
	List<OptionCell> myListOfOptions;
	WebView myWebview;
	Context mCtx;
	private ViewSwitcher switcher;
	private int flipView;
	/**
	 * Static, so it is read once when the class is loaded and not updated if the locale changes
	 * later.
	 */
	static String lang = Locale.getDefault().getLanguage();
	LinearLayout mainLayout;
	/**
	 * Banner currently in mainLayout; kept so the next update removes it before adding a new one,
	 * leaving at most one banner from this field.
	 */
	ImageView currentBtn;
	// Get the handler to update the UI with the Runnable
	private final Handler myHandler = new Handler();
	IsaMobileAds ima;

	// Runnable for updating the layout -> Adding the IsaMobileAds
	final Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			// Find the view we can use
			if (mainLayout != null) {
				// Remove existing views
				if (currentBtn != null) {
					// remove the view as soon as possible...
					mainLayout.removeView(currentBtn);
					Log.i(LOG_TAG, "Remove BANNER to view");
				}

				// ISA ONLY
				if (IsaMobileAds.isaBannerBtn != null) {
					// Change the current banner button regarding the
					// placement
					currentBtn = IsaMobileAds.isaBannerBtn;
					// Sixty sp converted to pixels, so the banner height follows the user's font
					// scale.
					final int pixels = (int) DGUtil.spToPixel(mCtx, 60.0F);
					currentBtn.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, pixels));
					currentBtn.setAdjustViewBounds(true);
					currentBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);

					// ... then actually add it
					mainLayout.addView(currentBtn, 0);
					Log.i(LOG_TAG, "Add BANNER to view");
				}

			} else {
				Log.i(LOG_TAG, "mainview NULL");
			}
		}
	};

	@Override
	public void onBackPressed() {
		// From the web page, back slides to the list; from the list it leaves the activity.
		if (flipView == 2) {
			switcher.setInAnimation(this, R.anim.view_transition_in_right);
			switcher.setOutAnimation(this, R.anim.view_transition_out_right);
			switcher.showPrevious();
			flipView = 1;
		} else if (flipView == 1) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab3switchable);
		mainLayout = (LinearLayout) this.findViewById(R.id.tab3);
		switcher = (ViewSwitcher) findViewById(R.id.profileSwitcher3);
		flipView = 1;
		myWebview = (WebView) findViewById(R.id.webViewDetailsTab3);
		myWebview.setBackgroundColor(Color.TRANSPARENT);
		mCtx = this.getApplicationContext();

		// Load the dynamic array list
		loadDynamicData();

		// ISA ADS SETTINGS ******************************************************
		ima = new IsaMobileAds(this, mCtx, "com.renrabex.letisanier");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void loadDynamicData() {
		myListOfOptions = new ArrayList<OptionCell>();
		myListOfHeaders = new ArrayList<String>();
		// Informations section
		myListOfHeaders.add("Informations");
		OptionCell cell;

		// First argument: index of the section header shown above the cell
		cell = new OptionCell(0, R.drawable.icon_alert,
				getString(R.string.ExtraItem1a),
				getString(R.string.ExtraItem1b), true);
		myListOfOptions.add(cell);

		// The four-argument constructor takes no header index, so no header is shown above this
		// cell.
		cell = new OptionCell(R.drawable.icon_herb,
				getString(R.string.ExtraItem2a),
				getString(R.string.ExtraItem2b), true);
		myListOfOptions.add(cell);

		myListOfHeaders.add("Options");
		
		// After purchase the cell gets another title and is not clickable, so it shows no arrow
		// and taps on it are ignored.
		if (!Constants.isInAppNoAdsPurchased()) {
			cell = new OptionCell(R.drawable.option_buy,
					getString(R.string.option_list_item4_title),
					getString(R.string.option_list_item4_subtitle), true);
			myListOfOptions.add(cell);
		} else {
			cell = new OptionCell(R.drawable.option_buy,
					getString(R.string.option_list_item4_title_noads),
					getString(R.string.option_list_item4_subtitle), false);
			myListOfOptions.add(cell);
		}

		cell = new OptionCell(R.drawable.icon_notes,
				getString(R.string.ExtraItem9a),
				getString(R.string.ExtraItem9b), true);
		myListOfOptions.add(cell);

		cell = new OptionCell(1, R.drawable.option_email,
				getString(R.string.ExtraItem5a),
				getString(R.string.ExtraItem5b), true);
		myListOfOptions.add(cell);

		// The last cell shows the app's full name and is not clickable, so onListItemClick never
		// acts on position 5.
		cell = new OptionCell(R.drawable.option_help,
				getString(R.string.ExtraItem8b),
				DGUtil.getAppFullName(mCtx, R.string.app_name2), false);
		myListOfOptions.add(cell);

		setListAdapter(new myListAdapter(myListOfOptions, this));

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions map directly to the cell order built in loadDynamicData: 0 and 1 open asset
		// pages, 2 the purchase screen, 3 notes, 4 the suggestion email.
		if (myListOfOptions.get(position).isClickable()) {
			switch (position) {
			case 0:
				switchToWebView("file:///android_asset/conseils.html");
				break;
			case 1:
				switchToWebView("file:///android_asset/essentiel.html");
				break;
			case 2:
				FlurryAgent.logEvent("Click In-App option");
				Intent mIntent = new Intent(this, PurchaseNoAdsActivity.class);
				startActivityForResult(mIntent, 1);
				break;
			case 3:
				Intent i = new Intent(this, NotesActivity.class);
				startActivity(i);
				break;
			case 4:
				sendSuggestionEmail();
				break;
			}

		}
		// The superclass handler runs for every tap, clickable or not.
		super.onListItemClick(l, v, position, id);

	}

	void sendSuggestionEmail() {

		// The analytics event is skipped on an emulator; the email itself still depends on a
		// connection.
		if (!DGUtil.isEmulator())
			FlurryAgent.logEvent("Suggest");

		if (DGUtil.isInternetAvailable(this)) {
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("plain/text");
			email.putExtra(
					Intent.EXTRA_EMAIL,
					new String[] { "contact@support.example" });
			email.putExtra(Intent.EXTRA_SUBJECT,
					"Android " + DGUtil.getAppFullName(this, R.string.app_name2));
			email.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.suggestion_email_body));
			// The chooser lets the user pick a mail app; without a connection, only a bottom toast
			// is shown.
			startActivity(Intent.createChooser(email, getResources()
					.getString(R.string.sendEmailWith)));
		} else
			DGUtil.toastBottom(this, getString(R.string.offline_Message));
	}

	// Load the given HTML page in the web view
	public void switchToWebView(String s) {
		switcher.setInAnimation(this, R.anim.view_transition_in_left);
		switcher.setOutAnimation(this, R.anim.view_transition_out_left);
		switcher.showNext();
		myWebview.loadUrl(s);
		// Set after the switch so a later back press returns to the list.
		flipView = 2;

	}

	public void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");

		// Ads are requested only with a fast connection and no no-ads purchase; the connect
		// callback builds the banner button and then posts updateRunnable through myHandler, so
		// the layout change runs on the main thread.
		if (Connectivity.isConnectedFast(mCtx)
				&& !Constants.isInAppNoAdsPurchased()) {

			runOnUiThread(new Runnable() {

				public void run() {

					ima.connect(new Runnable() {
						public void run() {
							ima.generateIsaMobileAdBannerBtn();
							myHandler.post(updateRunnable);
						}
					});

				}
			});

		}
	}

	/**
	 * Serves the list given to it, while header texts come from the outer myListOfHeaders, so
	 * section indexes must stay within that list.
	 */
	private class myListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<OptionCell> listOfOptions;

		public myListAdapter(List<OptionCell> listOfOptions, Context c) {
			super();
			this.listOfOptions = listOfOptions;

			mInflater = LayoutInflater.from(c);

		}

		public int getCount() {
			return listOfOptions.size();
		}

		public Object getItem(int position) {
			return listOfOptions.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			// When the convertView is not null, we can reuse it directly, there
			// is no need
			// to re-inflate it.
			// We only inflate a new View when the convertView supplied by
			// ListView is null.
			if (convertView == null) {

				// Inflate the new view
				convertView = mInflater.inflate(R.layout.cell_option, null);

				// Creates a ViewHolder and store references to the children
				// views.
				holder = new ViewHolder();
				// The holder caches the five child views once per inflated row; reused rows take
				// them from the tag.
				holder.section = (TextView) convertView
						.findViewById(R.id.dateseparator);
				holder.title = (TextView) convertView
						.findViewById(R.id.tvCellTitle);
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.tvCellSubtitle);
				holder.picto = (ImageView) convertView
						.findViewById(R.id.ivCellPicto);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.ivCellArrow);

				// Bind the data efficiently with the holder
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(listOfOptions.get(position).getTitle());
			holder.subtitle.setText(listOfOptions.get(position).getSubtitle());
			holder.picto.setImageResource(listOfOptions.get(position)
					.getPictoId());

			// The first cell has section 0 and shows "Informations"; the email cell has section 1
			// and shows "Options".
			int section = listOfOptions.get(position).getSection();
			if (section >= 0) {
				holder.section.setText(myListOfHeaders.get(section));
				holder.section.setVisibility(View.VISIBLE);
			} else
				holder.section.setVisibility(View.GONE);
			
			// A non-clickable cell hides its arrow with INVISIBLE, keeping the space so text
			// columns line up.
			if (listOfOptions.get(position).isClickable())
				holder.arrow.setVisibility(View.VISIBLE);
			else
				holder.arrow.setVisibility(View.INVISIBLE);

			return convertView;
		}

		class ViewHolder {
			TextView section;
			TextView title;
			TextView subtitle;
			ImageView picto;
			ImageView arrow;
		}

	}

}
