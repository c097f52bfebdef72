/*
 * Asks whether to start a new creation, showing a centred two-line message above NO and YES
 * buttons that sit side by side along the bottom. The constructor builds everything once inside
 * the popup's contents panel. In onButtonEvent, YES posts a RESET DocumentEvent on the event bus
 * and hides the popup, while NO only hides it.
 */
package com.rallera.share.ui.controls.popups;

import com.google.common.eventbus.Subscribe;
import com.rallera.share.application.OverContext;
import com.rallera.share.events.DocumentEvent;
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

public class ResetPopup extends Popup {

    private float buttonHeight;
    private OverPaint textPaint;
    private OverPaint buttonFillPaint;
    private OverPaint buttonPressedFillPaint;
    private OverPaint buttonPaint;

    private Button yesButton;
    private Button noButton;

    public ResetPopup(OverContext context, float width, float height) {
        super (context, width, height);

        // Eight millimetres, using the inherited pixelDensity.
        buttonHeight = 8 * pixelDensity;

        OverTypeface heavyFont = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.HEAVY_FONT);
        OverTypeface lightFont = getGraphicsFactory().createTypeface(OverGraphicsFactory.Path.ASSET, Theme.LIGHT_FONT);

        textPaint = getGraphicsFactory().createPaint();
        textPaint.setTypeface(lightFont);
        textPaint.setTextSize(2.5f * pixelDensity);
        textPaint.setColor(OverColor.WHITE);
        textPaint.setAntiAlias(true);

        // Half-transparent black fill, replaced by half-transparent white while a button is
        // pressed.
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

        Text text = new Text(getContext(), textPaint);
        text.addText("Would you like to start a new");
        text.addText("creation?");
        text.setCenter(true);
        // Centres the message by subtracting half its measured width from half the popup width,
        // and places it 3 millimetres from the top.
        text.setPosition((computeSize().getWidth()/2) - (text.computeSize().getWidth()/2), 3 * pixelDensity);
        getContentsPanel().addControl(text);

        Button button = new  Button(getContext());
        button.setText("NO");
        button.setCenter(true);
        button.setPaint(buttonPaint);
        button.setFillPaint(buttonFillPaint);
        // Each button is half the popup width, so NO covers the left half and YES the right; on a
        // 600-pixel popup at 10 pixels per millimetre both sit at y = height - 80, NO at x 0 and
        // YES at x 300.
        button.setSize(new Size(computeSize().getWidth()/2, buttonHeight));
        button.setEvent(new ButtonEvent(button));
        button.setPosition(0, computeSize().getHeight() - buttonHeight);
        button.setUseCache(false);
        button.setPressedFillPaint(buttonPressedFillPaint);
        noButton = button;
        getContentsPanel().addControl(noButton);

        button = new  Button(getContext());
        button.setText("YES");
        button.setCenter(true);
        button.setPaint(buttonPaint);
        button.setFillPaint(buttonFillPaint);
        button.setSize(new Size(computeSize().getWidth() / 2, buttonHeight));
        button.setEvent(new ButtonEvent(button));
        button.setPosition(computeSize().getWidth() / 2, computeSize().getHeight() - buttonHeight);
        button.setUseCache(false);
        button.setPressedFillPaint(buttonPressedFillPaint);
        yesButton = button;
        getContentsPanel().addControl(yesButton);

        getContentsPanel().show();
    }

    @Subscribe
    public void onButtonEvent(ButtonEvent event) {

        // RESET is posted before the popup hides. Events from other buttons match neither field
        // and are ignored.
        if (event.getButton() == yesButton) {
            // Clear doc
            getEventBus().post(new DocumentEvent(DocumentEvent.EventType.RESET));
            hide();
        } else if (event.getButton() == noButton) {
            hide();
        }

    }

}
