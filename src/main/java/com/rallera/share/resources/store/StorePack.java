/*
 * Shared base for art and font packs read from XML. It holds a required name, an optional SKU and
 * an optional store image. The billing details are transient, so they are never read from XML and
 * remain null until setSkuDetails is called.
 */
package com.rallera.share.resources.store;

import com.rallera.share.billing.SkuDetails;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Transient;

public abstract class StorePack {
    
    @Attribute
    private String name;
    
    @Attribute (required = false)
    private String sku;
    
    @Transient
    private SkuDetails skuDetails;
    
    @Attribute(required = false)
    private String storeImage;
    
    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * A pack counts as free when its SKU is null, empty or whitespace; for example, a SKU of "  "
     * is free.
     */
    public boolean isFree() {
        return this.sku == null || this.sku.trim().isEmpty();
    }

	public String getStoreImage() {
		return storeImage;
	}

	public SkuDetails getSkuDetails() {
		return skuDetails;
	}

	public void setSkuDetails(SkuDetails details) {
		this.skuDetails = details;
	}
    
}
