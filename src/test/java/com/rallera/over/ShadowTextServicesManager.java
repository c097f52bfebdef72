/*
 * Stands in for TextServicesManager under Robolectric. Every new spell checker session is wired
 * through its shadow to a fresh WordListSpellCheckerService session and the caller's listener. The
 * bundle, locale and language-settings flag are ignored.
 */
package com.rallera.over;

import android.os.Bundle;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.TextServicesManager;

import com.android.spellcheck.WordListSpellCheckerService;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The device's side of spell checking: a new session talks to the spell checker stand-in.
 */
@Implements(TextServicesManager.class)
public class ShadowTextServicesManager {

	@Implementation
	protected SpellCheckerSession newSpellCheckerSession(Bundle bundle, Locale locale,
			SpellCheckerSession.SpellCheckerSessionListener listener, boolean referToSpellCheckerLanguageSettings) {
		// Shadow.newInstanceOf builds the session without running its real constructor, so no
		// system spell checker is needed.
		SpellCheckerSession session = Shadow.newInstanceOf(SpellCheckerSession.class);
		ShadowSpellCheckerSession shadow = Shadow.extract(session);
		shadow.connect(new WordListSpellCheckerService().createSession(), listener);
		return session;
	}
}
