/*
 * Builds an in-match bench screen where the user's team adjusts its tactic and three strategy
 * sliders (balance, long ball, wide play), and sees the resulting formation as eleven tokens drawn
 * on a field image. The constructor lays out the item groups and items. onOpening fills each
 * slider's label list, sets every slider and the tactic picker to the team's current values
 * through setStrategyCurrent, tints the tokens and calls displayTactics. When a slider or the
 * tactic picker stops flinging, onStopFlinging writes the new values to the simulation and redraws
 * the tokens if the balance or the tactic changed.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.evnetia.hakoiri.Match;
import com.evnetia.hakoiri.simulation.Simulation;
import com.evnetia.hakoiri.simulation.Tact;

import java.util.Locale;

public class MainBench extends Hud{
	/**
	 * Indexes into items; the eleven token indexes must stay consecutive, because the code reaches
	 * them as ITEM_TOKEN00+i for i in 0..10, and ITEMSUM sizes the array.
	 */
	static public final int ITEM_GLASS=0,
			ITEM_EXPLANATION=1,
			ITEM_LINES_MO=2,
			ITEM_BACK=3, 
			ITEM_HTEAM=4, 
			ITEM_TACTICS=5, 
			ITEM_BALANCE_T=6, 
			ITEM_BALANCE=7, 
			ITEM_LONGBALL_T=8, 
			ITEM_LONGBALL=9, 
			ITEM_WIDE_T=10, 
			ITEM_WIDE=11, 
			ITEM_FIELD=12, 
			ITEM_TOKEN00=13,
			ITEM_TOKEN01=14,
			ITEM_TOKEN02=15,
			ITEM_TOKEN03=16,
			ITEM_TOKEN04=17,
			ITEM_TOKEN05=18,
			ITEM_TOKEN06=19,
			ITEM_TOKEN07=20,
			ITEM_TOKEN08=21,
			ITEM_TOKEN09=22,
			ITEM_TOKEN10=23,
			ITEMSUM=24;

	public MainBench(Hud parent) {
		super(parent);

        // Field image height; the field item is two thirds of it wide, group 1 takes half of each
        // side, and the token size is a tenth of it.
        float field_h=0.575f;
        groups=new Hud.Itemgroup[5];
    	groups[0]=new Hud.Itemgroup(0.75f,0.8f,0.3f,0.775f, false, false);
    	groups[1]=new Hud.Itemgroup(0.5f*(2.0f*field_h/3.0f),field_h*0.5f,0.5f,0.5f,false,false);
    	groups[2]=new Hud.Itemgroup(0.75f,0.8f,0.3f,0.775f,false, false);
    	groups[3]=new Hud.Itemgroup(1.5999999f,1.5999999f,0.65f,0.35f,false,false);
    	groups[4]=new Hud.Itemgroup(0.75f,0.8f,0.30f,0.775f,false, false);
    	
        float fontheight=0.04f;
        
		items=new Hud.Item[ITEMSUM];
                        	
	        items[ITEM_EXPLANATION]=new Hud.Item(myBundle.get("B_Mainbench_explanation"),0,myBundle.get("F_caption_s1"),
	        		Float.valueOf(myBundle.get("FS_caption_s1")),new Color(0.2f,0.7f,0.6f,0.8f),Align.center, 0.48f,0.225f, false);
	        items[ITEM_HTEAM]=new Hud.Item("AAAAAA",0,myBundle.get("F_caption_l2"),
	        		Float.valueOf(myBundle.get("FS_caption_l2")),COLOR_CAPTION_GB,Align.center, 0.48f,0.76f, false);
	        // The team caption starts with state -1; its real text is set by setStrategyCurrent
	        // when the screen opens.
	        items[ITEM_HTEAM].state=-1;
                                        	
	        items[ITEM_BACK]=new Hud.Item(">",3,myBundle.get("F_kigos"),Float.valueOf(myBundle.get("FS_kigos")),Color.WHITE,Align.center,-0.005f,0.53f,3);
	        items[ITEM_LINES_MO]=new Hud.Item("linesmo", 0,-0.45f,0.45f,0.0f,0.53f,COLOR_C2,3);
	        items[ITEM_GLASS]=new Hud.Item("cglass_s",0,1.2444444f,1.2444444f,0.5f,0.5f,COLOR_GLASSG,3);
            // The tactic picker's labels come from the Preparation screen's tactic list, copied in
            // onOpening and reloadTactics.
            items[ITEM_TACTICS]=new Hud.Item("AAAAAA", 4,myBundle.get("F_ascii"),0.050f,COLOR_FONTBUTTON,Align.center,0.5f,0.460f,4,false,0.18f);
            items[ITEM_TACTICS].roundercolor.set(Hud.COLOR_ROUNDER2);
            items[ITEM_BALANCE_T]=new Hud.Item(myBundle.get("B_Preparation_balance"),0,myBundle.get("F_caption_s1"),
            		Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION_GB,Align.center, 0.5f,1.60f,1);
            items[ITEM_BALANCE]=new Hud.Item("AAAAAA", 4,myBundle.get("F_ascii"),0.04f,COLOR_FONTBUTTON,Align.center,0.5f,1.750f,1,false,0.15f);
            items[ITEM_BALANCE].roundercolor.set(Hud.COLOR_ROUNDER2);

        Locale slocale=myBundle.getLocale();
        // Outside the Japanese locale the rounders of the tactic and balance pickers are drawn at
        // 0.75 scale.
        if(slocale.equals(Locale.JAPANESE)==false){
        	items[ITEM_TACTICS].roundersscale=0.75f;
        	items[ITEM_BALANCE].roundersscale=0.75f;
        }

            items[ITEM_LONGBALL_T]=new Hud.Item(myBundle.get("B_Preparation_longball"),0,myBundle.get("F_caption_s0"),
            		Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_CAPTION_GB,Align.center, 0.5f,0.107f,2);
            items[ITEM_LONGBALL]=new Hud.Item("AAAAAA", 4,myBundle.get("F_ascii"),fontheight,COLOR_FONTBUTTON,Align.center,0.5f,0.167f,2,false,0.15f);
                                        	
            items[ITEM_WIDE_T]=new Hud.Item(myBundle.get("B_Preparation_wide"),0,myBundle.get("F_caption_s0"),
            		Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_CAPTION_GB,Align.center, 0.5f,0.274f,2);
            items[ITEM_WIDE]=new Hud.Item("AAAAAA", 4,myBundle.get("F_ascii"),fontheight,COLOR_FONTBUTTON,Align.center,0.5f,0.334f,2,false,0.15f);
                                        	
            items[ITEM_LONGBALL].roundercolor.set(Hud.COLOR_ROUNDER2);
            items[ITEM_WIDE].roundercolor.set(Hud.COLOR_ROUNDER2);
            // The long-ball and wide pickers and their captions start at state -1; no method shown
            // here changes their state afterwards.
            items[ITEM_LONGBALL_T].state=-1;
            items[ITEM_LONGBALL].state=-1;
            items[ITEM_WIDE_T].state=-1;
            items[ITEM_WIDE].state=-1;

            {//MAKE TOKS
                float t_size=field_h*0.1f;
	
                items[ITEM_FIELD]=new Hud.Item("strat",0,2*field_h/3,field_h,0.5f,0.5f,Color.WHITE,1,false, false);
	        	// All eleven tokens share one size and a placeholder colour that onOpening
	        	// replaces with the team tint.
	        	items[ITEM_TOKEN00]=new Hud.Item("tactnum1", 0,t_size,t_size,0.5f,0.5f,new Color(1.0f,0.5f,0f,0.8f),1,false, false);
	        	items[ITEM_TOKEN01]=new Hud.Item("tactnum2", 0,t_size,t_size,0.5f,0.5f,new Color(1.0f,0.5f,0f,0.8f),1,false, false);
	        	items[ITEM_TOKEN02]=new Hud.Item("tactnum3", 0,t_size,t_size,0.5f,0.5f,new Color(1.0f,0.5f,0f,0.8f),1,false, false);
	        	items[ITEM_TOKEN03]=new Hud.Item("tactnum4", 0,t_size,t_size,0.5f,0.5f,new Color(1.0f,0.5f,0f,0.8f),1,false, false);
	        	items[ITEM_TOKEN04]=new Hud.Item("tactnum5", 0,t_size,t_size,0.5f,0.5f,new Color(1.0f,0.5f,0f,0.8f),1,false, false);
	        	items[ITEM_TOKEN05]=new Hud.Item("tactnum6", 0,t_size,t_size,0.5f,0.5f,new Color(1.0f,0.5f,0f,0.8f),1,false, false);
	        	items[ITEM_TOKEN06]=new Hud.Item("tactnum7", 0,t_size,t_size,0.5f,0.5f,new Color(1.0f,0.5f,0f,0.8f),1,false, false);
	        	items[ITEM_TOKEN07]=new Hud.Item("tactnum8", 0,t_size,t_size,0.5f,0.5f,new Color(1.0f,0.5f,0f,0.8f),1,false, false);
	        	items[ITEM_TOKEN08]=new Hud.Item("tactnum9", 0,t_size,t_size,0.5f,0.5f,new Color(1.0f,0.5f,0f,0.8f),1,false, false);
	        	items[ITEM_TOKEN09]=new Hud.Item("tactnum10",0,t_size,t_size,0.5f,0.5f,new Color(1.0f,0.5f,0f,0.8f),1,false, false);
	        	items[ITEM_TOKEN10]=new Hud.Item("tactnum11",0,t_size,t_size,0.5f,0.5f,new Color(1.0f,0.5f,0f,0.8f),1,false, false);
            }
                                        	              	
                                        	
            // The back button is the arrow item, which onSelectItem also uses to close toward hud
            // 6.
            backitem=ITEM_BACK;
            backdirection=0;
            
}//end constructor

