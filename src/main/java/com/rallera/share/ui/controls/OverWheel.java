/*
 * Draws a menu wheel centred just past the right edge of the canvas, with its item titles placed
 * around the circle, plus a yellow arrow used to open it. update eases the show/hide transitions
 * and the rotation, either toward the item chosen by spinTo or snapping to the nearest item slot.
 * onTouchEvent handles the arrow while hidden and, once shown, spins the wheel, records taps and
 * passes other touches to the document. A tap on the wheel is stored and resolved in the next
 * draw, which picks the title nearest the tap and posts that item's event on the event bus.
 */
package com.rallera.share.ui.controls;

import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverPath;
import com.rallera.share.graphics.OverRect;
import com.rallera.share.graphics.OverTypeface;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.events.OverComponentEvent;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;
import com.rallera.share.ui.screens.OverMainScreen;

import java.util.ArrayList;
import java.util.List;

public class OverWheel extends Control {
	private class WheelItem {
		private String title;
		private Object event;
		
		public WheelItem(String title, Object event) {
			setTitle(title);
			setEvent(event);
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public Object getEvent() {
			return event;
		}

		public void setEvent(Object event) {
			this.event = event;
		}
	}

	private boolean showArrow;
	/**
	 * When flipped, the arrow is drawn reversed and a tap on it posts BACK instead of WHEEL_ARROW.
	 */
	private boolean flippedArrow = false;
	
	/**
	 * Ring graphics rendered once by cacheCircle on the first draw and reused in every later
	 * frame.
	 */
	private OverBitmap circleBitmap;
	private boolean dragging;
	/**
	 * Tap waiting for the next draw, which finds the nearest item, posts its event and clears this
	 * field.
	 */
	private OverTouchEvent tapEvent;
	private List<WheelItem> wheelItems = new ArrayList<WheelItem>();
	/**
	 * Wheel rotation in radians, kept in the range 0 to 2π by adjustRotationValue.
	 */
	private float spin;
	private float arrowTransition;
	private float wheelTransition;
	private OverPath path;
	private OverPaint paint;
	private OverPaint selectedPaint;
	private float arrowSize;
	private float wheelRadius;
	private float wheelThickness;
	private float innerThickness;
	private float wheelOffset;
	private float fontSize;
	/**
	 * Item index the wheel rotates toward; it starts at 0 and is set to -1 once the user drags,
	 * which switches update to snapping.
	 */
	private int spinTo;
	private OverTypeface font;
	
	/**
	 * Records whether the current gesture's DOWN landed on the arrow or the wheel; a MOVE
	 * elsewhere only hides the wheel when this is false.
	 */
	private boolean startedEventOnWheel;
	
	/**
	 * Set when a tap or drag hides the wheel, so the SINGLE_TAP_CONFIRMED that follows is
	 * swallowed once.
	 */
	private boolean ignoreSingleTapConfirmation;
	private boolean draggingArrow;

	public OverWheel(OverContext context) {
		super(context);
		paint = getGraphicsFactory().createPaint();
		paint.setAntiAlias(true);
		selectedPaint = getGraphicsFactory().createPaint();
		selectedPaint.setAntiAlias(true);
		font = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT);
		paint.setTypeface(font);
		selectedPaint.setTypeface(font);
		dragging = false;
		wheelTransition = 0;
		arrowTransition = 0;
		// All sizes scale with pixelDensity, so the wheel keeps the same physical size across
		// screens.
		arrowSize = 7 * pixelDensity;
		wheelRadius = 25 * pixelDensity;
		wheelThickness = 15 * pixelDensity;
		innerThickness = 2 * pixelDensity;
		wheelOffset = 10 * pixelDensity;
		fontSize = 2.5f * pixelDensity;
		paint.setTextSize(fontSize);
		selectedPaint.setTextSize(fontSize);
		showArrow = true;
	}
	
	public int addMenuItem(String title, Object event) {
		WheelItem item = new WheelItem(title, event);
		wheelItems.add(item);
		// WheelItem keeps the default identity equals, so indexOf finds this new item at the end
		// of the list; the returned index suits spinTo.
		return wheelItems.indexOf(item);
	}
	
