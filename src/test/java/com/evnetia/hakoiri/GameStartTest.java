package com.evnetia.hakoiri;

import static com.evnetia.hakoiri.Phone.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evnetia.hakoiri.hud.Splash;
import com.evnetia.hakoiri.hud.Start;

/** The README's start: the phone stand-in shows the splash, which loads every asset; a tap reaches the main menu. */
public class GameStartTest {

	@BeforeClass
	public static void up() throws Exception {
		start(null);
	}

	@AfterClass
	public static void down() throws Exception {
		stop();
	}

	@Test
	public void splashLoadsEverythingAndATapReachesTheMainMenu() throws Exception {
		Splash splash = waitForHud(Splash.class);
		assertTrue(onRender(() -> splash.assets.isFinished() && splash.assets.getLoadedAssets() > 100));
		assertEquals(2, onRender(() -> game.scenes.size).intValue());
		assertNotNull(onRender(() -> game.scenes.get(1)));
		tap(Splash.ITEM_START);
		waitForHud(Start.class);
	}
}
