/*
 * A between-rounds screen for a challenge, drawn over a Backdrop scene. Before a round it shows
 * the player's team, the next opponent, a round label and six attribute triangles. After the last
 * round it shows the final placement and a posed doll. onOpening reads the round state from the
 * Challenge HUD (number 13) through getNextRound and chooses one of the two layouts. It also plays
 * an entry animation that depends on the previous screen, and onClosing plays the matching exit.
 * The mode and match-time pickers write to the Start HUD's status, and on the way to Loading these
 * settings and both teams go into the match simulation.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.Backdrop;
import com.evnetia.hakoiri.Match;
import com.evnetia.hakoiri.simulation.Simulation;

/**
 * Item and group states are reset on every opening to 1, 0 or -1, depending on whether the
 * challenge has ended, so no layout state carries over from the previous visit.
 */
public class ChallengeOld extends Hud{
	public static final int ITEM_GLASS=0;
	public static final int ITEM_MARUATR=1;
	public static final int ITEM_CTBC=2;
	public static final int ITEM_MARUMARU=3;
	public static final int ITEM_MARU=4;
	public static final int ITEM_MARU2=5;
	public static final int ITEM_CTB=6;
	public static final int ITEM_CTB2=7;
	public static final int ITEM_CTBC2=8;
	public static final int ITEM_CTB4=9;
	public static final int ITEM_CTB5=10;
	public static final int ITEM_CTB4U=11;
	public static final int ITEM_CTB5U=12;
	public static final int ITEM_HAREA=13;
	public static final int ITEM_HTEAM=14;
	public static final int ITEM_HTEAM_R=15;
	public static final int ITEM_RESULT=16;
	public static final int ITEM_B0=17;
	public static final int ITEM_B1=18;
	public static final int ITEM_B2=19;
	public static final int ITEM_ROUND=20;
	public static final int ITEM_ART3=21;
	public static final int ITEM_ART4=22;
	public static final int ITEM_ART5=23;
	public static final int ITEM_ART6=24;
	public static final int ITEM_ART7=25;
	public static final int ITEM_ART8=26;
	public static final int ITEM_ART9=27;
	public static final int ITEM_ART10=28;
	public static final int ITEM_BACK=29;
	public static final int ITEM_ATEAM=30;
	public static final int ITEM_NEXT=31;
	public static final int ITEM_PREPARE=32;
	public static final int ITEM_TABLE=33;
	public static final int ITEM_HCPC=34;
	public static final int ITEM_HCPC_E=35;
	public static final int ITEM_MATCHTIME=36;
	public static final int ITEM_MATCHTIME_E=37;
	public static final int ITEM_ABANDON=38;
	/**
	 * ITEM_ATR is the first of ATRSUM triangle items, indices 39 to 44, reached as ITEM_ATR+1 to
	 * ITEM_ATR+5; that is why the next named index is 45.
	 */
	public static final int ITEM_ATR=39;
	
