/*
 * A pre-match screen where the player picks a tactic file and an attack-balance step, and eleven
 * tokens on a field image show where that tactic puts each player. reloadTactics fills the tactic
 * picker and the tactpathnames list in the same order and passes the paths to the match
 * simulation. onOpening fills the option lists, loads the stored tactic and balance from the team
 * data of the previous screen, and tints the tokens. displayTactics places the tokens again
 * whenever the tactic or balance picker stops. onClosing writes the choices back. The picker index
 * is used as an index into tactpathnames, so both lists must stay the same length.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.Match;
import com.evnetia.hakoiri.simulation.Simulation;
import com.evnetia.hakoiri.simulation.Tact;

import java.util.Locale;

public class Preparation extends Hud
{
	/**
	 * Indices into items. The eleven token entries must stay consecutive, because the loops reach
	 * them as ITEM_TOKEN00 + i for i from 0 to 10.
	 */
	public static final int ITEM_GLASS = 0;
	public static final int ITEM_B1 = 1;
	public static final int ITEM_HTEAM = 2;
	public static final int ITEM_BACK = 3;
	public static final int ITEM_ATEAM = 4;
	public static final int ITEM_TACTICS = 5;
	public static final int ITEM_BALANCE_T = 6;
	public static final int ITEM_BALANCE = 7;
	public static final int ITEM_LONGBALL_T = 8;
	public static final int ITEM_LONGBALL = 9;
	public static final int ITEM_WIDE_T = 10;
	public static final int ITEM_WIDE = 11;
	public static final int ITEM_FIELD = 12;
	public static final int ITEM_TOKEN00 = ITEM_FIELD + 1;
	public static final int ITEM_TOKEN01 = ITEM_TOKEN00 + 1;
	public static final int ITEM_TOKEN02 = ITEM_TOKEN01 + 1;
	public static final int ITEM_TOKEN03 = ITEM_TOKEN02 + 1;
	public static final int ITEM_TOKEN04 = ITEM_TOKEN03 + 1;
	public static final int ITEM_TOKEN05 = ITEM_TOKEN04 + 1;
	public static final int ITEM_TOKEN06 = ITEM_TOKEN05 + 1;
	public static final int ITEM_TOKEN07 = ITEM_TOKEN06 + 1;
	public static final int ITEM_TOKEN08 = ITEM_TOKEN07 + 1;
	public static final int ITEM_TOKEN09 = ITEM_TOKEN08 + 1;
	public static final int ITEM_TOKEN10 = ITEM_TOKEN09 + 1;


	/**
	 * Size of items: ITEM_TOKEN10 is 23, so this is 24.
	 */
	public static final int ITEMSUM = ITEM_TOKEN10 + 1;

	
	/**
	 * fieldcenter is the horizontal centre of the field image and also the x origin the token
	 * positions are offset by in displayTactics.
	 */
	float fieldcenter = 0.5f;
	float optioncenter = 0.5f;
	
    
	// -------------------------------
	
	Array<String> tactpathnames = new Array<String>();
	

	
	public Preparation (final Hud parent_)
	{
		super(parent_);
		
	    // Local copy of the inherited aspect ratio, folded to at most 1 (2.0 becomes 0.5). The
	    // glass is then sized 1.1/aratio on both sides, which is 2.2 in that case.
	    float aratio;
	    if (this.aratio <= 1.0f) {
	      aratio = this.aratio;
	    } else {
	      aratio = 1.0f / this.aratio;
	    }        
	    
		// Relative height of the field image. Its width is two thirds of it, the same 70:105 ratio
		// used to scale pitch coordinates in displayTactics.
		float field_h = 0.675f;
		
		
		groups = new Itemgroup[5];
		groups[0] = new Itemgroup(0.75f, 0.8f, 0.3f, 0.775f, false, false);
		groups[1] = new Itemgroup(0.50f * (field_h * 2.0f / 3.0f), 0.50f * field_h, 0.65f, 0.50f, false, false);
		groups[2] = new Itemgroup(0.75f, 0.8f, 0.3f, 0.775f, false, false);
		groups[3] = new Itemgroup(0.50f, 0.50f, 0.50f, 0.50f, false, false);
		groups[4] = new Itemgroup(0.75f, 0.8f, 0.3f, 0.775f, false, false);

		items = new Item[ITEMSUM];

		items[ITEM_GLASS]     = new Item("cgl_ss",      0,       1.1f/aratio, 1.1f/aratio, 0.5f, 0.5f,        COLOR_GLASS);
		
	
		items[ITEM_BACK]      = new Item("^", 3, myBundle.get("F_kigo"), Float.valueOf(myBundle.get("FS_kigo")).floatValue(), COLOR_BACK, 1, 0.50f, 0.65f, 3, false);

		items[ITEM_B1]        = new Item("c2_up",      0, 0.30f, 0.30f, 0.50f, 0.49f,        COLOR_C3, 3, false, false);	
	
		
		Color chome = new Color(0.0f, 0.5f, 0.45f, 1.0f);
		Color cgf = new Color(0.75f, 0.4f, 0.0f, 1.0f);
		
		items[ITEM_ATEAM] =   new Item("AAAAAA", 0, myBundle.get("F_ascii"), 0.08f, cgf, 1, 0.50f, 0.875f, false);
		items[ITEM_ATEAM].state = -1;
		
		items[ITEM_HTEAM] =  new Item("AAAAAA", 0, myBundle.get("F_caption_l2"), Float.valueOf(myBundle.get("FS_caption_l2")).floatValue(), 
						chome, 1, 0.50f, 0.91f, false);
		items[ITEM_HTEAM].state = -1;
		
		items[ITEM_TACTICS] = new Item("AAAAAA", 4, myBundle.get("F_ascii"), 0.055f, COLOR_FONTBUTTON, 1, 0.50f, 
				0.5f, 4, false, 0.15f);

		items[ITEM_BALANCE_T]   = new Item(myBundle.get("B_Preparation_balance"),           0, myBundle.get("F_caption_s1"), Float.valueOf(myBundle.get("FS_caption_s1")).floatValue(), COLOR_CAPTION, 1, optioncenter, 1.575f, 1);
		items[ITEM_BALANCE]   = new Item("AAAAAA",           4, myBundle.get("F_ascii"), 0.045f, COLOR_FONTBUTTON, 1, optioncenter, 1.7f, 1, false, 0.15f);
		
		// For every locale other than Japanese, the tactic and balance pickers get a roundersscale
		// of 0.75.
		if (!myBundle.getLocale().equals(Locale.JAPANESE)) {
			items[ITEM_TACTICS].roundersscale = 0.75f;
			items[ITEM_BALANCE].roundersscale = 0.75f;
		}

		items[ITEM_LONGBALL_T]   = new Item(myBundle.get("B_Preparation_longball"), 0, myBundle.get("F_caption_s0"), Float.valueOf(myBundle.get("FS_caption_s0")).floatValue(), COLOR_CAPTION, 1, optioncenter, 0.4f, 1);
		items[ITEM_LONGBALL]  = new Item("AAAAAA",           4, myBundle.get("F_ascii"), 0.045f, COLOR_FONTBUTTON, 1, optioncenter, 0.55f, 1, false, 0.15f);

		items[ITEM_WIDE_T]   = new Item(myBundle.get("B_Preparation_wide"), 0, myBundle.get("F_caption_s0"), Float.valueOf(myBundle.get("FS_caption_s0")).floatValue(), COLOR_CAPTION, 1, optioncenter, 0.8f, 1);
		items[ITEM_WIDE]  = new Item("AAAAAA",           4, myBundle.get("F_ascii"), 0.045f, COLOR_FONTBUTTON, 1, optioncenter, 0.95f, 1, false, 0.15f);
		

		items[ITEM_LONGBALL_T].state = -1;
		items[ITEM_LONGBALL].state = -1;
		items[ITEM_WIDE_T].state = -1;
		items[ITEM_WIDE].state = -1;

		
		// Tokens are a tenth of the field height: 0.1 * 0.675 = 0.0675.
		float t_h = 0.1f * field_h;

		items[ITEM_FIELD]      = new Item("strat_b",
				0, 2.0f * field_h / 3.0f, field_h, fieldcenter, 0.5f, new Color(1.0f, 1.0f, 1.0f, 0.8f), 1, false, false);
		items[ITEM_TOKEN00]      = new Item("tactnum1",
				0, t_h, t_h, fieldcenter, 0.5f, new Color(1.0f, 0.5f, 0.0f, 1.0f), 1, false, false);
		items[ITEM_TOKEN01]      = new Item("tactnum2",
				0, t_h, t_h, fieldcenter, 0.5f, new Color(1.0f, 0.5f, 0.0f, 1.0f), 1, false, false);
		items[ITEM_TOKEN02]      = new Item("tactnum3",
				0, t_h, t_h, fieldcenter, 0.5f, new Color(1.0f, 0.5f, 0.0f, 1.0f), 1, false, false);
		items[ITEM_TOKEN03]      = new Item("tactnum4",
				0, t_h, t_h, fieldcenter, 0.5f, new Color(1.0f, 0.5f, 0.0f, 1.0f), 1, false, false);
		items[ITEM_TOKEN04]      = new Item("tactnum5",
				0, t_h, t_h, fieldcenter, 0.5f, new Color(1.0f, 0.5f, 0.0f, 1.0f), 1, false, false);
		items[ITEM_TOKEN05]      = new Item("tactnum6",
				0, t_h, t_h, fieldcenter, 0.5f, new Color(1.0f, 0.5f, 0.0f, 1.0f), 1, false, false);
		items[ITEM_TOKEN06]      = new Item("tactnum7",
				0, t_h, t_h, fieldcenter, 0.5f, new Color(1.0f, 0.5f, 0.0f, 1.0f), 1, false, false);
		items[ITEM_TOKEN07]      = new Item("tactnum8",
				0, t_h, t_h, fieldcenter, 0.5f, new Color(1.0f, 0.5f, 0.0f, 1.0f), 1, false, false);
		items[ITEM_TOKEN08]      = new Item("tactnum9",
				0, t_h, t_h, fieldcenter, 0.5f, new Color(1.0f, 0.5f, 0.0f, 1.0f), 1, false, false);
		items[ITEM_TOKEN09]      = new Item("tactnum10",
				0, t_h, t_h, fieldcenter, 0.5f, new Color(1.0f, 0.5f, 0.0f, 1.0f), 1, false, false);
		items[ITEM_TOKEN10]      = new Item("tactnum11",
				0, t_h, t_h, fieldcenter, 0.5f, new Color(1.0f, 0.5f, 0.0f, 1.0f), 1, false, false);
		
		// ITEM_BACK is the item that onSelectItem handles to return to the previous screen.
		backitem = ITEM_BACK;
		backdirection = 1;

	}
	
	
	/**
	 * Preset .tct files from the internal tacts/preset/ folder come first, in listing order. They
	 * are followed by user slots 00 to 09 in slot order. Each picker entry pairs with the path at
	 * the same index in tactpathnames.
	 */
	public void reloadTactics() {
		
		items[ITEM_TACTICS].glossary.clear();
		tactpathnames.clear();
	    FileHandle[] files = Gdx.files.internal("tacts/preset/").list ();     
        for (int i =0; i < files.length; i++) {
        	// The match uses the lower-cased name and needs at least one character before ".tct".
        	// The shown name drops the last four characters, so "442.tct" becomes "442".
        	if (files[i].name().toLowerCase().matches(".+\\.tct")) {
        		items[ITEM_TACTICS].glossary.add(files[i].name().substring(0, files[i].name().length() - 4));
        		tactpathnames.add("tacts/preset/" + files[i].name());
        	}
        }
        
        
        String path = new String("/tacts/userslot/");

        
		FileHandle dir;
		// uselocal chooses between local and external storage for the user slot folder.
		if (uselocal) {
			dir = Gdx.files.local  (path);
		} else {
			dir = Gdx.files.external  (path);
		}

		if (dir == null || !dir.isDirectory()) {
			dir.mkdirs();
		}
        
        FileHandle[] filesu = dir.list ();
        // The outer loop runs over slot numbers, so order follows the slot number rather than the
        // directory listing. The format pads to two digits, so slot 3 looks for "userslot03.tct".
        for (int i =0; i < 10; i++) {
        	String sfn = "userslot" + String.format("%1$02d", i) + ".tct";
            for (int j =0; j < filesu.length; j++) {
            	// Every directory entry whose name contains the slot file name adds an entry. Its
            	// label is read from the slot file through Tact.getNameLocal.
            	if (filesu[j].name().contains(sfn)) {
            		Tact ta = new Tact();
            		items[ITEM_TACTICS].glossary.add(ta.getNameLocal("/tacts/userslot/" + sfn));
            		tactpathnames.add("/tacts/userslot/" + sfn);
            	}
            }
        }
        
		// After the list is rebuilt, the picker is moved to glossary index 0. Everywhere in this
		// class the argument of this call is a glossary index.
		items[ITEM_TACTICS].stopFlingactionAtGlossary(0.0f);
		Match match = (Match)getScene(SCENE_MATCH);
		// The simulation gets the same ordered path list, so its tactics can be looked up by these
		// paths in displayTactics.
		match.simulation.reloadTact(tactpathnames);
	
        
	}
	
	@Override
	public void onOpening(final Hud predecessor, final int transtyle) {
		super.onOpening(predecessor, transtyle);

		items[ITEM_BALANCE].glossary.clear();
		items[ITEM_LONGBALL].glossary.clear();
		items[ITEM_WIDE].glossary.clear();
		Match match = (Match)getScene(SCENE_MATCH);
		items[ITEM_BALANCE].glossary.add("-2");
		items[ITEM_BALANCE].glossary.add("-1");
		items[ITEM_BALANCE].glossary.add("\u00b10");
		items[ITEM_BALANCE].glossary.add("+1");
		items[ITEM_BALANCE].glossary.add("+2");

		
		items[ITEM_LONGBALL].glossary.add("-2");
		items[ITEM_LONGBALL].glossary.add("-1");
		items[ITEM_LONGBALL].glossary.add("=");
		items[ITEM_LONGBALL].glossary.add("+1");
		items[ITEM_LONGBALL].glossary.add("+2");
		
		items[ITEM_WIDE].glossary.add("-2");
		items[ITEM_WIDE].glossary.add("-1");
		items[ITEM_WIDE].glossary.add("=");
		items[ITEM_WIDE].glossary.add("+1");
		items[ITEM_WIDE].glossary.add("+2");

		String tn = new String();
		// neighbors[1] gets the same HUD index, 15 or 12, that onSelectItem closes toward for the
		// back item.
		if (predecessor instanceof ChallengeOld) {
			neighbors[1] = 15;
			displayChallengeinfo();
			Challenge c = (Challenge)getHud(13);
			tn = c.challengeinfo.getChallengeSet().teamname;
		} else if (predecessor instanceof Friendlymatch) {
			neighbors[1] = 12;
			displayFriendlyinfo();
			Friendlymatch f = (Friendlymatch)huds.get(12);
			if (f.training) {
				tn = f.traininginfo.teamname;
			} else {
				tn = f.friendlyinfo.teamname;
			}
		} 

		Simulation.TeamInfo ti = match.simulation.getTeamInfo(tn);
		
		// tokens take the team's second uniform colour, brightened
		float ratio = 1.5f;
		// The uniform colour is copied so that brightening does not change the team data. Each
		// channel is multiplied by 1.5 and capped, so 0.4 becomes 0.6 and 0.8 becomes 1.0. Alpha
		// is kept.
		Color col = new Color(ti.uniform[1]);
		col.r = Math.min(1.0f, col.r * ratio);
		col.g = Math.min(1.0f, col.g * ratio);
		col.b = Math.min(1.0f, col.b * ratio);

		for (int i = 0; i < 11; i++) {
			items[i + ITEM_TOKEN00].color.set(col);
		}
	
		// This runs last, so the tokens reflect the picker positions just set by
		// displayChallengeinfo or displayFriendlyinfo.
		displayTactics();
	}
	
 
	/**
	 * Looks up the picked tactic by the path at the picker's index. It converts the balance string
	 * to strategy_attack in steps of 0.25 from "-2" = 0.0 to "+2" = 1.0, where an unknown string
	 * counts as 0.0. It asks the simulation for the matching y shift and moves the eleven tokens.
	 */
	public void displayTactics() {
		String ptname = tactpathnames.get(items[ITEM_TACTICS].pickedindex);
		Match match = (Match)getScene(SCENE_MATCH);
		Tact ta = match.simulation.getTact(ptname);
		
		float strategy_attack;
		if (items[ITEM_BALANCE].picked.contentEquals("-2")) {
			strategy_attack = 0.0f;
		} else if (items[ITEM_BALANCE].picked.contentEquals("-1")) {
			strategy_attack = 0.25f;
		} else if (items[ITEM_BALANCE].picked.contentEquals("\u00b10")) {
			strategy_attack = 0.5f;
		} else if (items[ITEM_BALANCE].picked.contentEquals("+1")) {
			strategy_attack = 0.75f;
		} else if (items[ITEM_BALANCE].picked.contentEquals("+2")) {
			strategy_attack = 1.0f;
		} else  {
			strategy_attack = 0.0f;
		}
		float adjusty = match.simulation.getStrategyAdjustY(strategy_attack, true, 0.0f);
		
		for (int i = 0; i < 11; i++) {
			// The returned position is copied into a new vector, so the scaling below does not
			// change the value the tactic returned.
			Vector2 p = new Vector2(ta.getPos(0, i, new Vector2(0f, 0f + adjusty)));
			
			// Player 0 is always drawn at pitch point (0, -44.5), whatever the tactic gives.
			if (i == 0) {
				p.set(0.0f, -44.5f);
			}
			
			// pitch coordinates to positions relative to the field image
			p.scl(2f / 70f, -2f / 105f);
			p.add(fieldcenter, 0.5f);
			items[i + ITEM_TOKEN00].r_pos.set(p);
			items[i + ITEM_TOKEN00].actualize();
		}
		
	}
	
	
	
	@Override
	public void onDone() {
		super.onDone();
	}
	
	@Override
	public void onSelectItem(final int tappeditem) {
		super.onSelectItem(tappeditem);
        // Back closes toward HUD 15 or 12 with transition style 2. onClosing then stores the
        // picked tactic and balance.
        if (tappeditem == ITEM_BACK) {
        	if (predecessor instanceof ChallengeOld) {
        		onClosing(getHud(15), 2);
        	} else if (predecessor instanceof Friendlymatch) {
        		onClosing(getHud(12), 2);
        	}
        }
	}

	public void displayChallengeinfo() {
		Challenge c = (Challenge)getHud(13);
		items[ITEM_HTEAM].setText(myBundle.get(c.challengeinfo.getChallengeSet().teamname));
		// With identity false, the path is compared with equals rather than by reference.
		int index = tactpathnames.indexOf(c.challengeinfo.getChallengeSet().tactpathname, false);
		items[ITEM_TACTICS].stopFlingactionAtGlossary(index != -1 ? index : 0.0f);
		{
			if (c.challengeinfo.getChallengeSet().strategy_attack == 0.0f) {
				items[ITEM_BALANCE].stopFlingactionAtGlossary(0.0f);
			} else if (c.challengeinfo.getChallengeSet().strategy_attack <= 0.25f) {
				items[ITEM_BALANCE].stopFlingactionAtGlossary(1.0f);
			} else if (c.challengeinfo.getChallengeSet().strategy_attack <= 0.5f) {
				items[ITEM_BALANCE].stopFlingactionAtGlossary(2.0f);
			} else if (c.challengeinfo.getChallengeSet().strategy_attack <= 0.75f) {
				items[ITEM_BALANCE].stopFlingactionAtGlossary(3.0f);
			} else if (c.challengeinfo.getChallengeSet().strategy_attack <= 1.0f) {
				items[ITEM_BALANCE].stopFlingactionAtGlossary(4.0f);
			} 
		}
	}
	
	/**
	 * The training flag chooses between traininginfo and friendlyinfo for the team name, the
	 * tactic path and the balance. The balance maps to picker indices as in displayChallengeinfo.
	 */
	public void displayFriendlyinfo() {
		Friendlymatch f = (Friendlymatch)huds.get(12);
		items[ITEM_HTEAM].setText(myBundle.get(f.training ? f.traininginfo.teamname : f.friendlyinfo.teamname));

		Start s = (Start)getHud(HUD_START);
		if (s.status.coach) {
			groups[2].setGroupState(1);
		} else {
			groups[2].setGroupState(0);
		}

		int index = tactpathnames.indexOf(f.training ? f.traininginfo.tactpathname : f.friendlyinfo.tactpathname, false);
		items[ITEM_TACTICS].stopFlingactionAtGlossary(index != -1 ? index : 0.0f);
		
		boolean copystrategy = true;
		if (f.training) {
			if (copystrategy) {
				if (f.traininginfo.strategy_attack == 0.0f) {
					items[ITEM_BALANCE].stopFlingactionAtGlossary(0.0f);
				} else if (f.traininginfo.strategy_attack <= 0.25f) {
					items[ITEM_BALANCE].stopFlingactionAtGlossary(1.0f);
				} else if (f.traininginfo.strategy_attack <= 0.5f) {
					items[ITEM_BALANCE].stopFlingactionAtGlossary(2.0f);
				} else if (f.traininginfo.strategy_attack <= 0.75f) {
					items[ITEM_BALANCE].stopFlingactionAtGlossary(3.0f);
				} else if (f.traininginfo.strategy_attack <= 1.0f) {
					items[ITEM_BALANCE].stopFlingactionAtGlossary(4.0f);
				} 
			}
		} else {
			if (copystrategy) {
				if (f.friendlyinfo.strategy_attack == 0.0f) {
					items[ITEM_BALANCE].stopFlingactionAtGlossary(0.0f);
				} else if (f.friendlyinfo.strategy_attack <= 0.25f) {
					items[ITEM_BALANCE].stopFlingactionAtGlossary(1.0f);
				} else if (f.friendlyinfo.strategy_attack <= 0.5f) {
					items[ITEM_BALANCE].stopFlingactionAtGlossary(2.0f);
				} else if (f.friendlyinfo.strategy_attack <= 0.75f) {
					items[ITEM_BALANCE].stopFlingactionAtGlossary(3.0f);
				} else if (f.friendlyinfo.strategy_attack <= 1.0f) {
					items[ITEM_BALANCE].stopFlingactionAtGlossary(4.0f);
				} 
			}
		}
	}

	@Override
	public void onStopFlinging(final int flingingitem) {
		super.onStopFlinging(flingingitem);
		
		// Only the tactic and balance pickers change the token positions, so only they trigger a
		// redraw.
		if (flingingitem == ITEM_TACTICS || flingingitem == ITEM_BALANCE) {
			displayTactics();
		}

		 
	}
	
	@Override
	public void update() {
		super.update();
		
	}	
	
	/**
	 * layer is the screen being closed toward. The balance string maps to strategy_attack as in
	 * displayTactics.
	 */
	@Override
	public void onClosing(final Hud layer, final int transtyle) {
		super.onClosing(layer, transtyle);
		

		float strategy_attack;
		if (items[ITEM_BALANCE].picked.contentEquals("-2")) {
			strategy_attack = 0.0f;
		} else if (items[ITEM_BALANCE].picked.contentEquals("-1")) {
			strategy_attack = 0.25f;
		} else if (items[ITEM_BALANCE].picked.contentEquals("\u00b10")) {
			strategy_attack = 0.5f;
		} else if (items[ITEM_BALANCE].picked.contentEquals("+1")) {
			strategy_attack = 0.75f;
		} else if (items[ITEM_BALANCE].picked.contentEquals("+2")) {
			strategy_attack = 1.0f;
		} else {
			strategy_attack = 0.0f;
		}
		

		if (layer instanceof ChallengeOld) {
			Challenge c = (Challenge)getHud(13);
			c.challengeinfo.updateStrategy(strategy_attack, tactpathnames.get(items[ITEM_TACTICS].pickedindex));
			// Only the challenge branch calls saveSharedPreference after updating.
			c.challengeinfo.getChallengeSet().saveSharedPreference();
		} else if (layer instanceof Friendlymatch) {
			Friendlymatch f = (Friendlymatch)huds.get(12);
			if (f.training) {
				f.traininginfo.updateStrategy(strategy_attack, tactpathnames.get(items[ITEM_TACTICS].pickedindex));
			} else {
				f.friendlyinfo.updateStrategy(strategy_attack, tactpathnames.get(items[ITEM_TACTICS].pickedindex));
			}
		}

		
	}


	@Override
	public void resize(final int width,final int height) {

		// In landscape or square windows, where height/width is at most 1 (1080/1920 = 0.5625),
		// the groups and the home team caption are moved. Portrait keeps the positions from the
		// constructor. The block is skipped while items is still null.
		if (items != null && ((float)height / (float)width <= 1.0f)) {

			groups[4].r_pos.set(0.5f, 0.15f);

			groups[0].r_pos.set(0.69f, 0.55f);

			groups[1].r_pos.set(0.5f, 0.535f);
			groups[2].r_pos.set(0.69f, 0.825f);
			groups[3].r_pos.set(0.5f, -0.05f);

			items[ITEM_HTEAM].r_pos.set(0.50f, 0.935f);
		}
		
		super.resize(width, height);

	}
}
