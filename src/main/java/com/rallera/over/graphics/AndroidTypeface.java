/*
 * Holds an Android Typeface so it can pass through OverTypeface and be unwrapped by AndroidPaint.
 */
package com.rallera.over.graphics;

import android.graphics.Typeface;

import com.rallera.share.graphics.OverTypeface;

public class AndroidTypeface implements OverTypeface {
	
	private Typeface typeface;
	
	public AndroidTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public Typeface getTypeface() {
		return typeface;
	}
	
	
}