	public static final int ITEM_ATR_SPEED=45;
	public static final int ITEM_ATR_POWER=46;
	public static final int ITEM_ATR_TECH=47;
	public static final int ITEM_WIRELESS=48;
	
	

	
	Array<Integer> slotnum=new Array();
	/**
	 * Cleared in onOpening and set whenever the mode or match-time picker stops in onStopFlinging,
	 * even if the value picked is the same.
	 */
	boolean dirty=false;
	/**
	 * Sizes the items array, so it must stay one past the highest index, ITEM_WIRELESS at 48;
	 * ATRSUM is three attributes for each of the two teams.
	 */
	public static final int ITEMSUM=49;
	public static final int ATRSUM=6;
	public ChallengeOld(Hud parent){
		super(parent);
		
		float l;//アスペクト比を小さい側にキーとする
		// With aratio 0.5625 l stays 0.5625, and with 2 it becomes 0.5, so l never exceeds 1;
		// ITEM_GLASS below, at 1.1/l, grows as the screen gets more elongated, e.g. about 1.96 at
		// 0.5625.
		if(aratio<=1){
			l=aratio;
		}else{
			l=1f/aratio;
		}
		// Groups 0 to 8 get new r_pos values in resize when the height is at most the width; group
		// 9 keeps what it is built with here.
		groups=new Itemgroup[10];
		groups[0]=new Itemgroup(0.6f,0.55f,0.75f,0.48f,false,false);	
		groups[1]=new Itemgroup(0.75f,0.8f,0.3f,0.775f,false,false);			
		groups[2]=new Itemgroup(0.9f,0.8f,0.3f,0.2f,false,false);
		groups[3]=new Itemgroup(0.9f,0.8f,0.3f,0.775f,false,false);
		groups[4]=new Itemgroup(0.5f,0.25f,0.75f,0.63f,false,false);
		groups[5]=new Itemgroup(0.5f,0.25f,0.75f,0.63f,false,false);
		groups[6]=new Itemgroup(0.5f,0.25f,0.75f,0.63f,false,false);
		groups[7]=new Itemgroup(0.5f,0.25f,0.75f,0.63f,false,false);
		groups[8]=new Itemgroup(0.5f,0.25f,0.75f,0.63f,false,false);
		groups[9]=new Itemgroup(1.7777778f,1f,0.5f,0.5f,false,false);

		items=new Item[ITEMSUM];
		
		items[ITEM_GLASS]=new Item("cgl_ss",0,1.1f/l,1.1f/l,0.5f,0.5f,COLOR_GLASS);
		items[ITEM_MARU]=new Item("manmaru",0,1.0f,1.0f,0.5f,0.5f,COLOR_GLASS,false,false);		
		items[ITEM_MARU2]=new Item("manmaru2",0,1.0f,1.0f,0.5f,0.5f,COLOR_GLASS,false,false);
		items[ITEM_MARUMARU]=new Item("marumaru",0,0.9f,0.9f,0.5f,0.5f,COLOR_GLASSS,false,false);
		
		items[ITEM_NEXT]=new Item(myBundle.get("B_Challengeold_go"),3,myBundle.get("F_menu_l"),Float.valueOf(myBundle.get("FS_menu_l")),COLOR_FONTBUTTON,8,0.66f,0.5f,0,false);		
		items[ITEM_B1]=new Item("bbball",0,0.14f,0.14f,0.5f,0.5f,Color.WHITE,0,false,false);
		items[ITEM_B2]=new Item("t3",0,0.2f,0.2f,0.5f,0.5f,COLOR_BBT,0,false,false);
		items[ITEM_PREPARE]=new Item(myBundle.get("B_Challengeold_strategy"),3,myBundle.get("F_menu_s0"),Float.valueOf(myBundle.get("FS_menu_s0")),COLOR_FONTBUTTON,8,0.4f,0.74f,0,false);
		items[ITEM_TABLE]=new Item(myBundle.get("B_Challengenew_table"),3,myBundle.get("F_menu_s0"),Float.valueOf(myBundle.get("FS_menu_s0")),COLOR_FONTBUTTON,8,0.4f,0.26f,0);
		items[ITEM_BACK]=new Item("<",3,myBundle.get("F_kigo"),Float.valueOf(myBundle.get("FS_kigo")),COLOR_BACK,1,0.65f,0.5f,4,false);
		items[ITEM_B0]=new Item("c2_left",0,0.3f,0.3f,0.5f,0.5f,COLOR_C3,4,false,false);
		items[ITEM_HAREA]=new Item("AAAAAA",0,myBundle.get("F_title_l1"),Float.valueOf(myBundle.get("FS_title_l1")),COLOR_TITLE,1,0.5f,0.21f,false);
		items[ITEM_ROUND]=new Item(myBundle.get("B_Challengeold_roundn"),0,myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_CAPTION,1,0.5f,0.29f);
		items[ITEM_HTEAM_R]=new Item("AAAAAA",0,myBundle.get("F_caption_l3"),Float.valueOf(myBundle.get("FS_caption_l3")),COLOR_TEAMNAME,1,0.5f,0.875f);
		items[ITEM_RESULT]=new Item("AAAAAA",0,myBundle.get("F_caption_l2"),Float.valueOf(myBundle.get("FS_caption_l2")),new Color(0.75f,0.35f,0.35f,1),1,0.5f,0.79f);
		
		// x is 0, so w=0.054 and the columns sit at 0.446 and 0.554. Rows are at 0.49, 0.535 and
		// 0.58, centred on items[ITEM_MARUATR] at 0.535; the outer rows are pulled inward by gap.
		float triangleh=0.09f;
		float x=0;
		float w=0.054f+0.15f*x;
		float attrlx=0.5f-w;
		float attrrx=0.5f+w;
		float gap=0.005f;
		float attrad=0.045f;
		float y=0.535f-1*attrad;
		// The six triangles share one texture and size and differ only in colour and position:
		// ITEM_ATR to +2 are the left column and +3 to +5 the right, which onOpening scales from
		// team 0 and team 1 through the i*3 offset.
		items[ITEM_ATR]=new Item("flinger",0,triangleh,triangleh,attrlx+gap,y,COLOR_ATTR_B,9,false,false);
		items[ITEM_ATR+1]=new Item("flinger",0,triangleh,triangleh,attrlx,y+attrad,COLOR_ATTR_R,9,false,false);
		items[ITEM_ATR+2]=new Item("flinger",0,triangleh,triangleh,attrlx+gap,y+attrad*2,COLOR_ATTR_G,9,false,false);
		items[ITEM_ATR+3]=new Item("flinger",0,triangleh,triangleh,attrrx-gap,y,COLOR_ATTR_B,9,false,false);
		items[ITEM_ATR+4]=new Item("flinger",0,triangleh,triangleh,attrrx,y+attrad,COLOR_ATTR_R,9,false,false);
		items[ITEM_ATR+5]=new Item("flinger",0,triangleh,triangleh,attrrx-gap,y+attrad*2,COLOR_ATTR_G,9,false,false);
		// The three labels sit at x 0.5 between the two columns, on the same row heights as the
		// triangles beside them.
		items[ITEM_ATR_SPEED]=new Item(myBundle.get("B_Challengenew_atrspeed"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_ATTRTEXT,1,0.5f,y,9);
		items[ITEM_ATR_POWER]=new Item(myBundle.get("B_Challengenew_atrpower"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_ATTRTEXT,1,0.5f,y+attrad*1f,9);
		items[ITEM_ATR_TECH]=new Item(myBundle.get("B_Challengenew_atrtech"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_ATTRTEXT,1,0.5f,y+attrad*2f,9);
		items[ITEM_MARUATR]=new Item("maruatr",0,0.3f,0.3f,0.5f,0.535f,COLOR_GLASSS,9,false,false);

		
		items[ITEM_HTEAM]=new Item("AAAAAA",0,myBundle.get("F_caption_l3"),Float.valueOf(myBundle.get("FS_caption_l3")),COLOR_TEAMNAME,1,0.5f,0.915f,2);
		items[ITEM_CTBC]=new Item("flinger",0,1.8333334f,1.8333334f,0.5f,0.5f,COLOR_TRANSCIRCLE,false,false);
		items[ITEM_CTB]=new Item("kakko_l",0,0.475f,0.475f,0.5f,0.57f,COLOR_GLASSS,2,false,false);
		items[ITEM_WIRELESS]=new Item("wireless",0,0.085f,0.085f,0.4f,0.365f,Color.WHITE,2,false,false);

		items[ITEM_ATEAM]=new Item("AAAAAA",0,myBundle.get("F_caption_l3"),Float.valueOf(myBundle.get("FS_caption_l3")),COLOR_TEAMNAME,1,0.5f,0.915f,3);
		items[ITEM_CTBC2]=new Item("flinger",0,0.92f,0.92f,0.525f,0.565f,COLOR_TRANSCIRCLE,3,false,false);
		items[ITEM_CTB2]=new Item("kakko_r",0,0.475f,0.475f,0.5f,0.565f,COLOR_GLASSS,3,false,false);
		
		items[ITEM_HCPC_E]=new Item(myBundle.get("B_Option_playmode_e"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION,1,0.5f,0.0f,5);
		items[ITEM_HCPC]=new Item(myBundle.get("B_Challengenew_modeplayer"),4,myBundle.get("F_menu_s1"),Float.valueOf(myBundle.get("FS_menu_s1")),COLOR_FONTBUTTON,1,0.5f,0.15f,5,false,0.125f);
		
		items[ITEM_MATCHTIME_E]=new Item(myBundle.get("B_Option_matchtime_e"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION,1,0.55f,0.35f,5);
		items[ITEM_MATCHTIME]=new Item("AAAAAA",4,myBundle.get("F_menu_s1"),Float.valueOf(myBundle.get("FS_menu_s1")),COLOR_FONTBUTTON,1,0.55f,0.5f,5,false,0.125f);
		
		items[ITEM_CTB4]=new Item("naname_l",0,0.45f,0.45f,0.3f,0.45f,COLOR_KAKKO,5);

		items[ITEM_ART3]=new Item("GATEWAY",0,0.15f,0.15f,0.525f,0.35f,Color.WHITE,6,false,false);
		items[ITEM_ART4]=new Item("RUSSIA2018",0,0.15f,0.15f,0.525f,0.35f,Color.WHITE,6,false,false);
		items[ITEM_ART5]=new Item("EARTHLEAGUE",0,0.15f,0.15f,0.525f,0.35f,Color.WHITE,6,false,false);
		items[ITEM_ART6]=new Item("AMERICACUP",0,0.15f,0.15f,0.525f,0.35f,Color.WHITE,6,false,false);
		items[ITEM_ART7]=new Item("ASIACUP",0,0.15f,0.15f,0.525f,0.35f,Color.WHITE,6,false,false);
		items[ITEM_ART8]=new Item("EUROPACUP",0,0.15f,0.15f,0.525f,0.35f,Color.WHITE,6,false,false);
		items[ITEM_ART9]=new Item("PLANETARYCUP",0,0.15f,0.15f,0.525f,0.35f,Color.WHITE,6,false,false);
		items[ITEM_ART10]=new Item("PLANETARYLEAGUE",0,0.15f,0.15f,0.525f,0.35f,Color.WHITE,6,false,false);
		items[ITEM_CTB5]=new Item("naname_l",0,0.45f,0.45f,0.3f,0.45f,COLOR_KAKKO,6);	
		items[ITEM_ABANDON]=new Item(myBundle.get("B_Challengeold_abandon"),3,myBundle.get("F_menu_s1"),Float.valueOf(myBundle.get("FS_menu_s1")),COLOR_FONTBUTTON,1,0.525f,0.75f,6,false);
		items[ITEM_CTB4U]=new Item("naname_lu",0,0.45f,0.45f,0.3f,0.45f,COLOR_GLASSS,7);
		items[ITEM_CTB5U]=new Item("naname_ru",0,0.45f,0.45f,0.7f,0.45f,COLOR_GLASSS,8);
		backitem=ITEM_BACK;
	}
	/**
	 * sr from getNextRound picks the layout: sr[0]==-1 gives the final-result layout with doll 2
	 * and the placement text, and any other value gives the next-round layout with both teams'
	 * attributes. neighbors 0 and 1 are always HUDs 13 and 20; 2 and 3 become 5 and 21 only in the
	 * next-round case.
	 */
	@Override
	public void onOpening(Hud predecessor,int transtyle){
		super.onOpening(predecessor, transtyle);
		neighbors[0]=13;
		neighbors[1]=20;
		Challenge c=(Challenge)getHud(13);
		Challenge.ChallengeSet cs=c.challengeinfo.getChallengeSet();
		int[] sr=new int[5];
		cs.getNextRound(sr);

		// At aratio 0.5625 x is exactly 1 and tdmw is 10.5, and a smaller aratio gives a larger
		// offset; when aratio exceeds 1 the branches use a fixed 11.1 along z (aratio/aratio
		// cancels) and 9/aratio along y.
		float x=1f/aratio/1.7777778f;
		float tdmw=10.5f*x;
		Backdrop ba=(Backdrop)scene;
		// Each neighbouring screen has its own side: the table along -z, preparation along +z, the
		// result screen along -y and anything else along +y. Dolls ease in from that side to the
		// origin, and onClosing sends them back out toward the same side.
		if(predecessor instanceof Loading){
				ba.setTransanim(0,true);
				ba.setTransanim(1,true);
		}else if(predecessor instanceof ChallengeTable){
			if(aratio<=1){
				// When the challenge has ended only doll 2, the one posed below, is animated;
				// otherwise dolls 0 and 1 move.
				if(sr[0]==-1){
					ba.setTransanim(2,new Vector3(0,0,-tdmw*aratio),new Vector3(0,0,0));
				}else{
					ba.setTransanim(0,new Vector3(0,0,-tdmw*aratio),new Vector3(0,0,0));
					ba.setTransanim(1,new Vector3(0,0,-tdmw*aratio),new Vector3(0,0,0));	
				}
			}else{
				ba.setTransanim(1,new Vector3(0,0,-11.1f*aratio/aratio),new Vector3(0,0,0));
			}
		}else if(predecessor instanceof Preparation){
			if(aratio<=1){
				ba.setTransanim(0,new Vector3(0,0,aratio*tdmw),new Vector3(0,0,0));
				ba.setTransanim(1,new Vector3(0,0,aratio*tdmw),new Vector3(0,0,0));
			}else{
				ba.setTransanim(1,new Vector3(0,0,11.1f*aratio/aratio),new Vector3(0,0,0));
			}
		}else if(predecessor instanceof ChallengeResult){
			if(aratio<=1){
				if(sr[0]==-1){	
					ba.setTransanim(2,new Vector3(0,-tdmw,0),new Vector3(0,0,0));
				}else{
					ba.setTransanim(0,new Vector3(0,-tdmw,0),new Vector3(0,0,0));
					ba.setTransanim(1,new Vector3(0,-tdmw,0),new Vector3(0,0,0));
				}
			}else{
				ba.setTransanim(1,new Vector3(0,-9/aratio,0),new Vector3(0,0,0));
			}
		}else{
			if(aratio<=1){
				if(sr[0]==-1){
					ba.setTransanim(2,new Vector3(0,tdmw,0),new Vector3(0,0,0));
				}else{
					ba.setTransanim(0,new Vector3(0,tdmw,0),new Vector3(0,0,0));
					ba.setTransanim(1,new Vector3(0,tdmw,0),new Vector3(0,0,0));					
				}
			}else{
				ba.setTransanim(1,new Vector3(0,9/aratio,0),new Vector3(0,0,0));
			}
		}
		// Dolls 0 and 1 are made visible even in the final-result case; that branch then calls
		// setDollVisibility(-2,false) and shows doll 2.
		ba.setDollVisibility(0, true);
		ba.setDollVisibility(1, true);
		Match match=(Match)getScene(SCENE_MATCH);
		// HAREA's text has to be set before setChallengeColor, which picks its colour by comparing
		// this text with each localized set name.
		items[ITEM_HAREA].setText(myBundle.get(c.challengeinfo.setname));
		setChallengeColor();
		// A set starts with no team chosen, so the first entry of teamnames becomes the player's
		// team; it stays on cs for later openings and for onClosing.
		if(cs.teamname==null)cs.teamname=new String(cs.teamnames[0]);//最初
		items[ITEM_HTEAM].setText(myBundle.get(cs.teamname));
		int[] placement;
		if(sr[0]==-1){
			//チャレンジ終了時の処理
			for(int i=0;i<ATRSUM;i++){
				items[i+ITEM_ATR].state=-1;
			}
			items[ITEM_ATR_SPEED].state=-1;
			items[ITEM_ATR_POWER].state=-1;
			items[ITEM_ATR_TECH].state=-1;
			
			items[ITEM_MARUATR].state=-1;
			groups[2].setGroupState(-1);
			groups[3].setGroupState(-1);
			groups[5].setGroupState(-1);
			items[ITEM_HTEAM_R].setText(myBundle.get(cs.teamname));	
			items[ITEM_HTEAM_R].state=-1;	
			items[ITEM_RESULT].state=1;	
			ba.setDollVisibility(-2, false);
			ba.setDollVisibility(2, true);
			String ptname=new String("stand");
			placement=new int[2];
			cs.getPlacement(placement);
			// With placement[1]==-1 the pose comes from placement[0] and num_teams, the bottom
			// third depressed; otherwise placement[1] alone picks it: 0 depressed, 1 and 2 joy,
			// anything else modest. stand_joy1 for second place needs at least four teams.
			if(placement[0]!=-1&&placement[1]==-1){
				// Worked example: with eight teams, 8-8/3 is 6, so places 7 and 8 get the
				// depressed pose; with three teams only place 3 does. When both placement entries
				// are -1 no test matches and the modest pose is used.
				if(cs.num_teams>=3&&cs.num_teams-cs.num_teams/3<placement[0]){
					ptname=new String("stand_depressed0");
				}else{
					if(placement[0]==1){
						ptname=new String("stand_joy0");
					}else if(cs.num_teams>=4&&placement[0]==2){
						ptname=new String("stand_joy1");
					}else{
						ptname=new String("stand_modest0");
					}
				}
			}else if(placement[1]==0){
				ptname=new String("stand_depressed0");
			}else if(placement[1]==1){
				ptname=new String("stand_joy0");
			}else if(placement[1]==2){
				ptname=new String("stand_joy1");
			}else{
				ptname=new String("stand_modest0");
			}
			ba.setAnimation(2,ptname, -1);
			items[ITEM_ROUND].state=-1;	
			items[ITEM_ROUND].setText(myBundle.get("B_Challengeold_finalresult"));
			// The no-argument getPlacement supplies the result text here; the next-round branch
			// also calls it and ignores the value.
			items[ITEM_RESULT].setText(cs.getPlacement());
			// NEXT and PREPARE get state 0 here and 1 in the next-round branch, and onDone and
			// onClosing read ITEM_NEXT.state==0 as the sign that the challenge has ended.
			items[ITEM_NEXT].state=0;
			items[ITEM_PREPARE].state=0;
			items[ITEM_MARU].state=1;	
			items[ITEM_MARU2].state=-1;	
			items[ITEM_WIRELESS].state=-1;	
		}else{
			for(int i=0;i<ATRSUM;i++){
				items[i+ITEM_ATR].state=1;
			}
			items[ITEM_ATR_SPEED].state=1;
			items[ITEM_ATR_POWER].state=1;
			items[ITEM_ATR_TECH].state=1;
			
			items[ITEM_MARUATR].state=1;
			groups[2].setGroupState(1);
			groups[3].setGroupState(1);
			groups[5].setGroupState(1);
			items[ITEM_HTEAM_R].state=-1;	
			items[ITEM_RESULT].state=-1;	
			items[ITEM_CTBC2].state=-1;
			items[ITEM_NEXT].state=1;
			items[ITEM_PREPARE].state=1;
			neighbors[2]=5;
			neighbors[3]=21;
			cs.getPlacement();
			String stageprefix=new String("");
			// A stage prefix is added only when sr[2] is above 1; sr[0]==1 picks the stage_k text
			// and any other value picks the stage_g text.
			if(sr[2]>1){
				if(sr[0]==1){
					stageprefix+=myBundle.format("B_Challengeold_stage_k");
				}else{
					stageprefix+=myBundle.format("B_Challengeold_stage_g");
				}
			}
			items[ITEM_ROUND].state=1;	
			// sr[3] is shown plus one, so it counts from 0. For other sr[0] values the gap
			// sr[4]-sr[3] names the closing rounds: with sr[4] at 5, sr[3] of 2 gives roundqf, 3
			// gives roundsf and 4 gives roundf, while 0 or 1 fall back to the numbered roundn
			// text.
			if(sr[0]==0){
				items[ITEM_ROUND].setText(stageprefix+myBundle.format("B_Challengeold_roundnr",sr[3]+1));
			}else{
				if(sr[4]-sr[3]==3){
					items[ITEM_ROUND].setText(stageprefix+myBundle.get("B_Challengeold_roundqf"));
				}else if(sr[4]-sr[3]==2){
					items[ITEM_ROUND].setText(stageprefix+myBundle.get("B_Challengeold_roundsf"));
				}else if(sr[4]-sr[3]==1){
					items[ITEM_ROUND].setText(stageprefix+myBundle.get("B_Challengeold_roundf"));
				}else{
					items[ITEM_ROUND].setText(stageprefix+myBundle.format("B_Challengeold_roundn",sr[3]+1));
				}
			}

			items[ITEM_ATEAM].setText(myBundle.get(c.challengeinfo.getChallengeSet().getNextOpponent()));
			items[ITEM_MARU].state=-1;	
			items[ITEM_MARU2].state=1;	
			items[ITEM_WIRELESS].state=1;	
		}
		dirty=false;
		Start s=(Start)getHud(HUD_START);
		items[ITEM_HCPC].glossary.clear();
		items[ITEM_HCPC].glossary.add(myBundle.get("B_Challengenew_modeplayer"));
		items[ITEM_HCPC].glossary.add(myBundle.get("B_Challengenew_modeautopilot"));
		items[ITEM_HCPC].glossary.add(myBundle.get("B_Challengenew_modecoach"));	
		// Coach wins if both flags are set, giving index 2; with neither flag set the picker stops
		// at 0, the player entry.
		items[ITEM_HCPC].stopFlingactionAtGlossary(s.status.coach?2:(s.status.autopilot?1:0));
		
		items[ITEM_MATCHTIME].glossary.clear();
		items[ITEM_MATCHTIME].glossary.add(myBundle.format("B_Option_matchtime",0));
		items[ITEM_MATCHTIME].glossary.add(myBundle.format("B_Option_matchtime",4));
		items[ITEM_MATCHTIME].glossary.add(myBundle.format("B_Option_matchtime",6));
		items[ITEM_MATCHTIME].glossary.add(myBundle.format("B_Option_matchtime",10));
		// matchhalf is divided into whole sixties and doubled to find the matching label: 180
		// gives d 3 and label 6 at index 2, and 2 gives d 0 and label 0. A value that matches no
		// label falls back to index 0.
		int d=(int)(s.status.matchhalf/60);
		int idx=-1;
		for(int i=0;i<items[ITEM_MATCHTIME].glossary.size;i++){
			if(items[ITEM_MATCHTIME].glossary.get(i).contentEquals(myBundle.format("B_Option_matchtime",d*2))){
				idx=i;
				break;
			}
		}
		items[ITEM_MATCHTIME].stopFlingactionAtGlossary(idx==-1?0:idx);
		
		// The tactics path is copied from the simulation's team info only while the set has none
		// yet; onClosing passes it on to the match.
		if(cs.tactpathname==null){
			Simulation.TeamInfo ti=match.simulation.getTeamInfo(cs.teamname);
			cs.tactpathname=ti.tactpathname;
		}
		// ba.teamname holds the player's team and then the opponent, and the loop below scales
		// triangle set i from team i in this order.
		ba.teamname[0]=cs.teamname;
		ba.teamname[1]=c.challengeinfo.getChallengeSet().getNextOpponent();
		// One art item is hidden for each challenge set, and then the one for cmode is shown.
		// cmode is offset by 3, so cmode 3 shows ITEM_ART3 and cmode 10 shows ITEM_ART10.
		for(int i=0;i<c.challengeinfo.challengesets.length;i++){
			items[i+ITEM_ART3].state=-1;	
		}
		items[c.challengeinfo.cmode+ITEM_ART3-3].state=1;
		// Each attribute becomes a scale of atr*0.8+0.2, set the same at indices 0 and 4 of its
		// action: 0 gives 0.2, 0.5 gives 0.6 and 1 gives 1.0, so even a zero attribute leaves a
		// triangle of nonzero size.
		float pd=0.2f;
		float ln=1.0f-pd;
		for(int i=0;i<2;i++){
			Simulation.TeamInfo ti=ba.simulation.getTeamInfo(ba.teamname[i]);	
			Array<Item> itemarray=new Array();
			action sd=new action(true);
			sd.setScale(new Vector2(ti.atr_speed*ln+pd,ti.atr_speed*ln+pd),0);
			sd.setScale(new Vector2(ti.atr_speed*ln+pd,ti.atr_speed*ln+pd),4);
			itemarray.add(items[ITEM_ATR+i*3]);
			registAction(sd,itemarray);
			
			action pw=new action(true);
			pw.setScale(new Vector2(ti.atr_power*ln+pd,ti.atr_power*ln+pd),0);
			pw.setScale(new Vector2(ti.atr_power*ln+pd,ti.atr_power*ln+pd),4);
			itemarray=new Array();
			itemarray.add(items[ITEM_ATR+i*3+1]);
			registAction(pw,itemarray);
			
			action tk=new action(true);
			tk.setScale(new Vector2(ti.atr_technique*ln+pd,ti.atr_technique*ln+pd),0);
			tk.setScale(new Vector2(ti.atr_technique*ln+pd,ti.atr_technique*ln+pd),4);
			itemarray=new Array();
			itemarray.add(items[ITEM_ATR+i*3+2]);
			registAction(tk,itemarray);
			
		}
		// These run last, so group 5 ends hidden in both layouts even though each branch above set
		// its state.
		items[ITEM_CTB4U].state=-1;
		items[ITEM_CTB5U].state=-1;
		items[ITEM_CTB].state=-1;
		items[ITEM_CTB2].state=-1;
		groups[5].setGroupState(-1);
	}
	int estimatePrize(){
		int point=0;
		
		return point;
	}
	/**
	 * Colours ITEM_MARUATR and ITEM_HAREA from the first of the eight set names that equals
	 * HAREA's text. Color.set copies the constant's components into each item's own Color; if no
	 * name matches, both keep their current colour.
	 */
	public void setChallengeColor(){
		Challenge c=(Challenge)getHud(13);
		if(items[ITEM_HAREA].text.equals(myBundle.get(c.setnames[0]))){
			items[ITEM_MARUATR].color.set(COLOR_CHALLENGE0);
			items[ITEM_HAREA].color.set(COLOR_CHALLENGE0);
		}else if(items[ITEM_HAREA].text.equals(myBundle.get(c.setnames[1]))){
			items[ITEM_MARUATR].color.set(COLOR_CHALLENGE1);
			items[ITEM_HAREA].color.set(COLOR_CHALLENGE1);
		}else if(items[ITEM_HAREA].text.equals(myBundle.get(c.setnames[2]))){
			items[ITEM_MARUATR].color.set(COLOR_CHALLENGE2);
			items[ITEM_HAREA].color.set(COLOR_CHALLENGE2);
		}else if(items[ITEM_HAREA].text.equals(myBundle.get(c.setnames[3]))){
			items[ITEM_MARUATR].color.set(COLOR_CHALLENGE3);
			items[ITEM_HAREA].color.set(COLOR_CHALLENGE3);
		}else if(items[ITEM_HAREA].text.equals(myBundle.get(c.setnames[4]))){
			items[ITEM_MARUATR].color.set(COLOR_CHALLENGE4);
			items[ITEM_HAREA].color.set(COLOR_CHALLENGE4);
		}else if(items[ITEM_HAREA].text.equals(myBundle.get(c.setnames[5]))){
			items[ITEM_MARUATR].color.set(COLOR_CHALLENGE5);
			items[ITEM_HAREA].color.set(COLOR_CHALLENGE5);
		}else if(items[ITEM_HAREA].text.equals(myBundle.get(c.setnames[6]))){
			items[ITEM_MARUATR].color.set(COLOR_CHALLENGE6);
			items[ITEM_HAREA].color.set(COLOR_CHALLENGE6);		
		}else if(items[ITEM_HAREA].text.equals(myBundle.get(c.setnames[7]))){
			items[ITEM_MARUATR].color.set(COLOR_CHALLENGE7);
			items[ITEM_HAREA].color.set(COLOR_CHALLENGE7);		
		}
		
	}
	/**
	 * Dolls 0 and 1 are hidden, and doll 2 as well in the final-result state. Returning to the
	 * Challenge screen from that state clears every set with resetCs and sets that HUD's
	 * neighbors[2] to 14.
	 */
	@Override
	public void onDone(){
		super.onDone();
		Backdrop ba=(Backdrop)scene;	
		ba.setDollVisibility(0,false);
		ba.setDollVisibility(1,false);
		if(items[ITEM_NEXT].state==0)ba.setDollVisibility(2,false);
		if(items[ITEM_NEXT].state==0&&successor instanceof Challenge){
			Challenge c=(Challenge)getHud(13);
			c.challengeinfo.resetCs();//すべてリセット
			c.neighbors[2]=14;
		}
	}
	/**
	 * Each button closes toward one HUD number with its own transition style: NEXT to 5, BACK to
	 * 13, PREPARE to 21 and TABLE to 20. ABANDON only opens a confirmation; the reset happens in
	 * onCloseMessage.
	 */
	@Override
	public void onSelectItem(int tappeditem){
		super.onSelectItem(tappeditem);
		if(tappeditem==ITEM_NEXT){
			onClosing(getHud(5),TRANSITION_SWIPERIGHT);
		}else if(tappeditem==ITEM_BACK){
			onClosing(getHud(13),1);
		}else if(tappeditem==ITEM_PREPARE){
			onClosing(getHud(21),4);
		}else if(tappeditem==ITEM_TABLE){
			onClosing(getHud(20),2);
		}else if(tappeditem==ITEM_ABANDON){
			doMessage("MSG_ABANDON", myBundle.get("B_Message_Challengeold_abandon"), new String[]{
					myBundle.get("B_Message_ok"),myBundle.get("B_Message_cancel")	
			},5);
		}
	}
	@Override
	public void onCloseMessage(String msgname,int ret){
		super.onCloseMessage(msgname, ret);
		if(msgname=="MSG_ABANDON"){
			// ret 0 is the first button in the array passed by onSelectItem, the ok label; only
			// then are the sets reset and the screen flipped back to HUD 13.
			if(ret==0){
				Challenge c=(Challenge)getHud(13);
				c.challengeinfo.resetCs();
				onClosing(getHud(13),TRANSITION_FLIP);
			}
		}
	}
	/**
	 * Maps the picked label back to the Start HUD's status by comparing it with the same localized
	 * strings onOpening put in the glossary, so both places must build them identically. A label
	 * that matches none leaves the status unchanged but still sets dirty.
	 */
	@Override
	public void onStopFlinging(int flingingitem){
		super.onStopFlinging(flingingitem);
		if(flingingitem==ITEM_HCPC){
			Start s=(Start)getHud(HUD_START);
			if(items[ITEM_HCPC].picked.contentEquals(myBundle.get("B_Challengenew_modeplayer"))){
				s.status.coach=false;
				s.status.autopilot=false;
			}else if(items[ITEM_HCPC].picked.contentEquals(myBundle.get("B_Challengenew_modeautopilot"))){
				s.status.coach=false;
				s.status.autopilot=true;
			}else if(items[ITEM_HCPC].picked.contentEquals(myBundle.get("B_Challengenew_modecoach"))){
				s.status.coach=true;
				s.status.autopilot=false;
			}
			dirty=true;
		}else if(flingingitem==ITEM_MATCHTIME){
			Start s=(Start)getHud(HUD_START);
			// Labels 0, 4, 6 and 10 map to 2, 120, 180 and 300, which onOpening's d*2 lookup turns
			// back into the same labels.
			if(items[ITEM_MATCHTIME].picked.contentEquals(myBundle.format("B_Option_matchtime",0))){
				s.status.matchhalf=2;
			}else if(items[ITEM_MATCHTIME].picked.contentEquals(myBundle.format("B_Option_matchtime",4))){
				s.status.matchhalf=120;
			}else if(items[ITEM_MATCHTIME].picked.contentEquals(myBundle.format("B_Option_matchtime",6))){
				s.status.matchhalf=180;
			}else if(items[ITEM_MATCHTIME].picked.contentEquals(myBundle.format("B_Option_matchtime",10))){
				s.status.matchhalf=300;
			}
			dirty=true;
		}
	}
	@Override
	public void update(){
		super.update();
	}
	/**
	 * Plays the exit half of the transitions set up in onOpening, only when scene is a Backdrop,
	 * and, when the next screen is Loading, passes this round's settings to the match simulation.
	 */
	@Override
	public void onClosing(Hud successor,int transtyle){
		super.onClosing(successor,transtyle);
		
		if(scene instanceof Backdrop){
			float x=1f/aratio/1.7777778f;
			float tdmw=10.5f*x;
			Backdrop ba=(Backdrop)scene;
			// Going back to Challenge exits along +y, the side that the default case in onOpening
			// enters from; in the final-result state only doll 2 moves.
			if(successor instanceof Challenge){	
				if(aratio<=1){
					if(items[ITEM_NEXT].state==0){
						ba.setTransanim(2,new Vector3(0,0,0),new Vector3(0,tdmw,0));
					}else{
						ba.setTransanim(0,new Vector3(0,0,0),new Vector3(0,tdmw,0));
						ba.setTransanim(1,new Vector3(0,0,0),new Vector3(0,tdmw,0));
					}
				}else{
					ba.setTransanim(1,new Vector3(0,0,0),new Vector3(0,9/aratio,0));
				}
			}else if(successor instanceof Preparation){
				if(aratio<=1){
					ba.setTransanim(0,new Vector3(0,0,0),new Vector3(0,0,aratio*tdmw));
					ba.setTransanim(1,new Vector3(0,0,0),new Vector3(0,0,aratio*tdmw));
				}else{
					ba.setTransanim(1,new Vector3(0,0,0),new Vector3(0,0,11.1f));
				}
			}else if(successor instanceof ChallengeTable){
				if(aratio<=1){
					//トーナメント表
					if(items[ITEM_NEXT].state==0){
						ba.setTransanim(2,new Vector3(0,0,0),new Vector3(0,0,-tdmw*aratio));
					}else{
						ba.setTransanim(0,new Vector3(0,0,0),new Vector3(0,0,-tdmw*aratio));
						ba.setTransanim(1,new Vector3(0,0,0),new Vector3(0,0,-tdmw*aratio));
					}
				}else{
					ba.setTransanim(1,new Vector3(0,0,0),new Vector3(0,0,-11.1f));
				}	
			}else{
				if(aratio<=1){
					ba.setTransanim(0,new Vector3(0,0,0),new Vector3(0,-tdmw,0));
					ba.setTransanim(1,new Vector3(0,0,0),new Vector3(0,-tdmw,0));
				}else{
					ba.setTransanim(1,new Vector3(0,0,0),new Vector3(0,-9/aratio,0));
				}
			}
		}
		
		// sr is filled again from getNextRound. The second match value is matchhalf/3 when
		// sr[0]==1 and 0 otherwise, so 180 gives 60. Team 0 carries the player's strategy settings
		// and tactpathname, while team 1 is the next opponent by name only.
		if(successor instanceof Loading){
			Challenge c=(Challenge)getHud(13);	
			Start s=(Start)getHud(HUD_START);
			Match match=(Match)getScene(SCENE_MATCH);
			Challenge.ChallengeSet cs=c.challengeinfo.getChallengeSet();
			int[] sr=new int[5];
			cs.getNextRound(sr);
			match.simulation.matchinfo.setMatchInfo(
					s.status.matchhalf,sr[0]==1?s.status.matchhalf/3:0,
					s.status.coach,s.status.autopilot,s.status.autorushing,
					s.status.kickassist,1);	
			match.simulation.matchinfo.setTeamData(0,cs.teamname,cs.strategy_longball,cs.strategy_attack,cs.strategy_wide,cs.tactpathname);
			match.simulation.matchinfo.setTeamData(1,c.challengeinfo.getChallengeSet().getNextOpponent());

		}
	}
	/**
	 * Moves the groups only when height is at most width, and otherwise leaves them where they
	 * were. The items check skips the move while the items have not been built yet.
	 */
	@Override
	public void resize(int width,int height) {
		if(items!=null){
			float aratio=height/(float)width;
			if(aratio<=1){
				float y=0.46f;
				// xtg equals aratio*1.7777778: at 1920x1080 it is 1, which puts groups 2 and 3 at
				// x 0.37 and 0.63; at 2400x1080 it is 0.8, which moves them to about 0.396 and
				// 0.604 and pulls the side groups inward.
				float xtg=1.7777778f/(1f/aratio);
				groups[2].r_pos.set(0.500f-0.13f*xtg,y);
				groups[3].r_pos.set(0.500f+0.13f*xtg,y);	
				groups[1].r_pos.x=0.35f;		
				groups[1].r_pos.y=0.675f;
				groups[0].r_pos.set(1-0.17500001f*xtg,0.5f);
				groups[4].r_pos.set(0.100f*xtg,0.5f);	
				groups[5].r_pos.set(0.105f*xtg,0.735f);	
				groups[6].r_pos.set(0.105f*xtg,0.735f);	
				groups[7].r_pos.set(0.100f*xtg,0.26f);			
				groups[8].r_pos.set(1-0.100f*xtg,0.26f);	

			}	
		}
		// Runs after the groups are moved, so the base resize sees their new positions.
		super.resize(width, height);
	}
	
}
