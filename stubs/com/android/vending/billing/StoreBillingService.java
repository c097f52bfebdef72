/*
 * Stand-in for the store's in-app billing service, which only a device with the store app has.
 * It answers unpaid: nothing is owned, every item has a title and a price, and a purchase flow
 * ends without a purchase. Only a test's own call to grant() lets the user pay for an item; the
 * purchase then carries the developer payload the app sent. The start and the tests bind it with
 * Robolectric for the action IabHelper asks for.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.rallera.over.billing.IabHelper;
import com.rallera.over.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class StoreBillingService extends Service implements InAppBillingService {
	public static final String ACTION_BUY = "com.android.vending.billing.BUY";
	private static final String EXTRA_SKU = "sku";
	private static final String EXTRA_PAYLOAD = "payload";
	private static final Set<String> granted = new TreeSet<String>();
	private static final Map<String, String> owned = new LinkedHashMap<String, String>();
	private final Binder binder = new Binder();

	public StoreBillingService() {
		binder.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * The user will pay for this item the next time the app asks to buy it.
	 */
	public static void grant(String sku) {
		granted.add(sku);
	}

	/**
	 * Forgets every grant and purchase.
	 */
	public static void reset() {
		granted.clear();
		owned.clear();
	}

	/**
	 * The buy screen's answer to the intent that the app's purchase flow started, as the store
	 * returns it to onActivityResult: a purchase for a granted item, otherwise a cancel.
	 */
	public static Intent answer(Intent buyIntent) {
		String sku = buyIntent.getStringExtra(EXTRA_SKU);
		Intent result = new Intent();
		if (!granted.contains(sku)) {
			result.putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED);
			return result;
		}
		try {
			String data = new JSONObject().put("orderId", "order." + (owned.size() + 1)).put("productId", sku)
					.put("developerPayload", buyIntent.getStringExtra(EXTRA_PAYLOAD))
					.put("purchaseToken", "token." + sku).toString();
			owned.put(sku, data);
			result.putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_OK);
			result.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	/**
	 * The result code the buy screen ends with for this answer.
	 */
	public static int resultCode(Intent answer) {
		return answer.hasExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Every version and type counts as supported here, unlike the real service.
		return IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList(IabHelper.GET_SKU_DETAILS_ITEM_LIST)) {
				String name = sku.substring(sku.lastIndexOf('.') + 1);
				details.add(new JSONObject().put("productId", sku)
						.put("title", Character.toUpperCase(name.charAt(0)) + name.substring(1))
						.put("price", "$0.99").toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = new Bundle();
		answer.putInt(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_OK);
		answer.putStringArrayList(IabHelper.RESPONSE_GET_SKU_DETAILS_LIST, details);
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_OK);
		// Only the data list is returned; the real service also returns item and signature lists,
		// and filters by type.
		answer.putStringArrayList(IabHelper.RESPONSE_INAPP_PURCHASE_DATA_LIST, new ArrayList<String>(owned.values()));
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent buy = new Intent(ACTION_BUY).setPackage(packageName).putExtra(EXTRA_SKU, sku)
				.putExtra(EXTRA_PAYLOAD, developerPayload);
		Bundle answer = new Bundle();
		answer.putInt(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_OK);
		answer.putParcelable(IabHelper.RESPONSE_BUY_INTENT,
				PendingIntent.getActivity(this, 0, buy, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Returns OK even for an unknown token, where the real service reports the item not owned.
		owned.values().removeIf(data -> data.contains("\"purchaseToken\":\"" + purchaseToken + "\""));
		return IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
