/*
 * One artwork item in an art pack, mapped from XML elements. The characters, font, rows and
 * display name elements are required, while credit is optional. The font resource is marked
 * transient, so the XML framework neither reads nor writes it. It starts null and is only filled
 * through setFontResource.
 */
package com.rallera.share.resources.store;

import com.rallera.share.resources.OverFontResource;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Transient;

public class ArtworkEntry {
    
    @Element
    private String characters;
    
    @Element
    private String font;
    
    @Element
    private int rows;
    
    @Element
    private String displayName;
    
    @Element(required = false)
    private String credit;
    
    @Transient
    private OverFontResource fontResource;

    /**
     * The no-argument constructor lets the XML framework create the entry before it fills the
     * annotated fields.
     */
    public ArtworkEntry() {
        super();
    }

    public String getDisplayName() {
        return displayName;
    }
    
    public String getFont() {
        return font;
    }

    public String getCharacters() {
        return characters;
    }

    public OverFontResource getFontResource() {
        return fontResource;
    }

    public void setFontResource(OverFontResource fontResource) {
        this.fontResource = fontResource;
    }

    public int getRows() {
        return rows;
    }

	public String getCredit() {
		return credit;
	}

}
