/*
 * A translucent black top banner that draws a localized header and a description line, each
 * centred horizontally, and posts an OverInspirationEvent on tap. Both strings are measured once
 * in the constructor, with their final paints, into cached rectangles. Draw centres the text from
 * those rectangles, so changing the text or the font size later would need remeasuring. The
 * drawing width is maxSize, fixed at the first draw, and the height is 10 density units.
 */
package com.rallera.share.ui.controls.gallery;

import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverRect;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.events.OverInspirationEvent;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

public class InspirationBanner extends Control
{

    /**
     * 0 until the first draw, then kept as the width used for the background and for centring.
     */
    private int maxSize;
    /**
     * Filled by getTextBounds in the constructor; draw only reads these two rectangles.
     */
    private OverRect headerRect = new OverRect();
    private OverRect descriptionRect = new OverRect();
    private String header;
    private String description;
    private OverPaint containerPaint;
    private OverPaint subjectPaint;
    private OverPaint descriptionPaint;

    private static final float HEADER_FONT_SCALE = 2.5f;
    private static final float DESC_FONT_SCALE = 2.125f;

    private float bannerHeight;

    public InspirationBanner( OverContext context )
    {

        super( context );

        this.header = getContext().getLabels().getString( "gallery.inspirationBanner.header" );
        this.description = getContext().getLabels().getString( "gallery.inspirationBanner.description" );
        this.containerPaint = getGraphicsFactory().createPaint();
        this.subjectPaint = getGraphicsFactory().createPaint();
        this.descriptionPaint = getGraphicsFactory().createPaint();

        containerPaint.setAntiAlias( true );
        subjectPaint.setAntiAlias( true );
        descriptionPaint.setAntiAlias( true );

        containerPaint.setColor( OverColor.BLACK );
        containerPaint.setStyle( OverPaint.Style.FILL );

        subjectPaint.setTextSize( HEADER_FONT_SCALE * pixelDensity );
        subjectPaint.setColor( OverColor.WHITE );

        descriptionPaint.setTextSize( DESC_FONT_SCALE * pixelDensity );
        descriptionPaint.setColor( OverColor.WHITE );

        containerPaint.setAlpha( Theme.ALPHA );

        subjectPaint.setTypeface( getGraphicsFactory().createTypeface( OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT ) );
        // Measured after the typeface is set so the bounds match the font that is actually drawn.
        subjectPaint.getTextBounds( header, 0, header.length(), headerRect );

        descriptionPaint.setTypeface( getGraphicsFactory().createTypeface( OverGraphicsFactory.Path.ASSET, Theme.LIGHT_FONT ) );
        descriptionPaint.getTextBounds( description, 0, description.length(), descriptionRect );

        bannerHeight = pixelDensity * 10;

        context.getEventBus().register( this );

    }

    @Override
    public Size computeSize()
    {
        return new Size( getCanvasWidth(), bannerHeight );
    }

    @Override
    public void draw( OverCanvas canvas )
    {

        canvas.save();

        if ( maxSize == 0 )
        {
            // If the canvas is taller than wide, the control's canvas width is used, otherwise its
            // canvas height.
            maxSize = canvas.getHeight() > canvas.getWidth() ? getCanvasWidth() : getCanvasHeight();
        }

        canvas.drawRect( getX(), getY(), maxSize, bannerHeight, containerPaint );
        // x centres the header, e.g. (1080 − 400) / 2 = 340. The baseline y = (bannerHeight +
        // header height − description height) / 2, e.g. (30 + 9 − 7) / 2 = 16.
        canvas.drawText( header, ( maxSize - headerRect.getWidth() ) / 2.0f, ( bannerHeight + headerRect.getHeight() - descriptionRect.getHeight() ) / 2, subjectPaint );
        // The description baseline sits at half height plus 1.4 header heights, e.g. 15 + 12.6 =
        // 27.6, below the header.
        canvas.drawText( description, ( maxSize - descriptionRect.getWidth() ) / 2.0f, bannerHeight / 2 + headerRect.getHeight() * 1.4f, descriptionPaint );

        canvas.restore();

        super.draw( canvas );

    }

    @Override
    public boolean onTouchEvent( OverTouchEvent event )
    {

        boolean result = false;

        // Only TAP is consumed; every other touch type returns false.
        if ( event.getType() == OverTouchEvent.Type.TAP )
        {
            getEventBus().post( new OverInspirationEvent() );
            result = true;
        }

        return result;

    }

    @Override
    public boolean onKeyboardEvent( OverKeyboardEvent event )
    {
        return false;
    }
}
