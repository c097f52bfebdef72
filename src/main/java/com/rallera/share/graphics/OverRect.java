package com.rallera.share.graphics;

/**
 * An integer rectangle; text bounds put top above the baseline, so it is negative there.
 */
public class OverRect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public OverRect() {
	}

	public OverRect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getWidth() {
		return right - left;
	}

	/**
	 * For text bounds with top -15 and bottom 4, the height is 19.
	 */
	public int getHeight() {
		return bottom - top;
	}
}
