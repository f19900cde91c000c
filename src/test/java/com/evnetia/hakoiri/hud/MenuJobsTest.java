/*
 * Walks the running game through its main menu with taps, key presses and a swipe, checking both
 * the screen shown and the state saved behind it. The tests run in name order and share one game
 * started once, so each begins on the screen the previous one left: a_ goes from the splash to
 * Start, the middle tests return to Start, and g_ ends the program. Tune replaces the menu music
 * so b_ and c_ can see whether the game asked it to play, and status() reads the settings that the
 * options and sound toggles save.
 */
package com.evnetia.hakoiri.hud;

import static com.evnetia.hakoiri.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.audio.mock.MockMusic;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.evnetia.hakoiri.Match;
import com.evnetia.hakoiri.Phone;
import com.evnetia.hakoiri.Scene;
import com.evnetia.hakoiri.simulation.Simulation;

/** Entering the game, options, sound, buying, information and exit, from the README's start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

	/** Menu music that tells whether it was asked to play: the test machine has no sound device. */
	static class Tune extends MockMusic {
		/**
		 * False until the game calls play; stop clears it, so it holds whichever of the two came
		 * last.
		 */
		boolean playing;

		public void play(){
			playing = true;
		}

		public void stop(){
			playing = false;
		}

		public boolean isPlaying(){
			return playing;
		}
	}

	/**
	 * One instance shared by the class: a_ puts it into the splash's music list, and b_ and c_
	 * assert on it, so they depend on a_ having run.
	 */
	static final Tune tune = new Tune();

	@BeforeClass
	public static void up() throws Exception {
		start(null, false);
	}

	@AfterClass
	public static void down() throws Exception {
		stop();
	}

	static InputProcessor in(){
		return Gdx.input.getInputProcessor();
	}

	static Preferences status() throws Exception {
		return onRender(() -> Gdx.app.getPreferences("status"));
	}

	/** Taps a picker and waits until it rests on its next entry. */
	static void pick(int item) throws Exception {
		// Keeps the entry shown before the tap: the wait then needs both a resting picker (fmode
		// 0) and a different entry, so a picker still turning or not yet moved is not taken as
		// done.
		String before = onRender(() -> hud().items[item].picked);
		tap(item);
		waitFor("picker " + item, () -> hud().items[item].fmode == 0 && !hud().items[item].picked.equals(before), 5);
	}

	/** Leaves the main menu for the options and comes back, which saves the status. */
	static void throughOptions() throws Exception {
		tap(Start.ITEM_MISC);
		waitForHud(Option.class);
		key(Keys.BACK);
		waitForHud(Start.class);
	}

	@Test
	public void a_enterTheGame() throws Exception {
		// Distinct angles of the progress ring seen while loading; more than two distinct values
		// show that it turned.
		Set<Float> turns = new HashSet<Float>();
		boolean[] early = {false};
		waitFor("the splash has loaded", () -> {
			Splash s = (Splash) hud();
			if (s.preloading == 1 && s.items[Splash.ITEM_PROGRESS].state == 1) turns.add(s.items[Splash.ITEM_PROGRESS].rotation);
			if (s.preloading == 1 && !early[0] && s.assets.getQueuedAssets() > 1) {
				// a tap on START while more than one asset is still to load: the next frame can't end the loading
				Vector2 p = s.items[Splash.ITEM_START].pos;
				in().touchDown((int) p.x, (int) p.y, 0, 0);
				in().touchUp((int) p.x, (int) p.y, 0, 0);
				early[0] = true;
			}
			return s.preloading == 2;
		}, 60);
		assertTrue(early[0]);
		assertTrue("the progress ring turns", turns.size() > 2);
		Splash splash = waitForHud(Splash.class);
		// With no successor, the splash did not leave on the early tap, and its progress ring is
		// now hidden (state -1).
		assertNull("the early tap is ignored", splash.getSuccessor());
		assertEquals(-1, splash.items[Splash.ITEM_PROGRESS].state);
		onRender(() -> {
			// The first menu music is swapped for tune before Start opens, so Start's request to
			// play reaches tune.
			splash.hudsound.musics.set(0, tune);
			return null;
		});
		swipe(-400, 0);
		Start start = waitForHud(Start.class);
		assertTrue(start.status.sound && start.status.music);
		assertTrue("menu music is asked for", tune.playing);
	}

	@Test
	public void b_options() throws Exception {
		Start start = waitForHud(Start.class);
		tap(Start.ITEM_MISC);
		waitForHud(Option.class);
		// The first pick turns music off, which must clear both the status flag and the playing
		// tune; the second pick turns both back on.
		pick(Option.ITEM_MUSIC);
		assertFalse(start.status.music || tune.playing);
		pick(Option.ITEM_MUSIC);
		assertTrue(start.status.music && tune.playing);
		// One pick moves each of these six pickers to its next entry; the values asserted after
		// BACK show where each one lands, for example gfxquality 2 and a match half of 180.
		for (int p : new int[] {Option.ITEM_GFXQUALITY, Option.ITEM_DEGREE, Option.ITEM_ASSIST, Option.ITEM_RUSHING, Option.ITEM_HCPC, Option.ITEM_MATCHTIME}) pick(p);
		assertEquals(Option.DEGREE_HIGH, start.inputs.degree, 0);
		key(Keys.BACK);
		waitForHud(Start.class);
		Preferences p = status();
		assertTrue(p.getBoolean("music"));
		assertEquals(2, p.getInteger("gfxquality"));
		assertEquals(Option.DEGREE_HIGH, p.getFloat("tilt_degree"), 0);
		assertEquals(0, p.getInteger("kickassist"));
		assertFalse(p.getBoolean("autorushing") || p.getBoolean("autopilot") || p.getBoolean("coach"));
		assertEquals(180f, p.getFloat("matchhalf"), 0);
		// the next match, a friendly, starts with them
		tap(Start.ITEM_PLAY);
		waitForHud(Challenge.class);
		tap(Challenge.ITEM_NEXT);
		waitForHud(Friendlymatch.class);
		tap(Friendlymatch.ITEM_NEXT);
		waitFor("the match has loaded", () -> hud() instanceof Loading && hud().scene instanceof Match, 60);
		Match match = (Match) onRender(() -> hud().scene);
		Simulation.MatchInfo info = match.simulation.matchinfo;
		assertEquals(180f, info.matchhalf, 0);
		assertEquals(0, info.kickassist);
		assertFalse(info.autorushing || info.autopilot || info.coach);
		assertEquals(2, match.gfxquality);
		// leave it from the pause menu
		tapAt(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
		waitForHud(MainHud.class);
		waitFor("the kick-off", () -> hud().items[MainHud.ITEM_CLOCK].state == 1, 30);
		key(Keys.BACK);
		waitForHud(MainPaused.class);
		tap(MainPaused.ITEM_QUIT);
		// The confirming button is the first hit area of the first message; the test taps its
		// centre.
		Rectangle ok = onRender(() -> hud().messages.get(0).hits[0]);
		tapAt(ok.x + ok.width / 2, ok.y + ok.height / 2);
		waitForHud(Challenge.class);
		key(Keys.BACK);
		waitForHud(Start.class);
	}

	@Test
	public void c_sound() throws Exception {
		Start start = waitForHud(Start.class);
		Match match = (Match) start.getScene(1);
		// SOUNDON is the icon shown while sound is on, so tapping it turns sound off everywhere
		// and brings up the SOUNDOFF icon (state 1).
		tap(Start.ITEM_SOUNDON);
		assertFalse(start.status.sound || start.hudsound.sound || match.sound || tune.playing);
		assertEquals(1, start.items[Start.ITEM_SOUNDOFF].state);
		throughOptions();
		assertFalse(status().getBoolean("sound"));
		tap(Start.ITEM_SOUNDOFF);
		// Music has stayed on since b_, so switching sound back on must also restart the tune.
		assertTrue(start.status.sound && start.hudsound.sound && match.sound && tune.playing);
		assertEquals(1, start.items[Start.ITEM_SOUNDON].state);
		throughOptions();
		assertTrue(status().getBoolean("sound"));
	}

	@Test
	public void d_buyWithTheStandInStaysLocked() throws Exception {
		Start start = waitForHud(Start.class);
		assertEquals(-1, start.items[Start.ITEM_INFO].state);
		tap(Start.ITEM_UNLOCK);
		Buy buy = waitForHud(Buy.class);
		tap(Buy.ITEM_BUY);
		tap(Buy.ITEM_RESTORE);
		// After five frames the screen must still be the same Buy, and nothing may be unlocked.
		frames(5);
		assertSame(buy, onRender(Phone::hud));
		assertFalse(buy.unlocked || status().getBoolean("unlocked"));
		tap(Buy.ITEM_BACK);
		waitForHud(Start.class);
		tap(Start.ITEM_PLAY);
		Challenge challenge = waitForHud(Challenge.class);
		// the wheel: penalty shootout, training, friendly, then the eight sets; only training, friendly and GATEWAY are free
		for (int i = 0; i < 11; i++) {
			int mode = onRender(() -> challenge.items[Challenge.ITEM_HAREA].pickedindex);
			// Indexes 1 to 3 are the free modes: NEXT is state 1 for them and state 2 for every
			// locked one.
			boolean free = mode >= 1 && mode <= 3;
			assertEquals("mode " + mode, free ? 1 : 2, challenge.items[Challenge.ITEM_NEXT].state);
			if (!free) {
				// A locked mode has no neighbour at index 2, and a tap on its NEXT opens no
				// successor.
				assertEquals(-1, challenge.neighbors[2]);
				tap(Challenge.ITEM_NEXT);
				assertNull(challenge.getSuccessor());
			}
			pick(Challenge.ITEM_HAREA);
		}
		key(Keys.BACK);
		waitForHud(Start.class);
	}

	@Test
	public void e_buyWithAPayingStoreUnlocks() throws Exception {
		Start start = waitForHud(Start.class);
		onRender(() -> {
			// Installs a new purchase manager and reinstalls in-app purchases through the platform
			// resolver, inside onRender.
			PurchaseSystem.setManager(new PaidStore(false));
			game.getPlatformResolver().installIAP();
			return null;
		});
		tap(Start.ITEM_KEY);
		waitForHud(Buy.class);
		tap(Buy.ITEM_BUY);
		waitForHud(Start.class);
		// Scene.unlocked is not public, so reflection reads it for every scene.
		Field scene = Scene.class.getDeclaredField("unlocked");
		scene.setAccessible(true);
		for (Hud h : start.huds) assertTrue(h.unlocked);
		for (Scene s : start.scenes) assertTrue(scene.getBoolean(s));
		assertTrue(status().getBoolean("unlocked"));
		assertEquals(1, start.items[Start.ITEM_INFO].state);
		assertEquals(-1, start.items[Start.ITEM_UNLOCK].state);
		assertEquals(-1, start.items[Start.ITEM_KEY].state);
	}

	@Test
	public void f_information() throws Exception {
		waitForHud(Start.class);
		tap(Start.ITEM_INFO);
		Information info = waitForHud(Information.class);
		assertTrue(info.items[Information.ITEM_TEXT3].text.endsWith(Hud.myBundle.get("B_Information_version")));
		assertEquals(-1, info.items[Information.ITEM_LOCK].state);
		tap(Information.ITEM_BACK);
		waitForHud(Start.class);
	}

	@Test
	public void g_exit() throws Exception {
		waitForHud(Start.class);
		tap(Start.ITEM_EXIT);
		waitForHud(Exit.class);
		tap(Exit.ITEM_BACK);
		waitForHud(Start.class);
		key(Keys.BACK);
		Exit exit = waitForHud(Exit.class);
		Thread phone = onRender(Thread::currentThread);
		Vector2 p = exit.items[Exit.ITEM_QUIT].pos;
		// tapped without the harness's frames, which can't run once the program has ended
		onRender(() -> in().touchDown((int) p.x, (int) p.y, 0, 0) && in().touchUp((int) p.x, (int) p.y, 0, 0));
		phone.join(20000);
		assertFalse("QUIT ends the program", phone.isAlive());
	}
}