	public void spinTo(int index) {
		// This only takes effect in update once wheelTransition has reached 1.
		this.spinTo = index;
	}
	
	public void setShowArrow(boolean value) {
		this.showArrow = value;
	}
	
	public boolean isFlippedArrow() {
		return flippedArrow;
	}

	public void setFlippedArrow(boolean flippedArrow) {
		if (flippedArrow == this.flippedArrow) return;
		this.flippedArrow = flippedArrow;
		// This restarts the arrow animation: at 1 the arrow's alpha is 0 and it is shifted left by
		// arrowSize, then update eases it back.
		this.arrowTransition = 1f;
	}

	@Override
	public Size computeSize() {
		return null;
	}

	@Override
	public void update(long timeDelta) {
		// Both transitions share a 300 ms time scale, driven by whether the control is hidden.
		wheelTransition = ScreenUtils.transition(isHidden(), (float)timeDelta / 300.0f, wheelTransition);
		arrowTransition = ScreenUtils.transition(isHidden(), (float)timeDelta / 300.0f, arrowTransition);
		
		if (spinTo >= 0 && this.wheelTransition >= 1.0f) {
			// Each item is 2π/n apart, and the negative sign rotates it to the left point. For
			// example, with 4 items and spinTo 1 this gives -π/2, which adjustRotationValue wraps
			// to 3π/2.
			float rotateAmount = (float)(-Math.PI / (double)wheelItems.size() * 2.0);
			rotateAmount *= (float)spinTo;
			
			rotateAmount = adjustRotationValue(rotateAmount, 0);
			
			float deltaCalc = (float)timeDelta / 200.0f;
			// The wheel closes a fraction timeDelta/200 of the remaining gap, capped at the whole
			// gap. For example, a 50 ms frame closes a quarter of it.
			spin += (rotateAmount - spin) * (deltaCalc > 1 ? 1 : deltaCalc);
			
		} else if (!dragging) {
			float rotateAmount = (float)(Math.PI / (double)wheelItems.size() * 2.0);
			// residue is how far spin sits from the nearest slot, in slots. For example, with a
			// step of π/2 and spin at 1.7 steps, round gives 2 and residue is -0.3, so spin moves
			// forward by up to 0.3 steps, scaled by timeDelta/100.
			int residueRemove = Math.round(spin / rotateAmount);
			float residue = (spin / rotateAmount) - residueRemove;
			float deltaCalc = (float)timeDelta / 100.0f;
			adjustSpin(-(rotateAmount * residue) * (deltaCalc > 1 ? 1 : deltaCalc));
		}
	}

	/**
	 * The centre is placed past the bitmap's right edge, so only the left arc falls inside the
	 * bitmap. Each dark ring has a stroke of wheelThickness/2 and sits (wheelThickness/2 +
	 * innerThickness)/2 from wheelRadius. In density units (15 and 2) the rings are at R±4.75 and
	 * span R-8.5 to R-1 and R+1 to R+8.5, and the thin line at R fills the gap between them.
	 */
	private void cacheCircle(OverCanvas canvas) {
		float translateX = canvas.getWidth() + wheelOffset;
		float translateY = canvas.getHeight() / 2;
		canvas.translate(translateX, translateY);
		
		paint.setColor(OverColor.rgba(0, 0, 0, 192));
		paint.setStyle(OverPaint.Style.STROKE);
		paint.setStrokeWidth(wheelThickness / 2);
		canvas.drawCircle(0, 0, wheelRadius + ((wheelThickness / 2f) + innerThickness) / 2, paint);
		
		paint.setColor(OverColor.rgba(0, 0, 0, 192));
		paint.setStyle(OverPaint.Style.STROKE);
		paint.setStrokeWidth(wheelThickness / 2);
		canvas.drawCircle(0, 0, wheelRadius - ((wheelThickness / 2f) + innerThickness) / 2, paint);
		
		paint.setColor(OverColor.rgba(32, 32, 32, 64));
		paint.setStyle(OverPaint.Style.STROKE);
		paint.setStrokeWidth(innerThickness);
		canvas.drawCircle(0, 0, wheelRadius, paint);
	}
	