/**
 * Repositions groups and items only when the screen is at most as tall as it is wide (height/width
 * <= 1). The scale x equals 1.7777778 times the aspect ratio. At 1920x1080 the ratio is 0.5625, so
 * x is 1.0 and the explanation sits at 1-0.2 = 0.8. At 1024x768 the ratio is 0.75, so x is about
 * 1.333 and the position moves left to about 0.733. Taller screens keep their constructor
 * positions.
 */
@Override
public void resize(int width,int height){
	if(items!=null){
			float aratio=(float)height/width;
            
            if(aratio<=1.0f){
            	// d is zero, so the offsets added to the y positions change nothing.
            	float d=0;
                float x=1.7777778f/(1.0f/aratio);
            	items[ITEM_EXPLANATION].r_pos.set(1-0.19999999f*x ,0.10000f);
            	groups[4].r_pos.set(1-0.19999999f*x,0.2f+d);
            	groups[0].r_pos.set(0.9f,0.525f+d);
          		groups[1].r_pos.set(1-0.19999999f*x,0.510f+d);
            	groups[2].r_pos.set(0.9f,0.800f+d);
          		items[ITEM_HTEAM].r_pos.set(0.8f,0.850f+d);
           		groups[3].r_pos.set(1-0.14499998f*x,0.475f);
            	items[ITEM_BACK].r_pos.set(-0.015f,0.5375f);
            	items[ITEM_LINES_MO].r_pos.set(-0.01f,0.54f);
            }
	}

	// The positions above are assigned before super.resize runs, so the base resize sees them
	// already in place.
	super.resize(width, height);
 }

	/**
	 * Copies the tactic labels again from the Preparation screen and resets the picker to the
	 * first entry. The copy keeps the glossary order the same as Preparation's tactpathnames,
	 * which onStopFlinging relies on when it maps a picked label to a path by index.
	 */
	public void reloadTactics(){
		items[ITEM_TACTICS].glossary.clear();
		Preparation pre=((Preparation)getHud(21));
			items[ITEM_TACTICS].glossary.addAll(pre.items[Preparation.ITEM_TACTICS].glossary);
		items[ITEM_TACTICS].stopFlingactionAtGlossary(0);
	}
	
	@Override
	public void onOpening(Hud predecessor, int transtyle) {
		super.onOpening(predecessor, transtyle);
		// Points the first neighbour at hud 6, the same hud the back button closes toward.
		neighbors[0]=6;
		
        // The three slider glossaries are cleared and refilled on every opening, so repeated
        // openings never stack duplicate labels. Each list is rebuilt before setStrategyCurrent,
        // whose stop indexes 0..4 point into these five entries.
        items[ITEM_BALANCE].glossary.clear();
        items[ITEM_LONGBALL].glossary.clear();
        items[ITEM_WIDE].glossary.clear();
		
        Match match=(Match)getScene(SCENE_MATCH);
                        	        	
        items[ITEM_BALANCE].glossary.add("-2");
        items[ITEM_BALANCE].glossary.add("-1");
        	// The balance midpoint label is "±0" while the other two sliders use "="; the string
        	// matching in displayTactics and onStopFlinging depends on this exact text.
        	items[ITEM_BALANCE].glossary.add("±0");
        items[ITEM_BALANCE].glossary.add("+1");
        items[ITEM_BALANCE].glossary.add("+2");
        items[ITEM_BALANCE].stopFlingactionAtGlossary(2);
                	        	
        items[ITEM_LONGBALL].glossary.add("-2");
        items[ITEM_LONGBALL].glossary.add("-1");
        	items[ITEM_LONGBALL].glossary.add("=");
        items[ITEM_LONGBALL].glossary.add("+1");
        items[ITEM_LONGBALL].glossary.add("+2");
        items[ITEM_LONGBALL].stopFlingactionAtGlossary(2);
                                 	    	
        items[ITEM_WIDE].glossary.add("-2");
        items[ITEM_WIDE].glossary.add("-1");
        	items[ITEM_WIDE].glossary.add("=");
        items[ITEM_WIDE].glossary.add("+1");
        items[ITEM_WIDE].glossary.add("+2");
        items[ITEM_WIDE].stopFlingactionAtGlossary(2);

		items[ITEM_TACTICS].glossary.clear();
		Preparation pre=((Preparation)getHud(21));
			items[ITEM_TACTICS].glossary.addAll(pre.items[Preparation.ITEM_TACTICS].glossary);
  		items[ITEM_TACTICS].stopFlingactionAtGlossary(0);

  		// Must run after the glossaries are filled and before displayTactics, so the tokens are
  		// placed for the team's actual balance and tactic and not for the default middle entries.
  		setStrategyCurrent();
  		
  		// When outofplay is 0 the explanation is shown and the tactic and balance pickers switch
  		// to state 0; otherwise the explanation is hidden and the pickers get state 1.
  		if(match.simulation.outofplay==0){
  			items[ITEM_EXPLANATION].state=1;
  			items[ITEM_TACTICS].state=0;
  			items[ITEM_BALANCE].state=0;
  		}else{
  			items[ITEM_EXPLANATION].state=-1;
  			items[ITEM_TACTICS].state=1;
  			items[ITEM_BALANCE].state=1;
  		}
        
		{// tint the tokens with a brightened team uniform color
			Simulation.TeamInfo teamInfo=match.simulation.getTeamInfo(match.simulation.GetTeamName(0));
			
			// Each RGB channel of the team's second uniform colour is multiplied by 1.5 and capped
			// at 1. For example 0.8 becomes 1.0, and 0.4 becomes 0.6. Alpha is kept as is.
			float ratio=1.5f;
			Color col=new Color(teamInfo.uniform[1]);
			col.r=Math.min(1.0f, col.r*ratio);
			col.g=Math.min(1.0f, col.g*ratio);
			col.b=Math.min(1.0f, col.b*ratio);
			
			for(int i=0;i<11; ++i){
				items[ITEM_TOKEN00+i].color.set(col);
			}
		}

		displayTactics();
	}

	/**
	 * Places the eleven tokens for the picked tactic, shifted in y by the strategy adjustment for
	 * the balance slider's current label. If the label matches none of the five cases,
	 * strategy_attack stays 0. The balance comes from the picker, not from the team, so the
	 * display follows the slider as soon as it stops, even before the simulation reads it back.
	 */
	public void displayTactics(){
		Preparation pre=((Preparation)getHud(21));
		String ptname=pre.tactpathnames.get(items[ITEM_TACTICS].pickedindex);
		
        Match match=(Match)getScene(SCENE_MATCH);
        Tact tact=match.simulation.getTact(ptname);
        
        float strategy_attack=0;
        
          		if(items[ITEM_BALANCE].picked.contentEquals("-2")){
          			strategy_attack=0.0f;
          		}else if(items[ITEM_BALANCE].picked.contentEquals("-1")){
          			strategy_attack=0.25f;
             	}else if(items[ITEM_BALANCE].picked.contentEquals("±0")){
          			strategy_attack=0.5f;
              	}else if(items[ITEM_BALANCE].picked.contentEquals("+1")){
           			strategy_attack=0.75f;
              	}else if(items[ITEM_BALANCE].picked.contentEquals("+2")){
            		strategy_attack=1.0f;
              	}
          		
        float adjusty=match.simulation.getStrategyAdjustY(strategy_attack, true,0);

		for(int i=0; i<11;++i){
			Vector2 p=new Vector2(tact.getPos(0, i, new Vector2(0,0+adjusty)));
			
			// the keeper is placed at a fixed spot
			if(i==0){
				// The keeper's position from the tactic is overwritten by (0, -44.5).
				p.set(0.0f, -44.5f);
			}
			
			// field coordinates to relative position on the field image
			p.scl(2/70.0f, -2/105.0f);
			p.add(0.5f, 0.5f);

			items[ITEM_TOKEN00+i].r_pos.set(p);
			// actualize is called for each token right after its r_pos changes.
			items[ITEM_TOKEN00+i].actualize();
		}
		
	}
	
	/**
	 * Moves each slider to the stop matching the team's stored value. A value of exactly 0 goes to
	 * index 0. Any other value up to 0.25, negatives included, goes to index 1, and 0.5, 0.75 and
	 * 1.0 bound indexes 2 to 4. For example 0.3 lands on index 2. A value above 1.0 matches no
	 * branch and leaves the slider where it was.
	 */
	public void setStrategyCurrent(){
        Match match=(Match)getScene(SCENE_MATCH);

		Simulation.Team team=match.simulation.teams.get(match.simulation.userteam);
		
        		if(team.strategy_attack==0){
        			items[ITEM_BALANCE].stopFlingactionAtGlossary(0);
        		}else if(team.strategy_attack<=0.25f){
        			items[ITEM_BALANCE].stopFlingactionAtGlossary(1);
        		}else if(team.strategy_attack<=0.5f){
        			items[ITEM_BALANCE].stopFlingactionAtGlossary(2);
        		}else if(team.strategy_attack<=0.75f){
        			items[ITEM_BALANCE].stopFlingactionAtGlossary(3);
        		}else if(team.strategy_attack<=1.0f){
        			items[ITEM_BALANCE].stopFlingactionAtGlossary(4);
        		}

                if(team.strategy_longball==0){
                	items[ITEM_LONGBALL].stopFlingactionAtGlossary(0);
                }else if(team.strategy_longball<=0.25f){
                	items[ITEM_LONGBALL].stopFlingactionAtGlossary(1);
                }else if(team.strategy_longball<=0.5f){
                	items[ITEM_LONGBALL].stopFlingactionAtGlossary(2);
                }else if(team.strategy_longball<=0.75f){
                	items[ITEM_LONGBALL].stopFlingactionAtGlossary(3);
                }else if(team.strategy_longball<=1.0f){
                	items[ITEM_LONGBALL].stopFlingactionAtGlossary(4);
                }
                
          		if(team.strategy_wide==0){
          			items[ITEM_WIDE].stopFlingactionAtGlossary(0);
          		}else if(team.strategy_wide<=0.25f){
          			items[ITEM_WIDE].stopFlingactionAtGlossary(1);
          		}else if(team.strategy_wide<=0.5f){
          			items[ITEM_WIDE].stopFlingactionAtGlossary(2);
          		}else if(team.strategy_wide<=0.75f){
          			items[ITEM_WIDE].stopFlingactionAtGlossary(3);
          		}else if(team.strategy_wide<=1.0f){
          			items[ITEM_WIDE].stopFlingactionAtGlossary(4);
          		}
        		
          		Preparation pre=((Preparation)getHud(21));
          		// If the match's tactic path is not in Preparation's list, the picker falls back
          		// to the first tactic.
          		int index=pre.tactpathnames.indexOf(match.simulation.matchinfo.tactpathname, false);
          		items[ITEM_TACTICS].stopFlingactionAtGlossary(index!=-1? index: 0);
        
          		items[ITEM_HTEAM].setText(myBundle.get(match.simulation.GetTeamName(0)));
	}
        	
	@Override
	public void onStopFlinging(int flingingitem){
		super.onStopFlinging(flingingitem);
        
        Match match=(Match)getScene(SCENE_MATCH);

		// Reads all three current strategy values from the user's team, replaces only the one
		// belonging to the slider that stopped, and passes all three to updateMatchinfoStrategy,
		// so the other two are resent unchanged. An unmatched label leaves the team's old value.
		if(flingingitem==ITEM_BALANCE || flingingitem==ITEM_LONGBALL || flingingitem==ITEM_WIDE){
			
			float s_a=match.simulation.teams.get(match.simulation.userteam).strategy_attack;
			float s_l=match.simulation.teams.get(match.simulation.userteam).strategy_longball;
			float s_w=match.simulation.teams.get(match.simulation.userteam).strategy_wide;
    		if(flingingitem==ITEM_BALANCE){

          		if(items[ITEM_BALANCE].picked.equals("-2")){
        			s_a=0.0f;
              	}else if(items[ITEM_BALANCE].picked.equals("-1")){
              		s_a=0.25f;
              	}else if(items[ITEM_BALANCE].picked.equals("±0")){
              		s_a=0.5f;
              	}else if(items[ITEM_BALANCE].picked.equals("+1")){
              		s_a=0.75f;
              	}else if(items[ITEM_BALANCE].picked.equals("+2")){
              		s_a=1.0f;
              	}

          		// Only a balance change moves the tokens, because displayTactics reads only the
          		// balance slider; the long-ball and wide changes need no redraw.
          		displayTactics();


			}else if(flingingitem==ITEM_LONGBALL){

    			if(items[ITEM_LONGBALL].picked.equals("-2")){
          			s_l=0.0f;
                }else if(items[ITEM_LONGBALL].picked.equals("-1")){
                	s_l=0.25f;
                }else if(items[ITEM_LONGBALL].picked.equals("=")){
                	s_l=0.5f;
                }else if(items[ITEM_LONGBALL].picked.equals("+1")){
                	s_l=0.75f;
                }else if(items[ITEM_LONGBALL].picked.equals("+2")){
                	s_l=1.0f;
                }

			}else if(flingingitem==ITEM_WIDE){

  			if(items[ITEM_WIDE].picked.equals("-2")){
        			s_w=0.0f;
            	}else if(items[ITEM_WIDE].picked.equals("-1")){
            		s_w=0.25f;
            	}else if(items[ITEM_WIDE].picked.equals("=")){
            		s_w=0.5f;
            	}else if(items[ITEM_WIDE].picked.equals("+1")){
            		s_w=0.75f;
            	}else if(items[ITEM_WIDE].picked.equals("+2")){
            		s_w=1.0f;
            	}
			}
  			
            match.simulation.updateMatchinfoStrategy(s_a, s_l, s_w);
    	}else if(flingingitem==ITEM_TACTICS){
    	    // The glossary position of the picked label is used as the index into Preparation's
    	    // tactpathnames; this holds only while the glossary is an in-order copy of that list.
    	    int ptnameindex=items[ITEM_TACTICS].glossary.indexOf(items[ITEM_TACTICS].picked, false);
    	    Preparation pre=(Preparation)getHud(21);
          	match.simulation.updateMatchinfoTactics(pre.tactpathnames.get(ptnameindex));
          	
          	displayTactics();
		}
	}           	

	
	@Override
	public void onClosing(Hud successor, int transtyle) {
		super.onClosing(successor, transtyle);
	}

	@Override
	public void onDone(){
			super.onDone();
			((Match)scene).pauseanim=false;
	 }

	@Override
	public void onSelectItem(int tappeditem){
		super.onSelectItem(tappeditem);
		
		if(tappeditem==ITEM_BACK){
			onClosing(getHud(6),1);
		}
	}
}
