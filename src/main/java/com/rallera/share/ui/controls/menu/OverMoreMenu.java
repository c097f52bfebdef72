/*
 * Builds a slide-in side menu whose contents are laid out once, top to bottom, in the constructor:
 * a logo, a promotion button and blurb, help and legal link buttons, a two-column team grid and
 * closing text. The offset field is a moving vertical cursor that addButton and addPerson read and
 * advance, so the order of calls fixes the layout. Pictures are requested from the image loader
 * and arrive later through onImageLoaded, which fills the matching Image and flags update to
 * recompute the scroll range. The transition value, advanced in update, drives both the slide
 * offset and the backdrop fade in draw, and touch handling swallows events whenever the menu is
 * visible.
 */
package com.rallera.share.ui.controls.menu;

import com.rallera.share.application.OverContext;
import com.rallera.share.events.OverURLEvent;
import com.rallera.share.events.UserVoiceEvent;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverTypeface;
import com.rallera.share.ui.ScreenUtils;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.controls.Image;
import com.rallera.share.ui.controls.LazyImageReceiver;
import com.rallera.share.ui.controls.ScrollablePanel;
import com.rallera.share.ui.controls.Text;
import com.rallera.share.ui.events.OverInspirationEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Scrollable menu with help, legal and team information.
 */
public class OverMoreMenu extends ScrollablePanel implements LazyImageReceiver {

	// PROTECTED AND PRIVATE VARIABLES
	private static final String ANDROID_ASSET_URI_PREFIX = "assets://";
	/**
	 * Maps each requested image URI to the Image control waiting for it; onImageLoaded looks
	 * results up here, so every URI passed to the loader has to be stored under the same string.
	 */
	private Map<String, Image> bitmapImages = new HashMap<String, Image>();
	private OverPaint paint;
	private float width;

	Button debugButton;
	private float buttonHeight;
	private OverPaint textPaint;
	private OverPaint yellowTextPaint;
	private OverPaint buttonPaint;
	private OverPaint buttonPressedFillPaint;
	/**
	 * Animation progress between hidden and shown; when it is zero, draw paints nothing at all.
	 */
	private float transition;
	/**
	 * Set when a picture arrives; update clears it and recomputes the scroll range once.
	 */
	private boolean recalculate;
	private Image logo;
	/** Vertical position at which the next control is placed. */
	private float offset;

