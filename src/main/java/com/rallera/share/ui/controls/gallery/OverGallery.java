/*
 * A full-canvas panel holding a scrollable PhotoGallery, an InspirationBanner and a
 * GalleryControlBanner, added in that order. Each update pins the banners to the top and bottom,
 * and each draw shifts the whole panel horizontally by transition. Touches reach the children only
 * while the panel is not hidden.
 */
package com.rallera.share.ui.controls.gallery;

import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.controls.Panel;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

public class OverGallery extends Panel
{

    private InspirationBanner inspirationBanner;
    private GalleryControlBanner buttonControlBanner;

    public OverGallery( OverContext context )
    {

        super( context );

        context.getEventBus().register( this );
        PhotoGallery photoGallery = new PhotoGallery( context );
        addControl( photoGallery );
        inspirationBanner = new InspirationBanner( context );
        addControl( inspirationBanner );

        buttonControlBanner = new GalleryControlBanner( context );
        buttonControlBanner.setReceiveAllEvents( true );
        addControl( buttonControlBanner );

    }

    @Override
    public Size computeSize()
    {
        return new Size( getCanvasWidth(), getCanvasHeight() );
    }

    @Override
    public void update( long timeDelta )
    {

        super.update( timeDelta );

        inspirationBanner.setPosition( 0, 0, 100 );
        // The banner's top is 20 density units above the bottom, and the banner itself is 15 units
        // tall.
        buttonControlBanner.setPosition( 0, getCanvasHeight() - pixelDensity * 20, 100 );

    }

    @Override
    public void draw( OverCanvas canvas )
    {
        // At transition 0 the panel sits one canvas width to the left; at 1 it sits at x=0 when
        // both widths match.
        setPosition( -canvas.getWidth() + getCanvasWidth() * ( transition + 0 ), 0 );
        super.draw( canvas );
    }

    @Override
    public boolean onKeyboardEvent( OverKeyboardEvent event )
    {
        return false;
    }

    @Override
    public boolean onTouchEvent( OverTouchEvent event )
    {

        boolean result = false;

        if ( !isHidden() )
        {
            getContext().getLog().debug( "EVENT", "TOUCHING OVER GALLERY " + event.getType().toString() );
            result = super.onTouchEvent( event );
        }

        return result;

    }
}
