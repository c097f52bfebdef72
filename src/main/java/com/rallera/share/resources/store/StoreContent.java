/*
 * The Simple XML framework fills this root from the store XML into six required element lists:
 * font packs, free fonts, art packs, banned system font names, art pack groups and bundles. Each
 * list is exposed unchanged by a getter. getSkus walks the packs and bundles to gather the
 * purchase identifiers that are present.
 */
package com.rallera.share.resources.store;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An XML parsed object containing data about/for the whole store.
 */
@Root
public class StoreContent {

	@ElementList
	private List<FontPack> fontPacks;
	
	@ElementList
	private List<FontEntry> freeFonts;

	@ElementList
	private List<ArtPack> artpacks;
	
	@ElementList
	private List<String> bannedSystemFonts;
	
	@ElementList
	private List<ArtPackGroup> artPackGroups;
	
	@ElementList
	private List<BundleEntry> bundles;
	
	public List<FontPack> getFontPacks() {
		return fontPacks;
	}
	
	public List<FontEntry> getFreeFonts() {
		return freeFonts;
	}
	
	public List<String> getBannedSystemFonts() {
		return bannedSystemFonts;
	}

	/**
     * Public accessor for art packs
     */
    public List<ArtPack> getArtPacks() {
        return this.artpacks;
    }
    
	/**
	 * The unique store identifiers for all products 
	 */
	public List<String> getSkus() {
        // A new list is built on every call, so changing the result leaves the parsed lists
        // untouched.
        List<String> skus = new ArrayList<String>();
        
        // The order is: packs nested in groups, then standalone art packs, then bundles, then font
        // packs. Duplicates are kept, so a SKU listed in two places appears twice.
        for (ArtPackGroup packGroup : this.artPackGroups) {
        	for (ArtPack pack : packGroup.getArtpacks()) {
        		// A SKU that is null or only whitespace, such as " ", is skipped, which is the
        		// same test StorePack.isFree uses, so free packs contribute nothing.
        		if (pack.getSku() != null && !pack.getSku().trim().isEmpty()) {
        			skus.add(pack.getSku());
        		}
        	}
        }
        
        for (ArtPack pack : this.artpacks) {
        	if (pack.getSku() != null && !pack.getSku().trim().isEmpty()) {
        		skus.add(pack.getSku());
        	}
        }
        
        for (BundleEntry bundle : this.bundles) {
        	// Only the bundle loop checks for null list entries before reading the SKU.
        	if(bundle != null && bundle.getSku() != null && !bundle.getSku().trim().isEmpty()) {
        		skus.add(bundle.getSku());
        	}
        }
        
        for (FontPack pack : this.getFontPacks()) {
        	if (pack.getSku() != null && !pack.getSku().trim().isEmpty()) {
        		skus.add(pack.getSku());
        	}
        }
        
        return skus;
    }
    
	public List<BundleEntry> getBundles() {
		return this.bundles;
	}

	public List<ArtPackGroup> getArtPackGroups() {
		return artPackGroups;
	}

}
