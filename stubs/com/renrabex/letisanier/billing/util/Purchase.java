package com.renrabex.letisanier.billing.util;

/**
 * Stand-in for In-app Billing's purchase record: the bought item's sku.
 */
public class Purchase {

	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
