/*
 * Wraps an Android Bitmap together with a source string and a last-used timestamp, which
 * AndroidCanvas stamps on each draw and setBitmap. After recycle releases the pixels, the wrapper
 * still answers size queries because it keeps the last dimensions it read.
 */
package com.rallera.over.graphics;

import android.graphics.Bitmap;

import com.rallera.share.graphics.OverBitmap;

public class AndroidBitmap implements OverBitmap {

    private Bitmap bitmap;
    private String uri;
    /**
     * Milliseconds since the epoch; stays 0 when the one-argument constructor is used and nothing
     * sets it.
     */
    private long lastTimeUsed;

    /**
     * Filled only by recycle, so a wrapper whose bitmap was null from the start reports width and
     * height 0.
     */
    private int lastKnownWidth;
    
    private int lastKnownHeight;

    public AndroidBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public AndroidBitmap(Bitmap bitmap, String uri) {
        this.bitmap = bitmap;
        setUri(uri);
        setLastTimeUsed(System.currentTimeMillis());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    public void setBitmap(Bitmap b) {
        this.bitmap = b;
    }

    @Override
    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : lastKnownWidth;
    }
    @Override
    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : lastKnownHeight;
    }

    @Override
    public void recycle() {
    	if (bitmap != null && !bitmap.isRecycled()) {
    		// Read before the bitmap is dropped so that getWidth and getHeight answer from these
    		// fields afterwards.
    		lastKnownWidth = getWidth();
    		lastKnownHeight = getHeight();
    		bitmap.recycle();
    		bitmap = null;
    		System.gc();
    	}
    }

	@Override
	public void setHasAlpha(boolean value) {
		bitmap.setHasAlpha(value);
	}
	@Override
	public String getUri() {
		return uri;
	}
	@Override
	public void setUri(String uri) {
		this.uri = uri;
	}
	@Override
	public boolean isRecycled() {
		// True both for a wrapper that never had pixels and for one recycled here or directly on
		// the Android bitmap.
		return bitmap == null || bitmap.isRecycled();
	}
	@Override
	public Long getLastTimeUsed() {
		return lastTimeUsed;
	}
	@Override
	public void setLastTimeUsed(Long lastTimeUsed) {
		this.lastTimeUsed = lastTimeUsed;
	}
}
