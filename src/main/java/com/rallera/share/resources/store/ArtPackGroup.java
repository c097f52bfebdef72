/*
 * Named group of art packs read from store XML. It holds a required list of packs and a required
 * name attribute, plus optional color, menu image and store image attributes. Unlike ArtPack, it
 * does not extend StorePack, so a group has no SKU of its own. StoreContent.getSkus reaches the
 * SKUs through the packs inside the group.
 */
package com.rallera.share.resources.store;

import com.rallera.share.graphics.OverColor;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ArtPackGroup {
    
    @ElementList
    private List<ArtPack> packs;
    
    @Attribute (required = false)
    private String color;
    
    @Attribute (required = false)
    private String menuImage;
    
    @Attribute
    private String name;
    
    @Attribute (required = false)
    private String storeImage;
    
    public List<ArtPack> getArtpacks() {
    	return this.packs;
    }

	public String getMenuImage() {
		return menuImage;
	}

	public String getName() {
		return name;
	}

    /**
     * Parses the same "r,g,b" format as ArtPack. For example, "0,128,255" gives OverColor.rgb(0,
     * 128, 255), while "0,128" falls back to black.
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

}
