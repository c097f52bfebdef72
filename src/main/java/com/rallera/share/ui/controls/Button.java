/*
 * Implements a touch button with an optional fill rectangle and text that is fitted, truncated
 * with an ellipsis or centered. onTouchEvent tracks the press, and a tap or a clean release posts
 * the event object to the context event bus. update advances the flash, hold and loading timers in
 * seconds. draw picks between a pooled cache bitmap holding the unpressed look and a live render,
 * and releases the cache when the button is off the canvas. Changing the text, a paint or the
 * visibility releases the cache, so the next cached draw rebuilds it.
 */
package com.rallera.share.ui.controls;

import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverRect;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import java.util.Objects;

public class Button extends Control
{
	// ==============================================================================================================
	// Members
	// ==============================================================================================================

	protected Size size;
	/**
	 * Set by update once the press has been held past 0.15 s, and cleared on UP, CANCEL or while
	 * disabled or hidden.
	 */
	private boolean pressed;
	/**
	 * True from a DOWN inside the bounds until UP, CANCEL or a TAP.
	 */
	private boolean mouseDown;
	/**
	 * Seconds the current press has been held, accumulated in update while mouseDown is true.
	 */
	private float pressHeld;
	private boolean useCache;
	private boolean disabled;
	/**
	 * Taken from the context bitmap pool and handed back through releaseCache or generateCache.
	 */
	private OverBitmap cacheBitmap;
	protected String text;
	/**
	 * Posted to the event bus on a tap or a clean release; when null, nothing is posted.
	 */
	private Object event;
	protected OverPaint paint;
	protected OverPaint fillPaint;
	protected OverPaint pressedFillPaint;
	private float textOffsetX;
	private float textOffsetY;
    private boolean parentIsDoubleBuffered;
    private boolean fitText;
    protected boolean center;
    private boolean longPress;
	/**
	 * Marks that the current press has already been handled, so a later UP does not post the event
	 * a second time.
	 */
	private boolean pressedEvent;
	/**
	 * Seconds left in which the pressed fill is shown after a DOWN or TAP; update counts it down.
	 */
	private float tapFlash;
	private boolean loading;
    protected OverPaint loadingPaint;
    boolean pulse;
    /**
     * Red and green channel of the loading indicator, stepped by 17 between 0 and 255.
     */
    private int overYellow = 0;
	/**
	 * Set by any MOVE, so the following UP does not count as a click.
	 */
	private boolean moved;

	// ==============================================================================================================
	// Construction
	// ==============================================================================================================

	public Button(OverContext context)
	{
		// No event object is given, so touches post nothing unless setEvent is called later.
		this(context, null);
	}

	public Button(OverContext context, Object event)
	{
		super(context);
		this.event      = event;
		this.useCache   = true;
        this.loadingPaint = getGraphicsFactory().createPaint();
		setReceiveAllEvents(true);
	}

    public void setCenter(boolean center)
    {
        this.center = center;
    }

    // ==============================================================================================================
	// Properties
	// ==============================================================================================================

	public void setUseCache(boolean useCache)
	{
		this.useCache = useCache;
	}

