/*
 * Shows a loading screen that explains the move, kick and long-press controls while the match
 * assets load in the background, then hands off to the match scene once the user touches the
 * screen. The same screen also runs on the way back from a match, where it closes the match scene,
 * settles any challenge results and opens the next menu. The constructor builds a fixed set of
 * three groups and 22 items, and onOpening picks which of them show for the current match type.
 * update drives a preloading counter through 0 (waiting for the transition), 1 (loading), 2 (match
 * started) and 3 (return handled), so each stage runs only once. resize rearranges the three
 * control groups side by side when the screen is not taller than it is wide.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.Backdrop;
import com.evnetia.hakoiri.Match;

public class Loading extends Hud {

	public Loading(Hud _predecessor) {
		super(_predecessor);
		
		// Short side over long side, so always at most 1 whatever the orientation; for 16:9 both
		// ways it is 0.5625, and the 1f/aratio widths below come to about 1.78 so the backgrounds
		// cover the long side.
		float aratio = this.aratio <= 1f ? this.aratio : 1f / this.aratio;
		
		groups = new Itemgroup[3];
		groups[0] = new Itemgroup(1f,1f,0.5f,0.5f,false,false);
		groups[1] = new Itemgroup(1f,1f,0.5f,0.5f,false,false);
		groups[2] = new Itemgroup(1f,1f,0.5f,0.5f,false,false);
		
		items = new Item[ITEMSUM];
		items[ITEM_BG] = new Item("white",0,1f/aratio, 1f, 0.5f, 0.5f,COLOR_SPLASH2,false,true);
		items[ITEM_BG_P] = new Item("white",0,1f/aratio, 1f, 0.5f, 0.5f,COLOR_SPLASH2,false,true);
		items[ITEM_GLASS] = new Item("cgl_ss",0,1.1f/aratio, 1.1f/aratio, 0.5f, 0.5f,COLOR_GLASS);
		items[ITEM_GLASS2] = new Item("cgl_ss_loading", 0, 1.1f/aratio, 1.1f/aratio, 0.5f, 0.5f, Color.WHITE);
		
		String	ctbimage = new String("maru");
		// When aratio is at most 1 the image uses scale 0.55 and y 0.475 (0.425 plus 0.05);
		// otherwise it uses scale 0.975 and y 0.5.
		float	ctbscale = this.aratio <= 1f ? 0.55f : 0.975f;
		float	ctby = 0.425f;
		if(this.aratio <= 1f)	ctby += 0.05f;
		else	ctby = 0.5f;
		
		// The trailing 0 on these items, 1 on the kick items and 2 on the press items match the
		// indices of groups, which onOpening switches as whole units.
		items[ITEM_T_MOVE] = new Item(myBundle.get("B_Loading_move_t"), 0, myBundle.get("F_caption_l2"), Float.valueOf(myBundle.get("FS_caption_l2")), COLOR_CAPTION_LB, 1, 0.5f, 0.125f, 0);
		items[ITEM_C_MOVE] = new Item(myBundle.get("B_Loading_move_c"), 0, myBundle.get("F_caption_l2"), Float.valueOf(myBundle.get("FS_caption_l2")), COLOR_CAPTION_GB, 1, 0.5f, 0.250f, 0);
		items[ITEM_I_MOVE] = new Item("i_tilt", 0, 0.35f, 0.35f, 0.450f, 0.450f, Color.WHITE, 0);
		items[ITEM_I2_MOVE] = new Item("i_cpu", 0, 0.25f, 0.25f, 0.450f, 0.450f, Color.WHITE, 0);
		items[ITEM_CTB] = new Item(ctbimage, 0, ctbscale, ctbscale, 0.5f, ctby, COLOR_CAPTION_LB, 0,false,false);
		
		items[ITEM_T_KICK] = new Item(myBundle.get("B_Loading_kickheader_t"), 0, myBundle.get("F_caption_l2"), Float.valueOf(myBundle.get("FS_caption_l2")), COLOR_CAPTION_LY, 1, 0.5f, 0.125f, 1);
		items[ITEM_C_KICK] = new Item(myBundle.get("B_Loading_kickheader_c"), 0, myBundle.get("F_caption_l2"), Float.valueOf(myBundle.get("FS_caption_l2")), COLOR_CAPTION_GB, 1, 0.5f, 0.250f, 1);
		items[ITEM_I_KICK] = new Item("i_flick", 0, 0.36f, 0.36f, 0.625f, 0.585f, Color.WHITE, 1);
		items[ITEM_CTB2] = new Item(ctbimage, 0, ctbscale, ctbscale, 0.5f, ctby, COLOR_CAPTION_LY, 1,false,false);

		
		items[ITEM_T_PRESS] = new Item(myBundle.get("B_Loading_press_t"), 0, myBundle.get("F_caption_l2"), Float.valueOf(myBundle.get("FS_caption_l2")), COLOR_CAPTION_LR, 1, 0.5f, 0.125f, 2);
		items[ITEM_C_PRESS] = new Item(myBundle.get("B_Loading_press_c"), 0, myBundle.get("F_caption_l2"), Float.valueOf(myBundle.get("FS_caption_l2")), COLOR_CAPTION_GB, 1, 0.5f, 0.250f, 2);
		items[ITEM_I_PRESS] = new Item("i_longpress", 0, 0.36f, 0.36f, 0.5f, 0.56f, Color.WHITE, 2);
		
		// Each tip line is the shared title, a colon and one tip text, all placed at the same
		// spot, so only one tip state should be 1 at a time.
		String caption = myBundle.get("B_Information_title0") + " : " + myBundle.get("B_Information_tips0");
		items[ITEM_E_TIP0] = new Item(caption,0,myBundle.get("F_caption_s0"), Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION_GB, 1, 0.5f, 0.775f);
		caption = myBundle.get("B_Information_title0") + " : " + myBundle.get("B_Information_tips1");
		items[ITEM_E_TIP1] = new Item(caption,0,myBundle.get("F_caption_s0"), Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION_GB, 1, 0.5f, 0.775f);
		caption = myBundle.get("B_Information_title0") + " : " + myBundle.get("B_Information_tips1");
		items[ITEM_E_TIP2] = new Item(caption, 0, myBundle.get("F_caption_s0"), Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION_GB, 1, 0.5f, 0.775f);
		
		items[ITEM_CTB3] = new Item(ctbimage,  0,ctbscale, ctbscale, 0.5f, ctby, COLOR_CAPTION_LR, 2,false,false);
		items[ITEM_COMMENTARY] = new Item("LOADING", 0, myBundle.get("F_caption_m"), Float.valueOf(myBundle.get("FS_caption_m")), COLOR_FONTBUTTON, 1, 0.5f, 0.925f,false);
		Color c = new Color(1f,1f,1f,0.5f);
		items[ITEM_PROGRESS] = new Item("arrow_round", 0, 0.15f, 0.15f, 0.5f, 0.925f, c,false,false);

		// Set true for every instance; its effect lives in Hud.
		onewaytrans = true;
	}

	public void onOpening(Hud _predecessor, int style) {
		super.onOpening(_predecessor,style);
		// All tips start at -1 here; only the training branch below switches one of them back to
		// 1.
		items[ITEM_E_TIP0].state = -1;
		items[ITEM_E_TIP1].state = -1;
		items[ITEM_E_TIP2].state = -1;
		
		if(predecessor instanceof Friendlymatch || predecessor instanceof ChallengeOld) {

			boolean	trainingmatch = false;
			boolean	shootoutmatch = false;
			// Fetched even when the predecessor is ChallengeOld, but its flags are read only when
			// the predecessor is a Friendlymatch.
			Friendlymatch	fm = ((Friendlymatch)getHud(12));
			
			if(predecessor instanceof Friendlymatch)
				if(fm.training == true)	trainingmatch = true;
			if(predecessor instanceof Friendlymatch)
				if(fm.penaltyshootout == true)	shootoutmatch = true;
			
			Start start = ((Start)getHud(HUD_START));

			// Resetting to 0 makes update start a fresh asset load once the opening transition has
			// finished.
			preloading = 0;
			screentouched = false;

			items[ITEM_COMMENTARY].setText(myBundle.get("B_Loading_comment_loading"));
			groups[0].setGroupState(1);
			groups[1].setGroupState(1);
			groups[2].setGroupState(1);
			// The press group is dropped for training, shootout and autorushing; the move group is
			// dropped only for a shootout, so a shootout shows just the kick group.
			if(trainingmatch || shootoutmatch || start.status.autorushing) {
				groups[2].setGroupState(-1);
			}
			if(shootoutmatch) {
				groups[0].setGroupState(-1);
			}
			if(trainingmatch) {

				// Alternates between two tips across visits: tipcount 0 shows the first and
				// becomes 1, then 1 shows the second and wraps back to 0.
				if(tipcount == 0)	items[ITEM_E_TIP0].state = 1;			
				else if(tipcount == 1)	items[ITEM_E_TIP1].state = 1;			
				tipcount++;
				if(tipcount == 2)	tipcount = 0;
			}

			items[ITEM_BG].state = 1;
			items[ITEM_BG_P].state = 1;
			items[ITEM_GLASS].state = 1;
			items[ITEM_GLASS2].state = -1;
			items[ITEM_COMMENTARY].state = 1;
			items[ITEM_PROGRESS].state = 1;

			if(!shootoutmatch) {
				// Autopilot swaps the move caption text and shows the second move icon instead of
				// the first.
				if(start.status.autopilot) {
					items[ITEM_C_MOVE].setText(myBundle.get("B_Loading_move_c2"));
					items[ITEM_I_MOVE].state = -1;
					items[ITEM_I2_MOVE].state = 1;
				} else {
					items[ITEM_C_MOVE].setText(myBundle.get("B_Loading_move_c"));
					items[ITEM_I_MOVE].state = 1;
					items[ITEM_I2_MOVE].state = -1;
				}
			}
			
			
			
		} else {
			// Any other predecessor means the screen is showing on the way back from a match, so
			// the control guide is hidden and only the second glass image and the disconnecting
			// text stay.
			groups[0].setGroupState(-1);
			groups[1].setGroupState(-1);
			groups[2].setGroupState(-1);
			removeActiontasc(a);
			items[ITEM_BG].state = -1;
			items[ITEM_BG_P].state = -1;
			items[ITEM_GLASS].state = -1;
			items[ITEM_GLASS2].state = 1;
			items[ITEM_COMMENTARY].state = 1;
			items[ITEM_PROGRESS].state = -1;
			items[ITEM_COMMENTARY].setText(myBundle.get("B_Loading_comment_disconnecting"));
		}
		// These three captions end at -1 in both branches, after any text set above.
		items[ITEM_C_MOVE].state = -1;
		items[ITEM_C_KICK].state = -1;
		items[ITEM_C_PRESS].state = -1;
	}

	public void update() {
		
		// Latched: a touch at any time during loading counts, so the match can start on the first
		// frame that loading finishes.
		if(inputs.justTouched()) {
			screentouched = true;
		}
		
		// Loading waits until no transition is running, so the opening animation is not held up by
		// asset work.
		if(preloading == 0 && getTransActiontasc() == null) {
			getScene(SCENE_MATCH).loadAssets();
			preloading = 1;			
		}

		if(preloading == 1) {
			// assets.update() does a slice of loading per call and returns true only once
			// everything is loaded, so this branch keeps running on every frame after that point.
			if(assets.update()) {
				// first frame after loading: switch to the match scene and set it up
				if(scene instanceof Backdrop) {
					// After this swap the scene is no longer a Backdrop, so the match is set up
					// only once, with sound, graphics quality and camera settings copied from the
					// saved status.
					scene = getScene(SCENE_MATCH);
					Match m = (Match)scene;
					
					Start start = ((Start)getHud(HUD_START));
					m.sound = start.status.sound;
					m.gfxquality = start.status.gfxquality;
					m.onOpening();
					m.setCamtype(start.status.camtype);
					m.camparam[0] = start.status.camparam[0];
					m.camparam[1] = start.status.camparam[1];
					m.camparam[2] = start.status.camparam[2];
					m.fboratio = start.status.parallax;
					m.useFBO = false;
				}
						
				if(screentouched) {					
					stopMusics();
					Match m = (Match)scene;
					m.setCameraShot();
					// The half-second transtick and the flip transition lead into the HUD at index
					// 6; training loops sound 10, other matches play sound 5 once and loop sound
					// 0.
					transtick = 0.5f;
					onClosing(getHud(6),TRANSITION_FLIP);
					m.pauseanim = false;
					if(m.sound == true) {
						if(m.simulation.training == true) {
							m.sounds.get(10).loop(m.simulation.soundvolume_base[10]);
						} else {
							m.sounds.get(5).play(m.simulation.soundvolume_base[5]);
							m.sounds.get(0).loop(m.simulation.soundvolume_base[0]);
						}
					}
					// Moving to 2 stops this block from running again on later frames.
					preloading = 2;			
				} else if(items[ITEM_COMMENTARY].text.equals(myBundle.get("B_Loading_comment_loading"))){

					// Pulses the caption's alpha from 1 down to 0.85 and back over one second,
					// while the progress arrow is hidden.
					action	a = new action(true);
					a.setColor(new Color(1f,1f,1f,1f), 0f);
					a.setColor(new Color(1f,1f,1f,0.85f), 0.5f);
					a.setColor(new Color(1f,1f,1f,1f), 1f);
					Array<Item> itemarray = new Array<Item>();
					itemarray.add(items[ITEM_COMMENTARY]);
					registAction(a, itemarray);
					items[ITEM_COMMENTARY].setText(myBundle.get("B_Loading_comment_proceed"));
					items[ITEM_PROGRESS].state = -1;
				}					

			} else{
				// the arrow turns four times over the whole load
				float progress = assets.getProgress();
				// p = progress * 4. For example, progress 0.3 gives p 1.2 and
				// rotation -72.
				double p = progress / 0.25f;
				items[ITEM_PROGRESS].rotation = (float)(-360 * (p - Math.floor(p)));
			}
		}
		
		// preloading keeps its value of 2 from the match start, so when the screen opens again
		// after a match this block runs once the closing transition is over.
		if(preloading == 2 && (predecessor instanceof MainPaused || predecessor instanceof MainHud) && getTransActiontasc() == null) {

			Match	msc = (Match)getScene(SCENE_MATCH);
			msc.onClosing();
			scene = getScene(0);
			scene.onOpening();

			Start start = ((Start)getHud(HUD_START));
			
			
			// Game type 1 settles a challenge round before returning; game type 0 goes straight
			// back to the HUD at index 13.
			if(msc.simulation.matchinfo.gametype == 1) {
				Challenge c = (Challenge)getHud(13);
				if(predecessor instanceof MainHud) {
					Challenge.ChallengeSet cs = c.challengeinfo.getChallengeSet();
					ChallengeResult cr = (ChallengeResult)getHud(16);
					// cr.sr is handed to getNextRound together with the set; the fixtures it
					// returns are the rest of the round the user just played.
					cr.fixtures = cs.getNextRound(cr.sr);
					if(cr.fixtures != null) {
						String	namestring[] = {new String("noname"),new String("noname")};
						int	scores[] = {-1,-1};
						int[] addendum = {-1,-1};
						
						// simulate the other fixtures of the round just played
						for(int i = 0; i < cr.fixtures.length ; i++) {
							namestring[0] = new String(cs.teamnames[cr.fixtures[i].teams[0]]);
							namestring[1] = new String(cs.teamnames[cr.fixtures[i].teams[1]]);
							// namestring, scores and addendum are shared across every simMatch and
							// setFixtureResult call in this method.
							msc.simulation.simMatch(cr.sr[0],namestring, scores, addendum);
							cs.setFixtureResult(cr.sr[0],cr.fixtures[i], scores, addendum);
						}
						// When sr[0] is 0 the table ranking is refreshed after the round's results
						// are in.
						if(cr.sr[0] == 0)	cs.updateTableRanking();
						
						int[] sr = new int[5];						
						if(cs.getNextRound(sr) != null) {
							if(sr[0] == 1) {
								// A -1 in the first team slot marks a knockout round whose
								// pairings are not yet filled.
								if(cs.stages[sr[1]].rounds[sr[3]].fixtures[0].teams[0] == -1) {
									for(int i = 0; i < cr.fixtures.length ; i++) {
										
										// Winners fill the next round in pairs: fixture i feeds
										// fixture i/2, side i%2, so fixture 3 feeds fixture 1,
										// side 1.
										int st = i / 2 ;
										int t = i % 2;
										cs.stages[sr[1]].rounds[sr[3]].fixtures[st].teams[t] = cs.getAdvancingTeamKO(cr.fixtures[i]);
									}
								} else {
									if(sr[2] > 1 && sr[1] > 0 && (sr[3] == 0 )) {
										cs.setAdvancingTeamsGS(sr[1],sr[3]);
									}									
								}
								// user is out: play the rest of the challenge without him
								if(cs.userQualified() == false) {
									Challenge.ChallengeSet.Fixture[] fixtures = cs.getNextRound(sr);
									while(fixtures != null) {
										for(int i = 0; i < fixtures.length ; i++) {
											namestring[0] = new String(cs.teamnames[fixtures[i].teams[0]]);
											namestring[1] = new String(cs.teamnames[fixtures[i].teams[1]]);
											msc.simulation.simMatch(sr[0],namestring, scores, addendum);
											cs.setFixtureResult(sr[0],fixtures[i], scores, addendum);
										}
										Challenge.ChallengeSet.Fixture[] fixtures_prev = fixtures;
										fixtures = cs.getNextRound(sr);
										if(fixtures != null && cs.stages[sr[1]].rounds[sr[3]].fixtures[0].teams[0] == -1) {
											for(int i = 0; i < fixtures_prev.length ; i++) {
												
												int st = i / 2 ;
												int t = i % 2;
												cs.stages[sr[1]].rounds[sr[3]].fixtures[st].teams[t] = cs.getAdvancingTeamKO(fixtures_prev[i]);
											}
										}
		
									}
								}
							}
						}
						int[] placement = new int[2];
						cs.getPlacement(placement);
						
						// A first place adds the team name to challenge sets 6 and 7.
						if(placement[0] == 1) {
							c.challengeinfo.challengesets[6].addQualifiedteamname(cs.teamname);
							c.challengeinfo.challengesets[7].addQualifiedteamname(cs.teamname);
						}

					}
					cs.saveSharedPreference();	
					onClosing(getHud(16),TRANSITION_FLIP);
				} else onClosing(getHud(15),TRANSITION_FLIP);
			} else if(msc.simulation.matchinfo.gametype == 0) 
				onClosing(getHud(13),6);

			// Calibrated and set to 3 only after the next HUD has been chosen, so this block does
			// not repeat on later frames.
			inputs.calibrate(3);
			preloading = 3;
			start.status.saveSharedPreference();
		}

		super.update();
	}
	public void onDone(){
		super.onDone();
		
		// Music 0 resumes only on the return from a match; on the way into a match the music was
		// stopped in update.
		if(predecessor instanceof MainPaused || predecessor instanceof MainHud) {
			playMusic(0);
		}
	}

	public void resize(int _width, int _height){
		// The layout is skipped while items is still null.
		if(items != null) {
			float aratio = (float)_height / (float)_width;

			// Only a screen that is not taller than it is wide gets this layout; otherwise the
			// constructor's positions stay.
			if(aratio <= 1f ) {
				items[ITEM_BG].state = 1;
				items[ITEM_BG_P].state = -1;

			float yg = 0.51f;
			float yt = 0.175f;
			float yc = 0.635f;
			boolean trainingmatch = false;
			Start start = ((Start)getHud(HUD_START));
			Friendlymatch	fm = ((Friendlymatch)getHud(12));
			
			if(predecessor instanceof Friendlymatch)
				if(fm.training == true)	trainingmatch = true;
			
				items[ITEM_T_MOVE].r_pos.set(0.5f,			yt);
				items[ITEM_C_MOVE].r_pos.set(0.5f,			yc);
				items[ITEM_I_MOVE].r_pos.set(0.5f,			0.475f);
				items[ITEM_I2_MOVE].r_pos.set(0.5f,			0.475f);
				groups[0].r_pos.set(0.175f,			yg);
				// With the press group hidden the two other groups move to the midpoints of the
				// three-slot layout: (0.175 + 0.5) / 2 = 0.3375 and (0.5 + 0.825) / 2 = 0.6625.
				if(trainingmatch || start.status.autorushing)	{
					groups[0].r_pos.set(0.33749998f, yg);
				}
	
				items[ITEM_T_KICK].r_pos.set(0.5f,			yt);
				items[ITEM_C_KICK].r_pos.set(0.5f,			yc);
				items[ITEM_I_KICK].r_pos.set(0.51f,			0.48f);
				groups[1].r_pos.set(0.500f,			yg);
				if(trainingmatch || start.status.autorushing) {
					groups[1].r_pos.set(0.6625f, yg);
				}
	
				items[ITEM_T_PRESS].r_pos.set(0.5f,			yt);
				items[ITEM_C_PRESS].r_pos.set(0.5f,			yc);
				items[ITEM_I_PRESS].r_pos.set(0.51f,			0.48f);
				groups[2].r_pos.set(0.825f,			yg);
				
				items[ITEM_COMMENTARY].r_pos.set(0.5f,			0.900f);
				items[ITEM_PROGRESS].r_pos.set(0.5f,			0.900f);
			}
		}
		super.resize(_width,_height);
	}
	
	public static final float PROGRESSBAR = 0.3f;
	public static final float PROGRESSBARRATIO = 0.7f;

	/**
	 * Indices into items; they are not in declaration order, as the three image indices 17 to 19
	 * sit with the group they belong to.
	 */
	public static final int ITEM_BG = 0;
	public static final int ITEM_BG_P = 1;
	public static final int ITEM_GLASS = 2;
	public static final int ITEM_GLASS2 = 3;
	
	public static final int ITEM_T_MOVE = 4;
	public static final int ITEM_C_MOVE = 5;
	public static final int ITEM_I_MOVE = 6;
	public static final int ITEM_I2_MOVE = 7;
	public static final int ITEM_CTB = 17;
	
	public static final int ITEM_T_KICK = 8;
	public static final int ITEM_C_KICK = 9;
	public static final int ITEM_I_KICK = 10;
	public static final int ITEM_E_TIP0 = 11;
	public static final int ITEM_E_TIP1 = 12;
	public static final int ITEM_E_TIP2 = 13;
	public static final int ITEM_CTB2 = 18;

	public static final int ITEM_T_PRESS = 14;
	public static final int ITEM_C_PRESS = 15;
	public static final int ITEM_I_PRESS = 16;
	public static final int ITEM_CTB3 = 19;
	
	public static final int ITEM_COMMENTARY = 20;
	public static final int ITEM_PROGRESS = 21;

	/**
	 * Length of items, one more than the highest index, 21.
	 */
	public static final int ITEMSUM = 22;

	
	/**
	 * Set by any touch during loading and cleared in onOpening.
	 */
	public boolean screentouched = false;
	/**
	 * Handed to removeActiontasc when the screen opens on the way back from a match.
	 */
	public Hud.action a = null;
	/**
	 * Only 0 or 1; picks which training tip shows next.
	 */
	public int tipcount = 0;
}
