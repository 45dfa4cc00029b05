/*
 * Runs one in-app billing purchase through IabHelper and closes the activity once it finishes.
 * onCreate creates the helper and starts setup, and the setup result is passed to a subclass hook.
 * That hook is expected to call purchaseItem. The purchase screen's result comes back through
 * onActivityResult to the helper, which then calls onIabPurchaseFinished. That method runs the
 * failure or success hook and finishes the activity. The helper is disposed in onDestroy.
 */
package com.renrabex.letisanier.billing.helpers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renrabex.letisanier.Constants;
import com.renrabex.letisanier.R;
import com.renrabex.letisanier.billing.util.IabHelper;
import com.renrabex.letisanier.billing.util.IabResult;
import com.renrabex.letisanier.billing.util.Purchase;

public abstract class PurchaseActivity extends GenericActivity implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener 
{
	private final String LOG_TAG = this.getClass().getSimpleName();
	private IabHelper billingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		
		// Canceled is the default result, so leaving by any path that does not set RESULT_OK
		// reports a cancel to the caller.
		setResult(RESULT_CANCELED);
		
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		billingHelper = new IabHelper(this, base64EncodedPublicKey);
		
		// Setup completes later; this activity is the listener, so the outcome arrives in
		// onIabSetupFinished.
		billingHelper.startSetup(this);
	}

	@Override
	public void onIabSetupFinished(IabResult result) 
	{
        if (result.isSuccess()) 
        {
            Log.i(LOG_TAG, "In-app Billing set up" + result);
            dealWithIabSetupSuccess();
        } else 
        {
            Log.i(LOG_TAG, "Problem setting up In-app Billing: " + result);
            dealWithIabSetupFailure();
        }	
	}

    abstract protected void dealWithIabSetupSuccess();
	
    abstract protected void dealWithIabSetupFailure();
    
    protected void purchaseItem(String sku)
    {
		// The helper uses this code to recognise its own result when onActivityResult forwards it.
		int PURCHASE_ITEM_REQUEST_CODE = 123;
    	billingHelper.launchPurchaseFlow(this,sku,PURCHASE_ITEM_REQUEST_CODE,this);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is passed on; the helper matches the request code and then calls
        // onIabPurchaseFinished.
        billingHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) 
    {
        if (result.isFailure()) 
        {
            dealWithPurchaseFailed(result);
        }
        else if ("com.renrabex.letisanier.noads".equals(info.getSku())) 
        {
        	dealWithPurchaseSuccess(result, info);
        }
        
    	finish();
    }

	protected void dealWithPurchaseFailed(IabResult result) 
	{
		Log.i(LOG_TAG, "Error purchasing: " + result);
	}
	
	protected void dealWithPurchaseSuccess(IabResult result, Purchase info) 
	{
		Log.i(LOG_TAG, "Item purchased: " + result);
		//Set buy no ads flag as true
		Constants.setInAppNoAdsPurchased(true);
	}
	
    @Override
    protected void onDestroy() 
    {
    	// The helper is disposed before the activity's own teardown.
    	disposeBillingHelper();
        super.onDestroy();
    }

    private void disposeBillingHelper() 
    {
        if (billingHelper != null) 
        {
        	billingHelper.dispose();
        }
        // Cleared afterwards, so a second call does nothing.
        billingHelper = null;
    }
}
