/*
 * Handles purchase requests from the event bus by starting the in-app billing flow for the
 * requested SKU, tagged with a fixed developer payload. When the flow finishes, the listener
 * accepts the purchase only if the result succeeded and the payload that comes back equals the one
 * that was sent. An accepted purchase is recorded through the font manager, and a
 * BillingSuccessEvent carrying the updated inventory is posted, followed by a tracking event with
 * the SKU and order id. Failed or unverified purchases are only logged, so no subscriber is told
 * about them.
 */
package com.rallera.over.events;

import android.app.Activity;
import android.util.Log;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.rallera.over.billing.IabHelper;
import com.rallera.over.billing.IabResult;
import com.rallera.over.resources.AndroidFontManager;
import com.rallera.share.billing.Inventory;
import com.rallera.share.billing.Purchase;
import com.rallera.share.events.BillingEvent;
import com.rallera.share.events.OverTrackEvent;
import com.rallera.share.resources.OverFontManager;
import com.rallera.share.subscribers.BillingEventSubscriber;
import com.rallera.share.ui.events.BillingSuccessEvent;

import java.util.HashMap;
import java.util.Map;

public class AndroidBillingEvent implements BillingEventSubscriber {
	/**
	 * Request code passed to launchPurchaseFlow to tag the result of the purchase activity.
	 */
	public static final int PAYMENT = 5005;
	/**
	 * Sent as the developer payload with each purchase and compared in verifyDeveloperPayload, so
	 * both uses always see the same value.
	 */
	private final String purchaseToken = "XAW!VDR#";
	private Activity activity;
	private IabHelper iabHelper;
	private AndroidFontManager androidFontManager;
	private EventBus eventBus;

	@Inject
	public AndroidBillingEvent(Activity activity, IabHelper iabHelper, OverFontManager fontManager, EventBus eventBus) {
		this.activity = activity;
		this.iabHelper = iabHelper;
		// Fails with a ClassCastException at construction if the bound font manager is not an
		// AndroidFontManager.
		this.androidFontManager = (AndroidFontManager) fontManager;
		this.eventBus = eventBus;
	}

	@Subscribe
	public void purchaseItem(BillingEvent event) {
		String sku = event.getSku();
		iabHelper.launchPurchaseFlow(activity, sku, PAYMENT, new IabHelper.OnIabPurchaseFinishedListener() {

			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

				Log.d("Billing", "Purchase finished: " + result + ", purchase: " + purchase);
				// if this is null, then we were disposed.
				if (iabHelper != null) {
					if (result.isFailure()) {
						Log.e("BILLING", "Error purchasing: " + result);
						return;
					} else if (!verifyDeveloperPayload(purchase)) {
						Log.e("BILLING", "Error purchasing. Authenticity verification failed.");
						return;
					}
					Log.d("Billing", "Purchase successful.");
					// addPurchase returns the Inventory that the success event hands to its
					// listeners.
					Inventory i = androidFontManager.addPurchase(purchase);
					BillingSuccessEvent billingEvent = new BillingSuccessEvent(i);
					eventBus.post(billingEvent);

					Log.d("Billing", "Consumption successful. Provisioning.");

					OverTrackEvent overTrack = new OverTrackEvent("Purchased content");
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("sku", purchase.getSku());
					parameters.put("orderId", purchase.getOrderId());
					overTrack.setParameters(parameters);
					eventBus.post(overTrack);
				}
			}
		}, purchaseToken);
	}

	/**
	 * Returns false for a null purchase and for any payload, null included, that is not equal to
	 * purchaseToken.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		if (p == null) {
			return false;
		}

		/*
		 * The developer payload of the purchase must be the same one that was
		 * sent when initiating the purchase.
		 */

		return purchaseToken.equals(p.getDeveloperPayload());
	}
}
