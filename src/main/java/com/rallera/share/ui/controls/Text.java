/*
 * Holds a list of text lines and draws them stacked down the canvas, one font spacing apart.
 * addText appends a line and recomputes the size from all lines: width from the widest line's
 * bounds, height as font spacing times the line count. draw uses that width to center each line
 * when centering is on, and input events are not consumed.
 */
package com.rallera.share.ui.controls;

import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverRect;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic UI component that draws lines of text stacked vertically.
 */

public class Text extends Control {

    private boolean center;
    private List<String> text;
    /**
     * Widest line in pixels; every addText recomputes it, so a value from setWidth lasts only
     * until the next line is added.
     */
    private float width;
    private float height;

    private OverPaint paint;

    public Text(OverContext context, OverPaint paint) {
        super(context);
        this.paint = paint;
        paint.setAntiAlias(true);
    	
    	this.text = new ArrayList<>();
    }

    public void setCenter(boolean center) {
        this.center = center;
    }
    
    public void addText(String val) {
    	text.add(val);

        OverRect textBounds = new OverRect();
    	this.width = 0;
        this.height = 0;
    	for(String line : text) {
            paint.getTextBounds(line,0,line.length(),textBounds);
            // Width is |left| + |right| of the bounds; e.g. left -2 and right 40 give 42.
            float calcWidth = Math.abs(textBounds.left) + Math.abs(textBounds.right);
    		if(  calcWidth > width) {
    			width=calcWidth;
    		}
    		// Height grows by one font spacing per line; e.g. three lines at spacing 20 give 60.
    		this.height = this.height + paint.getFontSpacing();
    	}
    }

    public void setWidth(float width) {
        this.width = width;
    }
    
    @Override
    public Size computeSize() {
        return new Size(this.width, this.height);
    }

    @Override
    public boolean onTouchEvent(OverTouchEvent event) {
        return false;
    }

    @Override
    public boolean onKeyboardEvent(OverKeyboardEvent event) {
        return false;
    }

    @Override
    public void draw(OverCanvas canvas) {
        super.draw(canvas);

        for(String text : text) {
            OverRect rect = new OverRect();
            paint.getTextBounds(text,0,text.length(),rect);

            float xOffset = 0;
            if(center) {
            	xOffset = computeSize().getWidth()/2f - (Math.abs(rect.left) + Math.abs(rect.right))/2;
            }

        	// The canvas moves down one font spacing before each line, so the first baseline sits
        	// one spacing below the top and each later line one more.
        	canvas.translate(0,paint.getFontSpacing());
            canvas.drawText(text, xOffset, 0f, paint);
        }

    }
}