	public void setTextOffset(float x, float y)
	{
		this.textOffsetX = x;
		this.textOffsetY = y;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public boolean isDisabled()
	{
		return disabled;
	}

	public void setLongPress(boolean value)
	{
		// When true, a hold past 0.15 s marks the press as handled, and the release then posts
		// nothing.
		longPress = value;
	}

	// ==============================================================================================================
	// Control Related
	// ==============================================================================================================

	@Override
	public Size computeSize()
	{
		// Returns the size given to setSize, which is null until then. The draw and hit-test paths
		// call getWidth on it, so setSize must come first.
		return size;
	}

	/**
	 * Hook for subclasses, called only for a TAP and after the event has been posted.
	 */
	public void onClick()
	{
	}

	public void setLoading(boolean state)
	{
		this.loading = state;
		if (state)
		{
			// While loading, the button ignores touches and update animates the indicator.
			disabled = true;
		}
		else
		{
			disabled = false;
			// draw dims the text paint while loading, so it is made opaque again.
			if (paint != null)
			{
				paint.setAlpha(255);
			}
		}
	}

	@Override
	public boolean onTouchEvent(OverTouchEvent event)
	{
		boolean clear = false;
		if (!disabled && !isHidden())
		{
			// A MOVE is recorded wherever it lands, with no bounds check.
			if (event.getType() == OverTouchEvent.Type.MOVE)
			{
				moved = true;
			}
			else if (event.getType() == OverTouchEvent.Type.UP || event.getType() == OverTouchEvent.Type.CANCEL)
			{
				// A release posts the event only if a DOWN started here, no TAP or long press
				// handled it and the finger did not move. A CANCEL only resets the state below.
				if (mouseDown && event.getType() != OverTouchEvent.Type.CANCEL)
				{
					if (!pressedEvent && !moved)
					{
						pressedEvent = true;
						if (this.event != null)
						{
							getContext().getEventBus().post(this.event);
						}
					}
				}
				moved = false;
				pressed = false;
				mouseDown = false;
				pressHeld = 0.0f;
			}
			else if (event.getX() > getAbsoluteX() && event.getX() < getAbsoluteX() + computeSize().getWidth() &&
					event.getY() > getAbsoluteY() && event.getY() < getAbsoluteY() + computeSize().getHeight())
			{
				if (!isHidden())
				{
					// A TAP posts at once. pressedEvent stops any later UP from posting again, and
					// tapFlash shows the pressed fill for 0.1 s.
					if (event.getType() == OverTouchEvent.Type.TAP)
					{
						mouseDown = false;
						pressedEvent = true;
						tapFlash = 0.1f;
						if (this.event != null)
						{
							getContext().getEventBus().post(this.event);
						}
						onClick();
						return true;
					}

					// A DOWN starts the hold timer and clears pressedEvent for the new press.
					if (event.getType() == OverTouchEvent.Type.DOWN)
					{
						mouseDown = true;
						pressHeld = 0.0f;
						tapFlash = 0.1f;
						pressedEvent = false;
						return true;
					}
				}
				// Other event types inside the bounds are consumed without changing state.
				clear = true;
			}
		}
		else
		{
			// A disabled or hidden button drops any press in progress and consumes nothing.
			pressed = false;
			mouseDown = false;
			pressHeld = 0.0f;
		}

        // Consume the event if it's over us
        return clear;
    }

	@Override
	public boolean onKeyboardEvent(OverKeyboardEvent event)
	{
		return false;
	}

	// ==============================================================================================================
	// Public API
	// ==============================================================================================================

	public void setText(String text)
	{
		// A cache drawn with other text is dropped, so the next draw shows the new text.
		if (!Objects.equals(this.text, text))
		{
			releaseCache();
		}
		this.text = text;
	}

	public void setPaint(OverPaint paint)
	{
		// The antialias flag is set on the passed object itself, so every control sharing that
		// paint is affected.
		paint.setAntiAlias(true);
		this.paint = paint;
		releaseCache();
	}

	public void setPressedFillPaint(OverPaint paint)
	{
		this.pressedFillPaint = paint;
		releaseCache();
	}

	public void setFillPaint(OverPaint paint)
	{
		this.fillPaint = paint;
		releaseCache();
	}

    public OverPaint getFillPaint()
    {
        return fillPaint;
    }

	public OverPaint getPaint()
	{
		return paint;
	}

	public void setSize(Size size)
	{
		this.size = size;
	}

	public void setEvent(Object event)
	{
		this.event = event;
	}

	@Override
	public void hide()
	{
		super.hide();
		releaseCache();
	}

	private void releaseCache()
	{
		// The bitmap goes back to the pool, and the next cached draw requests a fresh one through
		// generateCache.
		getContext().getBitmapPool().release(cacheBitmap);
		cacheBitmap = null;
	}

	public void generateCache()
	{
		if (paint == null)
		{
			return;
		}

		if (cacheBitmap != null)
		{
			getContext().getBitmapPool().release(cacheBitmap);
		}

		// The pool may return null, and then draw falls back to a live render.
		cacheBitmap = getContext().getBitmapPool().request(computeSize());
		if (cacheBitmap != null)
		{
			OverCanvas canvas = getContext().getGraphicsFactory().createCanvas(cacheBitmap);
			canvas.clear();
			// draw calls this only when the pressed fill is not showing, so the cache holds the
			// normal look.
			render(canvas);
		}
	}

	public void render(OverCanvas canvas)
	{
		if (paint == null)
		{
			return;
		}

		// The pressed fill replaces the normal fill rather than being drawn over it.
		if (showsPressedFill())
		{
			canvas.drawRect(0, 0, computeSize().getWidth(), computeSize().getHeight(), pressedFillPaint);
		}
		else if (fillPaint != null)
		{
			canvas.drawRect(0, 0, computeSize().getWidth(), computeSize().getHeight(), fillPaint);
		}

		renderInternal(canvas);
	}

	private boolean showsPressedFill()
	{
		// The pressed look shows for a held press, for a DOWN in progress, or for 0.1 s of
		// tapFlash, and only if a pressed fill paint exists.
		return (pressed || tapFlash > 0 || mouseDown) && pressedFillPaint != null;
	}

    protected void renderInternal(OverCanvas canvas)
	{
		if (text == null || text.isEmpty())
		{
			return;
		}

        // Compute the bounds of the text
        OverRect bounds = new OverRect();
        String textString = text;
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The absolute values add the extents above and below the baseline. For example, top -20
        // and bottom 5 give a height of 25.
        float textHeight = Math.abs(bounds.top) + Math.abs(bounds.bottom);
        float textWidth = Math.abs(bounds.left) + Math.abs(bounds.right);

        // One pixelDensity is kept back as a margin inside the control.
        float controlWidth = computeSize().getWidth() - pixelDensity;
        float controlHeight = computeSize().getHeight() - pixelDensity;
        if (isFitText())
        {
            // Text should fit the control size
            float ratio = controlWidth / textWidth;
            if (ratio * textHeight > controlHeight)
            {
                ratio = controlHeight / textHeight;
            }
            // Width is tried first, then height limits the ratio. For example, control 200x40 and
            // text 100x30 give ratio 2, but 60 > 40, so the ratio becomes 40 / 30. The shared
            // paint is resized in place.
            paint.setTextSize(paint.getTextSize() * ratio);
        }
        else if (bounds.right + textOffsetX + pixelDensity * 2 > size.getWidth()) // nudge text away from right edge
        {
            // Grow the truncated string until it no longer fits
            int count = 0; // counter for escape from endless loop
            // The prefix grows one character at a time. The loop is capped at 100 steps and at the
            // control width, measured in characters.
            int len = 0;
            while (count < 100 && len < size.getWidth())
            {
                // The measured length len + 3 covers the prefix and the three ellipsis characters.
                paint.getTextBounds(text.substring(0, len) + "...", 0, len + 3, bounds);
                if (bounds.right + textOffsetX + pixelDensity * 2 > size.getWidth())
                {
                    // Steps back to the last length that fit; if even an empty prefix does not
                    // fit, only the ellipsis is drawn.
                    len = Math.max(len - 1, 0);
                    break;
                }
                len++;
                count++;
            }
            // For example, if "Hel..." fits but "Hell..." does not, len steps back from 4 to 3 and
            // "Hel..." is drawn.
            textString = text.substring(0, len) + "...";
        }

        // Recompute the bounds because the text size or the drawn string may have changed
        paint.getTextBounds(textString, 0, textString.length(), bounds);

        // Centered position for x,y
        float centerX = (bounds.left + bounds.right) / 2.0f; // horizontal center
        // The baseline is placed so the text's vertical center lands on the control's middle. For
        // example, height 40 with bounds top -20 and bottom 0 gives a baseline at 20 + 10 = 30.
        float centerY = (bounds.top + bounds.bottom) / 2.0f; // vertical center

        float alignRight = 0;
        if (center)
        {
            // Centering uses the bounds of the string that is drawn.
            alignRight = computeSize().getWidth() / 2 - (centerX);
        }

        // Draw the string at the current paint style and configuration
        canvas.drawText(textString, textOffsetX + alignRight, computeSize().getHeight() / 2 + textOffsetY - centerY, paint);
	}

	@Override
	public void update(long timeDelta)
	{
        super.update(timeDelta);
		if (tapFlash > 0)
		{
			// timeDelta is in milliseconds, and the timers run in seconds.
			tapFlash -= timeDelta / 1000.0f;
		}

		if (mouseDown)
		{
			pressHeld += timeDelta / 1000.0f;
		}

		if (pressHeld > 0.15f)
		{
			// Only a long-press button marks the press as handled here, which stops the UP from
			// posting.
			if (!pressedEvent && longPress)
			{
				pressedEvent = true;
			}
			pressed = true;
		}

		// The indicator moves one step of 17 per update rather than per unit of time. Since 255 is
		// 15 × 17, the equality checks are met exactly. pulse marks the falling half of the cycle.
		if (loading)
		{
			if (pulse)
			{
				if (overYellow == 0)
				{
					pulse = false;
				}
				else
				{
					overYellow -= 17;
				}
			}

			if (!pulse)
			{
				if (overYellow == 255)
				{
					pulse = true;
				}
				else
				{
					overYellow += 17;
				}
			}
		}
	}

	public boolean isPressed()
	{
		return pressed;
	}

	@Override
	public void draw(OverCanvas canvas)
	{
		super.draw(canvas);

        float screenX, screenY;
        if (isParentIsDoubleBuffered())
        {
            // If the control is double buffered, then it should be drawn at its position relative to its parent rather
            // than the absolute position on the framebuffer
            screenX = getX() + parent.getX();
            screenY = getY() + parent.getY();
        }
        else
        {
            screenX = getAbsoluteX();
            screenY = getAbsoluteY();
        }

        // Off-screen tests use the button size. For example, on an 800-wide canvas a 100-wide
        // button is off at x > 800 or x < -100. Only cached buttons release their cache and skip
        // drawing.
        if (useCache &&
                (screenX > canvas.getWidth() || screenX < -computeSize().getWidth() ||
                 screenY > canvas.getHeight() || screenY < -computeSize().getHeight()))
        {
            // The button is off the screen, which is a special case because we must release its cache
            releaseCache();
		}
        else if (!isHidden())
        {
        	// The cache holds the unpressed look, so a button showing its pressed fill is drawn live.
        	if (useCache && !showsPressedFill())
        	{
        		if (cacheBitmap == null)
        		{
        			// The cache is built lazily on the first visible draw, and again after any
        			// release.
        			generateCache();
        		}
        		if (cacheBitmap != null)
        		{
        			canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        		}
        		else // cache can return null because the bitmap pool is full
        		{
        			// When the pool cannot supply a bitmap, each frame is rendered live instead.
        			render(canvas);
        		}
        	}
        	else
        	{
        		render(canvas);
        	}

        	if (loading && text != null && paint != null)
        	{
                // Draw the loading indicator
	            loadingPaint.setColor(OverColor.rgba(overYellow, overYellow, 0, Math.round(204f)));
	            loadingPaint.setStyle(OverPaint.Style.STROKE);
	            // The stroke width is scaled by ScreenUtils from the button size.
	            loadingPaint.setStrokeWidth(ScreenUtils.toScreenScale(size.getWidth(), size.getHeight(), 0.02f));

	            // The text paint is dimmed while loading, and setLoading(false) makes it opaque
	            // again.
	            paint.setAlpha(Theme.ALPHA);
	            OverRect bounds = new OverRect();
	            paint.getTextBounds(text, 0, text.length(), bounds);
	            float textHeight = Math.abs(bounds.top) + Math.abs(bounds.bottom);
	            float textWidth = Math.abs(bounds.left) + Math.abs(bounds.right);
                float leftOffset = 0;
	            if (center)
	            {
	                leftOffset = computeSize().getWidth() / 2 - (textWidth/2);
	            }

	            // The outer ring sits at 90% of the width and 20% of the height, with a stroke
	            // alpha of 204.
	            canvas.drawCircle(size.getWidth() * 0.9f, size.getHeight() * 0.2f,
	                    ScreenUtils.toScreenScale(size.getWidth(), size.getHeight(), 0.125f), loadingPaint);

	            // The inner ring uses the same center and a smaller radius, drawn at the theme
	            // alpha.
	            loadingPaint.setAlpha(Theme.ALPHA);
	            canvas.drawCircle(size.getWidth() * 0.9f, size.getHeight() * 0.2f,
	                    ScreenUtils.toScreenScale(size.getWidth(), size.getHeight(), 0.0875f), loadingPaint);
        	}
        }
	}

    public boolean isFitText()
    {
        return fitText;
    }

    public void setFitText(boolean fitText)
    {
        this.fitText = fitText;
    }

    public boolean isParentIsDoubleBuffered()
    {
        return parentIsDoubleBuffered;
    }

    public void setParentIsDoubleBuffered(boolean parentIsDoubleBuffered)
    {
        this.parentIsDoubleBuffered = parentIsDoubleBuffered;
    }


}
