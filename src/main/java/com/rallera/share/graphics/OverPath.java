/*
 * Path built from absolute and relative move and line segments.
 */
package com.rallera.share.graphics;

public interface OverPath {
	void reset();
	void lineTo(float x, float y);
	void close();
	void moveTo(float x, float y);
	void rMoveTo(float x, float y);
	void rLineTo(float x, float y);
}
