/*
 * Runs the tactics editor screen, where the eleven player tokens and the ball are dragged over a
 * drawn field to set where each player stands for each ball area, separately for attack and
 * defence. Positions live in tact.coords, one row of 22 floats (x,y for eleven players) per row
 * index possession*40 + area. Dragging writes coordinates live and, with mirroring on, also writes
 * the mirrored slot in the opposite column. Releasing a token records an Edition, a set of indices
 * into snapshot pools, so undo and redo copy back only the rows that differ. Opening loads the
 * file chosen in the previous screen and resets the edit history.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.Match;
import com.evnetia.hakoiri.simulation.Tact;

/**************************************************************
* Tactics
*
* Mirroring : Mirroring symmetric players mutually.
*		Relational number of the player which becomes pair is
* 		preserved in the tactics variable.
**************************************************************/
public class Tactics extends Hud {
    /*********************************************************************************************
    * static constants
    **********************************************************************************************/
    public static final float LAYOUT_FIELDCENTERX = 0.385f;
    /**
     * Field centre and drawn width are fractions of the screen; the field height is always derived
     * as width*70/105, matching the field's 70 by 105 unit extent used in the coordinate
     * conversions (x in -35..35, y in -52.5..52.5).
     */
    public static final float LAYOUT_FIELDCENTERY = 0.5f;
    public static final float LAYOUT_FIELDW = 0.55f;
    /**
     * Indices into items; the order sets each item's slot in the shared items array, whose length
     * is ITEMSUM.
     */
    public static final int ITEM_GLASS = 0;
    public static final int ITEM_B0 = 1;
    public static final int ITEM_FIELD = 2;
    public static final int ITEM_BALLAREA = 3;
    /**
     * Player tokens occupy ITEM_TTACT to ITEM_TTACT+10, that is 4 to 14; loops over them use 15,
     * the ball's index, as the exclusive end.
     */
    public static final int ITEM_TTACT = 4;
    public static final int ITEM_TBALL = 15;
    public static final int ITEM_AD = 16;
    public static final int ITEM_IMPORT = 17;
    public static final int ITEM_REDO = 18;
    public static final int ITEM_MIRRORING = 19;
    public static final int ITEM_COPY = 20;
    public static final int ITEM_PASTE = 21;
    public static final int ITEM_UNDO = 22;
    public static final int ITEM_BACK = 23;
    public static final int ITEM_AD_T = 24;
    public static final int ITEM_MIRRORING_T = 25;
    public static final int ITEM_TITLE = 26;
    public static final int ITEM_L0 = 27;
    public static final int ITEM_TLINEH = 28;
    public static final int ITEM_TLINEV = 29;
    public static final int ITEMSUM = 30;
    /**
     * Codes for inputerror, set by the name input listener and reported on the next update().
     */
    public static final int IE_NOERROR = -1;
    public static final int IE_ILLEGALCHAR = 0;
    public static final int IE_LENGTH = 1;
    public static final int MAX_UNDOS = 10000;

    /*********************************************************************************************
    * members
    **********************************************************************************************/
    private Tact tact = new Tact();
    /**
     * Ball area in the current possession, 0 to 39; column is area%5 and row is area/5, so the
     * default 17 is column 2, the centre column, which mirroring never touches.
     */
    public int tactarea = 17;
    /**
     * 0 for attack, 1 for defence; it selects the upper or lower half of the 80 rows in
     * tact.coords.
     */
    public int tactposession = 0;
    public boolean tactmirroring = true;
    /**
     * Set by every addEdit and by a rename; onOpening clears it again only when the file was
     * opened from a Userslots screen reached from Start.
     */
    public boolean dirty = false;
	/**
	 * Target file for save(); only onOpening sets it, from the Userslots slot, so an imported
	 * tactic keeps the previous name.
	 */
	private String tactfilename;

    public void setDirty() { dirty = true; }
    public void setClean() { dirty = false; }
	/**
	 * Position of the current state in editions; -1 means no history, so the next addEdit starts a
	 * fresh list at index 0.
	 */
	private int edit_index = -1;
	public int inputerror = IE_NOERROR;


