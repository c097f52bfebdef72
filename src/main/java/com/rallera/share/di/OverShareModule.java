/*
 * Configures Guice so that one OverContext and one OverBitmapPool are shared by every injection
 * point. It also maps the names main and splash to concrete screen classes.
 */
package com.rallera.share.di;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.rallera.share.application.OverContext;
import com.rallera.share.resources.OverBitmapPool;
import com.rallera.share.ui.Screen;
import com.rallera.share.ui.screens.OverMainScreen;
import com.rallera.share.ui.screens.OverSplashScreen;

public class OverShareModule extends AbstractModule {

	@Override
	protected void configure() {

		final OverContext overContext = new OverContext();

		bind(OverContext.class).toInstance(overContext);
		bind(OverBitmapPool.class).toInstance(new OverBitmapPool());
		// Linked bindings with no scope give a new screen instance for each injection.
		// OverApplication asks for the splash one as its first screen.
		bind(Screen.class).annotatedWith(Names.named("main")).to(OverMainScreen.class);
		bind(Screen.class).annotatedWith(Names.named("splash")).to(OverSplashScreen.class);

	}

}
