package com.rallera.over;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.providers.media.PhotoLibraryProvider;
import com.android.vending.billing.StoreBillingService;
import com.rallera.over.application.OverActivity;
import com.rallera.over.billing.IabHelper;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.controls.Button;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the device's part for the start and the tests: binds the stand-in services, launches
 * OverActivity as the launcher does and draws OverView's frames onto a Bitmap.
 */
public final class Host {
	/**
	 * The colour of the photo startWithPhoto writes, so a test can look for it in a frame.
	 */
	public static final int PHOTO_BLUE = Color.rgb(60, 120, 200);
	/**
	 * Set only by resize, which launch calls first. drawFrames and reveal use this size.
	 */
	private static int surfaceWidth;
	private static int surfaceHeight;
	private Host() {
	}

	/**
	 * Binds the store's billing service and gives the device a camera and a photo library that
	 * holds the photos of the folder.
	 */
	public static void registerStandIns(File photos) {
		PhotoLibraryProvider.setFolder(photos);
		Robolectric.setupContentProvider(PhotoLibraryProvider.class, MediaStore.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		StoreBillingService.reset();
		StoreBillingService billing = Robolectric.setupService(StoreBillingService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IabHelper.SERVICE_ACTION).setPackage(IabHelper.SERVICE_PACKAGE),
				new ComponentName(IabHelper.SERVICE_PACKAGE, StoreBillingService.class.getName()),
				billing.onBind(null));
	}

	public static OverActivity launch(Intent intent) {
		ActivityController<OverActivity> controller = Robolectric.buildActivity(OverActivity.class, intent);
		// setup runs create, start and resume. The surface then gets the display's size, since
		// frames are drawn at the size resize last set.
		OverActivity activity = controller.setup().get();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		resize(activity, metrics.widthPixels, metrics.heightPixels);
		return activity;
	}

	/**
	 * Draws frames until the condition holds, at most the given number.
	 */
	public static Bitmap drawUntil(OverActivity activity, int frames, BooleanSupplier condition) {
		Bitmap frame = null;
		// The condition is tested only after a frame, so at least one is drawn. With frames at 0
		// the result is null.
		for (int i = 0; i < frames && (frame == null || !condition.getAsBoolean()); i++) {
			frame = drawFrames(activity, 1);
		}
		return frame;
	}

	/**
	 * The window takes a new size, as when the keyboard slides in or out: the surface changes and
	 * the frames drawn from then on have that size.
	 */
	public static void resize(OverActivity activity, int width, int height) {
		// Stored first, so every frame drawn after this has the new size.
		surfaceWidth = width;
		surfaceHeight = height;
		activity.getView().surfaceChanged(activity.getView().getHolder(), 0, width, height);
	}

	public static OverActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/**
	 * Plays the app that the activity started for a result last: it answers with the result code
	 * and data.
	 */
	public static Intent answer(OverActivity activity, int resultCode, Intent data) {
		// getNext takes the request off the queue. With none left, request is null and this
		// throws.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
		return request.intent;
	}

