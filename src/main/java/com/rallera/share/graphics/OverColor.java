package com.rallera.share.graphics;

/**
 * Colours as Android ARGB ints (alpha in the top byte), so they go straight to Paint and Canvas.
 */
public class OverColor {
	public static final int WHITE = rgb(255, 255, 255);
	public static final int BLACK = rgb(0, 0, 0);
	public static final int GREY = rgb(128, 128, 128);
	public static final int GREEN = rgb(0, 200, 80);
	public static final int OVER_YELLOW = rgb(255, 210, 0);

	public static int rgb(int r, int g, int b) {
		return rgba(r, g, b, 255);
	}

	public static int rgba(int r, int g, int b, int a) {
		// Each channel is masked to its low byte, so 256 becomes 0. rgb(255, 210, 0) gives
		// 0xFFFFD200.
		return (a & 0xff) << 24 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
	}
}
