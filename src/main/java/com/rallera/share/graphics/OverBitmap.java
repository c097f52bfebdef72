/*
 * Bitmap handle exposing size, recycling, an alpha flag, and a settable URI string and last-used
 * timestamp.
 */
package com.rallera.share.graphics;

public interface OverBitmap {
    public int getWidth();
    public int getHeight();
	public void recycle();
    public boolean isRecycled();
    public String getUri();
    public void setUri(String uri);
    public Long getLastTimeUsed();
    public void setLastTimeUsed(Long lastTimeUsed);
	public void setHasAlpha(boolean hasAlpha);
}
