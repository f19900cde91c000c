package com.evnetia.hakoiri.hud;

import static com.evnetia.hakoiri.Phone.*;
import static com.evnetia.hakoiri.hud.Hud.myBundle;
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Rectangle;
import com.evnetia.hakoiri.Match;
import com.evnetia.hakoiri.Phone;
import com.evnetia.hakoiri.hud.Challenge.ChallengeSet;
import com.evnetia.hakoiri.simulation.Simulation;

/** The challenge jobs in the phone stand-in through real input: a GATEWAY challenge from its start to its record. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChallengeJobsTest {

	/**
	 * The Challenge screen kept from a_newChallenge; later tests read its challengeinfo and
	 * neighbors without navigating to it again.
	 */
	static Challenge ch;
	/**
	 * Simulation of the most recent match that playMatch played, read by tests after it returns.
	 */
	static Simulation sim;

	@BeforeClass
	public static void up() throws Exception {
		// PaidStore(false): a restore finds nothing, so the paid sets stay locked until
		// b_continueToTheEnd buys them on the Buy screen.
		start(new PaidStore(false));
	}

	@AfterClass
	public static void down() throws Exception {
		stop();
	}

	/**
	 * The challenge set that the Challenge screen currently has selected, read on the render
	 * thread.
	 */
	static ChallengeSet cs() throws Exception {
		return onRender(() -> ch.challengeinfo.cs);
	}

	/**
	 * Preferences as the game sees them, used to check what a later launch would load, such as
	 * challenge_GATEWAY.
	 */
	static com.badlogic.gdx.Preferences prefs(String name) throws Exception {
		return onRender(() -> Gdx.app.getPreferences(name));
	}

	/**
	 * Waits until the picker's fmode is back to 0 and its picked text differs from before, so a
	 * tap that leaves the value unchanged times out after 5 seconds.
	 */
	static void pick(int item) throws Exception {
		String before = onRender(() -> hud().items[item].picked);
		tap(item);
		waitFor("picker " + item, () -> hud().items[item].fmode == 0 && !hud().items[item].picked.equals(before), 5);
	}

	/** Taps an item, finger down and up in one frame (two slow frames make a tap a long press), until done. */
	static Hud press(int item, Predicate<Hud> done) throws Exception {
		// The screen is captured once, so done keeps testing the tapped screen even after it has
		// set a successor.
		Hud h = onRender(Phone::hud);
		// At most five taps; if done never holds, the method returns without failing, and
		// a_newChallenge uses h -> false to tap exactly five times.
		for (int i = 0; i < 5 && !onRender(() -> done.test(h)); i++) {
			onRender(() -> {
				int x = (int) h.items[item].pos.x, y = (int) h.items[item].pos.y;
				Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
				return Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
			});
			// Three frames after each tap let the screen react before done is tested again.
			frames(3);
		}
		return h;
	}

	static <T extends Hud> T to(int item, Class<T> type) throws Exception {
		press(item, h -> h.getSuccessor() != null);
		return waitForHud(type);
	}

	/** Taps an item until its message shows, then the message's button b. */
	static void ask(int item, String msg, int b) throws Exception {
		// Button b is taken from the first message in the list and tapped at the centre of its hit
		// rectangle.
		Hud h = press(item, m -> m.isMessageShown(msg));
		Rectangle r = onRender(() -> h.messages.get(0).hits[b]);
		tapAt(r.x + r.width / 2, r.y + r.height / 2);
	}

	/** The visible texts of items from..from+n-1. */
	static String texts(Hud h, int from, int n) throws Exception {
		return onRender(() -> {
			StringBuilder b = new StringBuilder();
			// Only items whose state is 1 count, each followed by '|', so hidden items leave no
			// gap in the string.
			for (int i = from; i < from + n; i++) if (h.items[i].state == 1) b.append(h.items[i].text).append('|');
			return b.toString();
		});
	}

	/** Plays the match on autopilot (taps start it and warp restarts) to the results; returns goals and shootout goals. */
	static int[] playMatch() throws Exception {
		// The match is ready once Loading shows a Match scene and its transition is over.
		waitFor("the match", () -> hud() instanceof Loading && hud().scene instanceof Match && hud().getTransActiontasc() == null, 60);
		sim = onRender(() -> hud().scene.simulation);
		int[] r = null;
		long end = System.currentTimeMillis() + 180000;
		while (!onRender(() -> hud() instanceof ChallengeResult)) {
			assertTrue("the match ends in time", System.currentTimeMillis() < end);
			Hud h = onRender(Phone::hud);
			// A statistics screen with no successor yet is left with its BACK item.
			if (h instanceof MainStat && h.getSuccessor() == null) tap(MainStat.ITEM_BACK);
			else if (h instanceof MainHud && onRender(() -> h.isMessageShown("MSG_REPLAY"))) {
				// Scores and addenda are read when the replay message shows; r keeps the last
				// reading and stays null if that message never shows.
				r = onRender(() -> new int[] {sim.GetTeamScore(0), sim.GetTeamScore(1), sim.teams.get(0).addendum, sim.teams.get(1).addendum});
				ask(0, "MSG_REPLAY", 0);
			} else if (h instanceof MainHud || h instanceof Loading) tapAt(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 3);
			Thread.sleep(100);
		}
		assertTrue(sim.isMatchEnded());
		// Every challenge match is expected to run with gametype 1.
		assertEquals(1, sim.matchinfo.gametype);
		return r;
	}

	static String cells(ChallengeTable ct) throws Exception {
		return texts(ct, ChallengeTable.ITEM_TABLE00, ChallengeTable.ITEMSUM_TABLE);
	}

	/** The standings page shows each team's place, P, W, D, L, GF, GA and Pts as the set holds them. */
	static void standings(ChallengeTable ct, ChallengeSet cs) throws Exception {
		StringBuilder b = new StringBuilder();
		// One row for each of the four places; P is derived, for example 2 won, 1 draw and 0 lost
		// gives 3.
		for (int p = 0; p < 4; p++) {
			Challenge.roundrobinteam t = cs.getRoundrobinteam(0, p);
			for (Object v : new Object[] {myBundle.get(cs.teamnames[t.index]), p + 1, t.won + t.draw + t.loss, t.won, t.draw, t.loss, t.gf, t.ga, t.points}) b.append(v).append('|');
		}
		assertEquals(b.toString(), cells(ct));
		assertEquals("Pos|P|W|D|L|GF|GA|Pts|", texts(ct, ChallengeTable.ITEM_HEADING00, ChallengeTable.ITEMSUM_HEADING));
	}

	@Test
	public void a_newChallenge() throws Exception {
		waitForHud(Splash.class);
		to(Splash.ITEM_START, Start.class);
		ch = to(Start.ITEM_PLAY, Challenge.class);
		// the wheel: GATEWAY is free, the seven other sets stay locked
		for (int i = 0; i < 8; i++) {
			pick(Challenge.ITEM_HAREA);
			assertEquals(myBundle.get(ch.setnames[i]), ch.items[Challenge.ITEM_HAREA].picked);
			assertEquals(i == 0 ? 1 : 2, ch.items[Challenge.ITEM_NEXT].state);
			assertEquals(i == 0 ? 14 : -1, ch.neighbors[2]);
		}
		// Five taps of NEXT on a locked set must not start any successor.
		press(Challenge.ITEM_NEXT, h -> false);
		assertNull(ch.getSuccessor());
		// Four more picks bring the wheel to GATEWAY, as the name check below confirms.
		for (int i = 0; i < 4; i++) pick(Challenge.ITEM_HAREA);
		ChallengeNew cn = to(Challenge.ITEM_NEXT, ChallengeNew.class);
		ChallengeSet cs = cs();
		assertEquals("GATEWAY", cs.name);
		// the team picker: NIGERIA, with its speed, power and technique circles
		pick(ChallengeNew.ITEM_HTEAM);
		frames(5);
		assertEquals("NIGERIA", cs.teamname);
		Simulation.TeamInfo ti = cn.scene.simulation.getTeamInfo("NIGERIA");
		float[] atr = {ti.atr_speed, ti.atr_power, ti.atr_technique};
		// Circle sizes follow dsx = atr * 0.8 + 0.2; for example an attribute of 0.5 gives 0.6,
		// and 0 still gives 0.2.
		for (int i = 0; i < 3; i++) assertEquals(atr[i] * 0.8f + 0.2f, cn.items[ChallengeNew.ITEM_ATR + i].dsx, 1e-4f);
		to(ChallengeNew.ITEM_TABLE, ChallengeTable.class);
		to(ChallengeTable.ITEM_BACK, ChallengeNew.class);
		ChallengeOld co = to(ChallengeNew.ITEM_NEXT, ChallengeOld.class);
		// Leaving ChallengeNew with NEXT has saved the chosen team under challenge_GATEWAY.
		assertEquals("NIGERIA", prefs("challenge_GATEWAY").getString("teamname"));
		String md1 = "Group stage - Matchday 1";
		assertEquals(md1, co.items[ChallengeOld.ITEM_ROUND].text);
		assertEquals("Chile", co.items[ChallengeOld.ITEM_ATEAM].text);
		press(ChallengeOld.ITEM_NEXT, h -> h.getSuccessor() != null);
		int[] s = playMatch();
		assertEquals(0f, sim.matchinfo.extrahalf, 0);
		assertEquals("NIGERIA", sim.GetTeamName(0));
		assertEquals("CHILE", sim.GetTeamName(1));
		// matchday 1: the user's fixture with the match's score, the other one played by simMatch
		ChallengeResult cr = waitForHud(ChallengeResult.class);
		assertEquals(md1, cr.items[ChallengeResult.ITEM_ROUND].text);
		assertEquals(-1, cr.items[ChallengeResult.ITEM_PAGE].state);
		// Fixture 1 of the first round is the match the user did not play; non-negative scores
		// show that it was played.
		int[] other = cs.stages[0].rounds[0].fixtures[1].scores;
		assertTrue(other[0] >= 0 && other[1] >= 0);
		// Nigeria plays away at Chile here, so Chile's goals s[1] come first and Nigeria's s[0]
		// second.
		assertEquals("Chile|" + s[1] + "|-|" + s[0] + "|Nigeria|Romania|" + other[0] + "|-|" + other[1] + "|Honduras|",
				texts(cr, ChallengeResult.ITEM_TABLE00, ChallengeResult.ITEMSUM_TABLE));
		to(ChallengeResult.ITEM_BACK, ChallengeOld.class);
		assertEquals("Group stage - Matchday 2", co.items[ChallengeOld.ITEM_ROUND].text);
		assertEquals("Honduras", co.items[ChallengeOld.ITEM_ATEAM].text);
	}

	@Test
	public void b_continueToTheEnd() throws Exception {
		to(ChallengeOld.ITEM_BACK, Challenge.class);
		ChallengeSet cs = cs();
		// the set as the next launch builds it from challenge_GATEWAY
		ChallengeSet saved = onRender(() -> ch.new ChallengeSet("GATEWAY"));
		assertEquals("NIGERIA", saved.teamname);
		assertArrayEquals(cs.stages[0].rounds[0].fixtures[1].scores, saved.stages[0].rounds[0].fixtures[1].scores);
		// neighbors[2] is 15 while a run is under way and 14 for a fresh set, as a_ and c_ check.
		assertEquals(15, ch.neighbors[2]);
		ChallengeOld co = to(Challenge.ITEM_NEXT, ChallengeOld.class);
		boolean qualified = false;
		while (onRender(() -> co.items[ChallengeOld.ITEM_NEXT].state == 1)) {
			int[] sr = new int[5];
			// getNextRound fills sr before the match; sr[0] == 1 marks the knockout rounds in the
			// checks below.
			cs.getNextRound(sr);
			press(ChallengeOld.ITEM_NEXT, h -> h.getSuccessor() != null);
			int[] s = playMatch();
			// a knockout match has extra time of a third of a half; a level score goes to a shootout
			assertEquals(sr[0] == 1 ? 2f / 3 : 0, sim.matchinfo.extrahalf, 1e-4f);
			if (sr[0] == 1 && s[0] == s[1]) assertTrue(s[2] >= 0 && s[2] != s[3]);
			waitForHud(ChallengeResult.class);
			// first in the group qualifies the team for the planetary sets
			qualified |= cs.getPlacement(new int[2])[0] == 1;
			assertEquals(qualified, Arrays.asList(ch.challengeinfo.challengesets[6].qualifiedteams).contains("NIGERIA"));
			to(ChallengeResult.ITEM_BACK, ChallengeOld.class);
		}
		// the end: the final is decided, ChallengeOld shows the placement
		assertTrue(cs.isDone());
		int[] fin = cs.stages[1].rounds[0].fixtures[0].scores, pso = cs.stages[1].rounds[0].fixtures[0].addendum;
		// The final is decided either by different scores or by a recorded shootout whose counts
		// differ.
		assertTrue(fin[0] != fin[1] || pso[0] >= 0 && pso[0] != pso[1]);
		int[] placement = cs.getPlacement(new int[2]);
		assertEquals(cs.getPlacement(), co.items[ChallengeOld.ITEM_RESULT].text);
		assertEquals(-1, co.items[ChallengeOld.ITEM_ROUND].state);
		// BACK resets the set and stores the run's record
		to(ChallengeOld.ITEM_BACK, Challenge.class);
		// BACK clears the team both in memory and in preferences, resets neighbors[2] and appends
		// one record saved as challenge_GATEWAY_rec0.
		assertNull(cs.teamname);
		assertFalse(prefs("challenge_GATEWAY").contains("teamname"));
		assertEquals(14, ch.neighbors[2]);
		assertEquals(1, cs.recs.size());
		assertEquals("NIGERIA", cs.recs.get(0).userteam);
		assertArrayEquals(placement, cs.recs.get(0).placement);
		assertEquals("NIGERIA", prefs("challenge_GATEWAY_rec0").getString("teamname"));
		// once bought, the Planetary Cup offers the qualified team or answers "not qualified"
		to(Challenge.ITEM_BACK, Start.class);
		// The Buy screen's purchase completes at once through PaidStore and returns to Start.
		to(Start.ITEM_UNLOCK, Buy.class);
		to(Buy.ITEM_BUY, Start.class);
		to(Start.ITEM_PLAY, Challenge.class);
		for (int i = 0; i < 6; i++) pick(Challenge.ITEM_HAREA);
		ChallengeNew cn = to(Challenge.ITEM_NEXT, ChallengeNew.class);
		frames(3);
		assertEquals("Planetary Cup", cn.items[ChallengeNew.ITEM_HAREA].text);
		assertEquals(qualified ? 1 : 0, cn.items[ChallengeNew.ITEM_NEXT].state);
		assertEquals(!qualified, cn.isMessageShown("MSG_NOTQUALIFIED"));
		if (qualified) assertEquals("Nigeria", cn.items[ChallengeNew.ITEM_HTEAM].picked);
		else key(Keys.BACK);
		to(ChallengeNew.ITEM_BACK, Challenge.class);
		// Five more picks leave the wheel on GATEWAY, which c_abandon relies on when it taps NEXT
		// straight away.
		for (int i = 0; i < 5; i++) pick(Challenge.ITEM_HAREA);
	}

	@Test
	public void c_abandon() throws Exception {
		to(Challenge.ITEM_NEXT, ChallengeNew.class);
		ChallengeOld co = to(ChallengeNew.ITEM_NEXT, ChallengeOld.class);
		ChallengeSet cs = cs();
		// With no team picked, the new run is saved with CHILE.
		assertEquals("CHILE", prefs("challenge_GATEWAY").getString("teamname"));
		// cancel keeps the challenge
		ask(ChallengeOld.ITEM_ABANDON, "MSG_ABANDON", 1);
		frames(5);
		assertSame(co, onRender(Phone::hud));
		assertEquals("CHILE", cs.teamname);
		ask(ChallengeOld.ITEM_ABANDON, "MSG_ABANDON", 0);
		waitForHud(Challenge.class);
		assertNull(cs.teamname);
		assertFalse(prefs("challenge_GATEWAY").contains("teamname"));
		// Abandoning stores no record, so only the one from b_continueToTheEnd remains.
		assertEquals(1, cs.recs.size());
		assertEquals(14, ch.neighbors[2]);
		// the next launch builds the reset set's table once
		assertEquals(4, onRender(() -> ch.new ChallengeSet("GATEWAY")).roundrobinteams.size());
	}

	@Test
	public void d_table() throws Exception {
		to(Challenge.ITEM_NEXT, ChallengeNew.class);
		ChallengeTable ct = to(ChallengeNew.ITEM_TABLE, ChallengeTable.class);
		// neighbors[3] depends on where the table was opened from: 14 from ChallengeNew, 15 from
		// ChallengeOld, 17 from ChallengeRecord.
		assertEquals(14, ct.neighbors[3]);
		ChallengeSet cs = cs();
		standings(ct, cs);
		assertEquals(3, ct.items[ChallengeTable.ITEM_PAGE].glossary.size);
		// page 2: the bracket, its places still to come from the group; page 3: the fixtures
		pick(ChallengeTable.ITEM_PAGE);
		assertEquals(1, ct.items[ChallengeTable.ITEM_KO2].state);
		// Before the group is played, the bracket shows placeholders for the places and the
		// winner.
		assertEquals("Place 1|Place 2|Winner|", cells(ct));
		pick(ChallengeTable.ITEM_PAGE);
		assertEquals("League - Matchday 1|Chile|-|Nigeria|Romania|-|Honduras|League - Matchday 2|Chile|-|Romania|Nigeria|-|Honduras|"
				+ "League - Matchday 3|Chile|-|Honduras|Nigeria|-|Romania|", cells(ct));
		to(ChallengeTable.ITEM_BACK, ChallengeNew.class);
		to(ChallengeNew.ITEM_NEXT, ChallengeOld.class);
		ct = to(ChallengeOld.ITEM_TABLE, ChallengeTable.class);
		assertEquals(15, ct.neighbors[3]);
		standings(ct, cs);
		key(Keys.BACK);
		waitForHud(ChallengeOld.class);
		to(ChallengeOld.ITEM_BACK, Challenge.class);
	}

	@Test
	public void e_records() throws Exception {
		ChallengeRecord cr = to(Challenge.ITEM_RANKING, ChallengeRecord.class);
		Challenge.csrec r = cs().recs.get(0);
		// placement[1] of 0 means the run ended in the group stage at place placement[0]; 1 means
		// winner, anything else runners-up.
		String place = r.placement[1] == 0 ? "Group stage #" + r.placement[0] : r.placement[1] == 1 ? "Winner" : "Runners-up";
		// The record's date is expected to be today's, formatted with the bundle's pattern.
		String date = new SimpleDateFormat(myBundle.get("B_Challengeranking_date")).format(new Date());
		assertEquals("Nigeria|" + place + "|" + date + "|DETAIL|", texts(cr, ChallengeRecord.ITEM_LIST_00, 50));
		ChallengeTable ct = to(ChallengeRecord.ITEM_LIST_00 + 4, ChallengeTable.class);
		assertEquals(17, ct.neighbors[3]);
		// that run's table: every team has played its three group matches, the final is decided
		ChallengeSet rec = ch.challengeinfo.cs_rec;
		assertEquals("NIGERIA", rec.teamname);
		for (Challenge.roundrobinteam t : rec.roundrobinteams) assertEquals(3, t.won + t.draw + t.loss);
		standings(ct, rec);
		pick(ChallengeTable.ITEM_PAGE);
		assertTrue(cells(ct).endsWith("|" + myBundle.get(rec.getWinner()) + "|"));
		to(ChallengeTable.ITEM_BACK, ChallengeRecord.class);
		to(ChallengeRecord.ITEM_BACK, Challenge.class);
	}

	/** Plays every round-robin fixture of cs with goals[a][b] for team a against b. */
	static void results(ChallengeSet cs, int[][] goals) {
		// Each fixture of stage 0 gets goals[a][b] for its first team and goals[b][a] for its
		// second, with a {0, 0} addendum. For example, goals[1][2] = 1 makes teams {1, 2} end 1-0
		// and teams {2, 1} end 0-1. The ranking is then recomputed once for all fixtures.
		for (Challenge.ChallengeSet.Round r : cs.stages[0].rounds) for (Challenge.ChallengeSet.Fixture f : r.fixtures) {
			int a = f.teams[0], b = f.teams[1];
			cs.setFixtureResult(0, f, new int[] {goals[a][b], goals[b][a]}, new int[] {0, 0});
		}
		cs.updateTableRanking();
	}

	@Test
	public void f_headToHeadBreaksALevelTie() throws Exception {
		ChallengeSet cs = onRender(() -> {
			ChallengeSet c = ch.new ChallengeSet();
			c.table(new String[] {"CHILE", "NIGERIA", "ROMANIA", "HONDURAS"}, 4, 0, null);
			return c;
		});
		// x won away at y; both end on 4 points, 1 goal for and 1 against
		Challenge.ChallengeSet.Fixture meeting = cs.stages[0].rounds[0].fixtures[0];
		// z is the lowest index other than x and y; since 0+1+2+3 = 6, w is the remaining one. For
		// example, x = 1 and y = 0 give z = 2 and w = 3.
		int x = meeting.teams[1], y = meeting.teams[0], z = 0, w;
		while (z == x || z == y) z++;
		w = 6 - x - y - z;
		int[][] goals = new int[4][4];
		// x beats y, z beats x, y beats z and z beats w, and every other match is 0-0. That leaves
		// x and y each with one win, one loss and one draw: 4 points, 1 goal for and 1 against.
		goals[x][y] = goals[z][x] = goals[y][z] = goals[z][w] = 1;
		results(cs, goals);
		Challenge.roundrobinteam tx = cs.roundrobinteams.get(x), ty = cs.roundrobinteams.get(y);
		assertEquals(4, tx.points);
		assertEquals(4, ty.points);
		// Level on points and goals, x comes first through its win over y.
		assertEquals(-1, cs.new gtcomparator().compare(tx, ty));
		assertEquals(1, cs.new gtcomparator().compare(ty, tx));
		assertEquals(1, tx.ranking);
		assertEquals(2, ty.ranking);
	}

	@Test
	public void g_leagueWinnerCheers() throws Exception {
		// a 20-team league won by its first team, every other match drawn
		ChallengeSet cs = onRender(() -> ch.challengeinfo.challengesets[2]);
		onRender(() -> {
			cs.teamname = cs.teamnames[0];
			cs.teamname_index = 0;
			int[][] goals = new int[20][20];
			// Team 0 scores 1 in each of its fixtures and every other match ends 0-0, so team 0
			// wins every match it plays.
			for (int t = 1; t < 20; t++) goals[0][t] = 1;
			results(cs, goals);
			return null;
		});
		while (!onRender(() -> ch.items[Challenge.ITEM_HAREA].picked).equals(myBundle.get(cs.name))) pick(Challenge.ITEM_HAREA);
		ChallengeOld co = to(Challenge.ITEM_NEXT, ChallengeOld.class);
		assertEquals("League #1", co.items[ChallengeOld.ITEM_RESULT].text);
		java.lang.reflect.Field f = com.evnetia.hakoiri.Backdrop.class.getDeclaredField("ac_players");
		f.setAccessible(true);
		// Reads the backdrop's private player animations; the one at index 2 must play stand_joy0
		// after the league win.
		assertEquals("stand_joy0", onRender(() -> ((com.badlogic.gdx.utils.Array<com.badlogic.gdx.graphics.g3d.utils.AnimationController>) f.get(co.scene)).get(2).current.animation.id));
		to(ChallengeOld.ITEM_BACK, Challenge.class);
	}
}
