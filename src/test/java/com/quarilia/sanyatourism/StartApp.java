package com.quarilia.sanyatourism;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The README's start command: runs the app from its launcher to the main screen, printing each screen.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Prints each screen as the walk passes it.
		AppWalk.show = true;
		AppWalk.startServer();
		// The base URL the app talks to during this run.
		System.out.println("server stand-in: " + AppWalk.server.baseUrl());
		AppWalk.toMainScreen();
	}
}