	/**
	 * Plays the camera app: it writes the photo to the file the request names and returns OK.
	 */
	public static void answerCamera(OverActivity activity, File photo) throws IOException {
		// peek leaves the request in place, and answer then takes it off.
		ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo goes where EXTRA_OUTPUT points, replacing any file already there.
		Files.copy(photo.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		answer(activity, Activity.RESULT_OK, null);
	}

	/**
	 * Runs android-crop's crop screen for the request the activity started last, presses its Done
	 * button and hands its result back to the activity.
	 */
	public static void answerCrop(OverActivity activity) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
		// Done is pressed only once it is enabled. The wait runs the main looper so posted work
		// can finish.
		idleUntil(() -> crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).isEnabled());
		crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
		idleUntil(crop::isFinishing);
		shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	private static void idleUntil(BooleanSupplier condition) {
		// At most 200 rounds of about 10 ms, 2 s in all. If the condition never holds, this
		// returns quietly and the next step fails instead.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// With the flag set again, each later sleep throws at once, so the loop runs on
				// without pausing.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Taps the screen at x, y as a finger does.
	 */
	public static void tap(OverActivity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both events share the down time. The up comes 50 ms later.
		activity.getView().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getView().onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// No second tap follows, so the tap is confirmed as a single one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
	}

	/**
	 * Writes a photo of one colour, width by height, into the folder.
	 */
	public static File photo(File folder, String name, int colour, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(colour);
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 95, so the decoded pixels come near the colour but need not equal
			// it.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/**
	 * Starts the app with one blue 300 x 400 photo in the library and opens it from the gallery.
	 */
	public static OverActivity startWithPhoto(File folder) throws IOException {
		photo(folder, "photo.jpg", PHOTO_BLUE, 300, 400);
		registerStandIns(folder);
		OverActivity activity = launch();
		// About 1.3 s of frames, enough for the splash to give way to the gallery, as StartTest
		// sees.
		drawFrames(activity, 40);
		// Coordinates are screen pixels. They fit only the layout at the display size launch
		// reads.
		tap(activity, 53, 115);
		drawFrames(activity, 40);
		return activity;
	}

	/**
	 * Opens the wheel with its arrow, then its Add item, which opens the layer menu.
	 */
	public static void openLayerMenu(OverActivity activity) {
		tap(activity, 300, 235);
		drawFrames(activity, 30);
		tap(activity, 276, 352);
		drawFrames(activity, 30);
	}

	/**
	 * Opens the layer menu, then its Add Text.
	 */
	public static void addText(OverActivity activity) {
		openLayerMenu(activity);
		tap(activity, 110, 185);
		drawFrames(activity, 30);
	}

	/**
	 * Double taps the text in the middle of the canvas to edit it, plays the keyboard sliding in
	 * (the window shrinks) and returns the keyboard's connection to the app.
	 */
	public static InputConnection startTyping(OverActivity activity) {
		doubleTap(activity, 160, 235);
		drawFrames(activity, 10);
		// The height drops to 300, as the keyboard covers the lower part of the window.
		resize(activity, 320, 300);
		drawFrames(activity, 30);
		// The connection comes from the layout, as the system asks the focused view for it.
		return activity.getLayout().onCreateInputConnection(new EditorInfo());
	}

	/**
	 * Reads a field that the app keeps to itself, for a test to look at.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		// Walks up from the runtime class, so an inherited private field is found. The nearest
		// declaration wins.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new AssertionError("no field " + name);
	}

	/**
	 * Taps the middle of a control where it is drawn now.
	 */
	public static void tapControl(OverActivity activity, Control control) {
		tap(activity, control.getAbsoluteX() + control.computeSize().getWidth() / 2,
				control.getAbsoluteY() + control.computeSize().getHeight() / 2);
	}

	/**
	 * Presses and releases a key, as the system hands a keyboard's key to the focused view.
	 */
	public static void key(OverActivity activity, int keyCode) {
		// Keys go through the activity's dispatch, the path a hardware key takes, not straight to
		// a view.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Holds a finger on a control for the given number of frames, then lifts it.
	 */
	public static void press(OverActivity activity, Control control, int frames) {
		float x = control.getAbsoluteX() + control.computeSize().getWidth() / 2;
		float y = control.getAbsoluteY() + control.computeSize().getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		activity.getView().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		drawFrames(activity, frames);
		// The up time counts 33 ms per frame, the time drawFrames sleeps for each: 30 frames put
		// it 990 ms after the down.
		activity.getView().onTouchEvent(MotionEvent.obtain(now, now + frames * 33, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Scrolls the list that holds the control with short drags until the control is in the
	 * middle part of the screen.
	 */
	public static void reveal(OverActivity activity, Control control) {
		// Up to 30 drags of at most 40 pixels each, so a control more than about 1200 pixels away
		// is never reached.
		for (int i = 0; i < 30; i++) {
			float middle = control.getAbsoluteY() + control.computeSize().getHeight() / 2;
			float distance = surfaceHeight / 2f - middle;
			// Done once the middle lies within a quarter height of the centre. On an 800-high
			// surface, that is strictly between 200 and 600.
			if (Math.abs(distance) < surfaceHeight / 4f) {
				return;
			}
			// The drag starts on the list, at the edge of the screen nearest the control.
			float from = Math.max(30, Math.min(surfaceHeight - 30, middle));
			// With the middle at 700 of 800, distance is -300 and the drag goes up 40 pixels, from
			// 700 to 660.
			float step = Math.max(-40, Math.min(40, distance));
			// Five pixels in from the control's left edge.
			drag(activity, control.getAbsoluteX() + 5, from, control.getAbsoluteX() + 5, from + step);
			drawFrames(activity, 15);
		}
		throw new AssertionError("the control does not come into view");
	}

	/**
	 * The button with this text among the control's own controls, at any depth.
	 */
	public static Control button(Control root, String text) {
		for (Control control : root.getControls()) {
			// The private text field is compared with equals, so a Button whose text is null never
			// matches.
			if (control instanceof Button && text.equals(field(control, "text"))) {
				return control;
			}
			// Depth first, in control order: a control's children are searched right after it, and
			// the first match wins.
			Control found = button(control, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Taps twice at x, y, as quickly as a double tap is.
	 */
	public static void doubleTap(OverActivity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.getView().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getView().onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The second tap follows 150 ms after the first. The idle afterwards lets the looper's
		// delayed messages from both taps run.
		activity.getView().onTouchEvent(MotionEvent.obtain(now + 150, now + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getView().onTouchEvent(MotionEvent.obtain(now + 150, now + 200, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/**
	 * Holds a finger at x, y for a second, then lifts it.
	 */
	public static void longPress(OverActivity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.getView().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The clock moves a full second with the finger down, past Android's long-press timeout,
		// before any frame is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		drawFrames(activity, 30);
		activity.getView().onTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Drags a finger from one point to another in ten moves.
	 */
	public static void drag(OverActivity activity, float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		activity.getView().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			activity.getView().onTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		activity.getView().onTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/**
	 * Two fingers about a centre point: their distance goes from one span to another and the
	 * line between them turns from one angle to another (degrees), in ten moves.
	 */
	public static void twoFingers(OverActivity activity, float x, float y, float fromSpan, float toSpan,
			float fromAngle, float toAngle) {
		long now = SystemClock.uptimeMillis();
		activity.getView().onTouchEvent(fingers(now, now, MotionEvent.ACTION_DOWN, 1, x, y, fromSpan, fromAngle));
		// The second finger joins 10 ms after the first, at pointer index 1 in the action.
		activity.getView().onTouchEvent(fingers(now, now + 10, MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, fromSpan, fromAngle));
		for (int i = 1; i <= 10; i++) {
			activity.getView().onTouchEvent(fingers(now, now + 10 + i * 20, MotionEvent.ACTION_MOVE, 2, x, y,
					fromSpan + (toSpan - fromSpan) * i / 10, fromAngle + (toAngle - fromAngle) * i / 10));
		}
		// Index 1 lifts first. Then the last finger goes up with count 1.
		activity.getView().onTouchEvent(fingers(now, now + 230, MotionEvent.ACTION_POINTER_UP
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, toSpan, toAngle));
		activity.getView().onTouchEvent(fingers(now, now + 240, MotionEvent.ACTION_UP, 1, x, y, toSpan, toAngle));
	}

	private static MotionEvent fingers(long downTime, long time, int action, int count, float x, float y, float span,
			float angle) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		double radians = Math.toRadians(angle);
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers sit half the span either side of the centre. Span 100 at angle 0 about
			// (160, 235) gives (110, 235) and (210, 235).
			float sign = i == 0 ? -0.5f : 0.5f;
			coords[i].x = x + sign * span * (float) Math.cos(radians);
			coords[i].y = y + sign * span * (float) Math.sin(radians);
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Meta and button state 0, precision 1 on both axes, and device, edge flags, source and
		// flags 0.
		return MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Plays the store's buy screen for the purchase flow the activity started last: it answers as
	 * the billing stand-in says and hands the answer back to the activity.
	 */
	public static void answerPurchase(OverActivity activity) {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		request.send();
		Intent answer = StoreBillingService.answer(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(activity).callOnActivityResult(request.requestCode, StoreBillingService.resultCode(answer), answer);
	}

	/**
	 * Draws the given number of frames, about 30 a second, and returns the last one.
	 */
	public static Bitmap drawFrames(OverActivity activity, int frames) {
		// One bitmap is reused for every frame, so each draw paints over the last.
		Bitmap frame = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < frames; i++) {
			activity.getView().draw(new Canvas(frame));
			// Idling after each draw runs what the frame posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Real time passes too: 40 frames take more than 1.3 s.
				Thread.sleep(33);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return frame;
	}
}
