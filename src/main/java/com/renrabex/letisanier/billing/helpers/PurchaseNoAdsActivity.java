/*
 * Buys the no-ads item straight away: as soon as billing setup succeeds it starts the purchase. It
 * sets RESULT_OK only on success, and finishes the activity on setup failure, purchase success and
 * purchase failure alike.
 */
package com.renrabex.letisanier.billing.helpers;

import android.os.Bundle;

import com.renrabex.letisanier.billing.util.IabResult;
import com.renrabex.letisanier.billing.util.Purchase;

public class PurchaseNoAdsActivity extends PurchaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void dealWithIabSetupFailure() 
	{
		popBurntToast("Sorry buying NO ADS is not available at this current time");
		this.finish();
	}

	@Override
	protected void dealWithIabSetupSuccess() 
	{
		// The SKU must match the one PurchaseActivity.onIabPurchaseFinished checks, or a
		// successful purchase never reaches dealWithPurchaseSuccess.
		purchaseItem("com.renrabex.letisanier.noads");
	}
	
	@Override
	protected void dealWithPurchaseSuccess(IabResult result, Purchase info) 
	{
		super.dealWithPurchaseSuccess(result, info);
		setResult(RESULT_OK);
		this.finish();
	}
	
	@Override
	protected void dealWithPurchaseFailed(IabResult result) 
	{
		super.dealWithPurchaseFailed(result);
		setResult(RESULT_CANCELED);
		this.finish();
	}
}
