/*
 * Confirms a save with a bold "Success!" title, a lighter "Saved to Gallery" line beneath it and a
 * single full-width Okay button along the bottom. The constructor lays everything out once inside
 * the popup's contents panel. Pressing Okay posts a SAVE_DONE OverComponentEvent on the event bus
 * and then hides the popup. Events from any other button are ignored.
 */
package com.rallera.share.ui.controls.popups;

import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.graphics.OverTypeface;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.Theme;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.controls.Popup;
import com.rallera.share.ui.controls.Text;
import com.rallera.share.ui.events.ButtonEvent;
import com.rallera.share.ui.events.OverComponentEvent;

public class SavePopup extends Popup {

    private float buttonHeight;
    private OverPaint descTextPaint;
    private OverPaint titleTextPaint;
    private OverPaint buttonFillPaint;
    private OverPaint buttonPressedFillPaint;
    private OverPaint buttonPaint;

    private Button okayButton;

    public SavePopup(OverContext context, float width, float height) {
        super (context, width, height);

        buttonHeight = 8 * pixelDensity;

        OverTypeface heavyFont = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT);
        OverTypeface lightFont = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.LIGHT_FONT);

        descTextPaint = getGraphicsFactory().createPaint();
        descTextPaint.setTypeface(lightFont);
        descTextPaint.setTextSize(2.5f * pixelDensity);
        descTextPaint.setColor(OverColor.WHITE);
        descTextPaint.setAntiAlias(true);

        // Same size and colour as the description paint but with the heavy typeface, so only the
        // weight differs.
        titleTextPaint = getGraphicsFactory().createPaint();
        titleTextPaint.setTypeface(heavyFont);
        titleTextPaint.setTextSize(2.5f * pixelDensity);
        titleTextPaint.setColor(OverColor.WHITE);
        titleTextPaint.setAntiAlias(true);

        buttonFillPaint = getGraphicsFactory().createPaint();
        buttonFillPaint.setColor(OverColor.rgba(0, 0, 0, 128));
        buttonFillPaint.setStyle(OverPaint.Style.FILL);

        buttonPressedFillPaint = getGraphicsFactory().createPaint();
        buttonPressedFillPaint.setColor(OverColor.rgba(255, 255, 255, 128));
        buttonPressedFillPaint.setStyle(OverPaint.Style.FILL);

        buttonPaint = getGraphicsFactory().createPaint();
        buttonPaint.setTypeface(heavyFont);
        buttonPaint.setTextSize(2 * pixelDensity);
        buttonPaint.setColor(OverColor.WHITE);

        Text title = new Text(getContext(), titleTextPaint);
        title.addText("Success!");
        title.setCenter(true);
        // Each line is centred by subtracting half its measured width from half the popup width.
        title.setPosition((computeSize().getWidth()/2) - (title.computeSize().getWidth()/2), 3 * pixelDensity);
        getContentsPanel().addControl(title);

        Text text = new Text(getContext(), descTextPaint);
        text.addText("Saved to Gallery");
        text.setCenter(true);
        // The description starts 3 millimetres down plus the title's measured height, so it sits
        // directly under the title at any font size.
        text.setPosition((computeSize().getWidth()/2) - (text.computeSize().getWidth()/2), 3 * pixelDensity + title.computeSize().getHeight());
        getContentsPanel().addControl(text);

        Button button = new  Button(getContext());
        button.setText("Okay");
        button.setCenter(true);
        button.setPaint(buttonPaint);
        button.setFillPaint(buttonFillPaint);
        // Spans the full popup width with its bottom edge on the popup's bottom; at 10 pixels per
        // millimetre it is 80 pixels tall at y = height - 80.
        button.setSize(new Size(computeSize().getWidth(), buttonHeight));
        button.setEvent(new ButtonEvent(button));
        button.setPosition(0, computeSize().getHeight() - buttonHeight);
        button.setUseCache(false);
        button.setPressedFillPaint(buttonPressedFillPaint);
        okayButton = button;
        getContentsPanel().addControl(okayButton);

        getContentsPanel().show();
    }

    @Subscribe
    public void onButtonEvent(ButtonEvent event) {

        // Only the Okay button is matched, by identity.
        if (event.getButton() == okayButton) {
            getEventBus().post(new OverComponentEvent(OverComponentEvent.EventType.SAVE_DONE));
            hide();
        }
    }

}
