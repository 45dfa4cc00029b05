/*
 * Loads a JSON list of ad posters from a server, picks one at random with weights, and builds
 * Android views that show its banner or splash image and open its Android link when tapped.
 * connect starts ReadMobileAdsFileTask, which downloads the list off the UI thread. Then, on the
 * UI thread, it parses the list with chooseAdFromJson into posters, calls pickUpRandomAd to set
 * currentPoster, and runs the caller's callback. Only after that should
 * generateIsaMobileAdBannerBtn or generateIsaMobileAdSplashBtn be called; they store new
 * ImageViews in static fields and fetch the images with DownloadImagesTask. currentPoster and both
 * image views are static, so every instance and the static helpers share them.
 */
package com.renrabex.IsaMobileAds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public final class IsaMobileAds {

    private static final String RENRABEX_URL               ="http://www.adserver.example/ws/mobile_ads";

    /**
     * Default address of the poster list, used by readMobileAdsFile whenever specificMobileAdsUrl
     * is empty.
     */
    private static final String kMobileAdsURL               ="http://adserver.example/ws/mobile_ads/_posters_allplatforms.json";


    private static final String LOG_TAG                     = "IsaMobileAds";

    /**
     * Gates the detailed Log.i calls; errors and the chosen ad are logged regardless.
     */
    Boolean verbose                                         = false; //should be false for prod
    /**
     * Its Application context starts the browser intent when a generated ad is tapped.
     */
    Activity mActivity                                      = null;
    /**
     * Context in which the banner and splash ImageViews are created.
     */
    Context mCtx                                            = null;
    /**
     * Posters whose Android URL contains this id are never chosen, so an app does not advertise
     * itself.
     */
    String appid                                            = null;
    /**
     * Set by generateIsaMobileAdBannerBtn; each call replaces it with a new view.
     */
    public static ImageView isaBannerBtn                    =null;
    /**
     * Set by generateIsaMobileAdSplashBtn and read by createSplashImageView, so it is null until
     * that method has run with a poster.
     */
    public static ImageView isaSplashBtn                    =null;

    /**
     * Filled by chooseAdFromJson and emptied by connect before each load.
     */
    ArrayList<Poster> posters=null;
    /**
     * Static, so a choice made by one instance is seen by all instances and by the static helpers;
     * it stays null until pickUpRandomAd finds an eligible poster.
     */
    public static Poster currentPoster                      = null;

    /**
     * Empty means the default list URL; any other value replaces it in readMobileAdsFile.
     */
    public String specificMobileAdsUrl                      ="";        //set specific url

    public IsaMobileAds(Activity pActivity, Context mCtx, String appid) {

        if (verbose) Log.i(LOG_TAG,"IsaMobileAds - activity not null?"+(pActivity!=null));
        if (verbose) Log.i(LOG_TAG,"IsaMobileAds - context not null?"+(mCtx!=null));
        if (verbose) Log.i(LOG_TAG,"IsaMobileAds - app not null?"+(appid!=null));

        this.mActivity=pActivity;
        this.mCtx=mCtx;
        this.appid=appid;
        this.posters=new ArrayList<Poster>();
        // Because the field is static, creating any instance clears the poster chosen by earlier
        // instances.
        this.currentPoster=null;    // set once a poster is chosen from the downloaded list

    }

    public IsaMobileAds(Activity pActivity, Context mCtx, String appid, String specificMobileAdsUrl) {
        this(pActivity, mCtx, appid);
        // A non-empty value here makes readMobileAdsFile fetch from this URL instead of the
        // default.
        this.specificMobileAdsUrl=specificMobileAdsUrl;

    }

    /**
     * Reuses isaSplashBtn rather than making a view, so generateIsaMobileAdSplashBtn must have run
     * with a poster first; the 30-pixel padding sits inside the 20-pixel margins that
     * createSplashView sets.
     */
    public static ImageView createSplashImageView(){
        ImageView splashBtn = IsaMobileAds.isaSplashBtn;
        splashBtn.setAdjustViewBounds(true);
        splashBtn.setPadding(30, 30, 30, 30);
        return splashBtn;
    }

    /**
     * The transparent background leaves only the drawable visible; the listener is the caller's,
     * so dismissing the splash is up to the caller.
     */
    public static ImageButton createCloseButton(Context mCtx,int imageRessource, View.OnClickListener onClickCloseListener ){

        ImageButton closeBtn=new ImageButton(mCtx);
        closeBtn.setImageResource(imageRessource);
        closeBtn.setBackgroundColor(Color.TRANSPARENT);
        closeBtn.setOnClickListener(onClickCloseListener);

        return closeBtn;
    }

    public static TextView createLegendTextView(Context context, int legendResourceString){
        TextView legend=new TextView(context);
        // A positive resource id supplies the text; zero or a negative value falls back to the
        // built-in label.
        if (legendResourceString>0){
            legend.setText(legendResourceString);
        } else {
            legend.setText("PUBLICITE");
        }
        legend.setTextSize(24);
        legend.setTypeface(Typeface.DEFAULT_BOLD);
        legend.setPadding(30, 30, 30, 30);
        return legend;
    }

    /*
     * creates fullscreen splash view with top-left legend and top right close button
     *
     */
    public static RelativeLayout createSplashView(Context mCtx, int closeImageResId, View.OnClickListener onClickCloseListener, int legendResId){

        // Children are added image first, so the close button and legend, added later, are drawn
        // on top of it.
        RelativeLayout rootview = new RelativeLayout(mCtx);
        ImageView isaImageView = IsaMobileAds.createSplashImageView();
        RelativeLayout.LayoutParams splashRelativeParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

        splashRelativeParams.setMargins(20, 20, 20, 20);
        // These RelativeLayout params replace the LinearLayout params that
        // generateIsaMobileAdSplashBtn set; the view must not already have a parent, since Android
        // lets a view belong to only one.
        rootview.addView(isaImageView, splashRelativeParams);

        //add close button
        ImageButton closeBtn=createCloseButton(mCtx, closeImageResId, onClickCloseListener);
        RelativeLayout.LayoutParams closeRelativeParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the close button to the top-right corner, over the image.
        closeRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeRelativeParams.setMargins(20, 20, 20, 20);

        rootview.addView(closeBtn, closeRelativeParams);

        //legend layout params
        TextView legend=createLegendTextView(mCtx,legendResId);
        RelativeLayout.LayoutParams legendRelativeParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Top-left corner, so the legend and the close button sit on the same row at opposite
        // ends.
        legendRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        legendRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        legendRelativeParams.setMargins(20, 20, 20, 20);

        rootview.addView(legend, legendRelativeParams);

        return rootview;

    }

    //html link for banner
    public static String getHtmlLinkBanner(){
        // Stays empty when no poster is chosen, so callers can embed the result unconditionally.
        String htmlText="";
        if (IsaMobileAds.currentPoster!=null){
            htmlText+="<p align=\"center\">\n";
            // htmlEncode escapes quotes and ampersands so the link cannot break out of the
            // attribute; String.valueOf turns a null link into the text null.
            htmlText+="<a href=\""+TextUtils.htmlEncode(String.valueOf(IsaMobileAds.currentPoster.getUrl_android()))+"\">\n";
            // The banner field is a path under the server's ad folder; the image is always
            // declared 320 by 50 regardless of the downloaded file's size.
            htmlText+="<img src=\""+TextUtils.htmlEncode("http://www.adserver.example/ws/mobile_ads/"+IsaMobileAds.currentPoster.getBanner())+"\" width=\"320\" height=\"50\">\n";
            htmlText+="</a>\n";
            htmlText+="</p>\n";
        }
        return htmlText;
    }



    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////


    public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

        /**
         * Kept from doInBackground so that onPostExecute knows which view to fill; each task
         * handles only the first view passed.
         */
        ImageView imageView = null;
        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            // The view's tag must hold the image URL as a String, which both generate methods set
            // before executing.
            this.imageView = imageViews[0];
            return download_Image((String)imageView.getTag());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; a failed download passes null, which clears the view's image.
            imageView.setImageBitmap(result);
        }

        private Bitmap download_Image(String url) {

            // Stays null if the connection fails or decodeStream cannot decode the data;
            // IOExceptions are logged and swallowed, so the task still completes.
            Bitmap bm = null;
            try {
                URL aURL = new URL(url);
                URLConnection conn = aURL.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                bm = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();
            } catch (IOException e) {
                Log.e("Hub","Error getting the image from server : " + e.getMessage());
            }
            return bm;
        }
    }


    public class ReadMobileAdsFileTask   extends AsyncTask<Void, Void, String> {

        /**
         * Must be non-null before execute, since onPostExecute runs it unconditionally.
         */
        Runnable onLoaded;    // set by connect, run once a poster is chosen

        @Override
        protected String doInBackground(Void... urls) {
            return readMobileAdsFile();
        }

        private String readMobileAdsFile(){
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();

            String currMobileAdsUrl=kMobileAdsURL;
            // An empty string selects the default list URL.
            if (!specificMobileAdsUrl.equals("")){
                currMobileAdsUrl=specificMobileAdsUrl;
                Log.i(LOG_TAG, "readMobileAdsFile using url ="+specificMobileAdsUrl);
            }
            HttpGet httpGet = new HttpGet(currMobileAdsUrl);

            try{
                HttpResponse response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only a 200 response is read; any other status leaves the builder empty.
                if(statusCode == HttpStatus.SC_OK){
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(content));
                    String line;
                    while((line = reader.readLine()) != null){
                        // Lines are joined without separators, which is harmless for JSON because
                        // newlines there are only whitespace.
                        builder.append(line);
                    }
                    reader.close();
                } else{
                    Log.e(LOG_TAG, "Failed to download file");
                }
            }catch(ClientProtocolException e){
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }
            // Reached after success and after either caught exception, so the client's connections
            // are released in those cases.
            client.getConnectionManager().shutdown();
            // An empty string on failure makes chooseAdFromJson's JSONArray constructor throw, so
            // no posters load.
            return builder.toString();
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // Runs on the UI thread, so parsing and the random pick finish before the callback
            // reads currentPoster.
            chooseAdFromJson(jsonString);
            // Runs even when nothing was loaded; currentPoster may then be null or still hold an
            // earlier choice.
            onLoaded.run();
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /*
     * ******************************************************************
     *  CHOOSE a random AD among the loaded posters, weighted if asked
     * ******************************************************************
     */
    public void pickUpRandomAd(boolean isWeightConsidered){
        // Pool where each eligible poster appears once per weight unit, e.g. A with weight 3 and B
        // with weight 1 give [A, A, A, B], so nextInt(4) picks A three times in four.
        ArrayList<Poster> truePosters=new ArrayList<Poster>();
        truePosters.clear();
        if (verbose) Log.i(LOG_TAG,"posterscount "+posters.size());
        if (posters.size()>0){

            for (int i = 0; i < posters.size(); i++) {
                Poster p=posters.get(i);

                //each poster is added once per weight unit
                if ((p.getUrl_android().contains(this.appid))||        //DO NOT SHOW IF SAME APP
                        (p.getUrl_android().equals("")) ){ //NO URL
                    // Posters linking to this app, or with no Android link, get no entries in the
                    // pool.
                    if (verbose) Log.i(LOG_TAG,"SKIPPED PUB:"+p.getEvent());
                } else {
                    if (verbose) Log.i(LOG_TAG,"PUB WEIGHT:"+p.getWeight()+" URL:"+p.getUrl_android());
                    // Without weights every eligible poster is set to weight 1, giving equal odds;
                    // this overwrites the stored weight on the Poster itself, so a later weighted
                    // pick over the same list also sees 1.
                    if (!isWeightConsidered){
                        p.setWeight(1);
                    }
                    // A weight of zero or less adds no entries, so such a poster is never chosen.
                    for (int j=0;j<p.getWeight();j++){
                        if (verbose) Log.i(LOG_TAG,"--AJOUTE PUB "+i);
                        truePosters.add(p);
                    }
                }
            }

            // If every poster was skipped, currentPoster keeps its previous value rather than
            // being cleared.
            if (truePosters.size()>0){
                Random r=new Random();
                // nextInt is uniform over zero to size minus one, so each entry has equal odds and
                // a poster's odds are proportional to its weight.
                int i1=r.nextInt(truePosters.size());
                if (verbose) Log.i(LOG_TAG,"count "+truePosters.size()+" / random index "+i1);
                currentPoster=truePosters.get(i1);
                Log.i(LOG_TAG,"CHOOSEN AD: "+currentPoster.getBanner()+"/"+currentPoster.getSplash() + " URL:"+currentPoster.getUrl_android());
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void chooseAdFromJson(String jsonString){

        try{
            // A failure here or in any required getString or getJSONObject below jumps to the
            // outer catch and ends the loop; posters parsed before it stay in the list.
            JSONArray jsonPosters=new JSONArray(jsonString);
            if (verbose) Log.i(LOG_TAG,"Number of posters "+jsonPosters.length());
            for(int i=0;i<jsonPosters.length();i++){
                if (verbose) Log.i(LOG_TAG, "i:"+i);
                JSONObject jsonPoster=jsonPosters.getJSONObject(i);
                if (verbose) Log.i(LOG_TAG,"jsonPoster "+jsonPoster);
                Poster poster=new Poster();
                // getString throws when a key is missing, which stops the whole loop rather than
                // just this poster.
                poster.setEvent(jsonPoster.getString("event"));
                poster.setUrl_android(jsonPoster.getString("url_android"));
                poster.setBanner(jsonPoster.getString("banner"));
                poster.setSplash(jsonPoster.getString("splash"));

                if (verbose) poster.display();

                try{
                    // Id and weight arrive as strings; if the id fails to parse, weight is not set
                    // either, and if only the weight fails it stays null, but the poster is still
                    // added.
                    poster.set_id(Integer.parseInt(jsonPoster.getString("_id")));
                    poster.setWeight(Integer.parseInt(jsonPoster.getString("weight")));
                } catch (Exception ex){
                    Log.i(LOG_TAG, "Exception : poster int conversion");
                    ex.printStackTrace();
                }

                // Validity is expected as a four-digit year, a month and a day joined by hyphens;
                // optString gives an empty string for a missing key, which fails to parse and
                // leaves validity null.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRENCH);
                try {
                    Date date = dateFormat.parse(jsonPoster.optString("validity"));
                    poster.setValidity(date);
                }
                catch (ParseException ex) {
                    Log.i(LOG_TAG, "Exception : date conversion");
                    ex.printStackTrace();
                }

                //advertiser
                JSONObject jsonAdvertiser=jsonPoster.getJSONObject("advertiser");
                // getJSONObject above throws when the advertiser is missing, ending the loop
                // before this poster is added.
                Advertiser adv=new Advertiser();

                try{
                    adv.set_id(Integer.parseInt(jsonAdvertiser.getString("_id")));
                } catch(Exception ex){
                    Log.i(LOG_TAG, "Exception : advertiser int conversion");
                    ex.printStackTrace();
                }

                adv.setCompany(jsonAdvertiser.getString("company"));
                adv.setNotes(jsonAdvertiser.getString("notes"));
                adv.setPhone(jsonAdvertiser.getString("phone"));
                adv.setAddress(jsonAdvertiser.getString("address"));

                poster.setAdvertiser(adv);
                // Appends to posters; connect clears the list first, so a direct call without
                // connect adds to what is already loaded.
                posters.add(poster);

            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        if (verbose) Log.i(LOG_TAG,""+posters.size()+" posters loaded");

        // Always weighted here, and it runs even if parsing stopped early, choosing from whatever
        // posters were added.
        pickUpRandomAd(true);

    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /*
     * ***************************
     *    LOAD JSON FILE
     * ***************************
     * in the background; onLoaded then runs on the UI thread, once a poster is chosen
     */
    public void connect(Runnable onLoaded){
        // Cleared before the new task starts so the pick covers only the freshly downloaded list.
        posters.clear();
        if (verbose) Log.i(LOG_TAG,"connect");
        ReadMobileAdsFileTask readFileTask = new ReadMobileAdsFileTask();
        // Assigned before execute so the callback is in place when onPostExecute runs.
        readFileTask.onLoaded = onLoaded;
        readFileTask.execute();
    }

    /*
     * ************************************
     *  GENERATE IMAGE BANNER AD
     * ************************************
     */
    public void generateIsaMobileAdBannerBtn(){

        // Without a chosen poster no view is created and isaBannerBtn keeps its previous value.
        if (currentPoster==null){
            Log.i(LOG_TAG,"generateIsaMobileAdBannerBtn: AUCUN POSTER");
            return;
        }
        currentPoster.display();

        String url="http://www.adserver.example/ws/mobile_ads/"+currentPoster.getBanner();
        if(verbose) Log.i(LOG_TAG,"url:"+url);

        // A new view on each call, replacing the static one; views already placed in layouts keep
        // the old instance.
        isaBannerBtn=new ImageView(this.mCtx);

        // DownloadImagesTask reads this tag as the image URL, so it must be set before execute.
        isaBannerBtn.setTag(url);

        FlurryAgent.logEvent("AD_CREATE_BANNER");
        // The image arrives asynchronously; the view stays empty until onPostExecute sets the
        // bitmap.
        new DownloadImagesTask().execute(isaBannerBtn);
        isaBannerBtn.setAdjustViewBounds(true);
        isaBannerBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        isaBannerBtn.setLayoutParams(layoutParams);

        isaBannerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Read at click time, so it follows whichever poster is current then, not
                // necessarily the one whose image is shown.
                String url=currentPoster.getUrl_android();

                // One analytics event per poster, named by the fixed prefix followed by the
                // poster's event.
                String tag="AD_CLICK_BANNER_"+currentPoster.getEvent();
                FlurryAgent.logEvent(tag);
                if (verbose) Log.i(LOG_TAG,"FlurryAgent log event"+tag);

                Intent i = new Intent(Intent.ACTION_VIEW);
                // Starting an activity from the Application context, which is not an Activity,
                // needs FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(url));
                mActivity.getApplication().startActivity(i);
            }
        });
    }

    /*
     * ************************************
     *  GENERATE  SPLASH AD
     * ************************************
     */
    public void generateIsaMobileAdSplashBtn(){

        // Returns without touching isaSplashBtn, so createSplashImageView would still see the
        // earlier view or null.
        if (currentPoster==null) {
            Log.i(LOG_TAG, "Aucun poster");
            return;
        }
        if (verbose) currentPoster.display();
        String url="http://www.adserver.example/ws/mobile_ads/"+currentPoster.getSplash();

        // Replaces the static view that createSplashImageView and createSplashView use afterwards.
        isaSplashBtn=new ImageView(this.mCtx);

        isaSplashBtn.setTag(url);

        FlurryAgent.logEvent("AD_CREATE_SPLASH");
        new DownloadImagesTask().execute(isaSplashBtn);
        isaSplashBtn.setAdjustViewBounds(true);
        isaSplashBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        // These margins and params are replaced when createSplashView adds the view to its
        // RelativeLayout.
        layoutParams.setMargins(20, 20, 20, 20);
        isaSplashBtn.setLayoutParams(layoutParams);

        isaSplashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same click handling as the banner, but with a splash-specific analytics tag.
                String url=currentPoster.getUrl_android();

                String tag="AD_CLICK_SPLASH_"+currentPoster.getEvent();
                FlurryAgent.logEvent(tag);

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(url));
                mActivity.getApplication().startActivity(i);
            }
        });
    }

}
