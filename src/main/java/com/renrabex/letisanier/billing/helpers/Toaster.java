/*
 * Holds a Context and shows text toasts from it: popBurntToast shows a long toast and popToast a
 * short one.
 */
package com.renrabex.letisanier.billing.helpers;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

	private final Context context;

	public Toaster(Context aContext) {
		context = aContext;
	}

	public void popBurntToast(String message) {
		makeToast(message, Toast.LENGTH_LONG).show();
	}

	public void popToast(String message) {
		makeToast(message, Toast.LENGTH_SHORT).show();
	}

	private Toast makeToast(String message, int length) {
		return Toast.makeText(context, message, length);
	}
}
