/*
 * Contract for the font source used by the store and editor. It covers loading, listing font
 * packs, system fonts and custom fonts, and exposing the parsed StoreContent. It also handles
 * loading single OverFontResource entries now or lazily, and loading or reloading premium pack
 * fonts. load and reloadPremiumFontPacks can throw any Exception.
 */
package com.rallera.share.resources;

import com.rallera.share.resources.store.FontPack;
import com.rallera.share.resources.store.StoreContent;

import java.util.List;

public interface OverFontManager {

	public static final String DEBUG_SKU = "android.test.purchased";
	public static final String SYSTEM_FONTS = "com.rallera.over.fontpack.more";

	void load() throws Exception;

	List<FontPack> getFontPacks();

	List<OverFontResource> getSystemFonts();

	List<OverFontResource> getCustomFonts();

	void clearAll();

	StoreContent getStoreContent();

	void requestLoad(OverFontResource font, boolean loadNow);

	void doLazySlowLoading();

	List<OverFontResource> loadFontsForPremiumPack(FontPack fontPack);

	void reloadPremiumFontPacks() throws Exception;

}
