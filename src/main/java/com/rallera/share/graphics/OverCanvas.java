package com.rallera.share.graphics;

/**
 * Platform-neutral drawing surface; save and restore calls are expected to pair up around
 * transforms and clips.
 */
public interface OverCanvas {
	void clipPath(OverPath clipPath);
	void drawPath(OverPath srcPath, OverPaint srcPaint);
	void drawRoundRect(OverRect r, float rx, float ry, OverPaint srcPaint);
	void save();
	void scale(float f, float g);
	void drawCircle(float f, float g, float h, OverPaint srcPaint);
	void drawBitmap(OverBitmap srcBitmap, OverRect src, OverRect dst, OverPaint srcPaint);
	void drawRect(float left, float top, float right, float bottom, OverPaint srcPaint);
	void translate(float dx, float dy);
	void rotate(float degrees);
	void drawBitmap(OverBitmap srcBitmap, float left, float top, OverPaint srcPaint);
	void restore();
	void drawLine(float startX, float startY, float stopX, float stopY, OverPaint srcPaint);
	void drawText(String text, float x, float y, OverPaint srcPaint);

	int getWidth();
	int getHeight();

	void clear();

	void drawBitmap(OverBitmap bitmap, int src, int dst);
	void drawColor(int transparent);
	void setBitmap(OverBitmap sprite);

}