	@Override
	public void draw(OverCanvas canvas) {

		if (circleBitmap == null) {
			// The bitmap is (R+T) wide and twice that tall, which is enough for the left half of
			// the ring around a centre at mid-height.
			circleBitmap = getGraphicsFactory().createBitmap((int)(wheelRadius + wheelThickness), (int)(wheelRadius + wheelThickness) * 2);
			OverCanvas circleCanvas = getGraphicsFactory().createCanvas(circleBitmap);
			cacheCircle(circleCanvas);
		}
		
		super.draw(canvas);
		paint.setTypeface(font);
		paint.setColor(OverColor.WHITE);
		paint.setStyle(OverPaint.Style.FILL);
		selectedPaint.setTypeface(font);
		selectedPaint.setColor(OverColor.OVER_YELLOW);
		selectedPaint.setStyle(OverPaint.Style.FILL);
		
		// draw arrow
		canvas.save();
		if (showArrow) {
			path = getGraphicsFactory().createPath();
			
			if (!flippedArrow) {
				path.lineTo(0, -arrowSize);
				path.lineTo(-arrowSize * 0.75f, 0);
				path.lineTo(0, arrowSize);
				path.close();
			} else {
				path.moveTo(-arrowSize * 0.75f, arrowSize);
				path.lineTo(0, 0);
				path.lineTo(-arrowSize * 0.75f, -arrowSize);
				path.lineTo(-arrowSize * 0.75f, arrowSize);
				path.close();
			}
		
			paint.setColor(OverColor.OVER_YELLOW);
			// The arrow fades out as arrowTransition rises, and is fully opaque at 0.
			paint.setAlpha(255 - (int)(arrowTransition * 255));
			// The arrow's tip sits at the right edge when arrowTransition is 0 and arrowSize to
			// the left of it at 1.
			canvas.translate(canvas.getWidth() - (arrowSize * arrowTransition), canvas.getHeight() / 2);
			canvas.drawPath(path, paint);
		}
		// Pairs with the save made before drawing the arrow, so the wheel is placed from the
		// untranslated origin.
		canvas.restore();
		
		// At a transition of 0 the wheel is not drawn at all, and no pending tap is resolved.
		if (wheelTransition != 0) {

			// The wheel slides in from the right by 2R·(1-t). For example, at t = 0.5 it sits one
			// radius further right than when fully shown.
			float translateX = canvas.getWidth() + wheelOffset + (2f * wheelRadius) * (1f - wheelTransition);
			float translateY = canvas.getHeight() / 2;
			canvas.translate(translateX, translateY);
			paint.setColor(OverColor.WHITE);
			paint.setAlpha((int) (wheelTransition * 255));
			// This offset maps the bitmap's ring centre at (R+T+offset, R+T) onto the translated
			// origin.
			canvas.drawBitmap(circleBitmap, -wheelRadius - wheelOffset - wheelThickness, -wheelRadius - wheelThickness, paint);
			
			paint.setStyle(OverPaint.Style.FILL);
			paint.setAlpha((int)(wheelTransition * 255));
			
			selectedPaint.setStyle(OverPaint.Style.FILL);
			selectedPaint.setAlpha((int)(wheelTransition * 255));
			
			float rotate = spin;
			float rotateAmount = (float)(Math.PI / (double)wheelItems.size() * 2.0);
			
			float smallestDistance = Float.MAX_VALUE;
			WheelItem selectedItem = null;
			paint.setColor(OverColor.WHITE);
			for (WheelItem item : wheelItems) {
				String text = item.getTitle();
				// Each title anchor is the point (-R, 0) rotated by its angle, so the item at
				// angle 0 sits at the wheel's leftmost, visible point.
				float x = -wheelRadius;
				float y = 0;
				float cs = (float) Math.cos(rotate);
			    float sn = (float) Math.sin(rotate);
			    float rotateX = x * cs - y * sn;
			    float rotateY = x * sn + y * cs;
				OverRect textRect = new OverRect();
				paint.getTextBounds(text, 0, text.length(), textRect);
				// The text is centred horizontally on the anchor using half the bounds width, and
				// its baseline is dropped by half the text height.
				float positionX = rotateX - (textRect.right / 2);
				float positionY = rotateY + (textRect.getHeight() / 2.0f);
				
				if (tapEvent != null) {
					// translateX/Y are added because the tap is in untranslated canvas coordinates
					// while the anchors are relative to the wheel centre; the closest anchor wins.
					float distance = (float) Math.sqrt(
							Math.pow(tapEvent.getX() - (translateX + rotateX), 2) +
							Math.pow(tapEvent.getY() - (translateY + rotateY), 2));
					if (distance < smallestDistance) {
						smallestDistance = distance;
						selectedItem = item;
					}
				}
				
				// The item whose baseline lies within one text height of the centre line, which is
				// the one near the leftmost point, is drawn with the yellow paint.
				if (positionY <= textRect.getHeight() && positionY > -textRect.getHeight()) {
					canvas.drawText(text, positionX, positionY, selectedPaint);
				} else {
					canvas.drawText(text, positionX, positionY, paint);
				}
				
				rotate += rotateAmount;
	
			}
			
			// The tap is resolved after all items are measured and then cleared, so each tap posts
			// at most one event.
			if(tapEvent != null) {
				getContext().getLog().debug("OverWheel", "Clicked on " + selectedItem.getTitle());
				if (selectedItem.getEvent() != null) {
					getContext().getEventBus().post(selectedItem.getEvent());
				}
				tapEvent = null;	
			}
		}
	}
	
