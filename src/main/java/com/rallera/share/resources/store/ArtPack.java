/*
 * Art pack read from store XML by the Simple XML framework. It adds a required list of artwork
 * entries and optional color and menu image attributes to StorePack's name, SKU, image and billing
 * details.
 */
package com.rallera.share.resources.store;

import com.rallera.share.graphics.OverColor;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ArtPack extends StorePack {
    
    @ElementList
    private List<ArtworkEntry> list;
    
    @Attribute (required = false)
    private String color;
    
    @Attribute (required = false)
    private String menuImage;
    
    public List<ArtworkEntry> getEntries() {
    	return this.list;
    }

    public int getColor() {
    	int color = OverColor.BLACK;
    	
    	// Color is stored as "r,g,b" text: "10,20,30" gives OverColor.rgb(10, 20, 30). A null or
    	// empty value, or one with a part count other than three, returns black. Any part that
    	// Integer.parseInt rejects throws NumberFormatException.
    	if (this.color != null && !this.color.isEmpty() && this.color.split(",").length == 3) {
    		String[] colors = this.color.split(",");
    		color = OverColor.rgb(Integer.parseInt(colors[0]), 
    				Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
    	}
    	
		return color;
	}

	public String getMenuImage() {
		return menuImage;
	}

}
