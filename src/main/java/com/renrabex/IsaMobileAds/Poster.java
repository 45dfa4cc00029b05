/*
 * Holds one ad poster as filled by IsaMobileAds.chooseAdFromJson: an event name used in analytics
 * tags, banner and splash image paths, store links, a weight for the random pick, an optional
 * validity date and its Advertiser. It is a plain mutable bean, so any field can be null until
 * set.
 */
package com.renrabex.IsaMobileAds;

import android.util.Log;

import java.util.Date;

/*
 * A class representing an AD poster/banner/splash
 */
public class Poster {

	private static final String LOG_TAG = "Poster";
	
	private Integer _id;
	private String event;

	
	private Date validity;
	private Advertiser advertiser;
	/**
	 * The number of entries the poster gets in the weighted pool; boxed, so it stays null when the
	 * weight text fails to parse.
	 */
	private Integer weight;
	private String banner;
	private String splash;
	private String url_android;
	private String url_ios;
	
	public Advertiser getAdvertiser() {
		return advertiser;
	}
	public void setAdvertiser(Advertiser advertiser) {
		this.advertiser = advertiser;
	}
	public Integer get_id() {
		return _id;
	}
	public void set_id(Integer _id) {
		this._id = _id;
	}
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}

	public Date getValidity() {
		return validity;
	}
	public void setValidity(Date validity) {
		this.validity = validity;
	}
	public Integer getWeight() {
		return weight;
	}
	public void setWeight(Integer weight) {
		this.weight = weight;
	}
	
	public void display(){
		
		Log.i(LOG_TAG, "****** Poster id:"+get_id()+"/event:"+getEvent()+"/weight:"+getWeight()+"/banner:"+getBanner()+"/splash:"+getSplash());
		Log.i(LOG_TAG, "url android:"+getUrl_android());
		
	}
	public String getBanner() {
		return banner;
	}
	public void setBanner(String banner) {
		this.banner = banner;
	}
	public String getSplash() {
		return splash;
	}
	public void setSplash(String splash) {
		this.splash = splash;
	}
	public String getUrl_android() {
		return url_android;
	}
	public void setUrl_android(String url_android) {
		this.url_android = url_android;
	}
	public String getUrl_ios() {
		return url_ios;
	}
	public void setUrl_ios(String url_ios) {
		this.url_ios = url_ios;
	}
	
	
	
	
}
