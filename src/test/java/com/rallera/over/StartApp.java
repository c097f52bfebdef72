package com.rallera.over;

import android.graphics.Bitmap;

import com.rallera.over.application.OverActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as a device's launcher does, with the photos of -Dphotos=DIR in the
 * device's library, draws -Dframes=N frames (default 60) and writes the last one to -Dout=FILE
 * (default target/start.png). Not part of the test run:
 * mvn test -Dtest=StartApp -Dphotos=DIR -Dframes=60 -Dout=target/start.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		// Without -Dphotos, the library holds the photos in src/test/resources/photos.
		Host.registerStandIns(new File(System.getProperty("photos", "src/test/resources/photos")));
		OverActivity activity = Host.launch();
		// Integer.getInteger reads a system property. A missing or non-numeric value gives 60.
		Bitmap frame = Host.drawFrames(activity, Integer.getInteger("frames", 60));
		// Made absolute, so the printed path shows where the file went, whatever the working
		// directory.
		File out = new File(System.getProperty("out", "target/start.png")).getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so quality 100 changes nothing.
			frame.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Last frame written to " + out);
	}
}
