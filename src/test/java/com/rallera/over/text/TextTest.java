package com.rallera.over.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.google.common.eventbus.Subscribe;
import com.rallera.over.Host;
import com.rallera.over.application.OverActivity;
import com.rallera.share.events.KeyBoardEvent;
import com.rallera.share.ui.controls.ColorBar;
import com.rallera.share.ui.controls.OverDocument;
import com.rallera.share.ui.controls.elements.DocumentElement;
import com.rallera.share.ui.controls.elements.TextElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final List<KeyBoardEvent> keyboards = new ArrayList<>();

	@Subscribe
	public void onKeyboard(KeyBoardEvent event) {
		keyboards.add(event);
	}

	private OverActivity withText() throws Exception {
		OverActivity activity = Host.startWithPhoto(temp.newFolder());
		activity.getOverApplication().getContext().getEventBus().register(this);
		Host.addText(activity);
		return activity;
	}

	private static OverDocument document(OverActivity activity) {
		return activity.getOverApplication().getContext().getDocument();
	}

	private static TextElement element(OverActivity activity) {
		return (TextElement) document(activity).getCurrentElement();
	}

	private static InputConnection typed(OverActivity activity, String text) {
		InputConnection keyboard = Host.startTyping(activity);
		keyboard.commitText(text, 1);
		Host.drawFrames(activity, 10);
		return keyboard;
	}

	/** Taps the colour bar's DONE and plays the keyboard sliding out. */
	private static void done(OverActivity activity) {
		Host.tap(activity, 270, 278);
		Host.drawFrames(activity, 10);
		Host.resize(activity, 320, 470);
		Host.drawFrames(activity, 30);
	}

	@Test
	public void addTextAddsADefaultTextSelected() throws Exception {
		OverActivity activity = withText();
		assertEquals(1, document(activity).getTextElements().size());
		assertEquals("DOUBLE TAP\nTO EDIT TEXT", element(activity).getText());
	}

	@Test
	public void typingEditsTheTextThroughTheKeyboard() throws Exception {
		OverActivity activity = withText();
		Host.doubleTap(activity, 160, 235);
		Host.drawFrames(activity, 10);
		assertEquals(1, keyboards.size());
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		ColorBar colorBar = Host.field(document(activity), "colorBar");
		assertTrue(colorBar.isHidden());

		Host.resize(activity, 320, 300);
		Host.drawFrames(activity, 30);
		assertFalse(colorBar.isHidden());

		InputConnection keyboard = activity.getLayout().onCreateInputConnection(new android.view.inputmethod.EditorInfo());
		keyboard.commitText("abc", 1);
		keyboard.deleteSurroundingText(1, 0);
		Host.key(activity, KeyEvent.KEYCODE_ENTER);
		keyboard.commitText("d", 1);
		Host.drawFrames(activity, 5);
		assertEquals("ab\nd", element(activity).getText());
		assertEquals(2, element(activity).getLines().size());
	}

	@Test
	public void aTapMovesTheCursorAndALongPressOpensTheEditMenu() throws Exception {
		OverActivity activity = withText();
		InputConnection keyboard = typed(activity, "the sea");
		assertEquals("the sea", keyboard.getTextBeforeCursor(100, 0));
		Host.tap(activity, 70, 150);
		Host.drawFrames(activity, 5);
		assertEquals("", keyboard.getTextBeforeCursor(100, 0));

		Host.longPress(activity, 220, 150);
		Host.drawFrames(activity, 10);
		assertFalse(((com.rallera.share.ui.Control) Host.field(document(activity), "textEditMenu")).isHidden());
	}

	@Test
	public void selectCopyCutPasteAndSelectAllActOnTheText() throws Exception {
		OverActivity activity = withText();
		InputConnection keyboard = typed(activity, "the sea");

		Host.longPress(activity, 220, 150);
		Host.tap(activity, 53, 285); // SELECT
		Host.drawFrames(activity, 10);
		assertEquals("sea", keyboard.getSelectedText(0));
		Host.tap(activity, 160, 285); // COPY
		Host.drawFrames(activity, 10);
		assertEquals("sea", activity.getOverApplication().getContext().getClipboard().getText());

		Host.longPress(activity, 220, 150);
		Host.tap(activity, 53, 285); // SELECT
		Host.drawFrames(activity, 10);
		Host.tap(activity, 53, 285); // CUT
		Host.drawFrames(activity, 10);
		assertEquals("the ", element(activity).getText());

		Host.longPress(activity, 100, 150);
		Host.tap(activity, 266, 285); // PASTE
		Host.drawFrames(activity, 10);
		assertEquals("seathe ", element(activity).getText());

		Host.longPress(activity, 100, 150);
		Host.tap(activity, 160, 285); // SELECT ALL
		Host.drawFrames(activity, 10);
		assertEquals("seathe ", keyboard.getSelectedText(0));
	}

	@Test
	public void aColourBlockColoursTheTextAndDoneEndsEditing() throws Exception {
		OverActivity activity = withText();
		typed(activity, "the sea");
		Host.tap(activity, 110, 278);
		Host.drawFrames(activity, 5);
		int colour = element(activity).getColor();
		assertNotEquals(Color.WHITE, colour);
		assertEquals(Color.red(colour), Color.blue(colour));

		done(activity);
		assertFalse(element(activity).isEditing());
		assertEquals("the sea", element(activity).getText());
	}

	@Test
	public void cancelOnAnEmptyTextRemovesIt() throws Exception {
		OverActivity activity = withText();
		Host.startTyping(activity);
		Host.tap(activity, 160, 100);
		Host.drawFrames(activity, 5);
		Host.tap(activity, 270, 278); // CANCEL
		Host.drawFrames(activity, 10);
		assertTrue(document(activity).getTextElements().isEmpty());
	}

	@Test
	public void theFontSelectorSetsTheFont() throws Exception {
		OverActivity activity = withText();
		typed(activity, "the sea");
		done(activity);
		Host.tap(activity, 272, 346); // FONT on the wheel
		Host.drawFrames(activity, 30);
		Host.tap(activity, 60, 373); // Serif
		Host.drawFrames(activity, 10);
		assertEquals("Serif", element(activity).getFont().getName());
	}

	@Test
	public void theLayerMenuSelectsDuplicatesAndDeletes() throws Exception {
		OverActivity activity = withText();
		typed(activity, "the sea");
		done(activity);
		TextElement first = element(activity);
		Host.tap(activity, 272, 124); // ADD on the wheel
		Host.drawFrames(activity, 30);
		Host.tap(activity, 110, 87); // the layer
		Host.drawFrames(activity, 10);
		assertSame(first, element(activity));
		Host.tap(activity, 165, 87); // DUPLICATE
		Host.drawFrames(activity, 10);
		assertEquals(2, document(activity).getTextElements().size());
		assertEquals("the sea", document(activity).getTextElements().get(1).getText());
		Host.tap(activity, 110, 87); // the copy's layer
		Host.drawFrames(activity, 10);
		Host.tap(activity, 55, 87); // DELETE
		Host.drawFrames(activity, 10);
		assertEquals(1, document(activity).getTextElements().size());
	}
}
