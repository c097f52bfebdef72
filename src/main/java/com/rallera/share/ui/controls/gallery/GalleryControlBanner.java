/*
 * A bottom banner with an album button, plus a take-photo button only when the platform reports
 * camera support. The album button posts an AlbumEvent and the photo button posts a CameraEvent.
 * Both buttons share one text paint, one translucent black fill and one half-white pressed fill,
 * all built once in the constructor. Layout is left to draw: the first draw records the shorter
 * canvas side in maxSize. Each draw then sizes and places the buttons across that width before the
 * base Control draws. The height stays fixed at 15 density units.
 */
package com.rallera.share.ui.controls.gallery;

import com.rallera.share.application.OverContext;
import com.rallera.share.events.AlbumEvent;
import com.rallera.share.events.CameraEvent;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.ui.Control;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

public class GalleryControlBanner extends Control
{

    /**
     * Shorter canvas side, set on the first draw and then kept; 0 means not yet measured.
     */
    private int maxSize;
    /**
     * Null when hasCamera is false, so any use must be guarded by hasCamera.
     */
    Button photoButton;
    Button albumButton;
    /**
     * Read once at construction; it decides both whether photoButton exists and which layout draw
     * uses.
     */
    boolean hasCamera;

    private OverPaint buttonContainerPaint;
    private OverPaint buttonContainerPressedFillPaint;
    private OverPaint buttonTextPaint;

    private float bannerHeight;

    private String photoText;
    private String albumText;

    private static final float FONT_SCALE = 2.85f;

    public GalleryControlBanner( OverContext context )
    {
        super( context );

        hasCamera = context.getNativePlatformHelper().isCameraSupported();

        buttonContainerPaint = getGraphicsFactory().createPaint();
        buttonContainerPaint.setAntiAlias( true );
        buttonContainerPressedFillPaint = getGraphicsFactory().createPaint();
        buttonContainerPressedFillPaint.setAntiAlias( true );

        // Fixed height of 15 density units, e.g. 45 px at a density of 3.
        bannerHeight = pixelDensity * 15;

        this.photoText = context.getLabels().getString( "gallery.controls.takePhoto" );
        this.albumText = context.getLabels().getString( "gallery.controls.viewAlbums" );

        buttonContainerPaint.setColor( OverColor.BLACK );
        buttonContainerPaint.setAlpha( Theme.ALPHA );
        buttonContainerPaint.setStyle( OverPaint.Style.FILL );
        buttonContainerPressedFillPaint.setColor( OverColor.rgba( 255, 255, 255, 128 ) );
        buttonContainerPressedFillPaint.setAlpha( Theme.ALPHA );
        buttonContainerPressedFillPaint.setStyle( OverPaint.Style.FILL );

        buttonTextPaint = getGraphicsFactory().createPaint();
        buttonTextPaint.setAntiAlias( true );
        // Text size scales with density: 2.85 × 3 gives about 8.55 at a density of 3.
        buttonTextPaint.setTextSize( FONT_SCALE * pixelDensity );
        buttonTextPaint.setColor( OverColor.WHITE );
        buttonTextPaint.setTypeface( getGraphicsFactory().createTypeface( OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT ) );

        if ( hasCamera )
        {
            photoButton = new Button( context );
            photoButton.setUseCache( false );
            photoButton.setText( photoText );
            photoButton.setPaint( buttonTextPaint );
            photoButton.setFillPaint( buttonContainerPaint );
            photoButton.setPressedFillPaint( buttonContainerPressedFillPaint );
            photoButton.setCenter( true );
            photoButton.setEvent( new CameraEvent() );
            addControl( photoButton );
        }

        albumButton = new Button( context );
        albumButton.setUseCache( false );
        albumButton.setText( albumText );
        albumButton.setPaint( buttonTextPaint );
        albumButton.setFillPaint( buttonContainerPaint );
        albumButton.setPressedFillPaint( buttonContainerPressedFillPaint );
        albumButton.setCenter( true );
        albumButton.setEvent( new AlbumEvent() );
        addControl( albumButton );

        context.getEventBus().register( this );

    }

    @Override
    public Size computeSize()
    {
        // Width follows the canvas, height does not; draw reads this height for every button.
        return new Size( getCanvasWidth(), bannerHeight );
    }

    @Override
    public void draw( OverCanvas canvas )
    {
        canvas.save();

        // Measured here because the constructor has no canvas to read a size from.
        if ( maxSize == 0 )
        {
            // Takes the smaller side, e.g. a 1080×1920 canvas gives 1080.
            maxSize = canvas.getHeight() > canvas.getWidth() ? canvas.getWidth() : canvas.getHeight();
        }

        // Two buttons split maxSize into halves: at 1080 each is 540 wide and the album button
        // starts at x=540. With integer division an odd 1081 gives two 540s, leaving 1 px
        // uncovered.
        if ( hasCamera )
        {
            photoButton.setSize( new Size( maxSize / 2, computeSize().getHeight() ) );
            albumButton.setSize( new Size( maxSize / 2, computeSize().getHeight() ) );
            photoButton.setPosition( 0, 0 );
            albumButton.setPosition( maxSize / 2, 0 );
        }
        else
        {
            // Without a camera the album button spans the whole measured width.
            albumButton.setSize( new Size( maxSize, computeSize().getHeight() ) );
            albumButton.setPosition( 0, 0 );
        }

        // Runs after layout so the children are drawn with the sizes just set.
        super.draw( canvas );

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent( OverTouchEvent event )
    {
        return super.onTouchEvent( event );
    }

    @Override
    public boolean onKeyboardEvent( OverKeyboardEvent event )
    {
        // Keyboard input is never consumed by this banner.
        return false;
    }

}
