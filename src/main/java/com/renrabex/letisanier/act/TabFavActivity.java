/*
 * Shows the user's favourite tisanes followed by favourite symptoms in one list, and a detail page
 * in a WebView. Both sit in a ViewSwitcher, and flipView records which of the two is showing.
 * onResume calls initDB, which opens the database helpers once and rebuilds the list each time
 * from a MergeCursor of the two favourite queries. The row counts of those queries are kept in
 * sectionCount so each cell can tell where a section starts. A tap reads the row's section from
 * the cursor, builds an HTML page for it, flips to the detail view and shows or hides the ad
 * banner depending on the no-ads purchase flag.
 */
package com.renrabex.letisanier.act;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdView;
import com.renrabex.ads.AdsUtil;
import com.renrabex.letisanier.Constants;
import com.renrabex.letisanier.R;
import com.renrabex.letisanier.model.DatabaseHelper;
import com.renrabex.letisanier.model.SymptomesDBHelper;
import com.renrabex.letisanier.model.TisanesDBHelper;

import java.io.IOException;

public class TabFavActivity extends ListActivity{ 
	
	private final String LOG_TAG = this.getClass().getSimpleName();
	private AdView adView; 
	SymptomesDBHelper symptomesDbHelper;
	TisanesDBHelper tisanesDbHelper;
	Context mCtx;
	WebView myWebview;
	private ViewSwitcher switcher;
	/**
	 * 1 while the list is showing and 2 while the detail page is showing; onBackPressed relies on
	 * this to decide whether Back flips the view or leaves the activity.
	 */
	private int flipView;
	/**
	 * Row counts of the tisane and symptom cursors, in that order; sectionCount[0] is also the
	 * merged position where symptoms begin. Each ViewHolderMixed keeps the array it was given when
	 * created.
	 */
	int[] sectionCount;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tabfavswitchable);
        
        //CONTEXT       
        mCtx = getApplicationContext();
        switcher = (ViewSwitcher) findViewById(R.id.profileSwitcherfav);
        // The switcher starts on its first child, the list.
        flipView = 1;

        //WEBVIEW
        myWebview = (WebView) findViewById(R.id.webViewDetailsTabFav);
        // Transparent, so the layout background shows through the page.
        myWebview.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = myWebview.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8"); // Encodage francais
        // With a WebViewClient set, links in the page open inside this WebView instead of being
        // handed to another app.
        myWebview.setWebViewClient(new WebViewClient());
        myWebview.setWebChromeClient(new WebChromeClient());

    }
 
    /**
     * Called from every onResume, so the list adapter is rebuilt each time the tab comes back, and
     * the list picks up favourites changed elsewhere. The helpers are opened once, closed in onDestroy.
     */
    private void initDB(){

        //INIT DATABASE   
        DatabaseHelper myDbHelper = new DatabaseHelper(getApplicationContext());
        try {
   			myDbHelper.createDataBase();
         } catch (IOException ioe) {
         	// The IOException is turned into an Error that nothing here catches, so the activity
         	// stops instead of showing a list with no database.
         	throw new Error("Unable to create database");
        }
        // Both helpers are created together, so testing one of them is enough; later resumes reuse
        // the open connections.
        if (tisanesDbHelper == null) {
            tisanesDbHelper = new TisanesDBHelper(getApplicationContext());
            tisanesDbHelper.open();
            symptomesDbHelper = new SymptomesDBHelper(getApplicationContext());
            symptomesDbHelper.open();
        }

        //POPULATE LIST   
        loadFavDataUsingCursorAdapter();
    }
	
   	private void loadFavDataUsingCursorAdapter(){  
        Cursor c1 = tisanesDbHelper.getFavTisanes();
       	Cursor c2 = symptomesDbHelper.getFavSymptomes();
       	sectionCount = new int[2];
       	// The counts are read before merging. Example: 3 favourite tisanes and 2 symptoms give
       	// positions 0 to 2 for tisanes, 3 to 4 for symptoms, and sectionCount {3, 2}.
       	sectionCount[0] = c1.getCount();
       	sectionCount[1] = c2.getCount();
       	MergeCursor mergeCursor = new MergeCursor(new Cursor[]{c1,c2});
		FavCursorAdapter mFavCursorAdapter  = new FavCursorAdapter(this, mergeCursor);
		// the previous merged cursor is closed, which closes both of its parts
		if (getListAdapter() != null) ((CursorAdapter) getListAdapter()).getCursor().close();
		setListAdapter(mFavCursorAdapter);
   	}
	
    /**
     * newView inflates cell_mixed and stores a ViewHolderMixed in the view's tag; bindView takes
     * that holder back and fills it from the current cursor row, so lookups by id happen once per
     * inflated view.
     */
    public class FavCursorAdapter extends CursorAdapter
    {
    	private final LayoutInflater mInflater;
    	private Context mContext;
    	
    	public FavCursorAdapter(Context context, Cursor c) 
    	{
    		super(context, c);
    		mInflater = LayoutInflater.from(context);
    		mContext = context;
    	}
    	
    	@Override
    	public void bindView(View v, Context context, Cursor c) 
    	{
    		ViewHolderMixed mHolder = (ViewHolderMixed)v.getTag();
    		mHolder.loadFromModel(c);
    	}    	

    	@Override
    	public View newView(Context context, Cursor c, ViewGroup parent) 
    	{
    		final View v = getLayoutInflater().inflate(R.layout.cell_mixed, parent, false);
    		// The holder captures the outer sectionCount as it is when this view is inflated.
    		ViewHolderMixed mHolder = new ViewHolderMixed(v, sectionCount);
    		v.setTag(mHolder);
    		return v;    		
    	}    
    }
    
    /**
     * Each cell holds two alternative sub-cells, cell1 for a tisane and cell2 for a symptom, plus
     * a separator header. Exactly one sub-cell is shown, and the header appears only on the first
     * row of its section.
     */
    static class ViewHolderMixed
    {
    	/**
    	 * Indexed by the section number computed in loadFromModel: 0 for tisanes, 1 for symptoms.
    	 */
    	static String[] sectionTitle = new String[] { "TISANES", "SYMPTOMES" };
    	int[] sectionCount;
    	
    	TextView separator = null;
    	LinearLayout cell1 = null;
        TextView title1 = null;
		TextView subtitle1 = null;
		ImageView picto1 = null;
		LinearLayout cell2 = null;
		TextView title2 = null;
		
		public ViewHolderMixed(){}
		
		public ViewHolderMixed(View v, int[] aSectionCount)
		{
			sectionCount = aSectionCount;
			separator = (TextView)v.findViewById(R.id.separator);
			cell1 = (LinearLayout)v.findViewById(R.id.cell1);
			title1 = (TextView)v.findViewById(R.id.title1);
			subtitle1 = (TextView)v.findViewById(R.id.subtitle1);
			picto1 = (ImageView) v.findViewById(R.id.picto1);
			cell2 = (LinearLayout)v.findViewById(R.id.cell2);
			title2 = (TextView)v.findViewById(R.id.title2);
		}
    	
		void loadFromModel(Cursor c)
		{
			// Position in the merged cursor, counting across both sections.
			int row = c.getPosition();
			int sec = -1;
			//Get current section
			if (c.getColumnName(1).equals("tisane")) sec = 0;
			else if (c.getColumnName(1).equals("symptome")) sec = 1;
			if (sec >= 0) separator.setText(sectionTitle[sec]);

			if (sec==0)
			{
				separator.setVisibility(row == 0 ? View.VISIBLE : View.GONE);
				cell1.setVisibility(View.VISIBLE);
				cell2.setVisibility(View.GONE);
				//prepare the view
	            title1.setText(c.getString(c.getColumnIndex("tisane")));
	            subtitle1.setText("Tisane");
	            picto1.setImageResource(R.drawable.cup2);
	            // The row's _id modulo 5 picks one of five cup pictures; for example _id 12 gives
	            // 2 and cup3. A negative _id gives a negative remainder that matches no case,
	            // leaving cup2 from the line above.
	            int rem = c.getInt(c.getColumnIndex("_id")) % 5;
	            if (rem == 0) picto1.setImageResource(R.drawable.cup1);
	            if (rem == 1) picto1.setImageResource(R.drawable.cup2);
	            if (rem == 2) picto1.setImageResource(R.drawable.cup3);
	            if (rem == 3) picto1.setImageResource(R.drawable.cup4);
	            if (rem == 4) picto1.setImageResource(R.drawable.cup5);
			}
			else if (sec==1)
			{
				// Symptoms start right after the tisanes, so with sectionCount {3, 2} only merged
				// row 3 shows the SYMPTOMES header.
				separator.setVisibility(row == sectionCount[0] ? View.VISIBLE : View.GONE);
				cell1.setVisibility(View.GONE);
				cell2.setVisibility(View.VISIBLE);
	            title2.setText(c.getString(c.getColumnIndex("symptome")));
			}
		}
    }
    	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		//From the adapter get the physical row clicked
	    FavCursorAdapter adapter = (FavCursorAdapter) l.getAdapter();
	    Cursor c = adapter.getCursor();
	    // The click position is a merged position, so moving the adapter's cursor there lands on
	    // the row that was tapped in either section.
	    c.moveToPosition(position);
		//Get current section
		int sec = -1;
		if (c.getColumnName(1).equals("tisane")) sec = 0;
		else if (c.getColumnName(1).equals("symptome")) sec = 1;
	    // A tisane page takes its text from the "prop" column, and a symptom page takes it from
	    // "remede".
	    if (sec==0) switchToWebView1(c.getString(c.getColumnIndex("tisane")), c.getString(c.getColumnIndex("prop")));
	    else if (sec==1) switchToWebView2(c.getString(c.getColumnIndex("symptome")), c.getString(c.getColumnIndex("remede")));
	}  
	
	@Override
	public void onBackPressed() {
		// On the detail page, Back plays the right-hand animations and returns to the list instead
		// of closing the activity.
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
	public void onResume(){
		super.onResume();
		// Rebuilding here lets the list reflect favourites added or removed while the activity was
		// in the background.
		initDB();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		tisanesDbHelper.close();
		symptomesDbHelper.close();
	}

	/**
	 * Tisane detail page: the name and its "prop" text. Both go into the HTML without escaping.
	 */
	private void switchToWebView1(String tisane, String prop){
		
		// Left-hand animations are set before showNext so the detail page slides in; onBackPressed
		// sets the opposite pair to go back.
		switcher.setInAnimation(this, R.anim.view_transition_in_left);
		switcher.setOutAnimation(this, R.anim.view_transition_out_left);
	    switcher.showNext();
	    flipView = 2;

	    //CREATE THE HTML STRING
	    StringBuilder sb = new StringBuilder();
	    // The ids "symp" and "paragraph" are what the asset stylesheet linked in the head can
	    // style.
	    sb.append("<p id=\"symp\">").append(tisane).append("</p>");
	    sb.append("<p id=\"paragraph\">").append(prop).append("</p>");
	    String head = "<head><link rel=\"stylesheet\" href=\"file:///android_asset/style.css\"></head>";
	    // The stylesheet uses an absolute asset URL, so it loads independently of this base URL;
	    // relative references in the page would resolve against the app's files directory.
	    myWebview.loadDataWithBaseURL("file:///data/data/com.renrabex.letisanier/files/", "<html>"+head+"<body>"+sb.toString()+"</body></html>", "text/html", "utf-8", null );
	    
		//AD BANNER
	    addBannerToWebView();
	    
	}
	
	/**
	 * Symptom detail page: the symptom name and its remedy, followed by fixed preparation and
	 * dosage sections that are the same for every symptom.
	 */
	private void switchToWebView2(String symp, String remede){
		
		switcher.setInAnimation(this, R.anim.view_transition_in_left);
		switcher.setOutAnimation(this, R.anim.view_transition_out_left);
	    switcher.showNext();
	    flipView = 2;

	    StringBuilder sb = new StringBuilder();
	    sb.append("<p id=\"symp\">").append(symp).append("</p>");
	    sb.append("<p id=\"paragraph\">").append(remede).append("</p>");
	    // The heading and the steps below are constant text, not read from the database.
	    sb.append("<p id=\"symp\">").append("Préparation :").append("</p>");
	    sb.append("<p id=\"paragraph\">").append("- Faire bouillir un demi-litre d'eau</br>").
		append("- Verser l'eau frémissante dans une théière contenant la plante, et mettez un couvercle par dessus.</br>").
		append("- Laisser infuser pendant 10 minutes.</br>").
		append("- Filtrer avec une passoire et verser dans une tasse.</br>").
		append("- Ajouter éventuellement du sucre ou du miel avant de boire.</br>").append("</p>");
	    sb.append("<p id=\"symp\">").append("Posologie :").append("</p>");
	    sb.append("<p id=\"paragraph\">").append("Boire 3 à 4 tasses par jour (environ 500ml).").append("</p>");
	    String head = "<head><link rel=\"stylesheet\" href=\"file:///android_asset/style.css\"></head>";
	    myWebview.loadDataWithBaseURL("file:///data/data/com.renrabex.letisanier/files/", "<html>"+head+"<body>"+sb.toString()+"</body></html>", "text/html", "utf-8", null );
	    
		//AD BANNER
	    addBannerToWebView();
	    
	}
	
	private void addBannerToWebView(){
		
	    //AD BANNER
	    Log.i(LOG_TAG, "------ addBannerToWebView ------");

	    // The banner is looked up each time a detail page opens, so a purchase made since the
	    // previous page is respected.
	    adView = (AdView) findViewById(R.id.adView);
		
	    //ONLY SHOW THE ADVERT WHEN NO ADS HAS NOT BEEN PURCHASED
  		if (!Constants.isInAppNoAdsPurchased())
    	{
    		Log.i(LOG_TAG, "In-App no ads - NOT PURCHASED");
    		setupBannerAdMob();
    		adView.setVisibility(View.VISIBLE);
    	} else
    	{
    		Log.i(LOG_TAG, "In-App no ads - PURCHASED");
    		adView.setVisibility(View.GONE);
    	}
		
	}
	
    private void setupBannerAdMob()
    {
    	// adView is replaced by whatever AdsUtil returns for the window's decor view and
    	// R.id.adView, and the caller then makes that reference visible.
    	adView = AdsUtil.findMyBannerAdViewAndLoadIt(this.getWindow().getDecorView(), R.id.adView);
    }
}
