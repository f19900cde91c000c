/*
 * Shows a two-team match statistics panel with rows for score, shots, possession and corners, or a
 * penalty shoot-out variant with successes and attempts. The constructor builds four item groups
 * and an item array indexed by the ITEM_ constants. resize moves items for landscape or square
 * screens. onOpening takes the Simulation from the Match scene, fills the texts, switches rows on
 * or off and tilts the ctb item. Leaving through the back item or onDone clears the scene's shots
 * and calls renewCpt if the match is not over, while update keeps stepping the simulation during a
 * stoppage.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.Match;
import com.evnetia.hakoiri.simulation.Simulation;

public class MainStat extends Hud {
	/**
	 * Indices into items; each constant names one slot of the array sized by ITEMSUM.
	 */
	public static final int ITEM_GLASS=0;
	public static final int ITEM_TEAM_0=1;
	public static final int ITEM_TEAM_1=2;
	public static final int ITEM_SCORE_0=3;
	public static final int ITEM_SCORE_1=4;
	public static final int ITEM_SHOTS_0=5;
	public static final int ITEM_SHOTS_1=6;
	public static final int ITEM_POSESSION_0=7;
	public static final int ITEM_POSESSION_1=8;
	public static final int ITEM_CORNERS_0=9;
	public static final int ITEM_CORNERS_1=10;
	public static final int ITEM_COLUMN=11;
	public static final int ITEM_COLUMN_PSO=12;
	public static final int ITEM_SCORE=13;
	public static final int ITEM_SHOTS=14;
	public static final int ITEM_POSESSION=15;
	public static final int ITEM_CORNERS=16;
	public static final int ITEM_CTB=17;
	public static final int ITEM_LINES_MO=18;
	public static final int ITEM_BACK=19;
	
	/**
	 * Length of items, so it must stay one above the largest index (ITEM_BACK = 19).
	 */
	public static final int ITEMSUM=20;
	
	/**
	 * Set in resize and onOpening from the Match scene; update, onDone and onSelectItem
	 * dereference it, so onOpening must run before them.
	 */
	private Simulation simulation;
	
	public MainStat(Hud parent) {
		super(parent);
		
		// The local shadows the field and folds it to at most 1. For example, a field of 1.7777
		// gives 0.5625, and group 0's first value becomes 0.9/0.5625 = 1.6.
		float aratio;
		if(this.aratio<=1){
			aratio=this.aratio;
		}
		else{
			aratio=1/this.aratio;
		}

		// Groups 0 to 2 are scaled by the folded ratio; group 3 is not.
		groups=new Itemgroup[4];
		groups[0]=new Itemgroup(0.9f/aratio,1.5999999f,0.5f,0.4f,false,false);
		groups[1]=new Itemgroup(1f/aratio,1.5999999f,0.25f,0.4f,false,false);
		groups[2]=new Itemgroup(1f/aratio,1.5999999f,0.75f,0.4f,false,false);
		groups[3]=new Itemgroup(1f,1.5999999f,0.5f,0.1f,false,false);
		
		//alpha
		float alpha=1f;
		
		// ITEM_COLUMN and ITEM_COLUMN_PSO share one position; onOpening sets one state to 1 and
		// the other to -1 so only one applies.
		items=new Item[ITEMSUM];
		items[ITEM_COLUMN]=new Item("stats",0,0.35f,0.35f,0.5f,0.5625f,new Color(1f, 1f, 1f, alpha),3);
		items[ITEM_COLUMN_PSO]=new Item("stats_pso",0,0.35f,0.35f,0.5f,0.5625f,new Color(1f, 1f, 1f, alpha),3);
		// Values sit in the columns at TnX0 and TnX1, and team names are pushed outward by
		// TnOffsetX: 0.225-0.04 = 0.185 and 0.775+0.04 = 0.815.
		float TnOffsetX,TnX0=0.225f,TnX1=0.775f;
		TnOffsetX=0.04f;
		items[ITEM_SCORE]=new Item(myBundle.get("B_Mainstat_score"),0,myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_MAINSTATTITLE,1,0.5f,0.4725f,3);
		items[ITEM_SHOTS]=new Item(myBundle.get("B_Mainstat_shots"),0,myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_MAINSTATTITLE,1,0.5f,0.53249997f,3);
		items[ITEM_POSESSION]=new Item(myBundle.get("B_Mainstat_posession"),0,myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_MAINSTATTITLE,1,0.5f,0.5925f,3);
		items[ITEM_CORNERS]=new Item(myBundle.get("B_Mainstat_corners"),0,myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_MAINSTATTITLE,1,0.5f,0.6525f,3);
		items[ITEM_CTB]=new Item("ctb",0,0.85f,0.85f,0.5f,0.56f,new Color(1f,1f,1f,1f),3,false,false);
		items[ITEM_TEAM_0]=new Item("teamname_0",0,myBundle.get("F_caption_l1"),Float.valueOf(myBundle.get("FS_caption_l1")),COLOR_MAINSTATTITLE,8,TnX0-TnOffsetX,0.41f,3);
		items[ITEM_TEAM_1]=new Item("teamname_1",0,myBundle.get("F_caption_l1"),Float.valueOf(myBundle.get("FS_caption_l1")),COLOR_MAINSTATTITLE,16,TnX1+TnOffsetX,0.72f,3);
		items[ITEM_SCORE_0]=new Item("teamscore_0",0,myBundle.get("F_ascii"),0.05f,new Color(0.9f, 0.15f, 0.25f, alpha),1,TnX0,0.47f,3);
		items[ITEM_SCORE_1]=new Item("teamscore_0",0,myBundle.get("F_ascii"),0.05f,new Color(0.9f, 0.15f, 0.25f, alpha),1,TnX1,0.47f,3);
		items[ITEM_SHOTS_0]=new Item("teamscore_0",0,myBundle.get("F_ascii"),0.05f,new Color(0.f, 0.82f, 0.75f, alpha),1,TnX0,0.53f,3);
		items[ITEM_SHOTS_1]=new Item("teamscore_1",0,myBundle.get("F_ascii"),0.05f,new Color(0.f, 0.82f, 0.75f, alpha),1,TnX1,0.53f,3);
		items[ITEM_POSESSION_0]=new Item("teamscore_0",0,myBundle.get("F_ascii"),0.05f,new Color(0.f, 0.5f, 0.9f, alpha),1,TnX0,0.59f,3);
		items[ITEM_POSESSION_1]=new Item("teamscore_1",0,myBundle.get("F_ascii"),0.05f,new Color(0.f, 0.5f, 0.9f, alpha),1,TnX1,0.59f,3);
		items[ITEM_CORNERS_0]=new Item("teamscore_0",0,myBundle.get("F_ascii"),0.05f,new Color(1f, 0.45f, 0.f, alpha),1,TnX0,0.65f,3);
		items[ITEM_CORNERS_1]=new Item("teamscore_1",0,myBundle.get("F_ascii"),0.05f,new Color(1f, 0.45f, 0.f, alpha),1,TnX1,0.65f,3);
		items[ITEM_BACK]=new Item("^",3,myBundle.get("F_kigos"),Float.valueOf(myBundle.get("FS_kigos")),Color.WHITE,1,0.5f,0.84f,0);
		backitem=ITEM_BACK;
		items[ITEM_LINES_MO]=new Item("linesms",0,-0.45f,0.45f,0.5f,0.83f,COLOR_C2,0);
		items[ITEM_GLASS]=new Item("cglass_s",0,-1.2444444f,1.2444444f,0.5f,0.49f,COLOR_GLASSG,0);
		
		backdirection=3;
	}
	
	@Override
	public void resize(int width,int height){
		// The cast throws if the scene is some other Hud scene type; the null check only covers a
		// missing scene.
		Match m=(Match) this.scene;
		if(m!=null) this.simulation=m.simulation;
		
		// Only when height/width is at most 1 are positions changed; portrait screens keep the
		// constructor's positions.
		if(items!=null&&height/(float)width<=1){ //Only for landscape or square screens
			float TnX0=0.225f,TnX1=0.775f,TnY=0.06f;
			
			groups[0].r_pos.set(0.5f, 0.4f);
			groups[1].r_pos.set(0.35f, 0.35f);
			groups[2].r_pos.set(0.65f, 0.35f);
			
			items[ITEM_BACK].r_pos.set(0.499f, 0.79f);
			items[ITEM_LINES_MO].r_pos.set(0.5f, 0.785f);
			
			// Same shoot-out test as onOpening. Shoot-out rows move down by TnY, so the score row
			// goes from 0.4725 to 0.5325. The other branch resets them, so a layout change between
			// modes does not leave an offset.
			if(simulation!=null&&simulation.penaltyshootout&&simulation.outofplay!=13){
				items[ITEM_COLUMN_PSO].r_pos.set(0.5f, 0.5625f+TnY);
				
				items[ITEM_SCORE].r_pos.set(0.5f, 0.4725f+TnY);
				items[ITEM_SCORE_0].r_pos.set(TnX0,0.47f+TnY);
				items[ITEM_SCORE_1].r_pos.set(TnX1,0.47f+TnY);
				items[ITEM_SHOTS].r_pos.set(0.5f, 0.53249997f+TnY);
				items[ITEM_SHOTS_0].r_pos.set(TnX0, 0.53f+TnY);
				items[ITEM_SHOTS_1].r_pos.set(TnX1, 0.53f+TnY);
			}
			else{
				//Center of Scoreboard
				items[ITEM_COLUMN].r_pos.set(0.5f, 0.5625f);
				items[ITEM_SCORE].r_pos.set(0.5f, 0.4725f);
				items[ITEM_SCORE_0].r_pos.set(TnX0,0.47f);
				items[ITEM_SCORE_1].r_pos.set(TnX1,0.47f);
				items[ITEM_SHOTS].r_pos.set(0.5f, 0.53249997f);
				items[ITEM_SHOTS_0].r_pos.set(TnX0, 0.53f);
				items[ITEM_SHOTS_1].r_pos.set(TnX1, 0.53f);
			}
			groups[3].r_pos.set(0.5f, 0.275f);
		}
		

		super.resize(width, height);
	}
	
	@Override
	public void onOpening(Hud predecessor,int transtyle){
		super.onOpening(predecessor,transtyle);
		Match m=(Match) this.scene;
		simulation=m.simulation;
		
		// Index 6 is the same Hud that the back item closes toward in onSelectItem.
		neighbors[3]=6; //Always 6.
		
		items[ITEM_TEAM_0].setText(myBundle.get(simulation.GetTeamName(0)));
		items[ITEM_TEAM_1].setText(myBundle.get(simulation.GetTeamName(1)));
		if(simulation.penaltyshootout&&simulation.outofplay!=13){
			items[ITEM_COLUMN].state=-1;
			items[ITEM_COLUMN_PSO].state=1;
			items[ITEM_SCORE].setText(myBundle.get("B_Mainstat_success"));
			// In a shoot-out the score row shows each team's addendum under the success caption,
			// and the shots row shows how many entries pso holds.
			items[ITEM_SCORE_0].setText(String.valueOf(simulation.teams.get(0).addendum));
			items[ITEM_SCORE_1].setText(String.valueOf(simulation.teams.get(1).addendum));
			items[ITEM_SHOTS_0].setText(String.valueOf(simulation.teams.get(0).pso.size()));
			items[ITEM_SHOTS_1].setText(String.valueOf(simulation.teams.get(1).pso.size()));
			items[ITEM_POSESSION].state=-1;
			items[ITEM_POSESSION_0].state=-1;
			items[ITEM_POSESSION_1].state=-1;
			items[ITEM_CORNERS].state=-1;
			items[ITEM_CORNERS_0].state=-1;
			items[ITEM_CORNERS_1].state=-1;
		}
		else{
			items[ITEM_COLUMN].state=1;
			items[ITEM_COLUMN_PSO].state=-1;
			int res;
			items[ITEM_SCORE].setText(myBundle.get("B_Mainstat_score"));
			items[ITEM_SCORE_0].setText(String.valueOf(simulation.GetTeamScore(0)));
			items[ITEM_SCORE_1].setText(String.valueOf(simulation.GetTeamScore(1)));
			items[ITEM_SHOTS_0].setText(String.valueOf(simulation.teams.get(0).record_shoots));
			items[ITEM_SHOTS_1].setText(String.valueOf(simulation.teams.get(1).record_shoots));
			items[ITEM_POSESSION].state=1;
			items[ITEM_POSESSION_0].state=1;
			items[ITEM_POSESSION_1].state=1;
			items[ITEM_CORNERS].state=1;
			items[ITEM_CORNERS_0].state=1;
			items[ITEM_CORNERS_1].state=1;
			// Possession becomes team 0's share in percent, truncated, and team 1 gets the rest.
			// With 300 and 100 ticks this gives 75 and 25; with 2 and 1 it gives 66 and 34, so the
			// two always sum to 100. With no ticks both show 0.
			float posessiontick=simulation.teams.get(0).record_possesiontick;
			float sumposession=posessiontick+simulation.teams.get(1).record_possesiontick;
			if(sumposession!=0){ posessiontick/=sumposession;
			posessiontick*=100;}
			res=(int)posessiontick;
			items[ITEM_POSESSION_0].setText(String.valueOf(res));
			items[ITEM_POSESSION_1].setText(String.valueOf(sumposession!=0?100-res:0));
			items[ITEM_CORNERS_0].setText(String.valueOf(simulation.teams.get(0).record_corners));
			items[ITEM_CORNERS_1].setText(String.valueOf(simulation.teams.get(1).record_corners));
		}
		
		// The two rotation calls and the two colour calls each give equal values, so the ctb item
		// stays tilted by -12 at a quarter alpha rather than changing over time.
		float rot=12f;
		action a=new action(true);
		a.setRotation(-rot,0f); //First
		a.setRotation(-rot,4f); //Last
		a.setColor(new Color(1,1,1,0.25f), 0f);
		a.setColor(new Color(1,1,1,0.25f), 1f);
		Array<Item> actionitems=new Array<Item>();
		actionitems.add(items[ITEM_CTB]);
		registAction(a,actionitems);
	}
	
	@Override
	public void onClosing(Hud successor,int transtyle){
		super.onClosing(successor, transtyle);
	}
	
	@Override
	public void onSelectItem(int tappeditem){
		super.onSelectItem(tappeditem);
		// Closes toward Hud 6 with style 9. During a break it does the same shot reset as onDone.
		if(tappeditem==ITEM_BACK){
			onClosing(getHud(6),9);
			if(!simulation.isMatchEnded()){ //Break
				scene.shots.clear();
				scene.shotassigned=false;
				Match m=(Match) this.scene;
				m.renewCpt();
			}
		}
	}
	
	@Override
	public void onDone() {
		super.onDone();
		// An outofplay of 10 or more marks the panel as cancelled on the simulation.
		if(simulation.outofplay>=10){
			simulation.mainstatcanceled=true;
		}
		Match m=(Match) this.scene;
		// Clears the pause flag on the Match scene so its animation can go on.
		m.pauseanim=false;
		if(!simulation.isMatchEnded()){ //Break
			scene.shots.clear();
			scene.shotassigned=false;
			m.renewCpt();
		}
	}
	
	@Override
	public void update(){
		super.update();
		// While the panel is open during a stoppage (outofplay of 10 or more), the simulation
		// keeps updating until checkPlayersReadytorestart reports true.
		if(simulation.outofplay>=10&&!simulation.checkPlayersReadytorestart()){ //Keep simulating until players are ready to restart.
			simulation.update();
		}
	}
}
