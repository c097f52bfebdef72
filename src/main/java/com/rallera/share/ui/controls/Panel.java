/*
 * Container control whose size is the bounding extent of its children, measured from its own
 * origin. It also records the smallest Y among its visible children, and eases a transition value
 * before updating the children.
 */
package com.rallera.share.ui.controls;

import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;

public class Panel extends Control {
	
	protected float transition = 0;
	private float startHeight;

	public Panel(OverContext context) {
		super(context);
	}

	@Override
	public Size computeSize() {
		float maxY = 0;
		float maxX = 0;
		// This starts at MAX_VALUE so the first visible child sets it; it stays there when there
		// are no visible children.
		startHeight = Float.MAX_VALUE;
		for (Control control : getControls()) {
			// Hidden children still count toward the size; only startHeight skips them.
			float controlMaxY = control.getY() + control.computeSize().getHeight();
			float controlMaxX = control.getX() + control.computeSize().getWidth();
			if (controlMaxY > maxY) {
				maxY = controlMaxY;
			}
			if (controlMaxX > maxX) {
				maxX = controlMaxX;
			}
			if (control.getY() < startHeight && !control.isHidden()) {
				startHeight = control.getY();
			}
		}
		return new Size(maxX, maxY);
	}
	
	public float getGetStartHeight() {
		return startHeight;
	}
	
	@Override
	public void update(long timeDelta) {
		// The transition is updated before the children are.
		this.transition = ScreenUtils.transition(isHidden(), (float)timeDelta / 300.0f, transition);
		super.update(timeDelta);
	}
	
	@Override
	public void draw(OverCanvas canvas) {
		// save/restore keeps any canvas changes made by the children from reaching later drawing.
		canvas.save();
		super.draw(canvas);
		canvas.restore();
	}

}
