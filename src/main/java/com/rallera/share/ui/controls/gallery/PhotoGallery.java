/*
 * A scrollable three-column grid of thumbnails for the URIs the image loader lists. It builds
 * lazily: draw records maxSize, then the next update with maxSize set and initialized false runs
 * loadGallery, which rebuilds every button and requests its bitmap. A GalleryEvent clears
 * initialized so the grid rebuilds on the following update. Bitmaps return through onImageLoaded,
 * matched by URI, and update then fades each thumbnail in by raising its paint alpha. Tapping a
 * thumbnail shows a loader and asks for the full image on the canvas, while touches right of the
 * grid post a GALLERY event.
 */
package com.rallera.share.ui.controls.gallery;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.events.GeneralEvent;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.BitmapButton;
import com.rallera.share.ui.controls.LazyImageReceiver;
import com.rallera.share.ui.controls.ScrollablePanel;
import com.rallera.share.ui.events.GalleryEvent;
import com.rallera.share.ui.events.OverComponentEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoGallery extends ScrollablePanel implements LazyImageReceiver
{

    private boolean initialized;
    private int maxSize;
    /**
     * A multimap, so a URI listed twice keeps both buttons and both receive the bitmap.
     */
    private Multimap<String, BitmapButton> bitmapImages = ArrayListMultimap.create();
    /**
     * One paint per thumbnail; its alpha drives that thumbnail's fade-in.
     */
    private Map<BitmapButton, OverPaint> fadeInPaints = new HashMap<BitmapButton, OverPaint>();
    private OverContext context;
    private OverPaint paint;

    public PhotoGallery( OverContext context )
    {

        super( context );
        context.getEventBus().register( this );
        this.context = context;

        paint = getGraphicsFactory().createPaint();
        paint.setAntiAlias( true );
        paint.setColor( OverColor.BLACK );
        paint.setAlpha( Theme.ALPHA );
        paint.setStyle( OverPaint.Style.FILL );

        setReceiveAllEvents( true );

    }

    @Override
    public Size computeSize()
    {
        return new Size( getCanvasWidth(), getCanvasHeight() );
    }

    @Subscribe
    public void reload( GalleryEvent event )
    {
        // Only flags the grid; the rebuild itself happens in the next update.
        initialized = false;
    }

    public void loadGallery()
    {
        clearControls();
        // Thumbnails of an earlier load are dropped with their controls.
        bitmapImages.clear();
        fadeInPaints.clear();

        int count = 0;
        int rowCount = 0;

        List<String> refreshedImages = context.getImageLoader().getImageURIs();
        for ( String s : refreshedImages )
        {
            // count rises once per pass, so this is the same element as s.
            final String uri = refreshedImages.get( count );

            BitmapButton thumbnail = new BitmapButton( getContext() )
            {

                @Override
                public void onClick()
                {

                    super.onClick();

                    getContext().getEventBus().post( new GeneralEvent( GeneralEvent.EventType.SHOW_LOADER ) );

                    getContext().getImageLoader().loadImageToCanvas( uri, getEventBus(), getContext().getDisplay().getDisplayWidth(), getContext().getDisplay().getDisplayHeight() );
                }

            };

            thumbnail.setUseCache( false );

            // Registers this as the receiver; the returned int is halved into padding.
            int padding = getContext().getImageLoader().loadImage( uri, this );
            bitmapImages.put( uri, thumbnail );
            // Column is count % 3 and row is rowCount, in cells of maxSize / 3. For count 4 at
            // 1080: x = 1 × 1080 / 3 = 360 and y = 1080 × 1 / 3 = 360.
            thumbnail.setPosition( ( count % 3 * maxSize / 3 ), ( maxSize * rowCount / 3 ) );
            thumbnail.setSize( new Size( maxSize / 3, maxSize / 3 ) );
            thumbnail.setPadding( padding / 2, padding / 2 );

            OverPaint fadePaint = getGraphicsFactory().createPaint();
            thumbnail.setPaint( fadePaint );
            // Starts invisible; update only raises alpha once a bitmap is attached.
            fadePaint.setAlpha( 0 );
            fadeInPaints.put( thumbnail, fadePaint );

            addControl( thumbnail );

            count++;

            if ( count % 3 == 0 )
            {
                rowCount++;
            }

        }

        // Scrolling may pass the top by 10 density units. For the bottom limit, 7 images at
        // maxSize 1080 give (7 + 2) / 3 = 3 rows, so 1080 px plus 20 units.
        setMinimumScrollAmount( -pixelDensity * 10 );
        // Scroll range covers every row, a partly filled last one too, plus 20 density units.
        setMaximumScrollAmount( ( ( maxSize / 3 * ( ( count + 2 ) / 3 ) ) + pixelDensity * 20 ) );

    }

    @Override
    public void update( long timeDelta )
    {

        super.update( timeDelta );

        // maxSize is set only in draw, so nothing loads before the first draw.
        if ( maxSize != 0 && !initialized )
        {
            loadGallery();
            if ( !initialized )
            {
                adjustControls( pixelDensity * 10 );
                // Set after loading so later updates skip the rebuild until a GalleryEvent clears
                // it.
                initialized = true;
            }
        }

        for ( BitmapButton button : fadeInPaints.keySet() )
        {
            // The fade waits until a bitmap has arrived.
            if ( button.getBitmap() != null )
            {
                OverPaint fadePaint = fadeInPaints.get( button );
                if ( fadePaint.getAlpha() < 255 )
                {
                    int newAlpha = fadePaint.getAlpha();
                    // Alpha rises by timeDelta each update; from 0, steps of 16 reach 256 on the
                    // 16th update, which is clamped to 255.
                    newAlpha += timeDelta;
                    if ( newAlpha > 255 )
                    {
                        newAlpha = 255;
                    }
                    fadePaint.setAlpha( newAlpha );
                }
            }
        }

    }

    @Override
    public void draw( OverCanvas canvas )
    {

        synchronized ( this )
        {

            if ( maxSize == 0 )
            {
                maxSize = canvas.getHeight() > canvas.getWidth() ? getCanvasWidth() : getCanvasHeight();
            }

            canvas.save();
            canvas.translate( getX(), getY() );

            // After the translate, the background is drawn at the control's position, maxSize wide
            // and full canvas height.
            canvas.drawRect( 0, 0, maxSize, getCanvasHeight(), paint );

            canvas.restore();

            super.draw( canvas );

        }

    }

    @Override
    public void onImageLoaded( String uri, OverBitmap loadedBitmap )
    {
        // A Guava multimap returns an empty collection for an unknown URI, so such a URI changes
        // nothing.
        if ( bitmapImages.get( uri ) != null )
        {
            for ( BitmapButton b : bitmapImages.get( uri ) )
            {
                b.setBitmap( loadedBitmap );
                // Resetting alpha restarts the fade whenever a new bitmap replaces the old one.
                fadeInPaints.get( b ).setAlpha( 0 );
            }
        }
    }

    @Override
    public boolean onTouchEvent( OverTouchEvent event )
    {
        if ( !isHidden() )
        {
            getContext().getLog().debug( "EVENT", "TOUCHING PHOTO GALLERY " + event.getType().toString() );
            // A touch right of the grid, e.g. in landscape, posts a GALLERY event and is consumed;
            // other touches, and all touches while hidden, go to ScrollablePanel.
            if ( event.getX() > maxSize )
            {
                getContext().getEventBus().post( new OverComponentEvent( OverComponentEvent.EventType.GALLERY ) );
                return true;
            }
        }
        return super.onTouchEvent( event );
    }
}
