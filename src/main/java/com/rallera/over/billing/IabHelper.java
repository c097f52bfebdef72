/*
 * startSetup binds to the store package's billing service, and the connection callback stores the
 * service that every later call needs; until it connects, queries, purchases and consumes fail at
 * once. queryInventoryAsync and consumeAsync call the service and then their listeners before
 * returning. A purchase spans two calls: launchPurchaseFlow saves the request code and listener
 * and sets asyncInProgress, and handleActivityResult, fed from the activity's onActivityResult,
 * clears them and reports the outcome. dispose unbinds and drops the service and any waiting
 * purchase listener.
 */
package com.rallera.over.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.rallera.share.billing.Inventory;
import com.rallera.share.billing.Purchase;
import com.rallera.share.billing.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service: binds to it, asks what the user owns and what the
 * items cost, runs the purchase flow through the store's buy screen and consumes purchases.
 */
public class IabHelper {
	/**
	 * Response codes as the store returns them; IabResult counts only 0 as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	public static final String SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String SERVICE_PACKAGE = "com.android.vending";
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	/**
	 * Version 3 of the billing API is passed on every service call.
	 */
	private static final int API_VERSION = 3;

	private final Context context;
	private InAppBillingService service;
	private ServiceConnection serviceConnection;
	/**
	 * Set while a buy screen is open; a second launchPurchaseFlow fails until handleActivityResult
	 * or flagEndAsync clears it.
	 */
	private boolean asyncInProgress;
	/**
	 * Request code of the open purchase, compared in handleActivityResult to tell its result from
	 * others.
	 */
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context) {
		// The application context is kept when there is one, so the binding does not hold a
		// reference to a passed activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Binds to the billing service; the listener hears once whether in-app billing can be used.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = InAppBillingService.asInterface(binder);
				// A binder that does not offer the billing interface yields null from asInterface.
				if (service == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				// Only OK counts as supported; any other code reaches the listener as a failed
				// result carrying that code.
				int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Billing v3 is not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, calls report billing unavailable or not set up until the
				// service connects again.
				service = null;
			}
		};
		// setPackage makes the intent explicit, so only the store package's service can be bound.
		Intent serviceIntent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
		// When bindService returns false no connection callback will come, so the listener is told
		// here instead.
		if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			serviceConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Reads the owned purchases and, with querySkuDetails, the store's details of moreSkus.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		if (service == null) {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing is not set up."), null);
			return;
		}
		Inventory inventory = new Inventory();
		try {
			String token = null;
			// Owned items come in pages: each response may carry a continuation token, and the
			// loop asks again with it until the token is null or empty.
			do {
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, token);
				int response = owned.getInt(RESPONSE_CODE);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					listener.onQueryInventoryFinished(new IabResult(response, "Error refreshing inventory."), null);
					return;
				}
				for (String data : owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST)) {
					// Inventory keys purchases by SKU, so a later entry with the same SKU replaces
					// an earlier one.
					inventory.addPurchase(toPurchase(data));
				}
				token = owned.getString(INAPP_CONTINUATION_TOKEN);
			} while (token != null && !token.isEmpty());

			// Details are asked for only when requested and at least one SKU is given; otherwise
			// the inventory holds purchases only.
			if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
				Bundle query = new Bundle();
				// Copied into an ArrayList because Bundle.putStringArrayList accepts only that
				// type.
				query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(moreSkus));
				Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
				int response = details.getInt(RESPONSE_CODE);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					listener.onQueryInventoryFinished(new IabResult(response, "Error refreshing inventory."), null);
					return;
				}
				for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
					JSONObject o = new JSONObject(json);
					// A missing productId throws JSONException; a missing title or price becomes
					// an empty string.
					inventory.addSkuDetails(new SkuDetails(o.getString("productId"), o.optString("title"), o.optString("price")));
				}
			}
		} catch (JSONException e) {
			// A parse failure anywhere discards the whole inventory; the listener gets ERROR and a
			// null inventory.
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad response: " + e.getMessage()), null);
			return;
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	/**
	 * Opens the store's buy screen for the SKU; the result comes back through the activity's
	 * onActivityResult, which hands it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		// A second call before the first result fails at once and leaves the first purchase's
		// saved state untouched.
		if (service == null || asyncInProgress) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
					service == null ? "Billing is not set up." : "Another operation is in progress."), null);
			return;
		}
		Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
		int response = buyIntentBundle.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
			return;
		}
		PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
		try {
			// State is saved before the screen starts, since its result can only be matched
			// through requestCode and purchaseListener.
			asyncInProgress = true;
			this.requestCode = requestCode;
			this.purchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// If the screen cannot start, the busy flag is cleared so a new purchase can be tried.
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent."), null);
		}
	}

	/**
	 * Ends the purchase flow with the buy screen's answer; returns false for another request's
	 * result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A foreign request code, or no purchase waiting, leaves all state as it is and returns
		// false.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		flagEndAsync();
		// A missing RESPONSE_CODE extra counts as OK; a null intent counts as ERROR.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		// A failure whose code is still OK becomes USER_CANCELED, while any other store code is
		// passed on as is; for example RESULT_CANCELED with no extras reads response 0 and is
		// reported as 1.
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
			listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
					? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase did not complete."), null);
			return true;
		}
		try {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), toPurchase(purchaseData));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		// With no service no call is made and the listener gets BILLING_UNAVAILABLE; otherwise the
		// service's code is passed through.
		int response = service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
				: service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
		if (listener != null) {
			listener.onConsumeFinished(purchase, new IabResult(response, "Consume " + purchase.getSku()));
		}
	}

	/**
	 * Lets callers clear the busy flag by hand.
	 */
	public void flagEndAsync() {
		asyncInProgress = false;
	}

	/**
	 * A second call skips unbinding because serviceConnection is null by then.
	 */
	public void dispose() {
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
		service = null;
		purchaseListener = null;
	}

	/**
	 * Only productId is required; orderId, payload and token become empty strings when missing.
	 */
	private static Purchase toPurchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		return new Purchase(o.optString("orderId"), o.getString("productId"), o.optString("developerPayload"),
				o.optString("purchaseToken"));
	}
}
