/*
 * Drives the app's update and draw loop on a SurfaceView and turns Android touch input into
 * OverTouchEvents for OverApplication. onDraw spends its first frames only resetting the clock,
 * then render advances the app by the elapsed time (capped at 100 ms) and draws through an
 * AndroidCanvas wrapper. Every onDraw requests another frame, and a thread started in
 * surfaceCreated also posts an invalidate each second until surfaceDestroyed clears isRendering
 * and joins it. Touches feed gesture, scale and rotation detectors whose callbacks post tap, hold,
 * double-tap, scale and rotate events. Single-pointer down, move and up are converted directly.
 * Size changes are posted as ScreenChangeEvent.
 */
package com.rallera.over.application;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.common.eventbus.EventBus;
import com.rallera.over.graphics.AndroidCanvas;
import com.rallera.share.application.OverApplication;
import com.rallera.share.events.ScreenChangeEvent;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.events.OverTouchEvent;

public class OverView extends SurfaceView implements
		GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener, SurfaceHolder.Callback,
		OverRotationGesture.OnRotationGestureListener {

	/**
	 * During these frames onDraw only stamps previousTime, so the first real update measures from
	 * the last warm-up frame rather than from 0.
	 */
	private static final int INITIALIZATION_FRAMES = 10;
	private EventBus eventBus;
	private long previousTime;
	private int initializationFrames;
	private OverApplication overApplication;
	private Thread invalidateThread;
	/**
	 * Volatile because the surface callbacks write it and the invalidate thread's loop reads it.
	 */
	private volatile boolean isRendering;
	private boolean keyboardActive;
	private GestureDetectorCompat gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	private OverRotationGesture rotationGesture;
	private boolean dragging;
	private float previousX;
	private float previousY;
	private OverActivity activity;

	public OverView(OverActivity activity, OverApplication overApplication, EventBus eventBus) {
		super(activity);
		
		this.overApplication = overApplication;
		this.activity = activity;
		this.initializationFrames = 0;
		this.eventBus = eventBus;

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// SurfaceView skips onDraw unless this is cleared, and the render loop depends on onDraw.
		this.setWillNotDraw(false);

		this.gestureDetector = new GestureDetectorCompat(this.activity, this);
		this.gestureDetector.setOnDoubleTapListener(this);
		this.scaleGestureDetector = new ScaleGestureDetector(this.activity, this);
		this.rotationGesture = new OverRotationGesture(this);

		this.setBackgroundDrawable(null);
		this.getHolder().setFormat(PixelFormat.RGBA_8888);
		this.getHolder().addCallback(this);
		this.setDrawingCacheEnabled(false);

		setLayerType(LAYER_TYPE_HARDWARE, null);
		
	}

	public Thread createInvalidateThread() {
		return new Thread() {
			@Override
			public void run() {
				while (isRendering) {
					// postInvalidate is used because this runs off the UI thread. The loop ends
					// once isRendering is false or the sleep is interrupted.
					postInvalidate();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		};
	}

	public void render(Canvas canvas) {

		AndroidCanvas androidCanvas = new AndroidCanvas(canvas);

		// The update runs before the draw, so each frame shows the advanced state.
		overApplication.update(calculateTimePassed());
		overApplication.draw(androidCanvas);


	}

	private long calculateTimePassed() {
		long result = (System.currentTimeMillis() - previousTime);
		// cap the time step at 100 ms
		if (result > 100) {
			result = 100;
		}
		previousTime = System.currentTimeMillis();
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (initializationFrames < INITIALIZATION_FRAMES) {
			initializationFrames++;
			previousTime = System.currentTimeMillis();
		} else {
			render(canvas);
		}
		// Requesting the next draw from inside onDraw keeps frames coming continuously.
		invalidate();

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// The flag is set before start, or the new thread's loop would exit at once.
		isRendering = true;
		invalidateThread = createInvalidateThread();
		invalidateThread.start();

		if (!isHardwareAccelerated()) {

			Log.e("OverView", "No Hardware Acceleration!");
		}

	}

	public void setLoading(boolean loading) {
		overApplication.setLoading(loading);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		invalidate();
		Log.d("OverView", "Surface Changed!");

		eventBus.post(new ScreenChangeEvent(new Size(width, height)));

	}

	// stop the invalidate thread and wait for it to finish

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Clearing the flag lets the loop exit after its current sleep. The join is retried on
		// interruption, so this returns only after the thread has ended, possibly up to about a
		// second later.
		isRendering = false;
		boolean retry = true;
		while (retry) {
			try {
				invalidateThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;

		if (this.isEnabled()) {

			// All three detectors see every event, so their gesture callbacks can fire alongside
			// the raw events below.
			gestureDetector.onTouchEvent(event);
			scaleGestureDetector.onTouchEvent(event);
			rotationGesture.onTouchEvent(event);

			// Raw DOWN, MOVE and UP are sent only for one pointer. Multi-finger input reaches the
			// app only through the scale and rotation callbacks.
			if (event.getPointerCount() == 1) {
				OverTouchEvent overEvent = new OverTouchEvent();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					overEvent.setType(OverTouchEvent.Type.DOWN);
					overEvent.setX(event.getX());
					overEvent.setY(event.getY());
					previousX = event.getX();
					previousY = event.getY();
					dragging = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE
						&& dragging) {
					overEvent.setType(OverTouchEvent.Type.MOVE);
					// The distance is previous minus current, so a finger moving right by 10 px
					// gives distanceX = -10.
					overEvent.setDistanceX(previousX - event.getX());
					overEvent.setDistanceY(previousY - event.getY());
					overEvent.setX(event.getX());
					overEvent.setY(event.getY());
					previousX = event.getX();
					previousY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					overEvent.setType(OverTouchEvent.Type.UP);
					overEvent.setX(event.getX());
					overEvent.setY(event.getY());
					dragging = false;
				}
				// Other actions, or a MOVE after a pinch has cleared dragging, leave the type
				// null, and nothing is sent.
				if (overEvent.getType() != null) {
					overApplication.onTouchEvent(overEvent);
				}

			}
			// The return values of the detectors are ignored. Any event on an enabled view is
			// reported as consumed.
			result = true;
		}
		return result;

	}

	@Override
	public boolean onDown(MotionEvent event) {

		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {

		OverTouchEvent overEvent = new OverTouchEvent();
		overEvent.setX(event.getX());
		overEvent.setY(event.getY());
		// GestureDetector reports this on every tap release. A lone tap later also yields
		// SINGLE_TAP_CONFIRMED once no second tap follows.
		overEvent.setType(OverTouchEvent.Type.TAP);
		overApplication.onTouchEvent(overEvent);

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2,
			float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {

		OverTouchEvent overEvent = new OverTouchEvent();
		overEvent.setX(event.getX());
		overEvent.setY(event.getY());
		overEvent.setType(OverTouchEvent.Type.HOLD);
		overApplication.onTouchEvent(overEvent);

	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		// Flings produce no event.
		return false;

	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		OverTouchEvent overEvent = new OverTouchEvent();
		overEvent.setX(event.getX());
		overEvent.setY(event.getY());
		overEvent.setType(OverTouchEvent.Type.SINGLE_TAP_CONFIRMED);
		overApplication.onTouchEvent(overEvent);

		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		OverTouchEvent overEvent = new OverTouchEvent();
		overEvent.setX(event.getX());
		overEvent.setY(event.getY());
		overEvent.setType(OverTouchEvent.Type.DOUBLE_TAP);
		overApplication.onTouchEvent(overEvent);

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		OverTouchEvent overEvent = new OverTouchEvent();
		// ScaleGestureDetector gives the factor relative to the previous scale callback, and the
		// focus point serves as the event's position.
		overEvent.setScaleFactor(detector.getScaleFactor());
		overEvent.setType(OverTouchEvent.Type.SCALE);
		overEvent.setX(detector.getFocusX());
		overEvent.setY(detector.getFocusY());
		overApplication.onTouchEvent(overEvent);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Pinching stops drag tracking, so moves are not reported again until a new DOWN.
		dragging = false;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		dragging = false;
	}

	@Override
	public void OnRotation(OverRotationGesture rotationDetector) {
		OverTouchEvent overEvent = new OverTouchEvent();
		overEvent.setType(OverTouchEvent.Type.ROTATE);
		// The rotation event carries only the angle, with no coordinates.
		overEvent.setRotation(rotationDetector.getAngle());
		overApplication.onTouchEvent(overEvent);

	}

	public boolean handleBackButton() {

		return overApplication.handleBackButton();

	}

	public void clearCache() {
		// The null check makes cleanup a no-op when no application was supplied.
		if(this.overApplication != null)
			this.overApplication.cleanUp();
	}

	public void onResume() {
		this.overApplication.onResume();
	}

}
