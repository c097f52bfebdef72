/*
 * Drives a text element through the whole editing path: adding the default text, typing through
 * the InputConnection, moving the cursor, the edit menu's clipboard actions, the colour bar, the
 * font selector, the layer menu, the edit menu's buttons and touch gestures. withText adds a
 * selected default text and registers the test on the event bus so onKeyboard records
 * KeyBoardEvents. typed starts typing and commits text, and done finishes editing. Tap positions
 * are fixed screen points, and some points serve different buttons depending on what the menu
 * shows at that moment.
 */
package com.rallera.over.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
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
import com.rallera.share.ui.Control;
import com.rallera.share.ui.controls.Button;
import com.rallera.share.ui.controls.ColorBar;
import com.rallera.share.ui.controls.OverDocument;
import com.rallera.share.ui.controls.elements.DocumentElement;
import com.rallera.share.ui.controls.elements.TextElement;
import com.rallera.share.ui.controls.elements.JustificationAdjustable;
import com.rallera.share.ui.controls.menu.OverEditMenu;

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

	/**
	 * Filled by onKeyboard once withText has registered the test on the bus.
	 */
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
		// Growing the window back to 320x470 plays the keyboard closing. Shrinking it to 300 high,
		// as typingEditsTheTextThroughTheKeyboard does, is what shows the colour bar.
		Host.resize(activity, 320, 470);
		Host.drawFrames(activity, 30);
	}

	@Test
	public void addTextAddsADefaultTextSelected() throws Exception {
		OverActivity activity = withText();
		assertEquals(1, document(activity).getTextElements().size());
		// The default text spans two lines.
		assertEquals("DOUBLE TAP\nTO EDIT TEXT", element(activity).getText());
	}

	@Test
	public void typingEditsTheTextThroughTheKeyboard() throws Exception {
		OverActivity activity = withText();
		// A double tap on the text opens the soft keyboard and posts exactly one KeyBoardEvent.
		Host.doubleTap(activity, 160, 235);
		Host.drawFrames(activity, 10);
		assertEquals(1, keyboards.size());
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		ColorBar colorBar = Host.field(document(activity), "colorBar");
		// The colour bar stays hidden until the window shrinks for the keyboard.
		assertTrue(colorBar.isHidden());

		Host.resize(activity, 320, 300);
		Host.drawFrames(activity, 30);
		assertFalse(colorBar.isHidden());

		InputConnection keyboard = activity.getLayout().onCreateInputConnection(new android.view.inputmethod.EditorInfo());
		keyboard.commitText("abc", 1);
		// "abc" minus one character before the cursor leaves "ab". Enter then adds a newline, and
		// "d" follows, giving "ab\nd" on two lines.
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
		// A tap at the text's start moves the cursor there, leaving nothing before it.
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
		// The first tap at (53,285) is SELECT and picks "sea", the word under the long press.
		// Later in this test the same point acts as CUT once a selection exists.
		Host.tap(activity, 53, 285); // SELECT
		Host.drawFrames(activity, 10);
		assertEquals("sea", keyboard.getSelectedText(0));
		Host.tap(activity, 160, 285); // COPY
		Host.drawFrames(activity, 10);
		assertEquals("sea", activity.getOverApplication().getContext().getClipboard().getText());

		Host.longPress(activity, 220, 150);
		Host.tap(activity, 53, 285); // SELECT
		Host.drawFrames(activity, 10);
		// Cutting the selected "sea" from "the sea" leaves "the ".
		Host.tap(activity, 53, 285); // CUT
		Host.drawFrames(activity, 10);
		assertEquals("the ", element(activity).getText());

		// A long press at x=100 puts the cursor at the start, so pasting "sea" gives "seathe ".
		Host.longPress(activity, 100, 150);
		Host.tap(activity, 266, 285); // PASTE
		Host.drawFrames(activity, 10);
		assertEquals("seathe ", element(activity).getText());

		Host.longPress(activity, 100, 150);
		// Here (160,285) is SELECT ALL, where earlier it was COPY while a selection existed.
		Host.tap(activity, 160, 285); // SELECT ALL
		Host.drawFrames(activity, 10);
		assertEquals("seathe ", keyboard.getSelectedText(0));
	}

	@Test
	public void aColourBlockColoursTheTextAndDoneEndsEditing() throws Exception {
		OverActivity activity = withText();
		typed(activity, "the sea");
		// Tapping a colour block gives the text a non-white colour whose red and blue channels are
		// equal.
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
		// As aCursorTapUpdatesTheColourBarsEmptyState shows, this start-then-tap leaves the colour
		// bar seeing empty text. Its button at (270,278), DONE in done(), then acts as CANCEL and
		// removes the text.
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
		// ADD on the wheel opens the layer menu. Tapping the layer row selects the first text.
		Host.tap(activity, 272, 124); // ADD on the wheel
		Host.drawFrames(activity, 30);
		Host.tap(activity, 110, 87); // the layer
		Host.drawFrames(activity, 10);
		assertSame(first, element(activity));
		// DUPLICATE appends a copy at index 1 with the same text.
		Host.tap(activity, 165, 87); // DUPLICATE
		Host.drawFrames(activity, 10);
		assertEquals(2, document(activity).getTextElements().size());
		assertEquals("the sea", document(activity).getTextElements().get(1).getText());
		// Tapping the same row now selects the copy, and DELETE removes it, leaving one text.
		Host.tap(activity, 110, 87); // the copy's layer
		Host.drawFrames(activity, 10);
		Host.tap(activity, 55, 87); // DELETE
		Host.drawFrames(activity, 10);
		assertEquals(1, document(activity).getTextElements().size());
	}

	private void tapIn(OverActivity activity, Control control) {
		Host.reveal(activity, control);
		Host.tapControl(activity, control);
		Host.drawFrames(activity, 5);
	}

	@Test
	public void theEditMenuButtonsChangeTheText() throws Exception {
		OverActivity activity = withText();
		typed(activity, "the sea");
		done(activity);
		Host.tap(activity, 225, 235); // EDIT on the wheel
		Host.drawFrames(activity, 30);
		OverEditMenu menu = Host.field(activity.getOverApplication().getContext().getCurrentScreen(), "editMenu");
		TextElement text = element(activity);

		// Size button index 1 grows the text by 1% per tap. A held press of 20 must grow it by
		// more than 5%.
		float size = text.getPaint().getTextSize();
		Button[] sizeButtons = Host.field(menu, "sizeButton");
		tapIn(activity, sizeButtons[1]);
		assertEquals(size * 1.01f, text.getPaint().getTextSize(), 0.01f);
		size = text.getPaint().getTextSize();
		Host.press(activity, sizeButtons[1], 20);
		assertTrue(text.getPaint().getTextSize() > size * 1.05f);

		float rotation = text.getRotation();
		tapIn(activity, ((Button[]) Host.field(menu, "rotateButton"))[1]);
		// Rotate index 1 adds one degree, and opacity index 0 lowers alphaMod by 0.05.
		assertEquals(rotation + 1, text.getRotation(), 0.001f);

		float opacity = Host.field(text, "alphaMod");
		tapIn(activity, ((Button[]) Host.field(menu, "opacityButton"))[0]);
		assertEquals(opacity - 0.05f, (float) Host.field(text, "alphaMod"), 0.001f);

		float lineSpacing = text.getLineSpacing();
		tapIn(activity, ((Button[]) Host.field(menu, "lineButton"))[1]);
		assertTrue(text.getLineSpacing() > lineSpacing);

		float characterSpacing = text.getCharacterSpacing();
		tapIn(activity, ((Button[]) Host.field(menu, "characterButton"))[1]);
		assertTrue(text.getCharacterSpacing() > characterSpacing);

		tapIn(activity, Host.field(menu, "justifyLeftButton"));
		assertEquals(JustificationAdjustable.Justification.LEFT, text.getJustification());

		float x = text.getX();
		tapIn(activity, Host.field(menu, "nudgeRight"));
		assertTrue(text.getX() > x);
	}

	@Test
	public void gesturesSelectMoveScaleAndRotateTexts() throws Exception {
		OverActivity activity = withText();
		TextElement first = element(activity);
		float y = first.getY();
		// Dragging the text up 100 pixels must move it by more than 50.
		Host.drag(activity, 160, 235, 160, 135);
		Host.drawFrames(activity, 10);
		assertTrue(first.getY() < y - 50);

		Host.addText(activity);
		TextElement second = element(activity);
		assertNotSame(first, second);
		// Tapping where the first text now sits reselects it over the newer second one.
		Host.tap(activity, 160, 135);
		Host.drawFrames(activity, 10);
		assertSame(first, element(activity));

		float size = first.getPaint().getTextSize();
		// This two-finger gesture must grow only the selected first text, by more than 10%. The
		// second keeps its size.
		Host.twoFingers(activity, 160, 135, 100, 200, 0, 0);
		Host.drawFrames(activity, 5);
		assertTrue(first.getPaint().getTextSize() > size * 1.1f);
		assertEquals(second.getPaint().getTextSize(), size, 0.01f);

		float rotation = first.getRotation();
		// This gesture must turn the first text by 30 degrees, within one degree.
		Host.twoFingers(activity, 160, 135, 150, 150, 0, 30);
		Host.drawFrames(activity, 5);
		assertEquals(rotation + 30, first.getRotation(), 1f);
	}

	@Test
	public void aCursorTapUpdatesTheColourBarsEmptyState() throws Exception {
		OverActivity activity = withText();
		Host.startTyping(activity);
		Host.tap(activity, 160, 100);
		Host.drawFrames(activity, 5);
		// Reads the colour bar's private isTextEmpty flag through two reflective lookups.
		assertTrue((boolean) Host.field(Host.field(document(activity), "colorBar"), "isTextEmpty"));
	}

	@Test
	public void aDuplicatedTwoLineTextKeepsItsLineSpacing() throws Exception {
		OverActivity activity = withText();
		InputConnection keyboard = typed(activity, "the");
		// Enter between "the" and "sea" makes a two-line text, so the copy's line spacing can be
		// compared.
		Host.key(activity, KeyEvent.KEYCODE_ENTER);
		keyboard.commitText("sea", 1);
		done(activity);
		float lineSpacing = element(activity).getLineSpacing();
		Host.tap(activity, 272, 124); // ADD on the wheel
		Host.drawFrames(activity, 30);
		Host.tap(activity, 110, 87); // the layer
		Host.drawFrames(activity, 10);
		Host.tap(activity, 165, 87); // DUPLICATE
		Host.drawFrames(activity, 10);
		DocumentElement copy = document(activity).getTextElements().get(1);
		assertEquals("the\nsea", copy.getText());
		assertEquals(lineSpacing, copy.getLineSpacing(), 0.01f);
	}

	@Test
	public void editingWhileTheWheelIsShownDrawsWithoutARestoreUnderflow() throws Exception {
		OverActivity activity = withText();
		Host.tap(activity, 300, 235); // the wheel's arrow
		Host.drawFrames(activity, 30);
		// Android's Canvas throws when restore is called more often than save, so drawing these
		// frames to completion is itself part of the check.
		Host.doubleTap(activity, 100, 235);
		Host.drawFrames(activity, 30);
		assertTrue(element(activity).isEditing());
	}

	@Test
	public void selectWordLeavesOutALeadingSpace() throws Exception {
		OverActivity activity = withText();
		InputConnection keyboard = typed(activity, " abc");
		// A long press on "abc" followed by SELECT must not include the space in front of it.
		Host.longPress(activity, 190, 125);
		Host.tap(activity, 53, 285); // SELECT
		Host.drawFrames(activity, 10);
		assertEquals("abc", keyboard.getSelectedText(0));
	}
}
