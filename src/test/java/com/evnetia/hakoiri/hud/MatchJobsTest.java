/*
 * Plays real matches through the Matches helpers and checks the screens and simulation state they
 * touch. The class starts the game once and walks to Challenge, which also stores the Match and
 * its Simulation in the shared m and sim. JUnit runs the tests in name order. Each test begins at
 * Challenge and returns there, since quit and leave both end on Challenge after Loading. d_bench
 * first saves a second tactic, which the bench's tactics picker then offers.
 */
package com.evnetia.hakoiri.hud;

import static com.evnetia.hakoiri.Phone.*;
import static com.evnetia.hakoiri.hud.Matches.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.evnetia.hakoiri.Backdrop;
import com.evnetia.hakoiri.simulation.Simulation;

/** Jobs in a match, each from Challenge back to Challenge: friendly, training, pause, bench, statistics, replay. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchJobsTest {

	@BeforeClass
	public static void up() throws Exception {
		// Sets m and sim, which every test reads.
		toChallenge(null);
	}

	@AfterClass
	public static void down() throws Exception {
		stop();
	}

	/** Whole matches until one has had a goal: the lob at the user's kick-off scores about every second time. */
	@Test
	public void a_friendlyMatchToItsEnd() throws Exception {
		boolean goal = false;
		// At most ten matches; the loop stops after the first match in which a goal was seen.
		for (int n = 0; n < 10 && !goal; n++) {
			Friendlymatch f = mode("B_Mainhud_c_friendly");
			Backdrop d = (Backdrop) f.scene;
			// The names are copied so the wait below can tell when both team pickers have turned.
			String[] teams = {d.teamname[0], d.teamname[1]};
			spin(Friendlymatch.ITEM_HTEAM);
			spin(Friendlymatch.ITEM_ATEAM);
			waitFor("other teams", () -> !d.teamname[0].equals(teams[0]) && !d.teamname[1].equals(teams[1]), 10);
			for (int t = 0; t < 2; t++) {
				// The teams' entries are as[1] and as[4]; the third value of the first key is
				// power * 0.8 + 0.2, e.g. power 0.5 gives 0.6.
				int k = t * 3 + 1;
				teams[t] = d.teamname[t];
				assertEquals(sim.getTeamInfo(teams[t]).atr_power * 0.8f + 0.2f, onRender(() -> f.as[k].keys.get(0)[2]), 1e-4f);
			}
			load();
			assertEquals(b("B_Loading_move_t") + b("B_Loading_kickheader_t"), text(Loading.ITEM_T_MOVE) + text(Loading.ITEM_T_KICK));
			MainHud h = play();
			// The simulation's teams match the picked names, home first.
			assertEquals(teams[0] + teams[1], sim.GetTeamName(0) + sim.GetTeamName(1));
			assertEquals(b(teams[0]), text(MainHud.ITEM_TEAM_0));
			for (int half = 0; half < 2; half++) {
				warp();
				assertEquals(sim.GetTeamScore(0) + ":" + sim.GetTeamScore(1), text(MainHud.ITEM_SCORETEXT));
				kickoff();
				// outofplay 1 with kickoffreason 0 marks a goal; 10 or above marks the whistle.
				waitFor("a goal or the whistle", () -> sim.outofplay == 1 && sim.kickoffreason == 0 || sim.outofplay >= 10, 60);
				if (onRender(() -> sim.outofplay == 1)) {
					goal = true;
					waitFor("the goal caption", () -> b("B_Mainhud_c_goal").equals(h.items[MainHud.ITEM_COMMENTARY].text) && h.items[MainHud.ITEM_COMMENTARY].state == 1, 10);
					String score = sim.GetTeamScore(0) + ":" + sim.GetTeamScore(1);
					waitFor("the score", () -> score.equals(h.items[MainHud.ITEM_SCORE_0].text + ":" + h.items[MainHud.ITEM_SCORE_1].text) && h.items[MainHud.ITEM_SCORE_0].state == 1, 10);
					// The automatic replay (replaying_auto 3) must be running before a tap in the
					// screen's middle ends it.
					waitFor("the automatic replay", () -> m.replaying && m.replaying_auto == 3, 30);
					tapAt(640, 360);
					assertFalse(onRender(() -> m.replaying));
					assertEquals(score, onRender(() -> h.items[MainHud.ITEM_SCORETEXT].text));
					waitFor("the whistle", () -> sim.outofplay >= 10, 60);
				}
				// At the whistle the clock shows the full half, 45:00 or 90:00.
				assertEquals(half == 0 ? "45:00" : "90:00", onRender(() -> h.items[MainHud.ITEM_CLOCKTEXT].text));
				if (half == 1) waitFor("the final score", () -> h.items[MainHud.ITEM_SCORE_0].state == 1, 10);
				// Statistics come up by themselves at the whistle, with outofplay 10 after the
				// first half and 11 after the second.
				back(stats(10 + half));
			}
			// leave taps OK on this dialog, and Loading then returns to Challenge.
			waitFor("the end message", () -> h.isMessageShown("MSG_REPLAY"), 10);
			assertTrue(shown(MainHud.ITEM_GLASS));
			leave();
		}
		assertTrue("no goal in ten matches", goal);
	}

	@Test
	public void b_training() throws Exception {
		mode("B_Mainhud_c_training");
		// Training shows no away team picker.
		assertFalse(shown(Friendlymatch.ITEM_ATEAM));
		load();
		// Loading shows one of the tips and no press prompt.
		assertTrue(shown(Loading.ITEM_E_TIP0) || shown(Loading.ITEM_E_TIP1));
		assertFalse(shown(Loading.ITEM_T_PRESS));
		MainHud h = play();
		// The away team has no players.
		assertTrue(sim.training && sim.teams.get(1).players.size == 0);
		waitFor("the training caption", () -> b("B_Mainhud_c_training").equals(h.items[MainHud.ITEM_COMMENTARY].text) && h.items[MainHud.ITEM_COMMENTARY].state == 1, 10);
		kickoff();
		waitFor("play", () -> sim.outofplay == 0, 10);
		// After three seconds of play no whistle has come and the match clock is still 0.
		Thread.sleep(3000);
		assertTrue(onRender(() -> sim.outofplay < 10 && sim.matchtime == 0));
		assertEquals("II", onRender(() -> h.items[MainHud.ITEM_CLOCKTEXT].text));
		assertFalse(shown(MainHud.ITEM_BENCH) || shown(MainHud.ITEM_SCORE));
		quit("B_Message_Mainpaused_quit_training");
	}

	@Test
	public void c_pause() throws Exception {
		mode("B_Mainhud_c_friendly");
		load();
		play();
		warp();
		open(MainHud.ITEM_CLOCK);
		MainPaused p = waitForHud(MainPaused.class);
		Start s = (Start) p.getHud(1);
		int cam = m.camtype;
		spin(MainPaused.ITEM_CAMERA);
		// The camera cycles through three types, e.g. 2 becomes 0, and Start's status keeps the
		// new type.
		assertEquals((cam + 1) % 3, m.camtype);
		assertEquals(m.camtype, s.status.camtype);
		int c = m.camtype;
		// dz is the value button 1 sets: 25 for camera 0, 20 for the others.
		float z = m.camparam[c], dz = c == 0 ? 25 : 20;
		click(MainPaused.ITEM_ZOOM, () -> p.isMessageShown("MSG_ZOOM"));
		// Spreading the fingers lowers the camera parameter.
		pinch(200);
		assertTrue(m.camparam[c] < z);
		// Button 1 sets dz and leaves the zoom dialog open.
		button(1);
		assertTrue(onRender(() -> p.isMessageShown("MSG_ZOOM") && m.camparam[c] == dz));
		pinch(200);
		// Button 0 closes the dialog, turns pinch zoom off and stores the pinched value in Start's
		// status.
		button(0);
		float zz = m.camparam[c];
		assertTrue(onRender(() -> !p.isMessageShown("MSG_ZOOM") && !m.enablezoom) && zz < dz && s.status.camparam[c] == zz);
		click(MainPaused.ITEM_ZOOM, () -> p.isMessageShown("MSG_ZOOM"));
		// Fingers closing by 60 raise the value; button 2 then restores the value from before this
		// dialog.
		pinch(-60);
		assertTrue(m.camparam[c] > zz);
		button(2);
		assertEquals(zz, m.camparam[c], 0);
		boolean auto = sim.autopilot;
		spin(MainPaused.ITEM_HCPC);
		// The ITEM_HCPC picker flips autopilot in both the simulation and Start's status.
		assertTrue(sim.autopilot != auto && s.status.autopilot != auto);
		float t = sim.matchtime;
		open(MainPaused.ITEM_BACK);
		waitForHud(MainHud.class);
		// Play resumes: match time passes the value read before leaving the pause menu.
		waitFor("play goes on", () -> sim.matchtime > t, 20);
		quit("B_Message_Mainpaused_quit");
	}

	@Test
	public void d_bench() throws Exception {
		// a second tactic to pick: the user moves a player in slot 0, and Start saves it on the way back
		open(Challenge.ITEM_BACK);
		waitForHud(Start.class);
		open(Start.ITEM_TACTICSEDITOR);
		waitForHud(Userslots.class);
		open(2);
		Tactics tc = waitForHud(Tactics.class);
		// Item 9 is dragged 40 px right in one render step, which marks the tactic edited.
		int x = (int) tc.items[9].pos.x, y = (int) tc.items[9].pos.y;
		onRender(() -> in().touchDown(x, y, 0, 0) && in().touchDragged(x + 40, y, 0) && in().touchUp(x + 40, y, 0, 0));
		waitFor("an edit", () -> tc.dirty, 10);
		open(Tactics.ITEM_BACK);
		// Going back saves the edit, and Preparation's tactic path list then holds two entries.
		waitFor("the slot saved", () -> ((Preparation) hud().getHud(21)).tactpathnames.size == 2, 20);
		waitForHud(Start.class);
		open(Start.ITEM_PLAY);
		mode("B_Mainhud_c_friendly");
		load();
		play();
		warp();
		open(MainHud.ITEM_BENCH);
		MainBench b = waitForHud(MainBench.class);
		// At a restart the bench offers both pickers and hides the explanation.
		assertTrue(shown(MainBench.ITEM_TACTICS) && shown(MainBench.ITEM_BALANCE) && !shown(MainBench.ITEM_EXPLANATION));
		Simulation.Team t = sim.teams.get(0);
		float a = t.strategy_attack, ty = b.items[MainBench.ITEM_TOKEN05].r_pos.y;
		spin(MainBench.ITEM_BALANCE);
		// One turn of the balance picker raises the attack strategy by 0.25 and lowers the token's
		// r_pos.y.
		assertEquals(a + 0.25f, t.strategy_attack, 1e-4f);
		assertTrue(b.items[MainBench.ITEM_TOKEN05].r_pos.y < ty);
		spin(MainBench.ITEM_TACTICS);
		// The picker's index selects a path in Preparation's list, and the team gets the tactic
		// loaded from that path.
		assertSame(sim.getTact(((Preparation) b.getHud(21)).tactpathnames.get(b.items[MainBench.ITEM_TACTICS].pickedindex)), t.tact);
		String shows = text(MainBench.ITEM_BALANCE) + text(MainBench.ITEM_TACTICS);
		open(MainBench.ITEM_BACK);
		waitForHud(MainHud.class);
		// Waits until play runs again and the bench button is shown.
		waitFor("play", () -> sim.outofplay == 0 && hud().items[MainHud.ITEM_BENCH].state == 1, 30);
		open(MainHud.ITEM_BENCH);
		waitForHud(MainBench.class);
		// Reopened during play, the bench keeps the chosen texts, hides both pickers and shows the
		// explanation.
		assertEquals(shows, onRender(() -> b.items[MainBench.ITEM_BALANCE].text + b.items[MainBench.ITEM_TACTICS].text));
		assertTrue(onRender(() -> b.items[MainBench.ITEM_BALANCE].state == 0 && b.items[MainBench.ITEM_TACTICS].state == 0) && shown(MainBench.ITEM_EXPLANATION));
		open(MainBench.ITEM_BACK);
		waitForHud(MainHud.class);
		quit("B_Message_Mainpaused_quit");
	}

	@Test
	public void e_statistics() throws Exception {
		mode("B_Mainhud_c_friendly");
		load();
		play();
		warp();
		// Opened from the score button at the first restart, statistics show outofplay 1; after a
		// kick-off they appear by themselves at half time with outofplay 10.
		open(MainHud.ITEM_SCORE);
		back(stats(1));
		kickoff();
		back(stats(10));
		quit("B_Message_Mainpaused_quit");
	}

	@Test
	public void f_replayAndRunMode() throws Exception {
		mode("B_Mainhud_c_friendly");
		load();
		MainHud h = play();
		warp();
		// No replay is offered before anything has been played.
		assertFalse(shown(MainHud.ITEM_REPLAY));
		kickoff();
		back(waitForHud(MainStat.class));
		warp();
		waitFor("the first half to replay", () -> h.items[MainHud.ITEM_REPLAY].state == 1, 10);
		// The camera type is kept to check that ending the replay restores it.
		int cam = m.camtype;
		click(MainHud.ITEM_REPLAY, () -> m.replaying);
		assertTrue(shown(MainHud.ITEM_REPLAY_PINCH) && shown(MainHud.ITEM_REPLAY_DONE) && !shown(MainHud.ITEM_CLOCK));
		// The replay starts with the fixed camera, and one turn gives type 2.
		assertEquals(b("B_Mainhud_cam_fixed"), text(MainHud.ITEM_REPLAY_CAMERA));
		spin(MainHud.ITEM_REPLAY_CAMERA);
		assertEquals(2, m.camtype);
		spin(MainHud.ITEM_REPLAY_SPEED);
		// One turn of the speed picker gives half speed.
		assertEquals("1/2x", text(MainHud.ITEM_REPLAY_SPEED));
		assertEquals(0.5f, m.replay_speed, 0);
		click(MainHud.ITEM_REPLAY_DONE, () -> !m.replaying);
		assertEquals(cam, m.camtype);
		quit("B_Message_Mainpaused_quit");
		// run mode, in training where no clock runs out: the tilt is measured again from the pose the phone has then
		mode("B_Mainhud_c_training");
		load();
		play();
		kickoff();
		Hud.InputManager in = onRender(() -> hud().inputs);
		// Pressing the Right arrow key tilts to the right.
		tilt(true);
		waitFor("tilt right", () -> in.tilt.x > 0.9f, 10);
		click(MainHud.ITEM_RUNTILT, () -> sim.autopilot && hud().items[MainHud.ITEM_RUNAUTO].state == 1);
		click(MainHud.ITEM_RUNAUTO, () -> !sim.autopilot && hud().items[MainHud.ITEM_RUNTILT].state == 1);
		// Still pressed, the tilt reads level after the run mode switches, so that pose became the
		// new zero.
		waitFor("the tilted pose as level", () -> Math.abs(in.tilt.x) < 0.1f, 10);
		tilt(false);
		// Releasing the key now reads as a tilt to the left of that zero.
		waitFor("tilt left of it", () -> in.tilt.x < -0.9f, 10);
		quit("B_Message_Mainpaused_quit_training");
	}
}
