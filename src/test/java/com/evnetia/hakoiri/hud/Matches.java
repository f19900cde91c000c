package com.evnetia.hakoiri.hud;

import static com.evnetia.hakoiri.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.lwjgl.glfw.GLFW;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.pay.PurchaseManager;
import com.evnetia.hakoiri.Match;
import com.evnetia.hakoiri.simulation.Simulation;

/** For the match job tests, over the Phone harness: taps that outlast slow frames, and the ways into a match and out of it. */
class Matches {
	static Match m;
	static Simulation sim;

	/** Starts the game and goes from the splash through the main menu to Challenge. */
	static void toChallenge(PurchaseManager store) throws Exception {
		start(store);
		tap(Splash.ITEM_START);
		waitForHud(Start.class);
		open(Start.ITEM_PLAY);
		m = (Match) waitForHud(Challenge.class).getScene(1);
		sim = m.simulation;
	}

	static boolean shown(int item) throws Exception {
		return onRender(() -> hud().items[item].state == 1);
	}

	static String text(int item) throws Exception {
		return onRender(() -> hud().items[item].state == 1 ? hud().items[item].text : null);
	}

	static String b(String key) {
		return Hud.myBundle.get(key);
	}

	static InputProcessor in() {
		return Gdx.input.getInputProcessor();
	}

	/** Taps an item and waits for its effect. */
	static void click(int item, Callable<Boolean> done) throws Exception {
		tap(item);
		waitFor("the effect of a tap on item " + item, done, 10);
	}

	/** Taps a button that leaves the current screen. */
	static void open(int item) throws Exception {
		Hud h = onRender(() -> hud());
		click(item, () -> hud() != h || h.getSuccessor() != null);
	}

	/** Taps a picker, which turns to its next entry. */
	static void spin(int item) throws Exception {
		Hud.Item it = onRender(() -> hud().items[item]);
		int i = onRender(() -> it.pickedindex);
		click(item, () -> it.fmode == 0 && it.pickedindex != i);
	}

	/** Taps button b of the dialog on top. */
	static void button(int b) throws Exception {
		float[] p = onRender(() -> new float[] {hud().messages.peek().hits[b].x, hud().messages.peek().hits[b].y});
		tapAt(p[0] + 5, p[1] + 5);
	}

	static void flick() throws Exception {
		onRender(() -> in().touchDown(640, 560, 0, 0) && in().touchDragged(640, 400, 0) && in().touchUp(640, 240, 0, 0));
		frames(2);
	}

	/** Two fingers spread apart (or together) by spread pixels, away from the dialog buttons. */
	static void pinch(int spread) throws Exception {
		onRender(() -> in().touchDown(600, 150, 0, 0) && in().touchDown(680, 150, 1, 0));
		onRender(() -> in().touchDragged(600 - spread / 2, 150, 0) && in().touchDragged(680 + spread / 2, 150, 1));
		onRender(() -> in().touchUp(600 - spread / 2, 150, 0, 0) && in().touchUp(680 + spread / 2, 150, 1, 0));
		frames(2);
	}

	/** The phone's right side down, or level again: the stand-in's Right arrow key, pressed or released. */
	static void tilt(boolean down) throws Exception {
		Method k = DefaultLwjgl3Input.class.getDeclaredMethod("keyCallback", long.class, int.class, int.class, int.class, int.class);
		k.setAccessible(true);
		onRender(() -> k.invoke(Gdx.input, 0L, GLFW.GLFW_KEY_RIGHT, 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0));
	}

	/** Turns the Challenge wheel to the mode named by key, then NEXT. */
	static Friendlymatch mode(String key) throws Exception {
		Challenge c = waitForHud(Challenge.class);
		while (!onRender(() -> c.items[Challenge.ITEM_HAREA].picked.equals(b(key)))) spin(Challenge.ITEM_HAREA);
		open(Challenge.ITEM_NEXT);
		return waitForHud(Friendlymatch.class);
	}

	/** GO; Loading once it has loaded. */
	static Loading load() throws Exception {
		open(Friendlymatch.ITEM_NEXT);
		Loading l = waitForHud(Loading.class);
		waitFor("loaded", () -> b("B_Loading_comment_proceed").equals(l.items[Loading.ITEM_COMMENTARY].text), 60);
		return l;
	}

	static MainHud play() throws Exception {
		tapAt(640, 360);
		return waitForHud(MainHud.class);
	}

	/** At a restart a tap puts the players in place. */
	static void warp() throws Exception {
		waitFor("a restart", () -> hud() instanceof MainHud && hud().getTransActiontasc() == null && sim.outofplay > 0 && sim.outofplay < 10
			&& sim.outofplay_celemonytick <= 0 && !m.replaying, 60);
		tapAt(640, 360);
		assertTrue(onRender(() -> sim.checkPlayersReadytorestart()));
	}

	/** At a kick-off: players in place, tilt control, and a lob at the goal if the user's player takes the kick. */
	static void kickoff() throws Exception {
		warp();
		if (shown(MainHud.ITEM_RUNAUTO)) click(MainHud.ITEM_RUNAUTO, () -> !sim.autopilot);
		Thread.sleep(1000);
		flick();
	}

	static MainStat stats(int outofplay) throws Exception {
		MainStat s = waitForHud(MainStat.class);
		assertEquals(outofplay, (int) onRender(() -> sim.outofplay));
		assertEquals(b(sim.GetTeamName(1)), text(MainStat.ITEM_TEAM_1));
		assertEquals(sim.GetTeamScore(0) + " " + sim.teams.get(1).record_shoots + " " + sim.teams.get(0).record_corners,
			text(MainStat.ITEM_SCORE_0) + " " + text(MainStat.ITEM_SHOTS_1) + " " + text(MainStat.ITEM_CORNERS_0));
		int p = Integer.parseInt(text(MainStat.ITEM_POSESSION_0)) + Integer.parseInt(text(MainStat.ITEM_POSESSION_1));
		assertTrue(p == 100 || p == 0);
		return s;
	}

	static void back(MainStat s) throws Exception {
		open(MainStat.ITEM_BACK);
		waitForHud(MainHud.class);
	}

	/** The dialog's OK; Loading then takes the user back to Challenge. */
	static void leave() throws Exception {
		button(0);
		waitFor("Loading", () -> hud() instanceof Loading, 10);
		waitForHud(Challenge.class);
	}

	/** Back opens the pause menu once the clock wheel is up; QUIT and OK. */
	static void quit(String message) throws Exception {
		waitFor("the clock wheel", () -> hud() instanceof MainHud && hud().items[MainHud.ITEM_CLOCK].state == 1, 60);
		for (int i = 0; i < 10 && !onRender(() -> hud() instanceof MainPaused); i++) key(Keys.BACK);
		waitForHud(MainPaused.class);
		click(MainPaused.ITEM_QUIT, () -> hud().isMessageShown("MSG_QUIT"));
		assertEquals(b(message), onRender(() -> hud().messages.peek().text));
		leave();
	}
}
