/*
 * Shows a paged ranking of challenge records as ten rows of five cells, read from the challenge
 * set of the Challenge hud returned by getHud(13). The constructor lays out every item once.
 * onOpening resets all rows, fills the ITEM_PAGE picker with one label per ten records and draws
 * page 0. Stopping a fling on the picker redraws the table for the picked page. Tapping a row cell
 * maps it back to a record index on the same picked page, and if Challenge loads that record the
 * hud closes towards getHud(20); the back item returns to getHud(13).
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChallengeRecord extends Hud{
	public final static int ITEM_GLASS = 0;
	public final static int ITEM_CTB = 1;
	public final static int ITEM_COLUMN = 2;
	public final static int ITEM_B3 = 3;
	public final static int ITEM_TITLE = 4;
	public final static int ITEM_BACK = 5;
	public final static int ITEM_PAGE = 6;
	public final static int ITEM_LIST_00 =7;
	public final static int NUM_ROWS = 10;
	public final static int NUM_ROWCELLS = 5;
	/**
	 * Row cells start at index 7 with five slots per row, so row r covers 7+5r to 11+5r; ten rows
	 * give 57 items, with row 9 at 52 to 56.
	 */
	public final static int ITEMSUM = NUM_ROWS * NUM_ROWCELLS + ITEM_LIST_00;

	public ChallengeRecord(Hud parent){
		super(parent);
		float aratio;
		// The local aratio shadows the field and keeps whichever of the ratio or its inverse is at
		// most 1; a field of 1.6 gives 0.625, so the glass is sized 1.1/0.625 = 1.76.
		if(this.aratio <=1){
			aratio = this.aratio;
		}else{
			aratio = 1/this.aratio;
		}

		groups = new Itemgroup[2];
		groups[0] = new Itemgroup(0.9f,1.0f,0.6f, 0.48f,false,false);
		groups[1] = new Itemgroup(1.0f,0.9f,0.5f, 0.5f,false,true);
		//background image *************************************************
		items = new Item[ITEMSUM];
		items[ITEM_GLASS] = new Item("cgl_ss",0,1.1f/aratio,1.1f/aratio,0.5f,0.5f,COLOR_GLASS);
		items[ITEM_TITLE] = new Item(myBundle.get("B_Challengeranking_ranking"),0,myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_CAPTION,Align.center,0.5f,0.120000005f);
		items[ITEM_COLUMN] = new Item("ranking",0,1.015f,1.015f,0.5f, 0.4950f,new Color(1.0f,0.5f,0.2f,0.5f),1,false,false);
		items[ITEM_COLUMN].state = -1;
		items[ITEM_CTB] = new Item("ctb3",0,1.20f,1.20f,0.5f,0.475f,COLOR_GLASSC, false, false);
		items[ITEM_PAGE] = new Item(myBundle.get("B_Challenge_page"), 4, myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_FONTBUTTON,Align.center,0.5f,0.875f, false, 0.15f);

		for(int r=0;r<NUM_ROWS;r++){
			// Rows are spaced 0.6/11 apart starting at 0.25, so row 0 sits at 0.25 and row 9 at
			// about 0.741.
			final float yoff = 0.25f + 0.6f / (NUM_ROWS + 1) * r;
			final int index = ITEM_LIST_00 + r * NUM_ROWCELLS;
			// These texts are only initial; drawTable overwrites cells 0 to 2 with record data
			// before it gives a row state 1.
			items[index + 0] = new Item("GERMANY", 0, myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION, Align.center,0.3f,yoff);
			items[index + 1] = new Item("GROUPSTAGE 3rd", 0, myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION_R, Align.center,0.475f,yoff);
			items[index + 2] = new Item("2018/4/12", 0, myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION, Align.center,0.665f,yoff);
			items[index + 3] = new Item("coach", 0, myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_FONTBUTTON, Align.center,0.275f,yoff);
			items[index + 3].state = -1;
			items[index + 4] = new Item("detail", 3, myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_FONTBUTTON, Align.left,0.725f,yoff);
		}
		
		//back button ************************************************************
		items[ITEM_BACK] = new Item("v",3,myBundle.get("F_kigo"),Float.valueOf(myBundle.get("FS_kigo")),COLOR_BACK,Align.center,0.145f,0.4875f,false);
		//left cowboy ***********************************************************
		items[ITEM_B3] = new Item("c2_down",0,0.3f,0.3f,0.1f,0.5f,COLOR_C3, false, false);
		backitem = ITEM_BACK;
		backdirection = 3;
	}

	@Override
	public void onOpening(Hud predecessor,int transtyle){
		super.onOpening(predecessor, transtyle);
		neighbors[3] = 13;
		for(int r=0;r<NUM_ROWS;r++){
			final int index = ITEM_LIST_00 + r * NUM_ROWCELLS;
			items[index + 0].state = -1;
			items[index + 1].state = -1;
			items[index + 2].state = -1;
			items[index + 3].state = -1;
			// Each opening restores the detail label from the bundle and sets every cell of every
			// row to -1, so with no records the table stays at -1 throughout.
			items[index + 4].setText(myBundle.get("B_Challengeranking_detail"));
			items[index + 4].state = -1;
		}
		Challenge ch = (Challenge) getHud(13);
		final int num_recs = ch.challengeinfo.getChallengeSet().recs.size();
		items[ITEM_PAGE].state = -1;
		if(num_recs> 0){
			// Ceiling division: 25 records give 24/10+1 = 3 pages, and 10 records give 1 page, in
			// which case the picker keeps state -1 and only page 0 is drawn.
			final int num_pages = (num_recs - 1) / NUM_ROWS + 1;
			if(num_pages > 1){
				items[ITEM_PAGE].state = 1;
				items[ITEM_PAGE].glossary.clear();
				for(int i=0;i<num_pages;i++){
					items[ITEM_PAGE].glossary.add(myBundle.format("B_Challenge_page", i+1));
				}
				items[ITEM_PAGE].stopFlingactionAtGlossary(0f);
			}
			drawTable(0);
		}
	}

	/**
	 * Sets every cell to -1 first, so slots past the last record stay at -1, then fills slots from
	 * record current_page*10 onward; it returns at once when the set is empty. With 23 records on
	 * page 2, slots 0 to 2 get records 20 to 22 and the loop breaks at slot 3.
	 */
	public void drawTable(int current_page){
		Challenge ch = (Challenge) getHud(13);
		Challenge.ChallengeSet cs = ch.challengeinfo.getChallengeSet();
		final int num_recs = cs.recs.size();
		if(num_recs == 0){
			return;
		}

		//item clear
		for(int r=0;r<NUM_ROWS;r++){
			final int index = ITEM_LIST_00 + r * NUM_ROWCELLS;
			items[index + 0].state = -1;
			items[index + 1].state = -1;
			items[index + 2].state = -1;
			items[index + 3].state = -1;
			items[index + 4].state = -1;
		}

		//item values into
		for(int r=0;r<NUM_ROWS;r++){

			final int rec_index = current_page * NUM_ROWS + r;
			if(rec_index >= num_recs){
				break;
			}
			Challenge.csrec rec = cs.recs.get(rec_index);
			final int index = ITEM_LIST_00 + r * NUM_ROWCELLS;
			items[index + 0].setText(myBundle.get(rec.userteam));

			String pos = new String();
			// The placement pair picks the stage text: first value set and second -1 gives a
			// league position, first set and second 0 a group position, otherwise a second value
			// of 32, 16, 8, 4, 2 or 1 picks a knockout key; {-1, 8} gives the quarterfinal key,
			// and an unmatched pair leaves the cell empty.
			if(rec.placement[0] != -1 && rec.placement[1] == -1){
				pos = myBundle.format("B_Challenge_p_league", rec.placement[0]);
			}else if(rec.placement[0] != -1 && rec.placement[1] == 0){
				pos = myBundle.format("B_Challenge_p_group", rec.placement[0]);
			}else if(rec.placement[1] == 32){
				pos = myBundle.get("B_Challenge_p_round32");
			}else if(rec.placement[1] == 16){
				pos = myBundle.get("B_Challenge_p_round16");
			}else if(rec.placement[1] == 8){
				pos = myBundle.get("B_Challenge_p_quarterfinal");
			}else if(rec.placement[1] == 4){
				pos = myBundle.get("B_Challenge_p_semifinal");
			}else if(rec.placement[1] == 2){
				pos = myBundle.get("B_Challenge_p_runnersup");
			}else if(rec.placement[1] == 1){
				pos = myBundle.get("B_Challenge_p_winner");
			}
			items[index + 1].setText(pos);

			// rec.date is read as milliseconds since the epoch, and the SimpleDateFormat pattern
			// comes from the bundle, built anew for each row.
			final Date date = new Date(rec.date);
			final DateFormat formatter = new SimpleDateFormat(myBundle.get("B_Challengeranking_date"));
			final String time = formatter.format(date);
			items[index + 2].setText(time);

			for(int i=0;i<NUM_ROWCELLS;i++){
				items[index + i].state = 1;
			}
			// After all five cells get state 1, cell 3 is set back to -1, so only team, stage,
			// date and detail end at 1.
			items[index + 3].state = -1;	

		}

	}

	@Override public void onStopFlinging(int flingingitem){
		super.onStopFlinging(flingingitem);

		if(flingingitem == ITEM_PAGE){
			// The picker's pickedindex is used directly as the page number.
			drawTable(items[flingingitem].pickedindex);
		}
	}	

	@Override
	public void onSelectItem(int tappeditem){
		super.onSelectItem(tappeditem);
		if(tappeditem == ITEM_BACK){
			onClosing(getHud(13),4);
		}else if(tappeditem >= ITEM_LIST_00 && tappeditem < ITEMSUM){
			//challenge record result
			final int r = (tappeditem - ITEM_LIST_00)/NUM_ROWCELLS;
			final int rec_index = items[ITEM_PAGE].pickedindex * NUM_ROWS + r;
			Challenge ch = (Challenge) getHud(13);
			// The hud moves to getHud(20) only when loadRec reports success; otherwise it stays
			// open.
			if(ch.challengeinfo.loadRec(rec_index)){
				onClosing(getHud(20),2);
			}

		}
	}

	@Override public void update(){

		super.update();
	}
	
	@Override public void resize(int width,int height){
		if(items != null){
			float lrratio = (float)height / width;
			// A height/width of at most 1 means a landscape or square window. Only then are back,
			// cowboy, group 1 (to y 0.535) and column moved, before the base resize runs.
			if(lrratio <= 1){
				items[ITEM_BACK].r_pos.set(0.5f,0.970f);
				items[ITEM_B3].r_pos.set(0.5f, 1.050f);
				groups[1].r_pos.set(0.5f, 0.2675f * 2.0f);
				items[ITEM_COLUMN].r_pos.set(0.5f, 0.4925f);
				items[ITEM_COLUMN].r_size.set(1.015f,1.015f);
			}
		}
		super.resize(width,height);
	}
}
