/*
 * Launches the app against a temporary folder of solid-colour 200x150 JPEGs and drives it through
 * Host helpers to check gallery order, tapping, camera and picker results, cropping, the loader
 * and scrolling. Once start() launches the activity, the test registers itself on the app's event
 * bus, so onPhoto records every WorkingPhotoEvent into photos, and assertPhotoOnCanvas waits for
 * that list to fill. Extra photos must be written before start(), because start() is what hands
 * the folder to Host.registerStandIns and launches.
 */
package com.rallera.over.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.rallera.over.Host;
import com.rallera.over.application.OverActivity;
import com.rallera.over.graphics.AndroidBitmap;
import com.google.common.collect.Multimap;
import com.rallera.share.events.CropEvent;
import com.rallera.share.events.GeneralEvent;
import com.rallera.share.events.WorkingPhotoEvent;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.controls.gallery.PhotoGallery;
import com.rallera.share.ui.events.GalleryEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Filled only by onPhoto. JUnit builds a fresh test instance per test method, so each test
	 * starts with an empty list.
	 */
	private final List<WorkingPhotoEvent> photos = new ArrayList<>();
	private File folder;

	/**
	 * The Guava EventBus calls this for every WorkingPhotoEvent posted after start() registers
	 * this object.
	 */
	@Subscribe
	public void onPhoto(WorkingPhotoEvent event) {
		photos.add(event);
	}

	@Before
	public void makePhotos() throws IOException {
		folder = temp.newFolder("photos");
		photo("red.jpg", Color.RED, 1000);
		photo("green.jpg", Color.GREEN, 3000);
		photo("blue.jpg", Color.BLUE, 2000);
	}

	private File photo(String name, int colour, long time) throws IOException {
		File file = Host.photo(folder, name, colour, 200, 150);
		// The time is given in seconds and setLastModified takes milliseconds. Green (3000) is the
		// newest, then blue (2000), then red (1000), which is the left-to-right order the gallery
		// test expects.
		file.setLastModified(time * 1000);
		return file;
	}

	private OverActivity start() {
		// The folder is handed over before launch, and the bus registration comes after it,
		// because the bus belongs to the launched app's context.
		Host.registerStandIns(folder);
		OverActivity activity = Host.launch();
		activity.getOverApplication().getContext().getEventBus().register(this);
		Host.drawFrames(activity, 40);
		return activity;
	}

	/**
	 * Compares red, green and blue separately within 39 steps each and ignores alpha, which
	 * tolerates JPEG compression. For example, expected GREEN (0,255,0) against an actual
	 * (10,230,20) passes.
	 */
	private static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}

	private void assertPhotoOnCanvas(OverActivity activity, int colour, boolean edited) {
		// Waits up to 100 frames for the first event, then requires that exactly one was posted.
		Host.drawUntil(activity, 100, () -> !photos.isEmpty());
		assertEquals(1, photos.size());
		Bitmap photo = ((AndroidBitmap) photos.get(0).getPhoto()).getBitmap();
		assertEquals(200, photo.getWidth());
		assertEquals(150, photo.getHeight());
		// (100, 75) is the centre of the 200x150 photo.
		assertTrue(near(colour, photo.getPixel(100, 75)));
		assertEquals(edited, photos.get(0).isEditedPhoto());
		assertTrue(activity.getOverApplication().getContext().getDocument().getWorkingPhoto() != null);
	}

	@Test
	public void galleryShowsTheNewestPhotoFirstAndATapPutsItOnTheCanvas() {
		OverActivity activity = start();
		Bitmap frame = Host.drawFrames(activity, 20);
		// The thumbnails sit on row y=115 at x 53, 160 and 266, newest first: green, blue, red.
		assertTrue(near(Color.GREEN, frame.getPixel(53, 115)));
		assertTrue(near(Color.BLUE, frame.getPixel(160, 115)));
		assertTrue(near(Color.RED, frame.getPixel(266, 115)));

		// Taps the middle thumbnail, which is blue.
		Host.tap(activity, 160, 115);
		assertPhotoOnCanvas(activity, Color.BLUE, false);
		frame = Host.drawFrames(activity, 30);
		// After the pick, the red thumbnail's spot no longer shows red.
		assertFalse(near(Color.RED, frame.getPixel(266, 115)));
	}

	@Test
	public void aSquarePhotoKeepsItsThumbnail() throws IOException {
		// A modification time of 4000 seconds makes this 60x60 photo the newest, so it takes the
		// first slot at x=53.
		Host.photo(folder, "square.jpg", Color.YELLOW, 60, 60).setLastModified(4000 * 1000L);
		OverActivity activity = start();
		assertTrue(near(Color.YELLOW, Host.drawFrames(activity, 20).getPixel(53, 115)));
	}

	@Test
	public void aGalleryReloadTracksEachPhotoOnce() {
		OverActivity activity = start();
		// An extra GalleryEvent forces a reload on top of the one at launch.
		activity.getOverApplication().getContext().getEventBus().post(new GalleryEvent());
		Host.drawFrames(activity, 20);
		// Reads the screen's private gallery control by reflection. The loop keeps the last
		// PhotoGallery child it finds.
		Control gallery = Host.field(activity.getOverApplication().getContext().getCurrentScreen(), "gallery");
		Control photos = null;
		for (Control control : gallery.getControls()) {
			photos = control instanceof PhotoGallery ? control : photos;
		}
		// Three files, three entries: the reload must not add a second entry for any photo.
		assertEquals(3, ((Multimap<?, ?>) Host.field(photos, "bitmapImages")).size());
	}

	@Test
	public void theCamerasPhotoGoesOnTheCanvas() throws IOException {
		OverActivity activity = start();
		Host.tap(activity, 80, 390);
		Host.answerCamera(activity, new File(folder, "red.jpg"));
		assertPhotoOnCanvas(activity, Color.RED, false);
	}

	@Test
	public void thePickedPhotoGoesOnTheCanvas() {
		OverActivity activity = start();
		Host.tap(activity, 240, 390);
		// answer returns the intent the app started, so the picker request can be checked as
		// ACTION_GET_CONTENT.
		Intent request = Host.answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(folder, "green.jpg"))));
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertPhotoOnCanvas(activity, Color.GREEN, false);
	}

	@Test
	public void theCroppedPhotoGoesOnTheCanvasMarkedEdited() {
		OverActivity activity = start();
		// The first slot holds green, the newest photo.
		Host.tap(activity, 53, 115);
		assertPhotoOnCanvas(activity, Color.GREEN, false);
		// Clearing the list means the next event recorded is the cropped photo's.
		photos.clear();
		activity.getOverApplication().getContext().getEventBus().post(new CropEvent());
		Host.answerCrop(activity);
		Host.drawUntil(activity, 100, () -> !photos.isEmpty());
		Bitmap cropped = ((AndroidBitmap) photos.get(0).getPhoto()).getBitmap();
		assertTrue(photos.get(0).isEditedPhoto());
		// The cropped result must be narrower than the 200-pixel source.
		assertTrue(cropped.getWidth() < 200);
		assertTrue(near(Color.GREEN, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2)));
	}

	@Test
	public void theLoaderShowsAndHides() {
		OverActivity activity = start();
		EventBus bus = activity.getOverApplication().getContext().getEventBus();
		bus.post(new GeneralEvent(GeneralEvent.EventType.SHOW_LOADER));
		// With the loader shown, the first thumbnail is covered and no longer reads green. Hiding
		// the loader reveals it again.
		assertFalse(near(Color.GREEN, Host.drawFrames(activity, 3).getPixel(53, 115)));
		bus.post(new GeneralEvent(GeneralEvent.EventType.HIDE_LOADER));
		assertTrue(near(Color.GREEN, Host.drawFrames(activity, 3).getPixel(53, 115)));
	}

	@Test
	public void theLastOfThirtyOnePhotosScrollsAboveTheBottomBanner() throws IOException {
		// The 28 grey photos get times 5000 to 5027, newer than everything else. Deleting red and
		// adding last.jpg at time 10 leaves 31 photos with last.jpg oldest, in index 30.
		for (int i = 0; i < 28; i++) {
			photo("grey" + i + ".jpg", Color.GRAY, 5000 + i);
		}
		new File(folder, "red.jpg").delete();
		photo("last.jpg", Color.MAGENTA, 10);
		OverActivity activity = start();
		// Eight upward drags of 220 pixels each scroll toward the end of the list.
		for (int drag = 0; drag < 8; drag++) {
			Host.drag(activity, 160, 300, 160, 80);
			Host.drawFrames(activity, 10);
		}
		Bitmap frame = Host.drawFrames(activity, 30);
		// With three per row, index 30 (30 mod 3 = 0) falls in the first column at x=53. Magenta
		// at y=300 shows the last row has scrolled above the bottom banner.
		assertTrue(near(Color.MAGENTA, frame.getPixel(53, 300)));
	}
}
