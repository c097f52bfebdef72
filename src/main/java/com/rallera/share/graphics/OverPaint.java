/*
 * Paint state for drawing: color, alpha, fill or stroke style, stroke width, anti-aliasing, text
 * size and typeface. Text measurement writes into caller-supplied objects: getTextBounds fills an
 * OverRect, getTextWidths fills a float array, and getTextPath writes glyph outlines into an
 * OverPath.
 */
package com.rallera.share.graphics;

public interface OverPaint {

	public static enum Style {
		FILL, FILL_AND_STROKE, STROKE
	}

	void setTextSize(float size);
	void setColor(int color);
	void setStyle(Style style);
	void setStrokeWidth(float width);
	void setAntiAlias(boolean enable);
	float getTextSize();
	int getAlpha();
	void setAlpha(int alpha);
	void getTextBounds(String text, int start, int end, OverRect rect);
	int getTextWidths(String text, float[] widths);
	void getTextPath(String text, int start, int end, float x, float y, OverPath path);
	int getColor();
	float getFontSpacing();
	OverTypeface getTypeface();
	void setTypeface(OverTypeface typeface);
}
