/*
 * Plain holder of an advertiser's id, company, notes, phone and address; it exposes only setters,
 * so nothing in this class reads the values back.
 */
package com.renrabex.IsaMobileAds;

/*
 * The advertiser behind a poster
 */
public class Advertiser {

	private Integer _id;
	private String company;
	private String notes;
	private String phone;
	private String address;

	public void set_id(Integer _id) {
		this._id = _id;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
