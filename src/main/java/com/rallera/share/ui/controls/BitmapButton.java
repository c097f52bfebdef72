/*
 * Draws a bitmap inside a Button, scaled so its height fills the button height minus the top
 * padding taken from both top and bottom, and centered horizontally. Caching is forced off in the
 * constructor and in every setUseCache call. Button.draw therefore always calls render, which
 * draws the fill and then this renderInternal.
 */
package com.rallera.share.ui.controls;

import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverRect;

public class BitmapButton extends Button
{
	// ==============================================================================================================
	// Members
	// ==============================================================================================================

    private OverBitmap bitmap;
    private int paddingLeft, paddingTop;

	// ==============================================================================================================
	// Construction
	// ==============================================================================================================

	public BitmapButton(OverContext context)
	{
		super(context);
        // Button.render returns early while paint is null, so a paint is created here or the
        // bitmap would never be drawn.
        paint = getGraphicsFactory().createPaint();
        super.setUseCache(false);
	}

    // ==============================================================================================================
    // Public API
    // ==============================================================================================================

    @Override
    public void setUseCache(boolean useCache)
    {
        // Whatever value is passed, the cache stays off.
        super.setUseCache(false);
    }

    public void setPadding(int paddingLeft, int paddingTop)
    {
        this.paddingLeft    = paddingLeft;
        this.paddingTop     = paddingTop;
    }

    public void setBitmap(OverBitmap bitmap)
	{
        this.bitmap = bitmap;
    }

	public OverBitmap getBitmap()
	{
		return bitmap;
	}

    @Override
	public void update(long timeDelta)
	{
		super.update(timeDelta);
	}

	@Override
	protected void renderInternal(OverCanvas canvas)
	{
		setUseCache(false);

        // Draw the bitmap scaled to the button height, centered horizontally
        if (bitmap != null)
        {
            // The scale makes the bitmap height match the padded height. For example, button
            // 200x100, paddingTop 10 and a 40x40 bitmap give (100 - 20) / 40 = 2.
            float pixelSize = (computeSize().getHeight() - paddingTop * 2) / bitmap.getHeight();

            int width = (int) (bitmap.getWidth() * pixelSize);
            // Continuing the example, the scaled width is 80 and x = (200 - 80) / 2 = 60, so the
            // destination is (60, 10, 140, 90).
            int x = (int) (computeSize().getWidth() - width) / 2;

            OverRect src = new OverRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            OverRect dst = new OverRect(x, paddingTop, x + width, (int)computeSize().getHeight() - paddingTop);
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
	}


}
