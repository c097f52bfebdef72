/*
 * Factory for every graphics object the other interfaces describe: regions, paints, paths,
 * canvases, typefaces and bitmaps. The Path enum says whether a file or font comes from the
 * camera, an asset or the system. Loading a bitmap from a file can throw IOException.
 */
package com.rallera.share.graphics;

import java.io.IOException;

public interface OverGraphicsFactory {
	static public enum Path {
		CAMERA, ASSET, SYSTEM
	};
	public OverRegion createRegion();
	public OverRegion createRegion(int left, int top, int right, int bottom);
	public OverBitmap createBitmap(Path path, String fileName) throws IOException;
	public OverPaint createPaint();
	public OverCanvas createCanvas(OverBitmap bitmap);
	public OverTypeface createTypeface(Path path, String fontName);
	public OverPath createPath();
	public OverBitmap createBitmap(int width, int height);
	public OverBitmap createScaledBitmap(OverBitmap bitmap, int width, int height);
}
