package com.evnetia.hakoiri.hud;

import static com.evnetia.hakoiri.Phone.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.evnetia.hakoiri.Match;
import com.evnetia.hakoiri.simulation.Tact;

/** Editing a tactics slot, importing into one, the pre-match strategy: from the main menu, by taps, drags and the name dialog. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TacticsJobsTest {

	static final String SLOT3 = "/tacts/userslot/userslot03.tct", SLOT5 = "/tacts/userslot/userslot05.tct";

	@BeforeClass
	public static void up() throws Exception {
		start(null);
		waitForHud(Splash.class);
		go(Splash.ITEM_START, Start.class);
	}

	@AfterClass
	public static void down() throws Exception {
		stop();
	}

	@Test
	public void a_editASlotSavesItAndListsIt() throws Exception {
		Userslots us = go(Start.ITEM_TACTICSEDITOR, Userslots.class);
		for (int i = 2; i < 12; i++) assertEquals("(empty)", us.items[i].text);
		Tactics t = go(2 + 3, Tactics.class);
		assertEquals("userslot03", t.items[Tactics.ITEM_TITLE].text);
		Tact ta = tact(t);
		// attack, centre area 17: player 6 (marker 7) goes where the finger ends
		drag(t, 4 + 6, -10, 20);
		at(ta.coords[17], 6, -10, 20);
		// the ball to area 16; mirror on: player 2's partner 3 mirrors into area 18
		drag(t, Tactics.ITEM_TBALL, -14, 0);
		assertEquals(16, t.tactarea);
		drag(t, 4 + 2, -20, 5);
		at(ta.coords[18], 3, 20, 5);
		// mirror off: player 5 moves, area 18 (its partner 8) stays
		pick(t, Tactics.ITEM_MIRRORING, "OFF");
		assertFalse(t.tactmirroring);
		float[] row18 = ta.coords[18].clone();
		drag(t, 4 + 5, -25, -10);
		at(ta.coords[16], 5, -25, -10);
		assertArrayEquals(row18, ta.coords[18], 0f);
		// defence, area 16: attack rows stay
		pick(t, Tactics.ITEM_AD, "DEFENCE");
		assertEquals(1, t.tactposession);
		float[] row16 = ta.coords[16].clone();
		drag(t, 4 + 1, 0, -30);
		at(ta.coords[56], 1, 0, -30);
		assertArrayEquals(row16, ta.coords[16], 0f);
		// copy area 16, paste into 17; undo and redo
		tapUntil(Tactics.ITEM_COPY, () -> t.items[Tactics.ITEM_PASTE].state == 1);
		drag(t, Tactics.ITEM_TBALL, 0, 0);
		assertEquals(17, t.tactarea);
		float[] row57 = ta.coords[57].clone();
		tapUntil(Tactics.ITEM_PASTE, () -> java.util.Arrays.equals(ta.coords[56], ta.coords[57]));
		tapUntil(Tactics.ITEM_UNDO, () -> t.tactarea == 16);
		assertArrayEquals(row57, ta.coords[57], 0f);
		tapUntil(Tactics.ITEM_REDO, () -> t.tactarea == 17);
		assertArrayEquals(ta.coords[56], ta.coords[57], 0f);
		// rename through the name dialog
		rename("my tact");
		answer(t, "MSG_IEILLEGALCHAR");
		rename("abcdefghijklmnop");
		answer(t, "MSG_IELENGTH");
		rename("MyTact");
		assertEquals("MyTact", onRender(() -> t.items[Tactics.ITEM_TITLE].text));
		// back to the main menu: the autosaving notice, then the slot file
		tapUntil(Tactics.ITEM_BACK, () -> t.getSuccessor() != null || hud() != t);
		waitFor("the autosaving notice", () -> hud() instanceof Start && hud().isMessageShown("MSG_SAVING"), 10);
		waitFor("the save", () -> !t.dirty, 10);
		Tact saved = onRender(() -> load(SLOT3));
		assertEquals("MyTact", saved.name);
		assertArrayEquals(ta.coords, saved.coords);
		// reopened: the name in the list and in the editor, the saved positions
		go(Start.ITEM_TACTICSEDITOR, Userslots.class);
		assertEquals("MyTact", onRender(() -> hud().items[5].text));
		go(5, Tactics.class);
		assertEquals("MyTact", onRender(() -> t.items[Tactics.ITEM_TITLE].text));
		assertArrayEquals(saved.coords[56], tact(t).coords[56], 0f);
		// Preparation lists it after the presets (the bench's list is checked in a match, c_j10)
		Preparation p = (Preparation)onRender(() -> hud().getHud(21));
		assertEquals("[tacts/preset/4-4-2.tct, " + SLOT3 + "]", onRender(() -> p.tactpathnames.toString()));
		assertEquals("[4-4-2, MyTact]", onRender(() -> p.items[Preparation.ITEM_TACTICS].glossary.toString()));
		go(Tactics.ITEM_BACK, Start.class);
	}

	@Test
	public void b_importAPresetAndAUserSlot() throws Exception {
		go(Start.ITEM_TACTICSEDITOR, Userslots.class);
		Tactics t = go(2 + 5, Tactics.class);
		// undo starts anew with each file
		assertEquals(0, onRender(() -> t.items[Tactics.ITEM_UNDO].state).intValue());
		drag(t, 4 + 6, -10, 20);
		// IMPORT, OK: Imports saves the edited slot first and lists the presets
		tapUntil(Tactics.ITEM_IMPORT, () -> t.isMessageShown("MSG_IMPORT"));
		answer(t, "MSG_IMPORT");
		Imports im = waitForHud(Imports.class);
		waitFor("the autosave", () -> !t.dirty && Gdx.files.local(SLOT5).exists(), 10);
		assertEquals("4-4-2", onRender(() -> im.items[2].text));
		assertEquals(0, onRender(() -> im.items[3].state).intValue());
		go(2, Tactics.class);
		Tact preset = onRender(() -> load("tacts/preset/4-4-2.tct"));
		assertArrayEquals(preset.coords[17], tact(t).coords[17], 0f);
		// IMPORT, OK, CUSTOM: only the filled slots 3 and 5 can be chosen; slot 3 loads into slot 5
		tapUntil(Tactics.ITEM_IMPORT, () -> t.isMessageShown("MSG_IMPORT"));
		answer(t, "MSG_IMPORT");
		waitForHud(Imports.class);
		Userslots us = go(14, Userslots.class);
		int[] states = onRender(() -> new int[] {us.items[2].state, us.items[5].state, us.items[7].state, us.items[11].state});
		assertArrayEquals(new int[] {0, 1, 1, 0}, states);
		go(2 + 3, Tactics.class);
		Tact slot3 = onRender(() -> load(SLOT3));
		assertEquals("MyTact", onRender(() -> t.items[Tactics.ITEM_TITLE].text));
		assertArrayEquals(slot3.coords[56], tact(t).coords[56], 0f);
		go(Tactics.ITEM_BACK, Start.class);
		waitFor("the save", () -> !t.dirty, 10);
		Tact slot5 = onRender(() -> load(SLOT5));
		assertEquals("MyTact", slot5.name);
		assertArrayEquals(slot3.coords[56], slot5.coords[56], 0f);
	}

	@Test
	public void c_strategyFromFriendlyAndChallenge() throws Exception {
		Match m = (Match)onRender(() -> hud().getScene(1));
		// friendly: PLAY, NEXT, STRATEGY
		go(Start.ITEM_PLAY, Challenge.class);
		go(Challenge.ITEM_NEXT, Friendlymatch.class);
		go(Friendlymatch.ITEM_PREPARE, Preparation.class);
		strategy(1, "+2");
		Friendlymatch f = waitForHud(Friendlymatch.class);
		assertEquals(SLOT3, f.friendlyinfo.tactpathname);
		assertEquals(1f, f.friendlyinfo.strategy_attack, 0f);
		// GO, a tap in Loading: the user's team plays them, and the bench lists the slot
		go(Friendlymatch.ITEM_NEXT, Loading.class);
		play(m, SLOT3, 1f);
		MainBench b = go(MainHud.ITEM_BENCH, MainBench.class);
		assertEquals("MyTact", onRender(() -> b.items[MainBench.ITEM_TACTICS].picked));
		go(MainBench.ITEM_BACK, MainHud.class);
		MainPaused mp = go(MainHud.ITEM_CLOCK, MainPaused.class);
		tapUntil(MainPaused.ITEM_QUIT, () -> mp.isMessageShown("MSG_QUIT"));
		answer(mp, "MSG_QUIT");
		// challenge: GATEWAY, NEXT, START, STRATEGY; the choice is saved with the set
		Challenge c = waitForHud(Challenge.class);
		pick(c, Challenge.ITEM_HAREA, Hud.myBundle.get("GATEWAY"));
		go(Challenge.ITEM_NEXT, ChallengeNew.class);
		go(ChallengeNew.ITEM_NEXT, ChallengeOld.class);
		go(ChallengeOld.ITEM_PREPARE, Preparation.class);
		strategy(2, "-1");
		waitForHud(ChallengeOld.class);
		assertEquals(SLOT5, c.challengeinfo.getChallengeSet().tactpathname);
		assertEquals(0.25f, Gdx.app.getPreferences("challenge_GATEWAY").getFloat("strategy_attack"), 0f);
		go(ChallengeOld.ITEM_NEXT, Loading.class);
		play(m, SLOT5, 0.25f);
	}

	/** In Preparation (presets, then the user slots 3 and 5): picks tactic entry i and the balance, sees the preview move, goes back. */
	static void strategy(int tactic, String balance) throws Exception {
		Preparation p = waitForHud(Preparation.class);
		assertEquals("[4-4-2, MyTact, MyTact]", onRender(() -> p.items[Preparation.ITEM_TACTICS].glossary.toString()));
		assertEquals("[-2, -1, \u00b10, +1, +2]", onRender(() -> p.items[Preparation.ITEM_BALANCE].glossary.toString()));
		pick(p, Preparation.ITEM_TACTICS, tactic);
		float x = onRender(() -> p.items[Preparation.ITEM_TOKEN09].r_pos.y);
		pick(p, Preparation.ITEM_BALANCE, balance);
		assertNotEquals(x, onRender(() -> p.items[Preparation.ITEM_TOKEN09].r_pos.y), 0.001f);
		tapUntil(Preparation.ITEM_BACK, () -> p.getSuccessor() != null || hud() != p);
	}

	/** After GO: the tap in Loading starts the match, whose user team plays the tactic and balance. */
	static void play(Match m, String tactpath, float attack) throws Exception {
		waitFor("the match loads", () -> hud().scene == m, 60);
		assertEquals(tactpath, m.simulation.matchinfo.tactpathname);
		tapAt(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
		waitForHud(MainHud.class);
		assertSame(onRender(() -> m.simulation.getTact(tactpath)), m.simulation.teams.get(0).tact);
		assertEquals(attack, m.simulation.teams.get(0).strategy_attack, 0f);
	}

	static Tact tact(Tactics t) throws Exception {
		Field f = Tactics.class.getDeclaredField("tact");
		f.setAccessible(true);
		return (Tact)f.get(t);
	}

	/** Player i of a row of positions stands at (x, y), give or take a pixel. */
	static void at(float[] row, int i, float x, float y) {
		assertEquals(x, row[i * 2], 0.5f);
		assertEquals(y, row[i * 2 + 1], 0.5f);
	}

	static Tact load(String path) {
		Tact ta = new Tact();
		ta.loadAuto(path);
		return ta;
	}

	/** Drags an item of the editor with one finger to the pixel of field point (x, y). */
	static void drag(Tactics t, int item, float x, float y) throws Exception {
		float[] p = onRender(() -> {
			Rectangle b = t.box(4);
			return new float[] {t.items[item].pos.x, t.items[item].pos.y, b.x + (y / -52.5f + 1) / 2 * b.width, b.y + (x / 35f + 1) / 2 * b.height};
		});
		onRender(() -> Gdx.input.getInputProcessor().touchDown((int)p[0], (int)p[1], 0, 0));
		assertEquals("grabbed", item, onRender(() -> t.gitem).intValue());
		onRender(() -> Gdx.input.getInputProcessor().touchDragged((int)(p[0] + p[2]) / 2, (int)(p[1] + p[3]) / 2, 0));
		onRender(() -> Gdx.input.getInputProcessor().touchDragged(Math.round(p[2]), Math.round(p[3]), 0));
		onRender(() -> Gdx.input.getInputProcessor().touchUp(Math.round(p[2]), Math.round(p[3]), 0, 0));
		frames(2);
	}

	/** Taps an item of the current screen until it is taken and the screen leaves for next. */
	static <T extends Hud> T go(int item, Class<T> next) throws Exception {
		Hud h = onRender(() -> hud());
		tapUntil(item, () -> h.getSuccessor() != null || hud() != h);
		return waitForHud(next);
	}

	/** Taps an item until done holds: a tap during a frame slower than half a second counts as a long press. */
	static void tapUntil(int item, Callable<Boolean> done) throws Exception {
		for (int n = 0; n < 3; n++) {
			tap(item);
			if (onRender(done)) return;
		}
		fail("the tap on item " + item + " was not taken");
	}

	static void pick(Hud h, int item, String entry) throws Exception {
		pick(h, item, onRender(() -> h.items[item].glossary.indexOf(entry, false)).intValue());
	}

	/** Taps a picker until it settles on entry i. */
	static void pick(Hud h, int item, int i) throws Exception {
		for (int n = 0; n < 12 && onRender(() -> h.items[item].pickedindex) != i; n++) {
			tap(item);
			waitFor("the picker settles", () -> h.items[item].fmode == 0, 5);
		}
		assertEquals(i, onRender(() -> h.items[item].pickedindex).intValue());
	}

	/** Taps the first button of message name, which the screen shows. */
	static void answer(Hud h, String name) throws Exception {
		waitFor(name, () -> h.isMessageShown(name), 5);
		frames(2);
		Rectangle r = onRender(() -> new Rectangle(h.messages.get(h.messages.size - 1).hits[0]));
		tapAt(r.x + r.width / 2, r.y + r.height / 2);
		assertFalse(onRender(() -> h.isMessageShown(name)));
	}

	/** Taps the editor's title and answers the phone stand-in's name dialog as the user would. */
	static void rename(String name) throws Exception {
		JDialog d = null;
		for (int n = 0; d == null; n++) {
			assertTrue("the name dialog", n < 3);
			tap(Tactics.ITEM_TITLE);
			for (long end = System.currentTimeMillis() + 5000; d == null && System.currentTimeMillis() < end; Thread.sleep(50))
				for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) d = (JDialog)w;
		}
		Container c = d;
		EventQueue.invokeAndWait(() -> type(c, name));
		frames(3);
	}

	/** Writes name into the dialog's field and presses its OK. */
	static void type(Container c, String name) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTextField) ((JTextField)k).setText(name);
			if (k instanceof JButton && ((JButton)k).getText().equals(UIManager.getString("OptionPane.okButtonText"))) ((JButton)k).doClick();
			if (k instanceof Container) type((Container)k, name);
		}
	}
}
