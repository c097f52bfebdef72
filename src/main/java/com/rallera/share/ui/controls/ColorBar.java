/*
 * Shows a bar with a horizontally scrolling row of color swatch Buttons that wraps around. Each
 * swatch posts a COLOR DocumentEvent carrying its color when tapped. onTouchEvent turns drags into
 * offset and velocity changes. update either eases the offset toward the swatch chosen by
 * scrollTo, or applies and decays momentum when scrollTo is -1. draw maps the offset to the
 * swatches that are visible, then lays out DONE and CANCEL/DELETE according to whether the current
 * element is an ArtworkElement. In that case the bar grows to two rows.
 */
package com.rallera.share.ui.controls;

import com.rallera.share.application.OverContext;
import com.rallera.share.events.DocumentEvent;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverPath;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.elements.ArtworkElement;
import com.rallera.share.ui.controls.elements.DocumentElement;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import java.util.ArrayList;
import java.util.List;

public class ColorBar extends Panel
{
	// ==============================================================================================================
	// Constants
	// ==============================================================================================================

	private static final float FONT_SCALE = 2.5f;

	private class ColorData
	{
		public int r;
		public int b;
		public int g;

		public ColorData(int r, int g, int b)
		{
			this.r = r;
			this.b = b;
			this.g = g;
		}
	}

	// ==============================================================================================================
    // Members
    // ==============================================================================================================

	private int startLocation;
	/**
	 * Index of the swatch to ease toward; -1 means free scrolling driven by drag and momentum.
	 */
	private int scrollTo;

	/**
	 * Built up from drag distances. After release, update adds it to offset on each update and
	 * decays it.
	 */
	private float velocity;
	/**
	 * Scroll position of the row in pixels, where a more negative value moves later swatches into
	 * view.
	 */
	private float offset;
	private boolean dragging;
	private float transition;
	/**
	 * Kept in the same order as prefabColorList, one Button per color.
	 */
	List<Button> colorButtons = new ArrayList<Button>();
	private int color;
	private int blockSize;

	private OverPaint paint;
	private final OverPaint buttonFillPaint;
	private final OverPaint buttonPaint;

    /**
     * Stored for in-band events that are not taps, and cleared at the end of every draw.
     */
    private OverTouchEvent tapEvent;
    private List<ColorData> prefabColorList;
    private OverPath path;
    private Button doneButton;
    private Button cancelButton;
	private DocumentElement currentElement = null;
	private boolean editingLastElement = true;
	/**
	 * Set to blockSize for artwork elements and to 0 otherwise.
	 */
	private float artworkFlowOver;
	private boolean isTextEmpty = false;

	// ==============================================================================================================
    // Construction
    // ==============================================================================================================

	public ColorBar(OverContext context)
	{
		super(context);

		paint = getGraphicsFactory().createPaint();
		paint.setTypeface(getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT));
		paint.setStyle(OverPaint.Style.FILL);
		paint.setColor(OverColor.WHITE);
		paint.setTextSize(FONT_SCALE * pixelDensity);

