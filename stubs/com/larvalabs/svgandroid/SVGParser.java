/*
 * Stand-in for svg-android's SVGParser (com.larvalabs.svgandroid), which no registry serves. It
 * hands the parsing on to androidsvg (com.caverock:androidsvg).
 */
package com.larvalabs.svgandroid;

import android.content.res.AssetManager;

import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

public class SVGParser {
	/**
	 * Reads an SVG from the app's assets; a missing or unreadable file is an IOException.
	 */
	public static SVG getSVGFromAsset(AssetManager assets, String path) throws IOException {
		try {
			return new SVG(com.caverock.androidsvg.SVG.getFromAsset(assets, path));
		} catch (SVGParseException e) {
			// Parse errors arrive as IOException here.
			throw new IOException(e);
		}
	}
}
