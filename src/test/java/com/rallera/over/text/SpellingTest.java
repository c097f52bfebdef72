/*
 * Types text into a new text element through its InputConnection and checks spelling support. It
 * checks the per-character misspelling hints and checks that the spelling menu's suggestion
 * replaces the word under the cursor. The test registers on the app's event bus before typing, so
 * onDictionary keeps every DictionaryEvent that asks to show the spelling menu.
 */
package com.rallera.over.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.InputConnection;

import com.google.common.eventbus.Subscribe;
import com.rallera.over.Host;
import com.rallera.over.application.OverActivity;
import com.rallera.share.events.DictionaryEvent;
import com.rallera.share.ui.controls.elements.DocumentElement;
import com.rallera.share.ui.controls.elements.TextElement;

import java.lang.reflect.Field;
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
public class SpellingTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Holds only events that show the spelling menu. Other dictionary events are dropped.
	 */
	private final List<DictionaryEvent> menus = new ArrayList<>();

	@Subscribe
	public void onDictionary(DictionaryEvent event) {
		if (event.isShowSpellingMenu()) {
			menus.add(event);
		}
	}

	private OverActivity typed(String text) throws Exception {
		OverActivity activity = Host.startWithPhoto(temp.newFolder());
		// Registers before any text is typed so that no menu event is missed.
		activity.getOverApplication().getContext().getEventBus().register(this);
		Host.addText(activity);
		InputConnection keyboard = Host.startTyping(activity);
		keyboard.commitText(text, 1);
		Host.drawFrames(activity, 60);
		return activity;
	}

	private static TextElement element(OverActivity activity) {
		return (TextElement) activity.getOverApplication().getContext().getDocument().getCurrentElement();
	}

	@Test
	public void misspeltWordsAreMarkedAndCorrectOnesAreNot() throws Exception {
		OverActivity activity = typed("helo wrld hello");
		// spellingHints is private to DocumentElement, so it is read from that class by reflection
		// rather than from TextElement.
		Field hints = DocumentElement.class.getDeclaredField("spellingHints");
		hints.setAccessible(true);
		// One int per character of the 15 in "helo wrld hello": 1 for "helo" (0-3) and "wrld"
		// (5-8), and 0 for the spaces and the correct "hello".
		assertArrayEquals(new int[] {1, 1, 1, 1, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0}, (int[]) hints.get(element(activity)));
	}

	@Test
	public void theCursorInAMisspeltWordOffersSuggestionsThatReplaceIt() throws Exception {
		OverActivity activity = typed("helo wrld");
		// Puts the cursor inside "wrld".
		Host.tap(activity, 230, 125);
		Host.drawFrames(activity, 30);
		assertEquals(1, menus.size());
		assertEquals("wrld", menus.get(0).getOriginalWord());
		assertTrue(menus.get(0).getSuggestions().contains("world"));
		// "helo " is five characters long, so the range 5 to 9 (end exclusive) covers exactly
		// "wrld".
		assertEquals(5, menus.get(0).getReplaceStart());
		assertEquals(9, menus.get(0).getReplaceEnd());

		// Taps the menu's "world" entry, as the check below shows, which replaces only the marked
		// range.
		Host.tap(activity, 60, 25);
		Host.drawFrames(activity, 10);
		assertEquals("helo world", element(activity).getText());
	}
}
