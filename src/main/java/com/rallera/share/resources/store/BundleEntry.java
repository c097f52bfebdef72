/*
 * Store bundle read from XML attributes plus a required list of SKU strings. Its own sku, the
 * required name, descriptions, color and images must all be present in the XML for parsing to
 * succeed. The render flag and price description are optional, so an absent flag reads as false
 * and an absent price as null.
 */
package com.rallera.share.resources.store;

import com.rallera.share.graphics.OverColor;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class BundleEntry {
    
    @Attribute
    private String name;
    
    @Attribute(required = false)
    private boolean alwaysRenderSkuDetiails;

    @Attribute
    private String sku;
    
    @ElementList
    private List<String> skus;
    
    @Attribute
    private String mainDescription;
    
    @Attribute
    private String color;
    
    @Attribute
    private String storeImage;
    
    @Attribute
    private String bannerImage;
    
	@Attribute
    private String packPromitionDescription;
    
    @Attribute(required = false)
    private String priceDescription;
    
    public String getName() {
        return name;
    }
    
    public String getSku() {
        return sku;
    }

    /**
     * Returns the list of contained SKUs, not the bundle's own SKU.
     */
    public List<String> getEntries() {
        return skus;
    }

	public String getMainDescription() {
		return mainDescription;
	}

    /**
     * Even though color is a required attribute, an empty value or one without exactly three
     * comma-separated parts still falls back to black. "255,255,255" gives OverColor.rgb(255, 255,
     * 255).
     */
    public int getColor() {
    	int color = OverColor.BLACK;
    	
    	if (this.color != null && !this.color.isEmpty() && this.color.split(",").length == 3) {
    		String[] colors = this.color.split(",");
    		color = OverColor.rgb(Integer.parseInt(colors[0]), 
    				Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
    	}
    	
		return color;
	}

	public String getStoreImage() {
		return storeImage;
	}

	public String getBannerImage() {
		return bannerImage;
	}

	public String getPackPromitionDescription() {
		return packPromitionDescription;
	}

	public String getPriceDescription() {
		return priceDescription;
	}

	public boolean isAlwaysRenderSkuDetiails() {
		return alwaysRenderSkuDetiails;
	}

}
