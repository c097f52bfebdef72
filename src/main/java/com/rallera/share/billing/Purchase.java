package com.rallera.share.billing;

/**
 * An item the user owns, with the developer payload sent when it was bought and the token that
 * consumes it.
 */
public class Purchase {
	/**
	 * When IabHelper builds a Purchase, every field but sku is an empty string if the store's JSON
	 * lacks it.
	 */
	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String token;

	public Purchase(String orderId, String sku, String developerPayload, String token) {
		this.orderId = orderId;
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.token = token;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}
}
