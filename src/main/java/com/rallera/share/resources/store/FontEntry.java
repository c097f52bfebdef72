/*
 * One font in a font pack or the free-font list, with required font and display name elements and
 * an optional credit.
 */
package com.rallera.share.resources.store;

import org.simpleframework.xml.Element;

public class FontEntry {
    
    @Element
    private String font;
    
    @Element
    private String displayName;
    
    @Element(required = false)
    private String credit;
    
    public FontEntry() {
        super();
    }

	public String getCredit() {
		return credit;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public String getFont() {
		return font;
	}
	
	/**
	 * Only the font name is writable after parsing.
	 */
	public void setFont(String font) {
		this.font = font;
	}
	
}
