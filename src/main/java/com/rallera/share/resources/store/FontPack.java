/*
 * Font pack read from XML: StorePack data plus a required list of font entries.
 */
package com.rallera.share.resources.store;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class FontPack extends StorePack {

    @ElementList
    private List<FontEntry> entries;
    
    public FontPack() {
        super();
    }

	public List<FontEntry> getEntries() {
		return this.entries;
	}

}
