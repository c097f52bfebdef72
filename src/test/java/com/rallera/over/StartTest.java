/*
 * Launches the app and reads its current screen by reflection, along with a pixel near the frame's
 * bottom-left corner. After 12 frames the splash screen must show, with that pixel at rgb(38, 38,
 * 38). After 40 more frames the main screen must show, and the pixel must differ.
 */
package com.rallera.over;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.rallera.over.application.OverActivity;
import com.rallera.share.ui.screens.OverMainScreen;
import com.rallera.share.ui.screens.OverSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startShowsSplashThenGallery() {
		Host.registerStandIns(null);
		OverActivity activity = Host.launch();

		Bitmap splash = Host.drawFrames(activity, 12);
		assertTrue(currentScreen(activity) instanceof OverSplashScreen);
		// The pixel at (2, height - 2) is two pixels in from the bottom-left corner.
		assertEquals(Color.rgb(38, 38, 38), splash.getPixel(2, splash.getHeight() - 2));

		Bitmap main = Host.drawFrames(activity, 40);
		assertTrue(currentScreen(activity) instanceof OverMainScreen);
		assertTrue(main.getPixel(2, main.getHeight() - 2) != Color.rgb(38, 38, 38));
	}

	private static Object currentScreen(OverActivity activity) {
		// Host.field reads the private "screen" field, searching up through the superclasses until
		// it finds it.
		return Host.field(activity.getOverApplication(), "screen");
	}
}
