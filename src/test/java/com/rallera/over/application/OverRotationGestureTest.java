/*
 * Feeds an OverRotationGesture hand-built MotionEvents, with pointer 0 held at the origin while
 * pointer 1 moves. Each callback's getAngle is recorded, and the test checks it is the change
 * since the last callback, in degrees. With y pointing down, a clockwise turn on screen counts as
 * positive. The change wraps across the -180/180 seam, and neither POINTER_DOWN nor a one-finger
 * move gives a callback.
 */
package com.rallera.over.application;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverRotationGestureTest {

	@Test
	public void twoFingerTurnsGiveTheAngleChangeSinceTheLastCallback() {
		final List<Float> angles = new ArrayList<>();
		OverRotationGesture gesture = new OverRotationGesture(detector -> angles.add(detector.getAngle()));

		gesture.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 0, 0, 0, 0));
		// The second finger starts at (100, 0), angle 0; four callbacks for four two-finger moves
		// show this event gives none.
		gesture.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0, 0, 100, 0));
		// The second finger swings from the right of the first to below it: 90 degrees clockwise.
		gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 2, 0, 0, 100, 100));
		// The finger goes from 45 to 90 degrees, another step of 45.
		gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 2, 0, 0, 0, 100));
		// Across the -180/180 seam: from pointing left-up to left-down is a small step.
		gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 2, 0, 0, -100, 1));
		// The angle is atan2(-1, -100), about -179.43 degrees.
		gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 2, 0, 0, -100, -1));

		assertEquals(4, angles.size());
		assertEquals(45f, angles.get(0), 0.01f);
		assertEquals(45f, angles.get(1), 0.01f);
		// atan2(1, -100) is about 179.43, and 179.43 - 90 = 89.43.
		assertEquals(89.43f, angles.get(2), 0.01f);
		// -179.43 - 179.43 = -358.85, and adding 360 gives 1.15; it is a small step, not a near
		// full turn.
		assertEquals(1.15f, angles.get(3), 0.01f);

		// One finger alone turns nothing.
		gesture.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0, 0, -100, -1));
		// After POINTER_UP only pointer 0 remains, so this move must add no angle.
		gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1, 0, 0, 0, 0));
		assertEquals(4, angles.size());
	}

	/**
	 * Only the first pointers entries of points are used, so one-pointer events ignore x1 and y1.
	 */
	private static MotionEvent event(int action, int pointers, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		float[][] points = {{x0, y0}, {x1, y1}};
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		// The down and event times are both 0; only the ids and the x and y coordinates are set.
		return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
