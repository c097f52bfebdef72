/*
 * Stand-in for svg-android's SVG (com.larvalabs.svgandroid), which no registry serves. It hands
 * the work on to androidsvg (com.caverock:androidsvg).
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;

/**
 * A parsed SVG: its bounds and a picture of it.
 */
public class SVG {
	private final com.caverock.androidsvg.SVG svg;

	SVG(com.caverock.androidsvg.SVG svg) {
		this.svg = svg;
	}

	/**
	 * The drawing's bounds: its view box, else its width and height.
	 */
	public RectF getLimits() {
		RectF viewBox = svg.getDocumentViewBox();
		return viewBox != null ? viewBox : new RectF(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
	}

	public Picture getPicture() {
		return svg.renderToPicture();
	}
}
