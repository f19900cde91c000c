/*
 * Drives the running game's menus through the Phone harness and checks the screen framework on
 * them. JUnit runs the tests in name order, and each one starts on the screen the one before left.
 * The sequence is splash to Option, Option again, Start then Userslots, Tactics then Imports, and
 * Tactics at the end. Item state and raw input are read and fed inside onRender calls, and the
 * game is started once for the class and stopped after the last test.
 */
package com.evnetia.hakoiri.hud;

import static com.evnetia.hakoiri.Phone.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Rectangle;

/** The screen framework through the real menus: transitions, flicks, back, pickers, messages and layout. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HudTest {

	@BeforeClass
	public static void up() throws Exception {
		// start takes a PurchaseManager; none is given here.
		start(null);
	}

	@AfterClass
	public static void down() throws Exception {
		stop();
	}

	static void touch(float x, float y, boolean down) throws Exception {
		// Sends a raw press or release for pointer 0 and button 0 to the input processor installed
		// at that moment; coordinates are truncated, so 639.7 becomes 639.
		onRender(() -> down ? Gdx.input.getInputProcessor().touchDown((int) x, (int) y, 0, 0) : Gdx.input.getInputProcessor().touchUp((int) x, (int) y, 0, 0));
	}

	/** Start to Option by its MISC button: Option opens inside Start's closing, Start is done only afterwards. */
	@Test
	public void a_transitionOrder() throws Exception {
		tap(Splash.ITEM_START);
		Start start = waitForHud(Start.class);
		// The successor is fetched before the tap so the checks below compare against this same
		// instance.
		Option option = (Option) start.getHud(19);
		float[] p = onRender(() -> new float[] {start.items[Start.ITEM_MISC].pos.x, start.items[Start.ITEM_MISC].pos.y});
		touch(p[0], p[1], true);
		touch(p[0], p[1], false);
		// All six values are taken in one onRender call right after the release, so they describe
		// a single moment inside the transition.
		Object[] first = onRender(() -> new Object[] {option.predecessor, option.neighbors[3], option.items[Option.ITEM_MUSIC].text, start.isDone(), start.getSuccessor(), hud()});
		assertSame("the successor's onOpening ran in onClosing", start, first[0]);
		assertEquals(1, first[1]);
		assertEquals(Hud.myBundle.get("B_Option_musicon"), first[2]);
		assertEquals("not done before the transition ends", false, first[3]);
		assertSame(option, first[4]);
		// hud() still returns Start, because the switch of the current screen waits for the
		// transition's end.
		assertSame(start, first[5]);
		waitFor("Start done", start::isDone, 5);
		assertSame(option, onRender(start::getSuccessor));
		assertSame(option, onRender(() -> hud()));
		waitForHud(Option.class);
		// After the switch only the new screen keeps aliveaftertrans, and both screens share one
		// scene object.
		assertTrue(onRender(() -> option.aliveaftertrans && !start.aliveaftertrans && option.scene == start.scene));
	}

	/** A tap and a fling settle on an entry and report it; stopFlingactionAtGlossary sets the same silently. */
	@Test
	public void b_picker() throws Exception {
		Option option = waitForHud(Option.class);
		Start start = (Start) option.getHud(1);
		Hud.Item it = option.items[Option.ITEM_GFXQUALITY];
		onRender(() -> {
			// Puts the picker on entry 2 as if a fling had stopped there.
			it.stopFlingactionAtGlossary(2f);
			return null;
		});
		frames(5);
		assertTrue(onRender(() -> it.picked == it.glossary.get(2) && it.pickedindex == 2 && it.text == it.picked));
		// dirty stays false and Start's gfxquality stays 1, so this path reports nothing.
		assertFalse("no onStopFlinging", onRender(() -> option.dirty));
		assertEquals(1, onRender(() -> start.status.gfxquality).intValue());
		// A tap moves the picker from entry 2 to entry 0, and this time the change reaches Start's
		// status.
		tap(Option.ITEM_GFXQUALITY);
		waitFor("the tapped picker at rest", () -> option.dirty && it.fmode == 0, 5);
		assertEquals(0, onRender(() -> it.pickedindex).intValue());
		assertEquals(0, onRender(() -> start.status.gfxquality).intValue());
		float[] q = onRender(() -> new float[] {it.pos.x, it.pos.y});
		// dirty is cleared so the wait below sees only the fling's own report.
		onRender(() -> {
			option.dirty = false;
			return null;
		});
		touch(q[0], q[1], true);
		// Drags left by 40, 80, 120 and 160 px, then releases 200 px left; the landing entry is
		// not fixed, so the asserts check only that picker and status agree.
		for (int i = 1; i <= 4; i++) {
			int dx = 40 * i;
			onRender(() -> Gdx.input.getInputProcessor().touchDragged((int) q[0] - dx, (int) q[1], 0));
		}
		touch(q[0] - 200, q[1], false);
		waitFor("the flung picker at rest", () -> option.dirty && it.fmode == 0, 10);
		assertTrue(onRender(() -> it.picked == it.glossary.get(it.pickedindex) && it.text == it.picked));
		assertTrue(onRender(() -> it.pickedindex == start.status.gfxquality));
	}

	/** Option: no neighbour up, an unflingable group, Back to Start; then a flick from Start to its lower neighbour. */
	@Test
	public void c_flicksAndBack() throws Exception {
		Option option = waitForHud(Option.class);
		// Option has no neighbour in this direction, so the swipe leaves it current with no
		// successor.
		swipe(0, 300);
		frames(20);
		assertTrue(onRender(() -> hud() == option && option.getSuccessor() == null));
		// With group 0 unflingable the opposite swipe is ignored too; the flag is reset so the
		// group behaves as before.
		onRender(() -> option.groups[0].unflingablearea = true);
		swipe(0, -300);
		frames(20);
		assertTrue(onRender(() -> hud() == option && option.getSuccessor() == null));
		onRender(() -> option.groups[0].unflingablearea = false);
		key(Keys.BACK);
		Start start = waitForHud(Start.class);
		assertSame(option, start.predecessor);
		// From Start the same swipe reaches Userslots.
		swipe(0, -300);
		assertSame(start, waitForHud(Userslots.class).predecessor);
	}

	static float[] centre(Rectangle r) {
		return new float[] {r.x + r.width / 2, r.y + r.height / 2};
	}

	/** On Tactics: a notice goes by itself; a keep-open button leaves the dialog up, OK closes it and Tactics acts on it. */
	@Test
	public void d_messages() throws Exception {
		// On Userslots, item 2 opens Tactics.
		tap(2);
		Tactics t = waitForHud(Tactics.class);
		long t0 = System.currentTimeMillis();
		onRender(() -> {
			t.doMessage("MSG_SAVING", "saving", null, 6);
			return null;
		});
		assertTrue(onRender(() -> t.isMessageShown("MSG_SAVING")));
		waitFor("the notice gone", () -> !t.isMessageShown("MSG_SAVING"), 5);
		// The notice stayed up at least one second before closing by itself.
		assertTrue(System.currentTimeMillis() - t0 >= 1000);
		onRender(() -> {
			// The flag array marks KEEP, the second button, as one that leaves the dialog open.
			t.doMessage("MSG_IMPORT", "import?", new String[] {"OK", "KEEP"}, 5, new boolean[] {false, true});
			return null;
		});
		// Two frames let the dialog lay out its hit boxes before they are read.
		frames(2);
		float[] keep = onRender(() -> centre(t.messages.get(0).hits[1])), ok = onRender(() -> centre(t.messages.get(0).hits[0]));
		tapAt(keep[0], keep[1]);
		frames(10);
		assertTrue(onRender(() -> hud() == t && t.isMessageShown("MSG_IMPORT") && t.getSuccessor() == null));
		tapAt(ok[0], ok[1]);
		// OK closes the dialog at once, and Tactics answers by opening Imports.
		assertFalse(onRender(() -> t.isMessageShown("MSG_IMPORT")));
		assertSame(t, waitForHud(Imports.class).predecessor);
	}

	/** After a resize to 4:3 every grouped item sits at its place in its group's box, and taps follow. */
	@Test
	public void e_resize() throws Exception {
		Imports im = waitForHud(Imports.class);
		onRender(() -> Gdx.graphics.setWindowedMode(1024, 768));
		waitFor("the resize", () -> im.current_width == 1024 && im.current_height == 768, 10);
		frames(3);
		int n = onRender(() -> {
			int c = 0;
			for (Hud.Item it : im.items) {
				// Skips empty slots, items in no group and linked items (link >= 0).
				if (it == null || it.group < 0 || it.link >= 0) continue;
				Hud.Itemgroup g = im.groups[it.group];
				// Both box sides scale with the height, 768; only the box centre's x scales with
				// the width, 1024.
				float w = g.r_size.x * 768, h = g.r_size.y * 768;
				// E.g. r_pos.x 0.5 and r_size.x 0.5 give w = 384 and a left edge of 512 - 192 =
				// 320; item r_pos.x 0.25 sits at 320 + 96 = 416.
				assertEquals(g.r_pos.x * 1024 - w / 2 + it.r_pos.x * w, it.pos.x, 0.5f);
				assertEquals(g.r_pos.y * 768 - h / 2 + it.r_pos.y * h, it.pos.y, 0.5f);
				c++;
			}
			return c;
		});
		// More than five items were checked, so the loop did not pass vacuously.
		assertTrue(n > 5);
		tap(15);
		waitForHud(Tactics.class);
		// The window goes back to 1280 by 720.
		onRender(() -> Gdx.graphics.setWindowedMode(1280, 720));
		waitFor("the size back", () -> hud().current_width == 1280, 10);
	}
}
