/*
 * Adapts an Android Canvas to the OverCanvas drawing interface by turning each Over argument into
 * its Android counterpart before forwarding the call. Those conversions cast to the Android
 * wrapper classes, so only AndroidBitmap, AndroidPaint and AndroidPath instances can be passed.
 * Drawing a bitmap also stamps its last-used time, and the bitmap draws do nothing for null or
 * recycled bitmaps. Transforms and clips accumulate on the canvas until restore pops back to the
 * matching save.
 */
package com.rallera.over.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverPath;
import com.rallera.share.graphics.OverRect;

public class AndroidCanvas implements OverCanvas {

    private Canvas canvas;

    public AndroidCanvas(Canvas canvas) {
        this.canvas = canvas;
    }
    
    public void drawColor(int color) {
        canvas.drawColor(color);
    }
    
    @Override
    public void clear() {
        // CLEAR mode replaces every pixel with transparent; a plain drawColor with alpha 0 would
        // blend over the existing content and change nothing.
        canvas.drawColor(Color.argb(0, 0, 0, 0), PorterDuff.Mode.CLEAR);
    }

    public void drawCircle(float cx, float cy, float radius, OverPaint paint) {
        canvas.drawCircle(cx, cy, radius, toPaint(paint));
    }

    private Paint toPaint(OverPaint paint) {
        // A null paint is forwarded as null rather than cast.
        return paint == null ? null : ((AndroidPaint) paint).getPaint();
    }

    public void drawBitmap(OverBitmap bitmap, int width, int height) {
    	if (bitmap != null && !bitmap.isRecycled()) {
    		// A null source rect takes the whole bitmap and stretches it over the area from the
    		// origin to width by height, so a 50 by 50 bitmap drawn with 100 and 200 comes out 100
    		// wide and 200 tall, with filtering smoothing the scaling.
    		Rect dest = new Rect(0, 0, width, height);
    		Paint paint = new Paint();
    		paint.setFilterBitmap(true);
    		canvas.drawBitmap(toBitmap(bitmap), null, dest, paint);
    	}
    }

    public void drawBitmap(OverBitmap bitmap, OverRect src, OverRect dst, OverPaint paint) {
        if (bitmap != null && !bitmap.isRecycled()) {
        	canvas.drawBitmap(toBitmap(bitmap), toRect(src), toRect(dst), toPaint(paint));
        }
    }

    public void drawBitmap(OverBitmap bitmap, float left, float top, OverPaint paint) {
    	if (bitmap != null && !bitmap.isRecycled()) {
    		canvas.drawBitmap(toBitmap(bitmap), left, top, toPaint(paint));
    	}
    }

    public void drawRect(float left, float top, float right, float bottom, OverPaint paint) {
        canvas.drawRect(left, top, right, bottom, toPaint(paint));
    }

    public void drawRoundRect(OverRect rect, float rx, float ry, OverPaint paint) {
        canvas.drawRoundRect(toRectF(rect), rx, ry, toPaint(paint));
    }

    public void setBitmap(OverBitmap bitmap) {
        canvas.setBitmap(toBitmap(bitmap));
    }

    private Bitmap toBitmap(OverBitmap bitmap) {
    	// Each bitmap draw and setBitmap passes through here, which keeps the bitmap's last-used
    	// time current.
    	bitmap.setLastTimeUsed(System.currentTimeMillis());
        return ((AndroidBitmap) bitmap).getBitmap();
    }

    public int getWidth() {
        return canvas.getWidth();
    }

    @Override
    public int getHeight() {
        return canvas.getHeight();
    }

    @Override
    public void translate(float x, float y) {
        canvas.translate(x, y);
    }

    @Override
    public void drawText(String text, float x, float y, OverPaint paint) {
        canvas.drawText(text, x, y, toPaint(paint));
    }

    @Override
    public void drawLine(float x, float y, float x1, float y1, OverPaint paint) {
        canvas.drawLine(x, y, x1, y1, toPaint(paint));
    }

    @Override
    public void clipPath(OverPath path) {
        canvas.clipPath(toPath(path));
    }
    
    private Rect toRect(OverRect rect) {
        // A fresh Android Rect on each call, so later changes to the OverRect do not reach the
        // canvas.
        return new Rect(rect.left, rect.top, rect.right, rect.bottom);
    }
    
    private RectF toRectF(OverRect rect) {
        return new RectF(rect.left, rect.top, rect.right, rect.bottom);
    }

	@Override
	public void scale(float x, float y) {
		canvas.scale(x, y);
	}

    @Override
    public void save() {
        canvas.save();
    }

    @Override
    public void restore() {
        canvas.restore();
    }
    
	@Override
	public void rotate(float degrees) {
		canvas.rotate(degrees);
	}
	
	@Override
	public void drawPath(OverPath path, OverPaint paint) {
		canvas.drawPath(toPath(path), toPaint(paint));
	}
	
	private Path toPath(OverPath path) {
	    return ((AndroidPath) path).getPath();
	}
}
