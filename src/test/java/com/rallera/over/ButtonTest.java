/*
 * Draws Buttons built on the launched app's context onto a fresh 100 x 40 ARGB bitmap through
 * AndroidCanvas and reads its pixels. One test checks that a new text and a DOWN touch each change
 * what is drawn. The other checks that a button too narrow for its text still draws.
 */
package com.rallera.over;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.rallera.over.graphics.AndroidCanvas;
import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.events.OverTouchEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonTest {

	private static OverPaint paint(OverContext context, int colour) {
		OverPaint paint = context.getGraphicsFactory().createPaint();
		paint.setColor(colour);
		paint.setTextSize(20);
		return paint;
	}

	/**
	 * Each call makes its own bitmap, so two draws can be compared pixel by pixel.
	 */
	private static Bitmap draw(Button button) {
		Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
		button.draw(new AndroidCanvas(new Canvas(bitmap)));
		return bitmap;
	}

	private static Button button(OverContext context, float width, String text) {
		Button button = new Button(context);
		// The height of 40 matches the bitmap's, so the whole button lands on it.
		button.setSize(new Size(width, 40));
		button.setPaint(paint(context, OverColor.WHITE));
		button.setFillPaint(paint(context, OverColor.BLACK));
		button.setText(text);
		button.show();
		return button;
	}

	@Test
	public void aCachedButtonShowsItsNewTextAndItsPress() {
		Host.registerStandIns(null);
		OverContext context = Host.launch().getOverApplication().getContext();
		Button button = button(context, 100, "I");
		button.setPressedFillPaint(paint(context, Color.RED));
		Bitmap before = draw(button);

		button.setText("WWWW");
		// A second draw after setText must differ from the first, so an image kept from the old
		// text "I" would fail here.
		assertFalse(before.sameAs(draw(button)));

		OverTouchEvent down = new OverTouchEvent();
		down.setType(OverTouchEvent.Type.DOWN);
		// The point (50, 20) is the middle of the 100 x 40 button.
		down.setX(50);
		down.setY(20);
		button.onTouchEvent(down);
		// The pixel near the bottom-right corner must take the pressed fill's red after the DOWN
		// touch, rather than the black fill.
		assertEquals(Color.RED, draw(button).getPixel(98, 38));
	}

	@Test
	public void aButtonNarrowerThanTheEllipsisStillDraws() {
		Host.registerStandIns(null);
		OverContext context = Host.launch().getOverApplication().getContext();
		// The button is 4 wide with a five-letter text; there is no assertion, so the test passes
		// if draw does not throw.
		draw(button(context, 4, "FONTS"));
	}
}