	private void adjustSpin(float adjustment) {
		spin = adjustRotationValue(spin, adjustment);
	}
	
	private float adjustRotationValue(float value, float adjustment) {
		// The adjustment is clamped to ±π, then the value is wrapped once into the range 0 to 2π.
		// For example, 6.0 + 0.5 = 6.5 becomes 6.5 - 2π ≈ 0.217.
		if (adjustment < -Math.PI) {
			adjustment = (float) -Math.PI;
		} else if (adjustment > Math.PI) {
			adjustment = (float) Math.PI;
		}

		value += adjustment;
		
		if (value < 0) {
			value += (float) (Math.PI * 2);
		}
		if (value > Math.PI * 2) {
			value -= (float) (Math.PI * 2);
		}
		
		return value;
	}

	@Override
	public boolean onKeyboardEvent(OverKeyboardEvent event) {
		return false;
	}

	private boolean isEventInArrowBounds(OverTouchEvent e) {
		// Hit zone for the arrow: a strip arrowSize + 5·density wide at the right edge, within
		// arrowSize of the vertical centre.
		return e.getX() > getCanvasWidth() - arrowSize - (5 * pixelDensity) &&
				e.getY() > (getCanvasHeight() / 2) - arrowSize &&
				e.getY() < (getCanvasHeight() / 2) + arrowSize;
	}
	
	private boolean isEventInWheelBounds(OverTouchEvent e) {
		// Hit zone for the wheel: right of its inner edge shifted by wheelOffset, and within R+T
		// of the vertical centre.
		return e.getX() > getCanvasWidth() - wheelRadius - (wheelThickness / 2f) + wheelOffset &&
				e.getY() > (getCanvasHeight() / 2) - wheelRadius - (wheelThickness) &&
				e.getY() < (getCanvasHeight() / 2) + wheelRadius + (wheelThickness);
	}

