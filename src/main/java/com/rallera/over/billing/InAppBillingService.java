package com.rallera.over.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The calls IabHelper makes on the store's in-app billing service, as the bound service's binder
 * hands them out. Bundles carry the keys named in IabHelper.
 */
public interface InAppBillingService extends IInterface {
	/**
	 * This descriptor is the key under which the binder is asked for its local interface.
	 */
	String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

	int isBillingSupported(int apiVersion, String packageName, String type);

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

	int consumePurchase(int apiVersion, String packageName, String purchaseToken);

	/**
	 * The service behind a binder, or null when the binder offers none.
	 */
	static InAppBillingService asInterface(IBinder binder) {
		// A null binder gives null.
		return binder == null ? null : (InAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
	}
}
