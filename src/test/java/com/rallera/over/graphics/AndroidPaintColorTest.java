/*
 * Checks that integer colours from OverColor, drawn through the AndroidPaint and AndroidCanvas
 * wrappers into an ARGB_8888 bitmap, read back as the identical Android colour ints, and that
 * OverColor.rgb and rgba pack their channels the way Android's Color does.
 */
package com.rallera.over.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidPaintColorTest {

	@Test
	public void overColorsDrawAsTheSameAndroidColours() {
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		AndroidCanvas canvas = new AndroidCanvas(new Canvas(bitmap));
		AndroidPaint paint = new AndroidPaint(new Paint());
		paint.setStyle(OverPaint.Style.FILL);

		// Each fill covers the whole 10x10 bitmap, so the centre pixel read after each draw holds
		// only the latest colour.
		int[] colours = {OverColor.OVER_YELLOW, OverColor.GREEN, OverColor.rgb(12, 34, 56), OverColor.BLACK};
		for (int colour : colours) {
			paint.setColor(colour);
			canvas.drawRect(0, 0, 10, 10, paint);
			assertEquals(colour, bitmap.getPixel(5, 5));
		}
		assertEquals(Color.BLACK, OverColor.rgb(0, 0, 0));
		// rgba takes alpha as its last argument, while Color.argb takes it first, so both sides
		// describe white at alpha 128.
		assertEquals(Color.argb(128, 255, 255, 255), OverColor.rgba(255, 255, 255, 128));
	}
}