	@Override
	public void hide() {
		super.hide();	
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public boolean onTouchEvent(OverTouchEvent event) {
		// This is reset on every call, so only a qualifying MOVE in this same call can leave it
		// true.
		draggingArrow = false;
		
		if (ignoreSingleTapConfirmation && event.getType() == OverTouchEvent.Type.SINGLE_TAP_CONFIRMED) {
			ignoreSingleTapConfirmation = false;
			return true;
		}
		
		if (isHidden()) {
			getContext().getLog().debug("EVENT", "TOUCHING ARROW " + event.getType().toString());
			
			// While hidden, UP is always passed on (false).
			if (event.getType() == OverTouchEvent.Type.UP) {
				return false;
			}
			
			if (!isEventInArrowBounds(event)) {
				if (event.getType() == OverTouchEvent.Type.DOWN) {
					startedEventOnWheel = false;
				}
				return false;
			}

			if (event.getType() == OverTouchEvent.Type.DOWN) {
				startedEventOnWheel = true;
			}
		
			// A mostly horizontal MOVE with a positive distanceX, where |dx| > |dy|, posts
			// WHEEL_ARROW. Other moves over the arrow return false.
			if (event.getType() == OverTouchEvent.Type.MOVE && !isFlippedArrow()) { 
				if (event.getDistanceX() > 0 && 
						event.getDistanceX() > (event.getDistanceY() < 0 ? event.getDistanceY() * -1 : event.getDistanceY())) {
					getContext().getEventBus().post(new OverComponentEvent(OverComponentEvent.EventType.WHEEL_ARROW));
					draggingArrow = true;
				}
				if (!draggingArrow) {
					return false;
				}
			}
			
			// A tap opens the wheel, or posts BACK when the arrow is flipped, and the event is
			// consumed.
			if (event.getType() == OverTouchEvent.Type.TAP) {
				if (!flippedArrow) {
					getContext().getEventBus().post(new OverComponentEvent(OverComponentEvent.EventType.WHEEL_ARROW));
				} else {
					getContext().getEventBus().post(new OverComponentEvent(OverComponentEvent.EventType.BACK));
				}
				return true;
			}

			
		} else {
			
			getContext().getLog().debug("EVENT", "TOUCHING WHEEL " + event.getType().toString());
			
			// pinch zoom or rotate any touch event
			if (event.getType() == OverTouchEvent.Type.SCALE || event.getType() == OverTouchEvent.Type.ROTATE) {
				// Pinch and rotate gestures reach the document wherever they occur.
				getContext().getDocument().onTouchEvent(event);
			}
			
			// test if we're touching the wheel
			if (isEventInWheelBounds(event)) {
		
				switch(event.getType()) {
					case DOWN:
						dragging = true;
						startedEventOnWheel = true;
						break;
					case UP:
						dragging = false;
						break;
					case TAP:
						// A tap is only recorded when the wheel is fully shown (transition exactly
						// 1); draw resolves it.
						if (!draggingArrow && this.wheelTransition == 1.0f) {
							tapEvent = event;
						}
						draggingArrow = false;
						break;
				}
			} else {
				if (event.getType() == OverTouchEvent.Type.DOWN) {
					startedEventOnWheel = false;
				}
				// test if we're tapping any part of the document
				if (getContext().getDocument().hitTestAllElements(event) && event.getType() == OverTouchEvent.Type.TAP) {
					event.setType(OverTouchEvent.Type.SINGLE_TAP_CONFIRMED);
					getContext().getDocument().onTouchEvent(event);
				} else {
					if (event.getType() == OverTouchEvent.Type.TAP) {
						// A tap on empty space hides the wheel and swallows the confirmation that
						// follows.
						this.ignoreSingleTapConfirmation = true;
						hide();
					}
					// A drag that began off the wheel and moved more than a third of pixelDensity
					// on either axis hides the wheel and gives focus to the document.
					if (event.getType() == OverTouchEvent.Type.MOVE && !startedEventOnWheel && 
							(
							 Math.abs(event.getDistanceY()) > (pixelDensity / 3.0f) || 
							 Math.abs(event.getDistanceX()) > (pixelDensity / 3.0f)
							)) {
						this.ignoreSingleTapConfirmation = true;
						((OverMainScreen)getContext().getScreen()).passFocus(getContext().getDocument());
						hide();
					}
				}
	
				// touch events sent to the document
				if (event.getType() == OverTouchEvent.Type.DOUBLE_TAP) {
					getContext().getDocument().onTouchEvent(event);
				}

				
			}
		
			
		
			if (event.getType() == OverTouchEvent.Type.MOVE) {
				if (dragging) {
					// The drag turns into rotation at distanceY/pixelDensity/20 radians, so 20
					// density units give 1 radian. Setting spinTo to -1 hands the wheel back to
					// snapping.
					adjustSpin((event.getDistanceY() / pixelDensity) / 20f);
					this.spinTo = -1;
				}
			}
			
			// UP is passed on (false); every other event reaching here is consumed.
			if (event.getType() == OverTouchEvent.Type.UP) {
				return false;
			}
		}
		
		return true;
	}



	

}
