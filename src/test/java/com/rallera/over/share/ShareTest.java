/*
 * Drives a launched activity holding a photo and one default text, with the action wheel opened,
 * through reset, save, share, the more menu, event tracking and the back key. Tap positions are
 * fixed screen points, and spin turns the wheel so the same point reaches a different action:
 * after two spins (226,235) is SAVE, after one it is SHARE, and (272,124) is RESET unspun but MORE
 * after one spin. Each test builds its state through withTextAndWheel, then spins, taps and draws
 * frames in that order.
 */
package com.rallera.over.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;

import com.rallera.over.Host;
import com.rallera.over.application.OverActivity;
import com.rallera.over.events.AndroidBrowserEvent;
import com.rallera.over.events.InstagramEvent;
import com.rallera.share.events.OverTrackEvent;
import com.rallera.share.ui.Control;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowFlurryAgent.class, instrumentedPackages = "com.flurry.android")
public class ShareTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A photo with the default text on it, and the wheel open. */
	private OverActivity withTextAndWheel() throws Exception {
		OverActivity activity = Host.startWithPhoto(temp.newFolder());
		Host.addText(activity);
		Host.tap(activity, 300, 235); // the wheel's arrow
		Host.drawFrames(activity, 30);
		return activity;
	}

	/** Spins the wheel two items on. */
	private static void spin(OverActivity activity) {
		Host.drag(activity, 240, 100, 240, 330);
		Host.drawFrames(activity, 30);
	}

	private static Control screenField(OverActivity activity, String name) {
		return Host.field(activity.getOverApplication().getContext().getCurrentScreen(), name);
	}

	@Test
	public void resetAsksAndYesEmptiesTheCanvasAndShowsTheGallery() throws Exception {
		OverActivity activity = withTextAndWheel();
		Host.tap(activity, 272, 124); // RESET
		Host.drawFrames(activity, 30);
		// Answering NO must hide the popup and leave the single text in place.
		Host.tap(activity, 97, 272); // NO
		Host.drawFrames(activity, 30);
		assertTrue(screenField(activity, "resetPopup").isHidden());
		assertEquals(1, activity.getOverApplication().getContext().getDocument().getTextElements().size());

		// The second pass repeats the route to RESET but answers YES.
		Host.tap(activity, 300, 235);
		Host.drawFrames(activity, 30);
		Host.tap(activity, 272, 124); // RESET
		Host.drawFrames(activity, 30);
		Host.tap(activity, 223, 272); // YES
		Host.drawFrames(activity, 30);
		assertTrue(activity.getOverApplication().getContext().getDocument().getTextElements().isEmpty());
		assertFalse(screenField(activity, "gallery").isHidden());
	}

	@Test
	public void saveWritesTheFullSizePhotoWithItsTextAndSaysSo() throws Exception {
		OverActivity activity = withTextAndWheel();
		spin(activity);
		spin(activity);
		Host.tap(activity, 226, 235); // SAVE
		// Waits up to 100 frames for the save popup to appear.
		Host.drawUntil(activity, 100, () -> !screenField(activity, "savePopup").isHidden());
		assertFalse(screenField(activity, "savePopup").isHidden());

		// Looks in the public Pictures directory's Over folder and expects exactly one JPEG there.
		File[] saved = new File(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_PICTURES), "Over").listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		Bitmap photo;
		try (FileInputStream in = new FileInputStream(saved[0])) {
			photo = BitmapFactory.decodeStream(in);
		}
		// 300x400 is the full photo size, not the screen's.
		assertEquals(300, photo.getWidth());
		assertEquals(400, photo.getHeight());
		int texts = 0;
		// Samples every fourth row of column 150, 100 samples in all. More than three bright-red
		// hits show that text was drawn onto the saved image.
		for (int y = 0; y < 400; y += 4) {
			// The photo is blue (red 60); the white text is not.
			if (Color.red(photo.getPixel(150, y)) > 150) {
				texts++;
			}
		}
		assertTrue(texts > 3);
	}

	@Test
	public void shareSendsTheImageAndTheCaption() throws Exception {
		OverActivity activity = withTextAndWheel();
		spin(activity);
		Host.tap(activity, 226, 235); // SHARE
		Intent send = null;
		// Draws one frame at a time for up to 100 frames and stops at the first activity the app
		// starts.
		for (int i = 0; i < 100 && send == null; i++) {
			Host.drawFrames(activity, 1);
			send = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared image must be a non-empty file, and a caption must come with it.
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(image.getPath()).length() > 0);
		assertNotEquals(null, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theMoreMenuOpensItsPages() throws Exception {
		OverActivity activity = withTextAndWheel();
		spin(activity);
		Host.tap(activity, 272, 124); // MORE
		Host.drawFrames(activity, 30);
		Control menu = screenField(activity, "moreMenu");
		// Each row pairs a menu button's label with the address its page must open.
		String[][] pages = {{"FOLLOW ON INSTAGRAM", InstagramEvent.INSTAGRAM_URL}, {"HELP", AndroidBrowserEvent.HELP_URL},
				{"PRIVACY", "http://app.example/privacy/"}, {"TERMS", "http://app.example/terms/"}};
		for (String[] page : pages) {
			Control button = Host.button(menu, page[0]);
			Host.reveal(activity, button);
			Host.tapControl(activity, button);
			Host.drawFrames(activity, 5);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent its own tap started.
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(page[1], view.getDataString());
		}
	}

	@Test
	public void trackEventsReachFlurry() throws Exception {
		// The list is static and shared, so it is emptied before this test logs anything.
		ShadowFlurryAgent.events.clear();
		OverActivity activity = Host.startWithPhoto(temp.newFolder());
		OverTrackEvent event = new OverTrackEvent("Tried");
		activity.getOverApplication().getContext().getEventBus().post(event);
		event = new OverTrackEvent("Tried with");
		event.setParameters(Collections.singletonMap("sku", "a"));
		activity.getOverApplication().getContext().getEventBus().post(event);
		// The expected strings show the app prefixing each name with "_". The second one carries
		// the parameter map as its toString.
		assertTrue(ShadowFlurryAgent.events.contains("_Tried"));
		assertTrue(ShadowFlurryAgent.events.contains("_Tried with{sku=a}"));
	}

	@Test
	public void backClosesAnOpenPopupThenLeaves() throws Exception {
		OverActivity activity = withTextAndWheel();
		Host.tap(activity, 272, 124); // RESET
		Host.drawFrames(activity, 30);
		// The first back press only closes the reset popup. The activity stays open.
		Host.key(activity, KeyEvent.KEYCODE_BACK);
		Host.drawFrames(activity, 30);
		assertTrue(screenField(activity, "resetPopup").isHidden());
		assertFalse(activity.isFinishing());

		// With nothing left open, back leaves the app.
		for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
			Host.key(activity, KeyEvent.KEYCODE_BACK);
			Host.drawFrames(activity, 10);
		}
		assertTrue(activity.isFinishing());
	}
}