	// CONSTRUCTOR
	/**
	 * 
	 * Constructor with specified context.
	 * 
	 * @param context
	 *            The application context.
	 */
	public OverMoreMenu(OverContext context) throws IOException {
		super(context);

		ResourceBundle labels = context.getLabels();
		paint = context.getGraphicsFactory().createPaint();

		width = pixelDensity * 40f;
		// Rounded to a whole pixel count, so each stacked button advances offset by an integer
		// amount.
		buttonHeight = Math.round(pixelDensity * 10);

		OverTypeface font = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT);
		OverTypeface lightFont = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.LIGHT_FONT);

		textPaint = getGraphicsFactory().createPaint();
		textPaint.setTypeface(lightFont);
		textPaint.setTextSize(pixelDensity * 2.5f);
		textPaint.setColor(OverColor.WHITE);

		yellowTextPaint = getGraphicsFactory().createPaint();
		yellowTextPaint.setTypeface(lightFont);
		yellowTextPaint.setTextSize(pixelDensity * 2.5f);
		yellowTextPaint.setColor(OverColor.OVER_YELLOW);

		buttonPaint = getGraphicsFactory().createPaint();
		buttonPaint.setTypeface(font);
		buttonPaint.setTextSize(pixelDensity * 2.5f);
		buttonPaint.setColor(OverColor.WHITE);

		buttonPressedFillPaint = getGraphicsFactory().createPaint();
		buttonPressedFillPaint.setColor(OverColor.rgba(128, 128, 128, 255));
		buttonPressedFillPaint.setStyle(OverPaint.Style.FILL);

		String logoURI = ANDROID_ASSET_URI_PREFIX + "images/over_logo.png";
		// The logo is requested at half the menu width and at that width divided by 800/1280, that
		// is multiplied by 1.6; with width 40 pixelDensity the request is 20 by 32 pixelDensity,
		// rounded.
		getContext().getImageLoader().loadImageRequest(logoURI, this, Math.round(width / 2), Math.round((width / 2)
				/ (800 / 1280f)));
		logo = new Image(getContext());
		bitmapImages.put(logoURI, logo);
		logo.setPosition(4 * pixelDensity, 2 * pixelDensity);
		logo.setWidth(width / 2);
		// offset starts below the logo: the same 1.6-scaled height requested above plus a 4
		// pixelDensity margin.
		offset = 0;
		offset += Math.round((width / 2) / (800 / 1280f));
		offset += 4 * pixelDensity;
		addControl(logo);

		addButton("FOLLOW ON INSTAGRAM", OverColor.rgb(156, 135, 112), new OverInspirationEvent());

		offset += 4 * pixelDensity;

		Text descText = new Text(getContext(), textPaint);
		descText.addText("Enter to win a feature in our");
		descText.addText("showcase by following us");
		descText.addText("on Instragram and adding");
		descText.addText("the hashtag                       to");
		descText.addText("your best photos.");
		descText.setPosition(3.5f * pixelDensity, offset);
		addControl(descText);

		Text text = new Text(getContext(), yellowTextPaint);
		text.addText("#bestofOver");
		// Placed three textPaint font spacings below the description's top, the paint the
		// description also uses, which puts it on the row of the fourth added line with its wide
		// blank run.
		text.setPosition(17 * pixelDensity, offset + textPaint.getFontSpacing() * 3);
		addControl(text);

		// Only the description's height advances offset; the yellow tag overlaps it and adds
		// nothing.
		offset += descText.computeSize().getHeight();
		offset += 4 * pixelDensity;

		addButton(labels.getString("moreMenu.help"), OverColor.rgb(156, 135, 112), new UserVoiceEvent());
		addButton(labels.getString("moreMenu.privacy"), OverColor.rgb(212, 203, 72), new OverURLEvent(
				"http://app.example/privacy/"));
		addButton(labels.getString("moreMenu.terms"), OverColor.rgb(212, 212, 212), new OverURLEvent(
				"http://app.example/terms/"));

		offset += 4 * pixelDensity;

		Text text1;
		text1 = new Text(getContext(), textPaint);
		text1.addText("TEAM");
		text1.setPosition(3.5f * pixelDensity, offset);
		addControl(text1);
		offset += text1.computeSize().getHeight();
		offset += 4 * pixelDensity;

		// Each grid row saves the cursor, lays out the left person, rewinds to the saved value and
		// lays out the right person at width / 2, so both columns start at the same height.
		float backupOffset = offset;
		addPerson("images/team/Sam.png", "Sam", "Carter", 0);
		offset = backupOffset;
		addPerson("images/team/Lee.png", "Lee", "Baxter", width / 2);
		// offset now sits at the right column's bottom; the extra 5 pixelDensity separates rows.
		offset += pixelDensity * 5;

		backupOffset = offset;
		addPerson("images/team/Kim.png", "Kim", "Dawson", 0);
		offset = backupOffset;
		addPerson("images/team/PatE.png", "Pat", "Ellis", width / 2);
		offset += pixelDensity * 5;

		backupOffset = offset;
		addPerson("images/team/Max.png", "Max", "Gordon", 0);
		offset = backupOffset;
		addPerson("images/team/PatF.png", "Pat", "Fenwick", width / 2);
		offset += pixelDensity * 5;

		text1 = new Text(getContext(), textPaint);
		text1.addText("GO BIG AND GO HOME");
		text1.setPosition(3.5f * pixelDensity, offset);
		addControl(text1);
		offset += text1.computeSize().getHeight();
		offset += 4 * pixelDensity;

		text1 = new Text(getContext(), textPaint);
		text1.addText(getContext().getSystem().getVersionName());
		text1.setPosition(3.5f * pixelDensity, offset);
		addControl(text1);
		offset += text1.computeSize().getHeight();
		offset += 4 * pixelDensity;

		// Adds 5 pixelDensity of scroll room beyond the computed content height; update reapplies
		// the same margin after every recalculation.
		recalculateScrollHeight();

		setMaximumScrollAmount(getMaximumScrollAmount() + pixelDensity * 5);
	}

	/**
	 * Adds a button to the more menu.
	 * 
	 * @param text
	 *            The label to display on the button.
	 * @param fillColor
	 *            The color to fill the button with.
	 * @param event
	 *            Event to receive when button is clicked.
	 */
	public void addButton(String text, int fillColor, Object event) {
		// Each button gets its own fill paint for its colour but shares the text and pressed
		// paints; buttons are stacked flush, since offset grows by exactly buttonHeight with no
		// gap.
		Button button = new Button(getContext());

		OverPaint buttonFillPaint = getGraphicsFactory().createPaint();
		buttonFillPaint.setColor(fillColor);
		buttonFillPaint.setStyle(OverPaint.Style.FILL);

		button.setText(text);
		button.setTextOffset(4.5f * pixelDensity, 0);
		button.setPaint(buttonPaint);
		button.setFillPaint(buttonFillPaint);
		button.setPressedFillPaint(buttonPressedFillPaint);
		button.setSize(new Size(width, buttonHeight));
		button.setPosition(0, offset);
		button.setEvent(event);
		addControl(button);

		offset += buttonHeight;
	}

	/**
	 * Adds a team member's picture and name to the menu.
	 * 
	 * @param uri
	 *            Asset path of the person's picture.
	 * @param name
	 *            The name to display.
	 * @param surname
	 *            The surname to display.
	 * @param left
	 *            Value defining padding from the left-hand side
	 */
	public void addPerson(String uri, String name, String surname, float left) {
		// Pictures are square, a third of the menu width, so two columns starting at 0 and width /
		// 2 fit side by side.
		int size = Math.round(width / 3);
		getContext().getImageLoader().loadImageRequest(ANDROID_ASSET_URI_PREFIX + uri, this, size, size);

		Image image = new Image(getContext());
		image.setPosition(pixelDensity * 3.5f + left, offset);
		image.setWidth(size);
		addControl(image);
		bitmapImages.put(ANDROID_ASSET_URI_PREFIX + uri, image);
		// offset advances by the picture and then by the two-line name block, leaving it at the
		// bottom of this person's entry.
		offset += size;

		Text text = new Text(getContext(), textPaint);
		text.addText(name);
		text.addText(surname);
		text.setPosition(pixelDensity * 3.5f + left, offset);
		addControl(text);
		offset += text.computeSize().getHeight();
	}

	@Override
	public Size computeSize() {
		return new Size(width, getCanvasHeight());
	}

	@Override
	public void update(long timeDelta) {
		super.update(timeDelta);
		// timeDelta is divided by 300 before ScreenUtils.transition moves transition toward the
		// state isHidden reports.
		transition = ScreenUtils.transition(isHidden(), timeDelta / 300f, transition);

		// Doing this here rather than in onImageLoaded folds several arrivals between two updates
		// into one recalculation.
		if (recalculate) {
			recalculate = false;
			recalculateScrollHeight();
			setMaximumScrollAmount(getMaximumScrollAmount() + pixelDensity * 5);
		}
	}

	@Override
	public boolean onTouchEvent(OverTouchEvent event) {
		boolean handled;

		// While hidden, events not aimed at this menu pass on unhandled; otherwise every event is
		// reported handled, so nothing behind a visible menu receives touches.
		if (isHidden() && event.getCurrentControl() != this) {
			handled = false;
		} else {
			getContext().getLog().debug("EVENT", "TOUCHING MORE MENU " + event.getType().toString());
			if (!super.onTouchEvent(event)) {
				// Taps the panel did not consume close the menu only when they land right of its
				// width, for example beyond 40 pixelDensity.
				if (event.getType() == OverTouchEvent.Type.TAP && event.getX() > computeSize().getWidth())
					hide();
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void draw(OverCanvas canvas) {
		// At transition 0.5 the canvas shifts left by half the width and the backdrop uses half of
		// Theme.ALPHA; the rectangle is drawn before the controls so they sit on top of it.
		if (transition != 0) {
			canvas.translate((1 - transition) * -computeSize().getWidth(), 0);
			paint.setColor(OverColor.BLACK);
			paint.setAlpha((int) (Theme.ALPHA * transition));
			canvas.drawRect(0, 0, computeSize().getWidth(), computeSize().getHeight(), paint);
			super.draw(canvas);
		}
	}

	@Override
	public void show() {
		// When debugButton has been set, its label is reset each time the menu is shown.
		if (debugButton != null)
			debugButton.setText("DEBUG MODE");
		super.show();
	}

	@Override
	public void onImageLoaded(String uri, OverBitmap loadedBitmap) {
		// The bitmap goes to the Image registered for this URI, and the flag makes the next update
		// recompute the scroll range with the picture in place.
		bitmapImages.get(uri).setBitmap(loadedBitmap);
		recalculate = true;
	}
}
