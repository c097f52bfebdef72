package com.rallera.share.billing;

/**
 * What the store says of an item: its title and its price, as the store formats it.
 */
public class SkuDetails {
	private final String sku;
	private final String title;
	/**
	 * The store's formatted price text, not a number to calculate with.
	 */
	private final String price;

	public SkuDetails(String sku, String title, String price) {
		this.sku = sku;
		this.title = title;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}
}
