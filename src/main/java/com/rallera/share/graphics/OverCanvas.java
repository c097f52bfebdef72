/*
 * Platform-neutral drawing surface that other code draws on through OverPath, OverPaint, OverRect
 * and OverBitmap. It offers shape, text and bitmap drawing; translate, scale and rotate
 * transforms; clipping; and save and restore for the transform and clip state. setBitmap retargets
 * the surface, and getWidth and getHeight report its size.
 */
package com.rallera.share.graphics;

public interface OverCanvas {
	void clipPath(OverPath path);
	void drawPath(OverPath path, OverPaint paint);
	void drawRoundRect(OverRect rect, float rx, float ry, OverPaint paint);
	void save();
	void scale(float x, float y);
	void drawCircle(float cx, float cy, float radius, OverPaint paint);
	void drawBitmap(OverBitmap bitmap, OverRect src, OverRect dst, OverPaint paint);
	void drawRect(float left, float top, float right, float bottom, OverPaint paint);
	void translate(float dx, float dy);
	void rotate(float degrees);
	void drawBitmap(OverBitmap bitmap, float left, float top, OverPaint paint);
	void restore();
	void drawLine(float startX, float startY, float stopX, float stopY, OverPaint paint);
	void drawText(String text, float x, float y, OverPaint paint);

	int getWidth();
	int getHeight();

	void clear();

	void drawBitmap(OverBitmap bitmap, int width, int height);
	void drawColor(int color);
	void setBitmap(OverBitmap bitmap);

}
