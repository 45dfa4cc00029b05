package com.renrabex.letisanier;

/**
 * App-wide flags. The no-ads flag is set by the purchase screen once the item is bought.
 */
public final class Constants {

	private static boolean inAppNoAdsPurchased = false;

	private Constants() {
	}

	public static boolean isInAppNoAdsPurchased() {
		return inAppNoAdsPurchased;
	}

	public static void setInAppNoAdsPurchased(boolean purchased) {
		inAppNoAdsPurchased = purchased;
	}
}
