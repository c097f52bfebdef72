/*
 * Wraps an ArtworkEntry in a document element and reports its credit. Most editing hooks do
 * nothing: delete, spelling, line breaks and line offsets are empty or return 0, and selection
 * always starts. setEditing records the element's centre, and setText moves the element afterwards
 * so that centre stays put when the new text changes its size. duplicate copies font, color,
 * artwork, size, rotation, lines and position into a new instance.
 */
package com.rallera.share.ui.controls.elements;

import com.rallera.share.application.OverContext;
import com.rallera.share.events.DictionaryEvent;
import com.rallera.share.resources.store.ArtworkEntry;
import com.rallera.share.ui.Size;

public class ArtworkElement extends DocumentElement {
    /**
     * Text size before scaling by pixelDensity in the constructor; public, static and non-final,
     * so a change affects every later instance.
     */
    public static int DEFAULT_SIZE = 15;
    /**
     * Centre point recorded by setEditing; setText moves the element back onto it.
     */
    float originalX;
    float originalY;
    private ArtworkEntry artwork;

    @Override
    public String getCredit() {
        return getArtwork().getCredit();
    }

    public ArtworkElement(OverContext context) {
        super(context);

        paint.setTextSize(DEFAULT_SIZE*pixelDensity);
    }
    
    public void setArtwork(ArtworkEntry artwork) {
		this.artwork = artwork;
	}

	public ArtworkEntry getArtwork() {
		return artwork;
	}

	@Override
    public void delete(boolean fromKeyboard) {

    }

    @Override
    public void onSpelling(DictionaryEvent event) {

    }

    @Override
    public boolean startSelect() {
        return true;
    }

    @Override
    public DocumentElement duplicate() {

        ArtworkElement element = new ArtworkElement(getContext());
        element.setFont(getFont());
        element.setColor(getColor());
        element.setArtwork(getArtwork());
        element.setSize(getPaint().getTextSize());
        element.setRotation(getRotation());

        // nextLine does nothing in this class, so the loop only passes each stored line to
        // addText.
        for(StringBuffer text : getLines()) {
            element.addText(text.toString());
            element.nextLine();
        }

        element.move(getX(),getY());

        return element;
    }

    @Override
    public void setEditing(boolean editing) {
        super.setEditing(editing);

        Size size = computeSize();
        originalX = getX()+size.getWidth()/2f;
        originalY = getY()+size.getHeight()/2f;
    }

    @Override
    public void setText(String s) {
        super.setText(s);

        Size size = computeSize();

        float newX = getX()+size.getWidth()/2f;
        float newY = getY()+size.getHeight()/2f;

        // E.g. a centre recorded at (100, 50) and new text whose centre is now (110, 50) moves the
        // element by (-10, 0).
        move(originalX - newX, originalY - newY);
    }

    @Override
    protected float calculateLineOffset(String text) {
        return 0;
    }

    @Override
    protected void doSpelling() {

    }

    @Override
    public void nextLine() {

    }
}
