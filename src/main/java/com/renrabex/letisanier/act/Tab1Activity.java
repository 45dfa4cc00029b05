package com.renrabex.letisanier.act;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdView;
import com.renrabex.IsaMobileAds.IsaMobileAds;
import com.renrabex.ads.AdsUtil;
import com.renrabex.letisanier.Constants;
import com.renrabex.letisanier.R;
import com.renrabex.letisanier.model.DatabaseHelper;
import com.renrabex.letisanier.model.TisanesDBHelper;
import com.renrabex.lib.Connectivity;
import com.renrabex.lib.DGUtil;
import com.melnykov.fab.FloatingActionButton;

import java.io.IOException;

public class Tab1Activity extends ListActivity implements View.OnTouchListener {  

	private final String LOG_TAG = this.getClass().getSimpleName();

	private ImageView myFloatingMenu;
	RelativeLayout mainLayout;
	
	private ViewSwitcher switcher;
	private EditText filterText;
	private String body;
	WebView myWebview;
	private int fav, rowid;
	private Button favBtn, mailBtn;
	private int flipView, menuVisible, previousEvent;

	private int firstVisiblePosition;
	
	TisanesDBHelper tisanesDbHelper;
	IsaMobileAds ima;
	Context mCtx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.tab1switchable);

		mCtx = getApplicationContext();
		
		mainLayout = (RelativeLayout)findViewById(R.id.tab1list);
		
		switcher = (ViewSwitcher) findViewById(R.id.profileSwitcher1);
		flipView = 1;
		
		myWebview = (WebView) this.findViewById(R.id.webViewDetailsTab1);
		myWebview.setBackgroundColor(Color.TRANSPARENT);
		myWebview.setOnTouchListener(this);
		myWebview.getSettings().setDefaultTextEncodingName("utf-8"); // pour gerer les accents
		myWebview.setWebViewClient(new WebViewClient());
		myWebview.setWebChromeClient(new WebChromeClient());
	
		// definit un textBox pour recherche
		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		
		// floating menu = ce qui apparait en bas de l'écran sur les pages détails
		myFloatingMenu = (ImageView)findViewById (R.id.imageViewFloatingMenu);
		
		favBtn = (Button)findViewById(R.id.buttonFavorite);
		favBtn.setOnClickListener(onClickListener);
		mailBtn = (Button)findViewById(R.id.buttonMail);
		mailBtn.setOnClickListener(onClickListener);
	
		// -1 matches no MotionEvent action, so an UP arriving first cannot toggle the menu.
		previousEvent = -1; // pour mémoriser le type du précédent event
		menuVisible = 0;
		firstVisiblePosition = 0;
	
		initDB();
		
		setupFloatingButton();

		// ISA ADS SETTINGS: the splash, on a fast connection and without the no-ads purchase
		ima = new IsaMobileAds(this, mCtx, "com.renrabex.letisanier");
		if (Connectivity.isConnectedFast(mCtx) && !Constants.isInAppNoAdsPurchased()) {
			ima.connect(new Runnable() {
				public void run() {
					ima.generateIsaMobileAdSplashBtn();
					myHandler.post(updateRunnableSplash);
				}
			});
		}
	}
	
	// **************************************************
		// ****************** LES TOUCH    *****************
		// **************************************************
		private View.OnClickListener onClickListener = new View.OnClickListener() {

			public void onClick(View v) {

				switch (v.getId()) {
				
	            	case R.id.buttonFavorite:
	            		
	            		// Flips between 0 and 1; fav and rowid are the values loaded in
	            		// onListItemClick for the row on display.
	            		fav ^= 1;
	            		
	            		if (fav == 1)
	            			Toast.makeText(getApplicationContext(), "Ajouté en favori", Toast.LENGTH_SHORT).show();
	            		else Toast.makeText(getApplicationContext(), "Retiré des favoris", Toast.LENGTH_SHORT).show();
	            		
	            		// The star in the list only changes once the list is reloaded on back.
	            		tisanesDbHelper.setFavorite(rowid, fav);
	            		break;

	            	case R.id.buttonMail:
	                    
	            		if(!DGUtil.isInternetAvailable(Tab1Activity.this)){
	            			DGUtil.toastBottom(Tab1Activity.this, getString(R.string.offline_Message));
	            		}
	            		else{
	            			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	            			emailIntent.setType("text/html");
	            			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fiche santé " + DGUtil.getAppFullName(Tab1Activity.this, R.string.app_name2));
	            			// body holds the HTML built in switchToWebView for the current detail.
	            			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
	            			startActivity(Intent.createChooser(emailIntent,
	            					"Envoyer un email avec : "));
	            		}
					default:
						break;
				}

			}
		};
		


	private void setupFloatingButton()
	{
		
		ListView listView = getListView();
	
		FloatingActionButton searchButton = (FloatingActionButton) findViewById(R.id.fab);
		searchButton.attachToListView(listView);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onSearchRequested();
			}
		});
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.search) {
			onSearchRequested();
		}

		if (item.getItemId() == R.id.add2fav) {
			Toast.makeText(getApplicationContext(), "Ajout favoris", Toast.LENGTH_SHORT).show();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSearchRequested() {
		if (this.filterText.getVisibility() == View.GONE)
			this.filterText.setVisibility(View.VISIBLE);
		else
			this.filterText.setVisibility(View.GONE);
		// The search key only shows or hides the filter box.
		return false;
	} // pour fermer la boite à l'appui de la touche recherche

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Si on est en vue liste, on active le menu, si en vue détail on desactive
		if (flipView == 1)
			menu.setGroupVisible(R.id.grouplist, true);
		else
			menu.setGroupVisible(R.id.grouplist, false);

		return super.onPrepareOptionsMenu(menu);
	}

	// ---------------------------------------------------
	// ------------- Définition de la linstview
	
	
	private TextWatcher filterTextWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Wraps the typed text in %, e.g. "men" becomes "%men%". An emptied box gives "%%",
			// never null, so it still goes to the filtered query.
			String query = "%" + s + "%";
			Log.i("filtrage", query);
			
			// Every keystroke builds a new cursor and adapter.
			loadTisanesDataUsingCursorAdapter(query);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};
	
		

	private void initDB() {
		// On ouvre la base
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			// Turned into an Error so the activity stops, since nothing works without the
			// database.
			throw new Error("Unable to create database");
		}
		
		if (tisanesDbHelper == null) { // opened once, closed in onDestroy
			tisanesDbHelper = new TisanesDBHelper(getApplicationContext());
			tisanesDbHelper.open();
		}
		
		loadTisanesDataUsingCursorAdapter(null);
		
	}
	

	private void loadTisanesDataUsingCursorAdapter(String query)
	{
		
		Cursor cursor = null;
		
		// query
		if ((query == null) || (query == "")) {
			// Null comes from initDB and onBackPressed and loads the whole list.
			cursor = tisanesDbHelper.getAllTisanes();
		} else {
			cursor = tisanesDbHelper.getAllTisanesThatContains(query);
		}
		// Ties the cursor's lifecycle to this activity.
		startManagingCursor(cursor);
		
		// create the adapter using the cursor pointing to the desired data
		// as well as the layout information
		TisaneCursorAdapter adapter = new TisaneCursorAdapter(this, cursor);
		if (getListAdapter() != null) { // the replaced list's cursor is released
			Cursor old = ((CursorAdapter) getListAdapter()).getCursor();
			stopManagingCursor(old);
			old.close();
		}
		setListAdapter(adapter);
		
		// on reselectionne la position
		setSelection(firstVisiblePosition);        
	}


	// au clic sur un element dans la liste
	@Override    
	protected void onListItemClick(ListView l, View v, int position, long id) {        

		TisaneCursorAdapter adapter = (TisaneCursorAdapter) l.getAdapter();            
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);

		// on récupère l'id pour le module favori
		rowid = cursor.getInt(cursor.getColumnIndex("_id"));
		// on récupère les colonnes
		String tisane = cursor.getString(cursor.getColumnIndex("tisane"));
		String prop = cursor.getString(cursor.getColumnIndex("prop"));
		fav = cursor.getInt(cursor.getColumnIndex("fav"));

		// Saved here because the list is rebuilt when the user goes back.
		firstVisiblePosition = l.getFirstVisiblePosition();
		
		// on bascule en vue WEB
		switchToWebView(tisane, prop);
	}

	
	private void switchToWebView(String title, String content) {
		
		// on passe à la vue détail
		switcher.setInAnimation(this, R.anim.view_transition_in_left);
		switcher.setOutAnimation(this, R.anim.view_transition_out_left);
		switcher.showNext();
		// 2 means detail view; onPrepareOptionsMenu and onBackPressed read this value.
		this.flipView = 2;
			
		// on merge les deux champs pour pouvoir bénéficier de style sur les balises html
	    this.body = "<p id=\"symp\">" + title;
		this.body += "</p><p id=\"paragraph\">";
		this.body += content;
		this.body += "</p>";
		
		String data = "<html><head>"
				+ "<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\">"
				+ "</head><body>"+ this.body +"</body></html>";
		
		// on envoit les données au WebView
		myWebview.loadDataWithBaseURL("file:///data/data/com.renrabex.letisanier/files/", data, "text/html", null, null);
		
		// On ajoute la bannière
		addBannerToWebView();
		
		// on reset la valeur du floating menu
		menuVisible = 0; 
		toggleDisplayFloatingMenu();

	}
	
    private AdView adView;
	public void addBannerToWebView() {
		
		this.adView = (AdView)findViewById(R.id.adView);
		
		// Read each time a detail opens, so a purchase hides the banner from the next detail on.
		boolean shouldPurchaseBeHonored = Constants.isInAppNoAdsPurchased();
		// Pub ou pas pub selon l'achat
		
		if (! shouldPurchaseBeHonored)
		{
			// No-Ads not purchased
			Log.i(LOG_TAG, "In-App no ads - NOT PURCHASED");
        	adView.setVisibility(View.VISIBLE);
			setupBannerAdMob();
		}
		else
		{
			// No-Ads has been purchased
			Log.i(LOG_TAG, "In-App no ads - PURCHASED");
        	adView.setVisibility(View.GONE);
		}
	}
	
	private void setupBannerAdMob(){
		// BANNIERE MOBILE
		adView = AdsUtil.findMyBannerAdViewAndLoadIt(getWindow().getDecorView(), R.id.adView);
	} 

	@Override
	public void onDestroy() {
		// Detached here so that no further text events trigger a reload once the activity is
		// destroyed.
		filterText.removeTextChangedListener(filterTextWatcher);
		super.onDestroy();
		tisanesDbHelper.close();
	}

	@Override
	public void onBackPressed() {
		// Back from a detail returns to the unfiltered list, whatever is in the search box.
		if (this.flipView == 2) {
			switcher.setInAnimation(this, R.anim.view_transition_in_right);
			switcher.setOutAnimation(this, R.anim.view_transition_out_right);
			switcher.showPrevious();
			this.flipView = 1; // on est en vue liste

			// on recharge le curseur
			loadTisanesDataUsingCursorAdapter(null);

		} else if (this.flipView == 1) // on est en vue liste
		{
			// With the search box open, back only closes it; a second back leaves the activity.
			if (this.filterText.getVisibility() == View.VISIBLE)
				this.filterText.setVisibility(View.GONE);
			else super.onBackPressed();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the one right after onCreate, so the list is read again
		// each time the activity returns to the front.
		initDB();
	}
	
	final private Handler myHandler = new Handler();
	
	
	final Runnable updateRunnableSplash = new Runnable() {
	    public void run()
	    {
	    	// Both must exist; the splash needs the layout to host it and the close button to
	    	// remove it.
	    	if (mainLayout != null && IsaMobileAds.isaSplashBtn != null) // important à controler surtout le splash
	    	{
		    	
		    	// ajout du splash
		        LayoutInflater mInflater = LayoutInflater.from(mCtx);
				View splashView = mInflater.inflate(R.layout.splash, null);
				// Index 0 puts the splash first among the children, so views added later draw over
				// it.
				mainLayout.addView(splashView, 0);
				
				// ajout du bouton close
				
				RelativeLayout mainLayoutSplash = (RelativeLayout)splashView.findViewById (R.id.content);
				if (mainLayoutSplash!=null)
				{
					// ajout du bouton close au splash
					View.OnClickListener onClickListener = new View.OnClickListener() {				
						public void onClick(View v) {
							// on remove le splash onclose
							mainLayout.removeView(splashView);
						}
					};
					mainLayoutSplash.addView(IsaMobileAds.createSplashView(mCtx, R.drawable.btn_close, onClickListener, 0));
				}
	    	}
	    }
	};
	
	// Affiche ou cache le floating menu de la vue detail
	private void toggleDisplayFloatingMenu() {
		
		// inverse le menu
		menuVisible ^= 1;
		
		if (menuVisible == 0) {
			Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.movedown);
			myFloatingMenu.startAnimation(myAnim);
			myFloatingMenu.setVisibility(View.INVISIBLE);	
		}
		else {
			// Made visible before the moveup animation starts so the slide-in can be seen; on hide
			// the movedown animation starts first.
			myFloatingMenu.setVisibility(View.VISIBLE);
			Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.moveup);
			myFloatingMenu.startAnimation(myAnim);
		}
	}
	
	// Pour afficher ou cacher le menu android en bas de la vue detail
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Toggles only when an UP comes straight after a DOWN, so a scroll or drag (MOVE events in
		// between) leaves the floating menu as it is.
		if ((event.getAction() == MotionEvent.ACTION_UP) && previousEvent == MotionEvent.ACTION_DOWN) {
			toggleDisplayFloatingMenu();
		}
		
		// Stored after the check, so the next event is compared with this one.
		previousEvent = event.getAction();
		
		return false; // hyper important ! pour que l'appli se comporte normalement en passant l'event propagé au webview (qui a le onclik web)
		
	} // fonction onTouch

	/******************************************************************************************
	 ************************* **************************************************
	 * Declaration des classes needed *************************
	 * ****************************************************
	 *******************************************************************************************/

	public class TisaneCursorAdapter extends CursorAdapter {        
		private final LayoutInflater mInflater;      
		private Context mContext;         
		
		public TisaneCursorAdapter(Context context, Cursor cursor) {            
			super(context, cursor);            
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}         

		// The bindView method is used to bind all data to a given view          
		// such as setting the text on a TextView.          
		@Override        
		public void bindView(View view, Context context, Cursor cursor) {            

			// The holder was set as the tag in newView, so recycled rows skip findViewById.
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.loadFromModel(cursor);            
			
		}         
		
		// The newView method is used to inflate a new view and return it,          
		// you don't bind any data to the view at this point.          
		@Override        
		public View newView(Context context, Cursor cursor, ViewGroup parent) {  
			
			// Uses the activity's inflater; mInflater is not used here.
			View v = getLayoutInflater().inflate(R.layout.cell_mixed, parent, false);
			v.setTag(new ViewHolder(v));
			return(v);
			
		}     
	}
	
	/**
	 * Caches a row's child views so the lookups run only once per inflated row.
	 */
	static class ViewHolder {
		TextView title = null;
		TextView subtitle = null;
		ImageView picto = null;
		TextView separator = null;
		ImageView star = null;
		LinearLayout cell1 = null;
		LinearLayout cell2 = null;
		
		public ViewHolder() {
		}
		
		public ViewHolder(View row) {
			separator = (TextView) row.findViewById(R.id.separator);
			cell1 = (LinearLayout) row.findViewById(R.id.cell1);
			cell2 = (LinearLayout) row.findViewById(R.id.cell2);
			title = (TextView) row.findViewById(R.id.title1);
			subtitle = (TextView) row.findViewById(R.id.subtitle1);
			picto = (ImageView) row.findViewById(R.id.picto1);
			star = (ImageView) row.findViewById(R.id.star1);
		}

		void loadFromModel(Cursor cursor) {
			
			// spe titre
			separator.setVisibility(View.GONE);
			cell1.setVisibility(View.VISIBLE);
			// Every row uses the cell1 layout; the separator and cell2 stay hidden.
			cell2.setVisibility(View.GONE);
			title.setText(cursor.getString(cursor.getColumnIndex("tisane")));
									
			subtitle.setText("Tisane");
			
			// Default pictos vides
			picto.setImageResource(R.drawable.cup2);
			
			int isFav = cursor.getInt(cursor.getColumnIndex("fav"));
			// Only an exact 1 shows the star; any other value hides it but keeps its space.
			if (isFav ==1)star.setVisibility(View.VISIBLE);
			else star.setVisibility(View.INVISIBLE);
			
			// The picture depends on _id, so a row always gets the same cup, e.g. _id 12 gives 2
			// and cup3. A negative _id gives a negative remainder and keeps the default.
			int rem = cursor.getInt(cursor.getColumnIndex("_id")) % 5;
			if (rem == 0) picto.setImageResource(R.drawable.cup1);
			if (rem == 1) picto.setImageResource(R.drawable.cup2);
			if (rem == 2) picto.setImageResource(R.drawable.cup3);
			if (rem == 3) picto.setImageResource(R.drawable.cup4);
			if (rem == 4) picto.setImageResource(R.drawable.cup5);					
		}
	}
}
