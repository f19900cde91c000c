/*
 * Shows the fixtures of one challenge round as a paged table of up to eight matches, with a round
 * caption and the set name above it. The caller must fill the public fixtures array and the sr
 * values before onOpening runs. onOpening builds the round text from sr, adds one picker page per
 * eight fixtures when there are more than eight, and draws page 0. Team names and the highlighted
 * team come from the challenge set of the Challenge hud at getHud(13). Stopping a fling on the
 * picker redraws that page, and the back item closes towards getHud(15).
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

public class ChallengeResult extends Hud{
	public final static int ITEM_GLASS = 0;
	public final static int ITEM_B0 = 1;
	public final static int ITEM_RESULT = 2;
	public final static int ITEM_ROUND = 3;
	public final static int ITEM_BACK = 4;
	public final static int ITEM_HAREA = 5;
	public final static int ITEM_PAGE = 6;
	public final static int ITEM_TABLE00 = 7;
	public final static int TABLE_MAXLROW = 8;
	public final static int ITEMSUM_TABLE = 5 * TABLE_MAXLROW;
	public final static int ITEMSUM = ITEM_TABLE00 + ITEMSUM_TABLE;

	/**
	 * Set true by onOpening and cleared by update once getTransActiontasc returns null.
	 */
	boolean needsave = false;
	/**
	 * Must be non-null when onOpening runs, since its length is read there and in drawTable.
	 */
	public Challenge.ChallengeSet.Fixture fixtures[] = null;
	/**
	 * Read only by onOpening: sr[0] picks numbered or knockout round names, sr[2] above 1 adds a
	 * stage prefix, and sr[3] and sr[4] feed the round text.
	 */
	public int sr[] = new int[5];

	public ChallengeResult(Hud parent){
		super(parent);
		float aratio;
		if(this.aratio <=1){
			aratio = this.aratio;
		}else{
			aratio = 1/this.aratio;
		}
		groups = new Itemgroup[3];	
		groups[0] = new Itemgroup(0.8f,0.8f,0.5f, 0.50f,false,false);
		groups[1] = new Itemgroup(0.75f,0.8f,0.3f, 0.775f,false,false);
		groups[2] = new Itemgroup(0.75f,0.8f,0.3f, 0.775f,false,false);
		items = new Item[ITEMSUM];
	
		//back button ************************************************************
		items[ITEM_GLASS] = new Item("cgl_ss",0,1.1f/aratio,1.1f/aratio,0.5f,0.5f,COLOR_GLASS);
		items[ITEM_BACK] = new Item("<",3,myBundle.get("F_kigo"),Float.valueOf(myBundle.get("FS_kigo")),COLOR_BACK,Align.center,0.145f,0.4875f,false);
		//left cowboy ***********************************************************
		items[ITEM_B0] = new Item("c2_left",0,0.3f,0.3f,0.1f,0.5f,COLOR_C3, false, false);

		items[ITEM_HAREA] = new Item("AAAAAA",0,myBundle.get("F_title_l1"),Float.valueOf(myBundle.get("FS_title_l1")),COLOR_TEAMNAME,Align.center,0.5f,0.125f,false);
		items[ITEM_ROUND] = new Item(myBundle.get("B_Challengeold_roundn"),0,myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_CAPTION,Align.center,0.5f,0.20f);
		items[ITEM_RESULT] = new Item(myBundle.get("B_Challengeresult_result"),0,myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_CAPTION_G,Align.center,0.5f,0.325f);
		
		//item menu *******************************************************************
		items[ITEM_PAGE] = new Item(myBundle.get("B_Challenge_page"), 4, myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_FONTBUTTON,Align.center,0.5f,0.875f, false, 0.15f);
		final Vector2 tablecenter = new Vector2(0.5f,0.55f+0.02f);
		final Vector2 tablecell = new Vector2(0.2f*0.25f,0.11f*0.5f);

		//table
		for(int i=0;i<ITEMSUM_TABLE;i++){
			// Cell i sits in row i/5 and column i%5. Column 0 holds the first team, right-aligned;
			// 1 and 3 hold the scores; 4 holds the second team, left-aligned. Column 2 is the
			// dash, which drawTable never rewrites.
			final int y = i/5;
			final int x = i % 5;
			int fa = Align.center;
			if(x == 0){
				fa = Align.right;
			}else if(x == 4){
				fa = Align.left;
			}
			String text = new String("0");
			if(x == 2){
				text = new String("-");
			}
			// Columns step 0.05 around x 0.5, giving 0.40 to 0.60; rows step 0.055 from y 0.405
			// for row 0 to 0.79 for row 7.
			items[i+ITEM_TABLE00] = new Item(text,0,myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_CAPTION,fa,tablecenter.x + tablecell.x * (x-2),tablecenter.y + tablecell.y * (y-3));

		}
		backitem = ITEM_BACK;

	}

	@Override public void onOpening(Hud predecessor,int transtyle){
		super.onOpening(predecessor,transtyle);
		neighbors[0] = 15;

		Challenge c = (Challenge)getHud(13);

		String s = new String();
		if(sr[2] > 1){
			// The stage prefix is the k key when sr[0] is 1 and the g key otherwise, and it stays
			// empty unless sr[2] exceeds 1.
			if(sr[0] == 1){
				s = myBundle.format("B_Challengeold_stage_k");
			}else{
				s = myBundle.format("B_Challengeold_stage_g");
			}
		}
		// When sr[0] is 0 the caption is the plain round sr[3]+1. Otherwise a gap sr[4]-sr[3] of
		// 3, 2 or 1 picks quarterfinal, semifinal or final, so sr[3]=4 with sr[4]=6 gives the
		// semifinal key. Any other gap falls back to the round number.
		if(sr[0] == 0){
			items[ITEM_ROUND].setText(s + myBundle.format("B_Challengeold_roundnr",sr[3] +1 ));
		}else{
			if(sr[4] - sr[3] == 3){
				items[ITEM_ROUND].setText(s + myBundle.get("B_Challengeold_roundqf"));
			}else if(sr[4] - sr[3] == 2){
				items[ITEM_ROUND].setText(s + myBundle.get("B_Challengeold_roundsf"));
			}else if(sr[4] - sr[3] == 1){
				items[ITEM_ROUND].setText(s + myBundle.get("B_Challengeold_roundf"));
			}else{
				items[ITEM_ROUND].setText(s + myBundle.format("B_Challengeold_roundn",sr[3] +1 ));
			}
		}

		items[ITEM_PAGE].state = -1;
		// Eight fixtures or fewer leave the picker at state -1; 17 fixtures give (17+7)/8 = 3
		// pages.
		if(fixtures.length > TABLE_MAXLROW){
			items[ITEM_PAGE].state = 1;
			items[ITEM_PAGE].glossary.clear();
			// one page per TABLE_MAXLROW fixtures, rounded up
			for(int i=0;i< (fixtures.length + TABLE_MAXLROW - 1) / TABLE_MAXLROW;i++){
				items[ITEM_PAGE].glossary.add(myBundle.format("B_Challenge_page", i+1));
			}
			items[ITEM_PAGE].stopFlingactionAtGlossary(0f);
		}
		drawTable(0);

		needsave = true;

		items[ITEM_HAREA].setText(myBundle.get(c.challengeinfo.setname));
	}

	@Override public void onStopFlinging(int flingingitem){
		super.onStopFlinging(flingingitem);
		if(flingingitem == ITEM_PAGE){
			drawTable(items[flingingitem].pickedindex);
		}
	}

	public void drawTable(int page){
		final Color mycolor = COLOR_CAPTION_R;
		final Color textcolor = COLOR_CAPTION;

		// Colors are reset first because a slot that showed the highlighted team on another page
		// would otherwise keep that color.
		for(int i=0;i<ITEMSUM_TABLE;i++){
			items[i+ITEM_TABLE00].color.set(textcolor);
		}

		Challenge c = (Challenge)getHud(13);
		Challenge.ChallengeSet cs = c.challengeinfo.getChallengeSet();
		for(int i=page * TABLE_MAXLROW;i<(page+1) * TABLE_MAXLROW;i++){
			// t is the row slot on the page: on page 1, fixture 10 lands in slot 2.
			int t = i % TABLE_MAXLROW;
			if(i < fixtures.length){

				items[t * 5 + ITEM_TABLE00].setText(myBundle.get(cs.teamnames[fixtures[i].teams[0]]));
				// The team whose index equals cs.teamname_index is drawn in COLOR_CAPTION_R.
				if(fixtures[i].teams[0] == cs.teamname_index){
					items[t * 5 + ITEM_TABLE00].color.set(mycolor);
				}
				items[t * 5 + ITEM_TABLE00+4].setText(myBundle.get(cs.teamnames[fixtures[i].teams[1]]));
				if(fixtures[i].teams[1] == cs.teamname_index){
					items[t * 5 + ITEM_TABLE00+4].color.set(mycolor);
				}

				// When the addendum is not -1 it is shown beside each score, so scores 1 and 1
				// with addendum 4 and 3 read 1(4) - (3)1.
				if(fixtures[i].addendum[0] != -1){
					items[t * 5 + ITEM_TABLE00+1].setText(""+fixtures[i].scores[0]+"("+fixtures[i].addendum[0]+")");
					items[t * 5 + ITEM_TABLE00+3].setText("("+fixtures[i].addendum[1]+")"+fixtures[i].scores[1]);
				}else{
					items[t * 5 + ITEM_TABLE00+1].setText(""+fixtures[i].scores[0]);
					items[t * 5 + ITEM_TABLE00+3].setText(""+fixtures[i].scores[1]);

				}


				for(int j=0;j<5;j++){
					items[t * 5 + ITEM_TABLE00+j].state = 1;
				}
			}else{
				// Slots past the last fixture get state -1 in all five cells.
				for(int j=0;j<5;j++){
					items[t * 5 + ITEM_TABLE00+j].state = -1;
				}
			}
		}
	}


	@Override public void update(){
		if(needsave && getTransActiontasc() == null){
			needsave = false;
		}
		
		super.update();
	}

	@Override public void onDone(){
		super.onDone();
	}

	@Override
	public void onSelectItem(int tappeditem){
		super.onSelectItem(tappeditem);
		if(tappeditem == ITEM_BACK){
			onClosing(getHud(15),1);
		}
	}

	@Override
	public void onClosing(Hud successor,int transtyle){
		super.onClosing(successor,transtyle);
	}

	@Override public void resize(int width,int height){
		if(items != null){
			float lrratio = (float)height / width;
			// In a landscape or square window the three groups are restacked vertically and the
			// back item and cowboy move to the left edge; the base resize then runs.
			if(lrratio <= 1){
				groups[0].r_pos.set(0.5f, 0.775f);
				groups[1].r_pos.set(0.5f, 0.625f);
				groups[2].r_pos.set(0.5f, 0.400f);
				items[ITEM_BACK].r_pos.set(0.1425f,0.5f);
				items[ITEM_B0].r_pos.set(0.1f,0.5f);
				
			}
		}
		super.resize(width,height);
	}

}
