package com.renrabex.letisanier.billing.helpers;

import android.app.Activity;

/**
 * Base activity of the billing screens: shows toasts through a Toaster.
 */
public class GenericActivity extends Activity {

	protected void popBurntToast(String message) {
		new Toaster(this).popBurntToast(message);
	}
}
