/*
 * Carries one touch or gesture as a mutable bag of values: a type, a position, two distances, a
 * scale factor, a rotation and a control. Each field is read and written only through its plain
 * accessor, with no checks and no derived values. A new event holds null for the type and control
 * and zero for every number until the matching setter is called.
 */
package com.rallera.share.ui.events;

import com.rallera.share.ui.Control;

/**
 * A touch or gesture, handed down through the screens and controls.
 */
public class OverTouchEvent {
	public enum Type {
		DOWN, MOVE, UP, CANCEL, TAP, HOLD, SINGLE_TAP_CONFIRMED, DOUBLE_TAP, SCALE, ROTATE
	}

	/**
	 * Null until setType is called, so a fresh event has no type at all.
	 */
	private Type type;
	private float x;
	private float y;
	private float distanceX;
	private float distanceY;
	private float scaleFactor;
	private float rotation;
	/**
	 * Only set through setCurrentControl; it stays null otherwise.
	 */
	private Control currentControl;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getDistanceX() {
		return distanceX;
	}

	public void setDistanceX(float distanceX) {
		this.distanceX = distanceX;
	}

	public float getDistanceY() {
		return distanceY;
	}

	public void setDistanceY(float distanceY) {
		this.distanceY = distanceY;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public Control getCurrentControl() {
		return currentControl;
	}

	public void setCurrentControl(Control currentControl) {
		this.currentControl = currentControl;
	}
}
