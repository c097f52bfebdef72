package com.rallera.share.events;

/**
 * Asks for the purchase of the item with this SKU.
 */
public class BillingEvent {
	private final String sku;

	/**
	 * The SKU is stored as given, with no check for null.
	 */
	public BillingEvent(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
