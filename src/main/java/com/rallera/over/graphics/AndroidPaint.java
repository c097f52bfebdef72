/*
 * Adapts an Android Paint to OverPaint, forwarding most setters and getters directly. Style values
 * are translated through an enum map that is matched by name and built once per class load. Text
 * bounds are memoised per paint by the measured substring, and that cache is emptied whenever the
 * typeface or text size changes, because both alter the measurement.
 */
package com.rallera.over.graphics;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverPath;
import com.rallera.share.graphics.OverRect;
import com.rallera.share.graphics.OverTypeface;

import java.util.HashMap;
import java.util.Map;

public class AndroidPaint implements OverPaint{

    private Paint paint;
    /**
     * Keyed by the substring that was measured, not by its position in the whole text; the stored
     * Rect is never handed out, only copied.
     */
    private Map<Object, Rect> dimensionCache;
    private static Map<Style, Paint.Style> styleMap = new HashMap<OverPaint.Style, Paint.Style>();

    static { cacheEnums(); }
    public AndroidPaint(Paint paint){
        dimensionCache = new HashMap<Object, Rect>();
        this.paint = paint;
    }
    
    /**
     * Pairs each OverPaint.Style with the Paint.Style of the same name; a style with no namesake
     * gets no entry, so setStyle would then pass null.
     */
    private static void cacheEnums() {
        for (Style style : Style.values()) {
            for (Paint.Style androidStyle : Paint.Style.values()) {
                if (style.name().equals(androidStyle.name())) {
                    styleMap.put(style, androidStyle);
                }
            }
        }
    }

    public Paint getPaint(){
        return paint;
    }
    @Override
    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }
    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }
    @Override
    public int getColor() {
        return paint.getColor();
    }
    @Override
    public void setStyle(Style style){
        paint.setStyle(styleMap.get(style));
    }
	@Override
	public void setAntiAlias(boolean enable) {
		paint.setAntiAlias(enable);
	}
	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}
	@Override
	public int getAlpha() {
		return paint.getAlpha();
	}
	@Override
	public int getTextWidths(String text, float[] widths) {
		return paint.getTextWidths(text, widths);
	}
	@Override
	public void getTextPath(String text, int start, int end, float x, float y, OverPath path) {
		Path aPath = toPath(path);
		// Writes the glyph outlines into the Android Path held by the given AndroidPath, so the
		// caller sees the result through that same object.
		paint.getTextPath(text, start, end, x, y, aPath); 
	}
	@Override
	public void setTypeface(OverTypeface typeface) {
		paint.setTypeface(toTypeface(typeface));
		dimensionCache.clear();
	}
	@Override
	public OverTypeface getTypeface() {
		// Returns a new wrapper on each call, so it is not the object that was passed to
		// setTypeface.
		return new AndroidTypeface(paint.getTypeface());
	}
	@Override
	public void setTextSize(float size) {
		paint.setTextSize(size);
		dimensionCache.clear();
	}
	@Override
	public float getFontSpacing() {
		return paint.getFontSpacing();
	}
	@Override
	public float getTextSize() {
		return paint.getTextSize();
	}
	private Typeface toTypeface(OverTypeface typeface) {
		return ((AndroidTypeface)typeface).getTypeface();
	}
    private Path toPath(OverPath path) {
        return ((AndroidPath) path).getPath();
    }
	@Override
	public void getTextBounds(String text, int start, int end, OverRect rect) {
		Rect aRect = new Rect();
		// For example, the bounds of "Hi" at size 20 are measured once, and later calls for "Hi",
		// taken from any text, copy the cached Rect until setTextSize or setTypeface clears it.
		String subStr = text.substring(start, end);
		if (dimensionCache.containsKey(subStr)) {
			aRect = dimensionCache.get(subStr);
		} else {
			paint.getTextBounds(text, start, end, aRect);
			dimensionCache.put(subStr, aRect);
		}
		// Fields are copied into the caller's rect so that it never shares the cached Rect.
		rect.top = aRect.top;
		rect.bottom = aRect.bottom;
		rect.right = aRect.right;
		rect.left = aRect.left;
	}
}
