/*
 * Display size in pixels and the millimeter-to-pixel ratio.
 */
package com.rallera.share.graphics;

public interface OverDisplay {

	int getDisplayHeight();
	int getDisplayWidth();
	float getMillimeterToPixelRatio();

}
