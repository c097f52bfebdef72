/*
 * Checks that AndroidFontDecoder returns the family name stored inside a font file, and null for a
 * file that is not a font or that does not exist.
 */
package com.rallera.over.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AndroidFontDecoderTest {

	@Test
	public void readsTheFamilyNameOfAFontAndNullForOtherFiles() {
		AndroidFontDecoder decoder = new AndroidFontDecoder();
		// The expected name differs from the file's name, so the result must come from the font's
		// own data.
		assertEquals("DejaVu Sans", decoder.getFontName("src/main/assets/fonts/nonuser/ProximaNova-Black.ttf"));
		assertNull(decoder.getFontName("src/main/assets/xml/storeContent.xml"));
		assertNull(decoder.getFontName("no/such/font.ttf"));
	}
}
