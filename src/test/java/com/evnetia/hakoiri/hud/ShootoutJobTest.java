/*
 * Plays one penalty shootout from the challenge screen, with a store that has the full version
 * paid, and checks the screens around it. Until the match ends, the loop warps to each kick,
 * compares the markers on the match screen with the recorded results, waits for the kick and notes
 * which side took it. After that it checks the kicking order, the rules for a finished score and
 * the stats screen.
 */
package com.evnetia.hakoiri.hud;

import static com.evnetia.hakoiri.Phone.*;
import static com.evnetia.hakoiri.hud.Matches.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evnetia.hakoiri.simulation.Simulation;

/** The penalty shootout, which only the full version opens; this store has it paid. */
public class ShootoutJobTest {

	@BeforeClass
	public static void up() throws Exception {
		toChallenge(new PaidStore(true));
	}

	@AfterClass
	public static void down() throws Exception {
		stop();
	}

	@Test
	public void penaltyShootout() throws Exception {
		mode("B_Mainhud_c_penalty");
		assertFalse(shown(Friendlymatch.ITEM_PREPARE));
		load();
		assertFalse(shown(Loading.ITEM_T_MOVE));
		assertEquals(b("B_Loading_kickheader_t"), text(Loading.ITEM_T_KICK));
		MainHud h = play();
		assertTrue(sim.penaltyshootout);
		waitFor("the shootout caption", () -> b("B_Mainhud_c_penalty").equals(h.items[MainHud.ITEM_COMMENTARY].text) && h.items[MainHud.ITEM_COMMENTARY].state == 1, 10);
		List<Integer> kicks = new ArrayList<Integer>();
		List<Boolean>[] pso = new List[] {sim.teams.get(0).pso, sim.teams.get(1).pso};
		int first = sim.startteam_pso;
		while (!onRender(() -> sim.isMatchEnded())) {
			warp();
			// the markers of the current five, read in one frame: row 0 is the team that kicks first
			String[] rows = onRender(() -> {
				String want = "", seen = "";
				for (int t = 0; t < 2; t++) {
					int row = t == first ? MainHud.ITEM_PSO_0 : MainHud.ITEM_PSO_1;
					// Gives the first index of the current group of five, taken from the longer
					// list: with 7 and 6 kicks it is (7-1)/5*5 = 5, so markers 0 and 1 show kicks
					// 5 and 6.
					for (int i = (Math.max(pso[0].size(), pso[1].size()) - 1) / 5 * 5; i < pso[t].size(); i++) {
						want += pso[t].get(i) ? "o" : "x";
						seen += h.items[row + i % 5].state == 1 ? h.items[row + i % 5].text : "-";
					}
				}
				return new String[] {want, seen};
			});
			assertEquals(rows[0], rows[1]);
			int n0 = pso[0].size(), n1 = pso[1].size();
			waitFor("the kick", () -> pso[0].size() + pso[1].size() > n0 + n1, 30);
			// The side whose list grew took this kick; kicks must alternate, starting with
			// startteam_pso.
			kicks.add(pso[0].size() > n0 ? 0 : 1);
		}
		for (int i = 0; i < kicks.size(); i++) assertEquals(i % 2 == 0 ? first : 1 - first, (int) kicks.get(i));
		Simulation.Team a = sim.teams.get(0), c = sim.teams.get(1);
		int na = a.pso.size(), nc = c.pso.size();
		assertNotEquals(a.addendum, c.addendum);
		// Past five kicks each, the sides must end level in kicks; within five, one side cannot
		// catch up with its remaining kicks, or both have taken five.
		if (Math.max(na, nc) > 5) assertEquals(na, nc);
		else assertTrue(a.addendum + 5 - na < c.addendum || c.addendum + 5 - nc < a.addendum || na == 5 && nc == 5);
		assertEquals(14, (int) onRender(() -> sim.outofplay));
		waitFor("the result", () -> String.valueOf(a.addendum).equals(h.items[MainHud.ITEM_SCORE_0].text) && h.items[MainHud.ITEM_SCORE_0].state == 1, 10);
		MainStat s = waitForHud(MainStat.class);
		assertEquals(b("B_Mainstat_success"), text(MainStat.ITEM_SCORE));
		assertEquals(String.valueOf(c.addendum), text(MainStat.ITEM_SCORE_1));
		assertEquals(String.valueOf(na), text(MainStat.ITEM_SHOTS_0));
		assertFalse(shown(MainStat.ITEM_POSESSION_0) || shown(MainStat.ITEM_CORNERS_0));
		back(s);
		waitFor("the end message", () -> h.isMessageShown("MSG_REPLAY"), 10);
		leave();
	}
}