        // Shared as the text paint of every swatch and both action buttons, so Button.setPaint
        // turns on its antialias once for all of them.
        buttonPaint = getGraphicsFactory().createPaint();
        buttonPaint.setTypeface(getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT));
        buttonPaint.setStyle(OverPaint.Style.FILL);
        buttonPaint.setColor(OverColor.WHITE);
        buttonPaint.setTextSize(FONT_SCALE * pixelDensity);

        // Shared by DONE and CANCEL; draw changes its alpha for each layout.
        buttonFillPaint = getGraphicsFactory().createPaint();
        buttonFillPaint.setColor(OverColor.BLACK);
        buttonFillPaint.setStyle(OverPaint.Style.FILL);

		// Compute block size
        float pixelRatio = getDisplay().getMillimeterToPixelRatio();
		// Each swatch is 7 mm square. For example, 10 px per mm gives 70 px.
		blockSize = (int) (7.0f * pixelRatio);

		// Compute the path
		path = getGraphicsFactory().createPath();
		// Traces a slanted four-sided shape. With ratio 10 and blockSize 70 it runs (0,0) →
		// (20,-20) → (90,-20) → (70,0) and closes.
		path.lineTo(0, 0);
		path.rLineTo(2 * pixelRatio, -pixelRatio*2);
		path.rLineTo(blockSize, 0);
		path.rLineTo(-pixelRatio*2, 2*pixelRatio);
		path.close();

		// Setup Prefab Colors
        prefabColorList = new ArrayList<ColorData>();
        setReceiveAllEvents(true);

		doneButton = new Button(getContext());
		doneButton.setText("DONE");
		doneButton.setCenter(true);
		doneButton.setPaint(buttonPaint);
		doneButton.setFillPaint(buttonFillPaint);
		// DONE carries a fixed event, while CANCEL gets a fresh event on every draw that holds the
		// current element.
		doneButton.setEvent(new DocumentEvent(DocumentEvent.EventType.COLORBARCONTROL_DONE));
		addControl(doneButton);

		cancelButton = new Button(getContext());
		cancelButton.setText("CANCEL");
		cancelButton.setCenter(true);
		cancelButton.setPaint(buttonPaint);
		cancelButton.setFillPaint(buttonFillPaint);
		addControl(cancelButton);

		// Greens
        addColor(187, 181, 31);
        addColor(96, 97, 17);
        addColor(196, 226, 171);
        addColor(118, 191, 137);
        addColor(28, 152, 58);
        addColor(18, 98, 38);
        addColor(12, 64, 34);

        // Blues
        addColor(166, 199, 248);
        addColor(113, 170, 208);
        addColor(49, 136, 200);
        addColor(13, 68, 132);
        addColor(6, 31, 75);

        // Purples
        addColor(252, 153, 252);
        addColor(204, 102, 204);
        addColor(204, 51, 204);
        addColor(152, 51, 152);
        addColor(102, 0, 102);

        // Grey
        startLocation = addColor(255, 255, 255);
        addColor(159, 159, 159);
        addColor(109, 109, 109);
        addColor(51, 51, 51);
        addColor(0, 0, 0);

        // Red
        addColor(247, 169, 176);
        addColor(233, 76, 86);
        addColor(239, 0, 24);
        addColor(174, 9, 31);
        addColor(94, 0, 10);

        // Orange
        addColor(236, 212, 182);
        addColor(241, 171, 91);
        addColor(246, 131, 30);
        addColor(180, 70, 27);
        addColor(105, 45, 12);

        // Yellow
        addColor(249, 244, 182);
        addColor(248, 233, 127);
        addColor(255, 255, 44);

		scrollTo = 0;
		for(ColorData c : prefabColorList)
		{
		    // Every swatch gets its own fill paint in its color and a square size of one block.
		    Button button = new Button(getContext());
		  	OverPaint paint = getGraphicsFactory().createPaint();
			paint.setColor(OverColor.rgb(c.r, c.g, c.b));
			paint.setStyle(OverPaint.Style.FILL);
			button.setFillPaint(paint);
			button.setSize(new Size(blockSize, blockSize));

			button.setPaint(buttonPaint);

		    DocumentEvent event = new DocumentEvent(DocumentEvent.EventType.COLOR);
		    event.setColor(OverColor.rgb(c.r, c.g, c.b));
		    button.setEvent(event);

		    colorButtons.add(button);
		    addControl(button);
		}
	}

    // ==============================================================================================================
	// Internal
	// ==============================================================================================================

	private int addColor(int r, int g, int b)
	{
        ColorData data = new ColorData(r, g, b);
		prefabColorList.add(data);
		// ColorData does not override equals, so indexOf finds this exact object, which is the
		// last index.
		return prefabColorList.indexOf(data);
	}

	// ==============================================================================================================
    // Control API
    // ==============================================================================================================

	@Override
	public void show()
	{
	    super.show();
	    offset = 0;
	    // Each show starts at offset 0 and eases toward the white swatch.
	    scrollTo = startLocation;
	}

	@Override
	public void hide()
	{
		super.hide();
	}

    @Override
    public Size computeSize()
    {
        // An ArtworkElement needs a second row for the side-by-side DONE and DELETE buttons.
        int height = (currentElement instanceof ArtworkElement) ? blockSize * 2 : blockSize;
        return new Size(getCanvasWidth(), height);
    }

    @Override
	public boolean onTouchEvent(OverTouchEvent event)
    {
    	boolean clear = false;

		// An UP ends a drag even when the finger has left the bar.
		if (!isHidden() && (event.getType() == OverTouchEvent.Type.UP || event.getY() > getAbsoluteY() && event.getY() < getAbsoluteY() + computeSize().getHeight()))
    	{
			if (event.getType() == OverTouchEvent.Type.UP)
			{
				dragging = false;
			}
    		else if (event.getType() == OverTouchEvent.Type.TAP)
	        {
	            // A tap is passed to the panel's default handling, which can reach the swatch and
	            // action buttons.
	            clear = super.onTouchEvent(event); // default handling should trigger this event
	        }
	        else
			{
				// Scrolling only happens within the color row
				if (event.getY() < getAbsoluteY() + blockSize)
				{
					if (event.getType() == OverTouchEvent.Type.DOWN)
					{
						// Starting a drag sets scrollTo to -1, which stops easing so the offset
						// follows the finger.
						dragging = true;
						scrollTo = -1;
					}

					if (event.getType() == OverTouchEvent.Type.MOVE && dragging)
					{
						velocity -= event.getDistanceX();
						offset -= event.getDistanceX();
					}
					else if (event.getType() == OverTouchEvent.Type.MOVE && !dragging)
					{
						// A MOVE with no drag in progress is left unconsumed.
						return clear;
					}
				}

				if (event.getType() == OverTouchEvent.Type.TAP)
				{
					tapEvent = event;
				}
				// Any other event inside the bar's band is consumed.
				clear = true;
			}
    	}
        // Consume the events that land over the control
        return clear;
    }

	@Override
	public boolean onKeyboardEvent(OverKeyboardEvent event)
	{
		return false;
	}

	@Override
	public void update(long timeDelta)
	{
		transition = ScreenUtils.transition(isHidden(), timeDelta / 500.0f, transition);
		if (scrollTo > -1)
		{
			// Target offset puts the chosen block two blocks in; e.g. blockSize 50 and scrollTo 3
			// give -50.
			int center = -(blockSize * scrollTo) + blockSize * 2;
			float deltaTime = timeDelta / 100.0f;

			// The eased fraction is timeDelta / 100, capped at 1. For example, 16 ms closes 16% of
			// the gap, and 100 ms or more snaps to the target.
			offset += (center - offset) * ((deltaTime > 1.0f) ? 1.0f : deltaTime);
		}
		else
		{
			if (dragging)
			{
				// While dragging, velocity decays quickly. At 16 ms it is divided by 2.6, so only
				// the latest movement carries into the release.
				velocity /= 1 + timeDelta / 10.0f;
			}
			else
			{
				offset += velocity;
				// After release, the offset coasts by velocity on each update, and velocity
				// shrinks by 1 + timeDelta / 200, for example 1.08 at 16 ms.
				velocity /= 1 + timeDelta / 200.0f;
			}
		}
	}

	@Override
	public void draw(OverCanvas canvas)
	{
		if (isHidden())
		{
			return;
		}

		int blockOffset = (int) offset % blockSize;
		// For example, offset -130 with blockSize 50 gives blockOffset -30 and blockIndex 2.
		// Offset 70 gives blockOffset 20 and blockIndex -1, which wraps to the last color.
		int blockIndex = ((int) -offset / blockSize) % prefabColorList.size();
		if (blockIndex < 0)
		{
		    blockIndex += prefabColorList.size();
		}

		// All swatches are hidden first, so only the ones placed below are shown and receive
		// touches.
		for (Button button : colorButtons)
		{
			button.hide();
		}

		// Two extra swatches beyond the canvas width cover the partial block at each edge. In the
		// offset -130 example, swatches start at x = -80, -30 and 20.
		for (int i = 0; i < canvas.getWidth() / blockSize + 3; i++)
		{
			Button button = colorButtons.get((blockIndex + i) % colorButtons.size());
			button.setPosition(-blockSize + (blockOffset + (blockSize * i)), 0);
			button.show();
		}

		DocumentEvent event = new DocumentEvent(DocumentEvent.EventType.COLORBARCONTROL_CANCEL);
		event.setElement(currentElement);
		cancelButton.setEvent(event);

		doneButton.hide();
		cancelButton.hide();
		// Artwork layout: DELETE fills the left half and DONE the right half of the second row,
		// with the fill at the theme alpha.
		if (currentElement instanceof ArtworkElement)
		{
			buttonFillPaint.setAlpha(Theme.ALPHA);
			cancelButton.setText("DELETE");
			doneButton.setSize(new Size(canvas.getWidth() / 2, blockSize));
			cancelButton.setSize(new Size(canvas.getWidth() / 2, blockSize));
			cancelButton.setPosition(0, blockSize, 1);
			doneButton.setPosition(canvas.getWidth() / 2, blockSize, 1);
			doneButton.show();
			cancelButton.show();
		}
		else
		{
			buttonFillPaint.setAlpha(255);
			cancelButton.setText("CANCEL");
			// Otherwise both buttons share one slot at the right edge. CANCEL shows only while the
			// text is empty, and DONE shows in every other case.
			doneButton.setSize(new Size(15*pixelDensity, blockSize));
			cancelButton.setSize(new Size(15*pixelDensity, blockSize));
			doneButton.setPosition(canvas.getWidth() - (15*pixelDensity), 0, 1);
			cancelButton.setPosition(canvas.getWidth() - (15*pixelDensity), 0, 1);

			if(editingLastElement && !isTextEmpty)
			    doneButton.show();
			else if(isTextEmpty)
				cancelButton.show();
			else
			    doneButton.show();
		}

		// The children are drawn after the swatches and buttons have been positioned and shown.
		super.draw(canvas);
		tapEvent = null;
	}

    // ==============================================================================================================
	// Public API
	// ==============================================================================================================

	public int getColor()
	{
		// Changed only through setColor; swatch taps post events rather than updating this value.
		return color;
	}

	public void setColor(int value)
	{
		this.color = value;
	}

	public void setEditingLastElement(boolean val)
	{
		editingLastElement = val;
		// This clears the empty-text flag, so any setTextEmpty call must come after it.
		isTextEmpty = false;
	}

	public void setCurrentElement(DocumentElement element)
	{
		currentElement = element;

		if (currentElement instanceof ArtworkElement)
		{
			artworkFlowOver = blockSize;
		}
		else
		{
			artworkFlowOver = 0.0f;
		}
	}

	public void setTextEmpty(boolean val)
	{
		isTextEmpty = val;
	}
}
