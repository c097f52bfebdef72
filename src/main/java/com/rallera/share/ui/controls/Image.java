/*
 * Shows a bitmap scaled to a width set by the caller, with the height taken from the bitmap's
 * aspect ratio. The same width and derived height are used both for layout in computeSize and for
 * drawing, and keyboard and touch input are ignored.
 */
package com.rallera.share.ui.controls;

import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

public class Image extends Control {
	private OverBitmap bitmap;
	/**
	 * Bitmap width divided by bitmap height. For example, a 200x100 bitmap gives 2, so a width of
	 * 300 yields a height of 150.
	 */
	private float ratio;
	private float width;
	
	public Image(OverContext context, OverBitmap bitmap) {
		super(context);
		setBitmap(bitmap);
	}
	
	public Image(OverContext context) {
		super(context);
		// With no bitmap, a ratio of 1 makes the height equal to the width.
		ratio = 1;
	}

	@Override
	public Size computeSize() {
		// Both dimensions are truncated to int, so a width of 99.9 gives 99.
		return new Size((int)width, (int)(width / ratio));
	}
	
	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return width / ratio;
	}

	@Override
	public boolean onKeyboardEvent(OverKeyboardEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(OverTouchEvent event) {
		return false;
	}

	@Override
	public void draw(OverCanvas canvas) {
		super.draw(canvas);
		
		canvas.save();
		
		if (getBitmap() != null) {
			canvas.drawBitmap(getBitmap(), (int)width, (int)(width / ratio));
		}
		
		canvas.restore();
	}

	public OverBitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(OverBitmap bitmap) {
		this.bitmap = bitmap;
		// The float casts avoid integer division: a 3x2 bitmap gives 1.5 rather than 1.
		this.ratio = (float)getBitmap().getWidth() / (float)getBitmap().getHeight();
	}

	

}