    /*********************************************************************************************
    * constructor
    **********************************************************************************************/
    public Tactics(Hud parent) {
		super(parent);
        // Uses the screen ratio of at most 1 whatever the orientation, then raises it to at least
        // 0.5625; for example 1080/1920 gives 0.5625 and a ratio of 0.5 is also lifted to 0.5625,
        // so sizes divided by it never grow past 1/0.5625.
        float aratio = Math.max(0.5625f, this.aratio<=1f ? this.aratio : 1f/this.aratio);
	
		groups = new Hud.Itemgroup[6];
		groups[0] = new Itemgroup(0.4f,0.475f,0.82000005f,0.63f, true, false);
		groups[1] = new Itemgroup(1f/aratio  ,1,                0.5f,0.5f);
		groups[2] = new Itemgroup(0.4f,0.25f,0.81f,0.275f,false,false);
		groups[3] = new Itemgroup(0.66f/aratio, (0.6875f/aratio*70f/105f),       LAYOUT_FIELDCENTERX,LAYOUT_FIELDCENTERY);
		// Same size and centre as the field item, so the group's frame and the drawn field
		// coincide.
		groups[4] = new Itemgroup(LAYOUT_FIELDW/aratio, (LAYOUT_FIELDW/aratio*70f/105f),LAYOUT_FIELDCENTERX,LAYOUT_FIELDCENTERY);
		groups[5] = new Itemgroup(0.90f/aratio,0.90f,0.5f,0.5f,false,true);

        items = new Hud.Item[ITEMSUM];
	    items[ITEM_FIELD     ] = new Hud.Item("field_b",0,   LAYOUT_FIELDW/aratio,(LAYOUT_FIELDW/aratio*70f/105f),   LAYOUT_FIELDCENTERX,LAYOUT_FIELDCENTERY,new Color(1,1,1,0.8f),true,true);
	    // Highlight of the ball's current grid cell; render() snaps it to a cell of width
	    // 0.05*4/3.5 and height 0.2 each frame.
	    items[ITEM_BALLAREA  ] = new Hud.Item("white",  0,   0.05f*4f/3.5f, 0.05f*4f/3.5f,0.275f,0.5f,new Color(0.15f,0.35f,0.5f,0.55f),4,true,false);
	    items[ITEM_TTACT     ] = new Hud.Item("tactnum1",1,  0.05f,0.05f,      0.275f,0.5f,Color.WHITE,4,true,false);
	    items[ITEM_TTACT + 1 ] = new Hud.Item("tactnum2",1,  0.075f,0.075f,    0.275f,0.5f,Color.WHITE,4,true,false);
	    items[ITEM_TTACT + 2 ] = new Hud.Item("tactnum3",1,  0.075f,0.075f,    0.275f,0.5f,Color.WHITE,4,true,false);
	    items[ITEM_TTACT + 3] = new Hud.Item("tactnum4",1,  0.075f,0.075f,    0.275f,0.5f,Color.WHITE,4,true,false);
	    items[ITEM_TTACT + 4] = new Hud.Item("tactnum5",1,  0.075f,0.075f,    0.275f,0.5f,Color.WHITE,4,true,false);
	    items[ITEM_TTACT + 5] = new Hud.Item("tactnum6",1,  0.075f,0.075f,    0.275f,0.5f,Color.WHITE,4,true,false);
	    items[ITEM_TTACT + 6] = new Hud.Item("tactnum7",1,  0.075f,0.075f,    0.275f,0.5f,Color.WHITE,4,true,false);
	    items[ITEM_TTACT + 7] = new Hud.Item("tactnum8",1,  0.075f,0.075f,    0.275f,0.5f,Color.WHITE,4,true,false);
	    items[ITEM_TTACT + 8] = new Hud.Item("tactnum9",1,  0.075f,0.075f,    0.275f,0.5f,Color.WHITE,4,true,false);
	    items[ITEM_TTACT + 9] = new Hud.Item("tactnum10",1, 0.075f,0.075f,    0.275f,0.5f,Color.WHITE,4,true,false);
	    items[ITEM_TTACT + 10]= new Hud.Item("tactnum11",1, 0.075f,0.075f,    0.275f,0.5f,Color.WHITE,4,true,false);
	    items[ITEM_TBALL     ] = new Hud.Item("ball64",  1,   0.05f,0.05f,      0.275f,0.5f,Color.WHITE,4,true,false);
	    // The title's y offset is the field height plus a small margin, so the name sits just
	    // outside the field's edge.
	    items[ITEM_TITLE] = new Hud.Item("[userslot]",3,myBundle.get("F_ascii"),0.045f,COLOR_FONTBUTTON, 1,0.5f,0.05f/(LAYOUT_FIELDW/aratio*70f/105f)+1,4);
	    items[ITEM_AD_T]= new Hud.Item(myBundle.get("B_Tactics_ad"),0,myBundle.get("F_caption_s1"), Float.valueOf(myBundle.get("FS_caption_s1")).floatValue(), COLOR_CAPTION,1,0.5f,0.15f,2);
	    items[ITEM_AD]= new Hud.Item(myBundle.get("B_Tactics_attack"),4,myBundle.get("F_menu_s1"), Float.valueOf(myBundle.get("FS_menu_s1")).floatValue(), COLOR_FONTBUTTON,1,0.5f,0.30f,2,false,0.15f);
	    items[ITEM_MIRRORING_T]= new Hud.Item(myBundle.get("B_Tactics_mirror"),0,myBundle.get("F_caption_s1"), Float.valueOf(myBundle.get("FS_caption_s1")).floatValue(), COLOR_CAPTION,1,0.5f,0.55f,2);
	    items[ITEM_MIRRORING]= new Hud.Item(myBundle.get("B_Tactics_mirroron"),4,myBundle.get("F_menu_s1"), Float.valueOf(myBundle.get("FS_menu_s1")).floatValue(), COLOR_FONTBUTTON,1,0.5f,0.7f,2,false,0.15f);
	    items[ITEM_BACK  ] = new Hud.Item("^",3,myBundle.get("F_kigo"),Float.valueOf(myBundle.get("FS_kigo")).floatValue(),COLOR_BACK,1,0.5f,0.5f*0.095f,false);
	    items[ITEM_B0    ] = new Hud.Item("c2_up",  0,   0.3f,0.3f,      0.5f,-0.05f,COLOR_C3,false,false);
	    items[ITEM_COPY    ] = new Hud.Item(myBundle.get("B_Tactics_copy"),3,myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")).floatValue(), COLOR_FONTBUTTON,1,0.5f,.15f*0.5f, 0);
	    items[ITEM_PASTE    ] = new Hud.Item(myBundle.get("B_Tactics_paste"),3,myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")).floatValue(), COLOR_FONTBUTTON,1,0.5f,.55f*0.5f, 0);
	    items[ITEM_UNDO    ] = new Hud.Item(myBundle.get("B_Tactics_undo"),3,myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")).floatValue(), COLOR_FONTBUTTON,1,0.5f,0.47500002f, 0);
	    items[ITEM_REDO    ] = new Hud.Item(myBundle.get("B_Tactics_redo"),3,myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")).floatValue(), COLOR_FONTBUTTON,1,0.5f,1.35f*0.5f, 0);
	    items[ITEM_IMPORT  ] = new Hud.Item(myBundle.get("B_Tactics_import"),3,myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")).floatValue(), COLOR_FONTBUTTON,1,0.5f,1.75f*0.5f, 0);
		items[ITEM_L0    ] = new Hud.Item(ITEM_TITLE,"onoff",new Color(1,1,1,0.75f),LAYOUT_FIELDW/aratio*70f/105f,0.07f,-0.0025f);
        items[ITEM_GLASS] = new Hud.Item("cgl_ss",  0,   1.1f/aratio,1.1f/aratio,         0.5f,0.5f,COLOR_GLASS);
	    items[ITEM_TTACT].state = -1;
	    // Paste stays disabled until a copy has filled tempareaset.
	    items[ITEM_PASTE].state = 0;
		// editions is still empty here with edit_index -1, so both undo and redo start disabled.
		updateEditIndex();
		
	    // Thin white lines that follow a dragged token or ball; update() hides them and onMoveItem
	    // shows them again during a drag.
	    items[ITEM_TLINEH    ] = new Hud.Item("white", 0, LAYOUT_FIELDW/aratio,0.02f*(LAYOUT_FIELDW/aratio*70f/105f),   LAYOUT_FIELDCENTERX,LAYOUT_FIELDCENTERY,new Color(1,1,1,0.5f),true,true);
	    items[ITEM_TLINEV    ] = new Hud.Item("white", 0, 0.013750001f,LAYOUT_FIELDW/aratio*70f/105f,   LAYOUT_FIELDCENTERX,LAYOUT_FIELDCENTERY,new Color(1,1,1,0.5f),true,true);
		
	    backitem = ITEM_BACK;
	    backdirection = 1;
    }


    /*********************************************************************************************
    * events
    **********************************************************************************************/
    /*--------------------------------------------------------------------------------------------
    * onOpening event
    * parent hud : Userslots or Imports
    *--------------------------------------------------------------------------------------------*/
    public void onOpening(Hud predecessor, int transtyle) {
        super.onOpening(predecessor, transtyle);
		
        neighbors[1] = 1;
		boolean notedited = true;
		// Loaded into a scratch Tact first, so a failed load leaves the tactic being edited
		// untouched.
		Tact ta = new Tact();
        if (predecessor instanceof Userslots) {
            Userslots us = (Userslots)predecessor;
			// Slot -1 means the previous screen returned without a choice; the current tactic is
			// kept and only the widgets are resynced.
			if (us.getSlot() == -1) {
				updateTactposession();
				syncTacticsLayout();
				updateMirroring();
				return;
			}
			// Only when the slot screen came from Start does the tactic get a save target and open
			// as unmodified.
			if (us.predecessor instanceof Start) {
				tactfilename = us.getSlotFilename();
				notedited=false;
			}
			if (us.isSlotEmpty()) {
				// An empty slot starts from the preset 4-4-2 file rather than a blank layout.
				ta.loadAuto("tacts/preset/4-4-2.tct");
			} else {
				ta.loadAuto(us.getSlotFilename());
			}
        } else if (predecessor instanceof Imports) {
            Imports im = (Imports)predecessor;
			if (im.getSlot() == -1) {
				updateTactposession();
				syncTacticsLayout();
				updateMirroring();
				return;
			}
			ta.loadAuto(im.getSlotFilename());
        }
		
		// An empty name is taken as the sign that loadAuto failed.
		if (ta.name.length()>0){
			tact.clone(ta);
			
			if (predecessor instanceof Userslots) {
	            Userslots us = (Userslots)predecessor;
				// A new tactic in an empty slot takes the slot's name instead of the preset's.
				if (us.predecessor instanceof Start && us.isSlotEmpty())
					tact.name = new String(us.getSlotName());
			}
	        items[ITEM_TITLE].setText(tact.name);
			tactarea=17;
	        tactposession = 0;
			// The first edition snapshots all 80 rows, so undo can never go back past the loaded
			// state. With edit_index at -1, addEdit drops the editions of the file edited before.
			edit_index = -1;
			Edition e = new Edition();
			e.createNew();
			e.currentarea = tactarea;
			addEdit(e);
			// addEdit always marks the tactic dirty, so a file that was merely opened is set back
			// to clean afterwards.
			if (!notedited)
				setClean();
			
	        // The attack/defence and mirroring pickers are refilled from the bundle and reset to
	        // their first entries, matching tactposession 0 and tactmirroring true.
	        items[ITEM_AD].glossary.clear();
	        items[ITEM_AD].glossary.add(myBundle.get("B_Tactics_attack"));
	        items[ITEM_AD].glossary.add(myBundle.get("B_Tactics_defence"));
	        items[ITEM_AD].stopFlingactionAtGlossary(0);
	        items[ITEM_MIRRORING].glossary.clear();
	        items[ITEM_MIRRORING].glossary.add(myBundle.get("B_Tactics_mirroron"));
	        items[ITEM_MIRRORING].glossary.add(myBundle.get("B_Tactics_mirroroff"));
	        items[ITEM_MIRRORING].stopFlingactionAtGlossary(0);
			tactmirroring = true;
	        updateTactposession();
	        syncTacticsLayout();
        	updateMirroring();
		} else {
			doMessage("MSG_ELOADFAILED","Failed to load the tactics file.", new String[]{myBundle.get("B_Message_ok")},5);
		}
		// Drops any input error left from earlier so no stale message appears after opening.
		inputerror = IE_NOERROR;
        
		
    }

    /*--------------------------------------------------------------------------------------------
    * onStopFlinging event
    *--------------------------------------------------------------------------------------------*/
    public void onStopFlinging(int flingingitem) {
        super.onStopFlinging(flingingitem);

        // The picked text, not an index, decides the new possession; the layout is redrawn from
        // the other half of tact.coords either way.
        if (flingingitem == ITEM_AD) {
            if (items[ITEM_AD].picked.contentEquals(myBundle.get("B_Tactics_attack"))) {
                tactposession = 0;
                updateTactposession();
            } else if (items[ITEM_AD].picked.contentEquals(myBundle.get("B_Tactics_defence"))) {
                tactposession = 1;
                updateTactposession();
            }
            syncTacticsLayout();
        } else if (flingingitem == ITEM_MIRRORING) {
            if (items[ITEM_MIRRORING].picked.contentEquals(myBundle.get("B_Tactics_mirroron"))) {
                tactmirroring = true;
            } else if (items[ITEM_MIRRORING].picked.contentEquals(myBundle.get("B_Tactics_mirroroff"))) {
                tactmirroring = false;
            }
            updateMirroring();
        }
    }

    /*--------------------------------------------------------------------------------------------
    * onClosing event
    *--------------------------------------------------------------------------------------------*/
    public void onClosing(Hud successor, int transtyle) {
        super.onClosing(successor, transtyle);
    }
	

    /*--------------------------------------------------------------------------------------------
    * update event
    *--------------------------------------------------------------------------------------------*/
    public void update() {
		// The name listener only stores an error code; the message is shown here, once, because
		// inputerror is reset right after.
		if (inputerror == IE_ILLEGALCHAR) {
			doMessage("MSG_IEILLEGALCHAR",myBundle.get("B_Message_Tactics_ieillegalchar"), new String[]{myBundle.get("B_Message_ok")},5);
		} else if (inputerror == IE_LENGTH) {
			doMessage("MSG_IELENGTH",myBundle.get("B_Message_Tactics_ielength"), new String[]{myBundle.get("B_Message_ok")},5);
		}
		inputerror = IE_NOERROR;

        // Lines are hidden on every update and reappear only while onMoveItem keeps switching them
        // on.
        items[ITEM_TLINEH].state = -1;
        items[ITEM_TLINEV].state = -1;
        super.update();
    }
	
	/**
	 * Writes the tactic to tactfilename and tells the match simulation that this file changed.
	 */
	public void save() {
	    tact.saveExternal(tactfilename);
	    Match match = (Match)getScene(SCENE_MATCH);
        match.simulation.setTactfileDirty(tactfilename);
	}


    /*--------------------------------------------------------------------------------------------
    * onCloseMessage event
    *--------------------------------------------------------------------------------------------*/
    public void onCloseMessage(String msgname, int ret){
        super.onCloseMessage(msgname, ret);

		// Button 0 of the import message is the confirming one; cancelling leaves the editor open.
		if ( msgname == "MSG_IMPORT"){
			if (ret == 0) {
				onClosing(getHud(4), 2);
			}
		}
    }
	
    /*--------------------------------------------------------------------------------------------
    * onSelectItem event
    *--------------------------------------------------------------------------------------------*/
    public void onSelectItem(int tappeditem) {
        super.onSelectItem(tappeditem);
		if (tappeditem == ITEM_IMPORT) {
			doMessage("MSG_IMPORT",myBundle.get("B_Message_Tactics_import"), new String[]{myBundle.get("B_Message_ok"), myBundle.get("B_Message_cancel")},5);
		} else if (tappeditem == ITEM_BACK) {
			onClosing(getHud(HUD_START), 2);
        } else if (tappeditem == ITEM_COPY) {
            // Copies the 22 floats of the current possession and area into the clipboard and
            // enables paste.
            System.arraycopy(tact.coords[tactposession * 40 + tactarea], 0, tempareaset.coords, 0, 22);
            items[ITEM_PASTE].state = 1;
        } else if (tappeditem == ITEM_PASTE) {
			// Paste overwrites the current row, then builds an Edition from the current one with
			// that row re-snapshotted.
			if (items[ITEM_PASTE].state == 1) {
                int index = tactposession * 40 + tactarea;
                System.arraycopy(tempareaset.coords, 0, tact.coords[index], 0, 22);
                Edition e = new Edition();
				e.creatClone(editions.get(edit_index));
				e.addArea(index);
				e.currentarea = index;
		        // With mirroring on and the area off the centre column, the mirror area is the
		        // same row's column 4-w; for example area 16 (w=1) mirrors to 18.
		        int w = tactarea%5;
		        if (tactmirroring && w !=2) {
					int mirroringarea = tactarea/5*5 + (4-w);
					int index_mirror = tactposession * 40 + mirroringarea;
					int i,theitem, mirroringitem;
					int []p;
					// Each player first gets its own position with x negated in the mirror area.
					for (i=ITEM_TTACT; i<15; i++) {
						theitem = i-ITEM_TTACT;
                    	tact.coords[index_mirror][theitem*2] = -tact.coords[index][theitem*2];
                   		tact.coords[index_mirror][theitem*2+1] = tact.coords[index][theitem*2+1];
					}
					// Paired players then swap: each member of a pair in the mirror area takes the
					// other member's position with x negated, overwriting what the first loop
					// wrote for them.
					for (i = 0; i< tact.pair.size; i++) {
						p = tact.pair.get(i);
						theitem = p[0];
						mirroringitem = p[1];
                    	tact.coords[index_mirror][mirroringitem*2] = -tact.coords[index][theitem*2];
                   		tact.coords[index_mirror][mirroringitem*2+1] = tact.coords[index][theitem*2+1];
						theitem = p[1];
						mirroringitem = p[0];
                    	tact.coords[index_mirror][mirroringitem*2] = -tact.coords[index][theitem*2];
                   		tact.coords[index_mirror][mirroringitem*2+1] = tact.coords[index][theitem*2+1];
					}
					e.addArea(index_mirror);
				}
				// Recording after both rows are written keeps undo able to restore the current and
				// mirrored rows together.
				addEdit (e);
				syncTacticsLayout();
            }
        } else if (tappeditem == ITEM_REDO) {
			// Redo applies only when there is an edition after the current one.
			if (editions.size>edit_index+1) {
				Edition next = editions.get(edit_index+1);
				Edition current = editions.get(edit_index);
				// Rows whose snapshot index is the same in both editions hold the same data, so
				// only differing rows are copied back into tact.coords.
				for (int i=0; i<next.areaindex.length; i++) {
					if (next.areaindex[i] != current.areaindex[i]) {
                    	System.arraycopy(areasets.get(next.areaindex[i]).coords, 0, tact.coords[i], 0, 22);
					}
				}
				if (next.pairindex != current.pairindex) {
					Pairset pairset = pairsets.get(next.pairindex);
					// A stored empty pair set leaves tact.pair unchanged.
					if (pairset.pairs.size>0) {
						tact.pair.clear();
						for (int i=0; i<pairset.pairs.size; i++) {
							int[] p = pairset.pairs.get(i);
							tact.pair.add(new int[]{p[0],p[1]});
						}
					}
				}
				// currentarea holds the full row index possession*40 + area; for example 57
				// becomes area 17 in defence.
				tactarea = next.currentarea % 40;
				tactposession = next.currentarea / 40;
				edit_index++;
				updateEditIndex();
        		updateTactposession();
        		syncTacticsLayout();
        		updateMirroring();
			}
        } else if (tappeditem == ITEM_UNDO) {
			// Undo stops at index 0, the snapshot taken on opening, so the loaded state is the
			// earliest reachable.
			if (edit_index>0) {
				Edition previous = editions.get(edit_index-1);
				Edition current = editions.get(edit_index);
				for (int i=0; i<previous.areaindex.length; i++) {
					if (previous.areaindex[i] != current.areaindex[i]) {
                    	System.arraycopy(areasets.get(previous.areaindex[i]).coords, 0, tact.coords[i], 0, 22);
					}
				}
				if (previous.pairindex != current.pairindex) {
					Pairset pairset = pairsets.get(previous.pairindex);
					if (pairset.pairs.size>0) {
						tact.pair.clear();
						for (int i=0; i<pairset.pairs.size; i++) {
							int[] p = pairset.pairs.get(i);
							tact.pair.add(new int[]{p[0],p[1]});
						}
					}
				}
				tactarea = previous.currentarea % 40;
				tactposession = previous.currentarea / 40;
				edit_index--;
				updateEditIndex();
        		updateTactposession();
        		syncTacticsLayout();
        		updateMirroring();
			}
        } else if (tappeditem == ITEM_TITLE) {
			// The result arrives later through TIL_tacticsname.input.
			TIL_tacticsname listener = new TIL_tacticsname();
			Gdx.input.getTextInput(listener,myBundle.get("B_Tactics_newname"),"",myBundle.get("B_Tactics_newnamehint"));
		}
    }

	/**
	 * Validates a new tactic name; accepted names go to the title, tact.name and the preloaded
	 * name in Userslots, and mark the tactic dirty.
	 */
	public class TIL_tacticsname implements Input.TextInputListener {
		public void input (String text) {
			if (text != tact.name && text.length()>0) {
				// Only letters, digits, '-' and '_' are accepted, one or more of them.
				if (text.matches("[0-9a-zA-Z-_]+") == false) {
					inputerror = IE_ILLEGALCHAR;
				} else if (text.length() > 15) {
					inputerror = IE_LENGTH;
				} else {
					items[ITEM_TITLE].setText(text);
					tact.name = text;
					setDirty();
			        Userslots us = (Userslots)getHud(3);
					us.updatePreloadedTactname(tactfilename, tact.name);
				}
			}
		}

		public void canceled () {

		}
	}

    /**
     * Moves the attack/defence picker to entry 1 or 0 to match tactposession; other values leave
     * it as it is.
     */
    public void updateTactposession() {
        if (tactposession == 1) {
            items[ITEM_AD].stopFlingactionAtGlossary(1);
        } else if (tactposession == 0) {
            items[ITEM_AD].stopFlingactionAtGlossary(0);
        }
    }

    /*--------------------------------------------------------------------------------------------
    * onTapItem event
    *--------------------------------------------------------------------------------------------*/
    public void onTapItem(int tappeditem) {
        super.onTapItem(tappeditem);
    }
	
	/**
	 * Returns the mirror of area in the same row, or -1 when mirroring is off or the area is in
	 * the centre column; for example area 23 (w=3) gives 21 and area 22 gives -1.
	 */
	public int getMirroringArea (int tappeditem, int area) {
        int w = area%5;
        if (tactmirroring && w !=2) {
			int []p;
			int itemindex=0;
			int i;
			for (i = 0; i< tact.pair.size; i++) {
				p = tact.pair.get(i);
				if (p[0] == tappeditem-ITEM_TTACT || p[1] == tappeditem-ITEM_TTACT) {// paired item is looked up but not used yet
					itemindex = p[p[0]==tappeditem-ITEM_TTACT?1:0];
					break;
				}
			}
			return area/5*5+(4-w);
		}
		return -1;
	}

    /*--------------------------------------------------------------------------------------------
    * onReleaseItem event
    *--------------------------------------------------------------------------------------------*/
    public void onReleaseItem(int movingitem) {
		// Coordinates were already written during the drag by onMoveItem; releasing a token only
		// records them as an Edition.
		if (movingitem >= ITEM_TTACT && movingitem<15){
		
	        int index = tactposession * 40 + tactarea;
			Edition e = new Edition();
			e.creatClone(editions.get(edit_index));
			e.addArea(index);
	        int w = tactarea%5;
	        // The mirrored row is re-snapshotted too, since onMoveItem also wrote into it.
	        if (tactmirroring && w !=2) {
				int mirroringarea = tactarea/5*5 + (4-w);
				int index_mirror = tactposession * 40 + mirroringarea;
				e.addArea(index_mirror);			
			}
			e.currentarea = index;
			addEdit(e);
		} else if (movingitem == ITEM_TBALL) {
		    // The ball's screen position becomes field units, then the grid cell: columns are 14
		    // units and rows 15 units wide. For example field (14,0) gives w=(49)/14=3 and
		    // h=(52.5)/15=3, so area 18.
		    Vector2 bpos = new Vector2(items[movingitem].r_pos.y, items[movingitem].r_pos.x).scl(2.0f).sub(1,1).scl(35,-52.5f);
			int w = (int)(bpos.x+35) / 14;
			int h = (int)(bpos.y+52.5f) / 15;
			tactarea = h*5+w;
			// Dropping the ball only changes the selected area and records no Edition; the next
			// edit stores the new area in its currentarea.
			syncTacticsLayout();
		}
    }
    /*--------------------------------------------------------------------------------------------
    * onMoveItem event
    *--------------------------------------------------------------------------------------------*/
    public void onMoveItem(int movingitem, int posx, int posy) {
        super.onMoveItem(movingitem,posx,posy);


        if (movingitem == -1) {
        } else if (movingitem>=ITEM_TTACT && movingitem < 15) {
            // Screen to field: r_pos.y maps to field x and r_pos.x to field y with the sign
            // flipped; for example r_pos (0.75,0.7) gives field (14,-26.25), and (0.5,0.5) gives
            // the field centre.
            Vector2 fpos = new Vector2(items[movingitem].r_pos.y, items[movingitem].r_pos.x).scl(2.0f).sub(1,1).scl(35,-52.5f);
            int index = tactposession * 40 + tactarea;
            int theitem = movingitem-ITEM_TTACT;
            tact.coords[index][theitem*2] = fpos.x;
            tact.coords[index][theitem*2+1] = fpos.y;


            int w = tactarea%5;
            if (tactmirroring && w !=2) {
                int mirroringitem = -1;
				int []p;
                // A paired player's mirror is its partner; an unpaired player mirrors onto its own
                // slot.
                for (int i = 0; i< tact.pair.size; i++) {
                    p = tact.pair.get(i);
                    if (p[0] == theitem || p[1] == theitem) { 
                        mirroringitem = p[p[0]==theitem?1:0];
                        break;
                    }
                }
                // The mirrored position keeps y and negates x; for example a token at (10,20) in
                // area 16 places the mirror at (-10,20) in area 18.
                if (mirroringitem != -1) {
                    int mirroringarea = tactarea/5*5 + (4-w);
					int index_mirror = tactposession * 40 + mirroringarea;
                    tact.coords[index_mirror][mirroringitem*2] = -fpos.x;
                    tact.coords[index_mirror][mirroringitem*2+1] = fpos.y;
                } else {
					int mirroringarea = tactarea/5*5 + (4-w);
					int index_mirror = tactposession * 40 + mirroringarea;
                    tact.coords[index_mirror][theitem*2] = -fpos.x;
                    tact.coords[index_mirror][theitem*2+1] = fpos.y;
				}
			}
	        // The tracking lines cross at the dragged item's screen position.
	        items[ITEM_TLINEH].state = 1;
	        items[ITEM_TLINEV].state = 1;
	        items[ITEM_TLINEH].pos.y= items[movingitem].pos.y;
	        items[ITEM_TLINEV].pos.x= items[movingitem].pos.x;
        } else if (movingitem == ITEM_TBALL) {
		    Vector2 bpos = new Vector2(items[movingitem].r_pos.y, items[movingitem].r_pos.x).scl(2.0f).sub(1,1).scl(35,-52.5f);
            for (int i=ITEM_TTACT; i<15; i++) {
				// While the ball is dragged, each token is placed at the position tact.getPos
				// returns for the ball's field position; nothing is written into tact.coords.
				Vector2 pos=new Vector2(tact.getPos(tactposession,i-ITEM_TTACT,bpos));
				items[i].r_pos.set(pos.y/-52.5f,pos.x/35f).add(1,1).scl(0.5f);
				items[i].actualize();
			}
	        items[ITEM_TLINEH].state = 1;
	        items[ITEM_TLINEV].state = 1;
	        items[ITEM_TLINEH].pos.y= items[movingitem].pos.y;
	        items[ITEM_TLINEV].pos.x= items[movingitem].pos.x;
		}
    }
	
	/**
	 * Places the eleven tokens from the current row and the ball at the centre of the current
	 * area.
	 */
	public void syncTacticsLayout() {
        int area = tactposession * 40 + tactarea;
        Vector2 fpos = new Vector2();
		for (int i = ITEM_TTACT; i < 15; i++) {
			// Field to screen, the inverse of the conversion in onMoveItem; for example field
			// (14,-26.25) gives r_pos (0.75,0.7).
			items[i].r_pos.set(tact.coords[area][(i-ITEM_TTACT)*2+1] / -52.5f, tact.coords[area][(i-ITEM_TTACT)*2] / 35.0f).add(1,1).scl(0.5f);
			items[i].actualize();
		}
		// areacenter is indexed by area alone, so the ball sits at the same spot in attack and
		// defence.
		items[ITEM_TBALL].r_pos.set(tact.areacenter[tactarea][1] / -52.5f, tact.areacenter[tactarea][0] / 35.0f).add(1,1).scl(0.5f);
	    items[ITEM_TBALL].actualize();
	}

    public void updateMirroring() {
        if (tactmirroring) {
            items[ITEM_MIRRORING].stopFlingactionAtGlossary(0);
        } else {
            items[ITEM_MIRRORING].stopFlingactionAtGlossary(1);
        }
        // Each pair i is tinted with colors[i], both members alike, so partners can be told apart;
        // all tokens are reset to white first.
        Color[] colors = {
            new Color(0.85f,0.15f,0.55f,1f),
            new Color(0.25f,0.75f,0.45f,1f),
            new Color(0.15f,0.45f,0.85f,1f),
            new Color(0.75f,0.45f,0.75f,1f),
            new Color(0.85f,0.55f,0.15f,1f)
        };
        for (int i=ITEM_TTACT; i<15; i++) {
            items[i].color.set(1,1,1,1);
        }
        if (tactmirroring) {
            for (int i=0; i<tact.pair.size; i++) {
                int[] p=tact.pair.get(i);
                items[p[0]+ITEM_TTACT].color.set(colors[i]);
                items[p[1]+ITEM_TTACT].color.set(colors[i]);
            }
        }
    }

	/**
	 * A full state of the tactic as indices into the shared pools: one areasets index per row, one
	 * pairsets index, and the row last edited.
	 */
	class Edition{
		/**
		 * One entry per row of tact.coords: 40 areas times 2 possessions.
		 */
		int[] areaindex = new int[40*2];
		int pairindex = 0;
		int currentarea = 17;
		/**
		 * Snapshots all 80 rows and the pair list, so the edition can stand as a base without an
		 * earlier one.
		 */
		void createNew() {
			int i;
			for (i=0; i<2*40;i++) {
				Areaset area = new Areaset();
                System.arraycopy(tact.coords[i], 0, area.coords, 0, 22);
				areasets.add(area);
				areaindex[i] = areasets.size-1;
			}
			Pairset pairset = new Pairset();
            for (i=0;i<tact.pair.size;i++) {
				pairset.addPair(tact.pair.get(i));
			}
			pairsets.add(pairset);
			pairindex = pairsets.size-1;
		}
		/**
		 * Shares every snapshot of e; addArea then replaces only the rows that change.
		 */
		void creatClone (Edition e) {
			System.arraycopy(e.areaindex, 0, areaindex, 0, 80);
			pairindex = e.pairindex;
			currentarea = e.currentarea;
		}
		
		/**
		 * Indexes outside 0..79 are ignored.
		 */
		void addArea(int index) {
			if (index<0 || index>=80)
				return;

			Areaset area = new Areaset();
            System.arraycopy(tact.coords[index], 0, area.coords, 0, 22);
			areasets.add(area);
			areaindex[index] = areasets.size-1;
		}
	}
	/**
	 * One stored row: x,y for each of 11 players.
	 */
	class Areaset {
		public float[] coords = new float[11*2];
	}
	class Pairset{
		public Array<int[]> pairs = new Array<int[]>();
		void addPair(int[] p) {
			// The pair is copied into a new array, so later changes to tact.pair do not alter the
			// stored set.
			int[] pair = {p[0], p[1]};
			pairs.add(pair);
		}
	}
		/**
		 * Pools that editions point into; this class only appends to them, so truncating editions
		 * leaves older snapshots in place.
		 */
		public Array<Areaset> areasets = new Array<Areaset>();
	/**
	 * Clipboard for copy and paste, holding one row.
	 */
	Areaset tempareaset = new Areaset();
	
	public Array<Pairset> pairsets = new Array<Pairset>();
	
	public Array<Edition> editions = new Array<Edition>();
	/**
	 * Appends e after the current position; any redo branch past edit_index is dropped first.
	 */
	public void addEdit (Edition e) {
		// removeRange's end index is inclusive, so all editions from edit_index+1 to the last are
		// removed.
		if (editions.size>edit_index+1) {
			editions.removeRange(edit_index+1, editions.size-1);
		}
		// updateEditIndex runs before the add, but the result is the same: redo is off because
		// nothing follows the new position.
		edit_index++;
		updateEditIndex();
		editions.add(e);
		setDirty();
	}
	/**
	 * Undo is enabled only past the first edition, redo only when an edition follows the current
	 * one.
	 */
	public void updateEditIndex() {
		if (edit_index>0) {
			items[ITEM_UNDO].state = 1;
		} else {
            items[ITEM_UNDO].state = 0;
		}
		if (editions.size>edit_index+1) {
			items[ITEM_REDO].state = 1;
		} else {
			items[ITEM_REDO].state = 0;
		}
	}
	
    public void render() {
		Vector2 bpos = new Vector2(items[ITEM_TBALL].r_pos);
		// Snaps the ball's screen position to a cell of the highlight grid and centres the
		// highlight there; for example r_pos (0.5,0.5) gives x=(int)8.75=8, centre about 0.486,
		// and y=2, centre 0.5.
		int x = (int)(bpos.x / (0.05f*4f/3.5f));
		int y = (int)(bpos.y / 0.2f);
		bpos.x = 0.05f*4f/3.5f/2 + x * (0.05f*4f/3.5f);
		bpos.y = 0.2f/2 + y * 0.2f;
		
		items[ITEM_BALLAREA].r_pos.set(bpos);
		items[ITEM_BALLAREA].actualize();
		super.render();
	}
	
    public void dispose() {
        super.dispose();
    }

    public void resize(int width, int height) {
        if (items != null) {
            // With height/width at most 1 the back button, B0 and groups 0 and 2 move to their
            // landscape positions; taller screens keep the constructor's positions.
            float aratio = (float)height/width;
            if (aratio<=1) {
	 		    items[ITEM_BACK].r_pos.set(0.5f,0.03f);
	            items[ITEM_B0].r_pos.set(0.5f,-0.05f);

		        groups[2].r_pos.set(0.79f,0.275f);
		        groups[0].r_pos.set(0.79f,0.630f);
				
			}
		}
        super.resize(width, height);
    }
}
