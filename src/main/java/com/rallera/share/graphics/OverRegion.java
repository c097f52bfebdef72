/*
 * Region set from a path clipped by another region.
 */
package com.rallera.share.graphics;

public interface OverRegion {

	void setPath(OverPath clipPath, OverRegion clip);
	OverRect getBounds();
}
