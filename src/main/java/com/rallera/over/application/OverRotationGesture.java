/*
 * onTouchEvent tracks the first finger down and the first extra finger after it. On each move with
 * both tracked, it takes the atan2 angle of the line from the first finger to the second, stores
 * the step from the previous angle in angle and calls the listener. Lifting either tracked finger
 * clears the second one, so moves stop producing steps; UP or CANCEL clears both.
 */
package com.rallera.over.application;

import android.view.MotionEvent;

/**
 * Turns two-finger moves into rotation steps: getAngle() is the change, in degrees, of the line
 * between the two fingers since the last callback (clockwise on screen is positive).
 */
public class OverRotationGesture {
	/**
	 * Pointer ids are never negative, so -1 marks a finger slot that tracks nothing.
	 */
	private static final int INVALID_POINTER_ID = -1;
	private final OnRotationGestureListener listener;
	private int firstPointerId = INVALID_POINTER_ID;
	private int secondPointerId = INVALID_POINTER_ID;
	/**
	 * Angle of the finger line at the last callback, the base of the next step.
	 */
	private float previousAngle;
	private float angle;

	public interface OnRotationGestureListener {
		void OnRotation(OverRotationGesture rotationDetector);
	}

	public OverRotationGesture(OnRotationGestureListener listener) {
		this.listener = listener;
	}

	public float getAngle() {
		return angle;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				firstPointerId = event.getPointerId(event.getActionIndex());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the first extra finger is tracked, and a third is ignored; the start angle
				// is taken here so the first move yields a small step, not the line's absolute
				// angle.
				if (secondPointerId == INVALID_POINTER_ID && firstPointerId != INVALID_POINTER_ID) {
					secondPointerId = event.getPointerId(event.getActionIndex());
					previousAngle = fingerAngle(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (secondPointerId != INVALID_POINTER_ID) {
					float current = fingerAngle(event);
					// For example, previous 170 and current -175 give -345, which the wrap below
					// turns into 15.
					angle = current - previousAngle;
					// The line's angle jumps by 360 where it crosses -180/180; the step does not.
					if (angle > 180) {
						angle -= 360;
					} else if (angle < -180) {
						angle += 360;
					}
					previousAngle = current;
					if (listener != null) {
						listener.OnRotation(this);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int upId = event.getPointerId(event.getActionIndex());
				if (upId == firstPointerId || upId == secondPointerId) {
					secondPointerId = INVALID_POINTER_ID;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				firstPointerId = INVALID_POINTER_ID;
				secondPointerId = INVALID_POINTER_ID;
				break;
			default:
				break;
		}
		// Always returns true, claiming every event.
		return true;
	}

	private float fingerAngle(MotionEvent event) {
		int first = event.findPointerIndex(firstPointerId);
		int second = event.findPointerIndex(secondPointerId);
		// atan2 of dy and dx gives -180 to 180 degrees: the second finger straight to the right of
		// the first gives 0, straight below it gives 90.
		return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first),
				event.getX(second) - event.getX(first)));
	}
}
