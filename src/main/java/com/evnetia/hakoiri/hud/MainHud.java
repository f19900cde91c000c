/*
 * In-match overlay for a scene that is a Match: the constructor lays out a fixed array of items in
 * six groups, and onOpening binds the Match's simulation, names and colors the items and resets
 * per-session counters. onOpening must run before render, update or showPSO, because simulation
 * stays null until then. Each frame, update advances the simulation (or a replay) and drives frame
 * swapping, goal replays, restarts and end-of-match transitions. render hides groups 0, 1, 2, 3
 * and 5 and re-shows items from the current simulation state, so visibility is rebuilt every frame
 * rather than carried over. Tap, select and fling callbacks switch replay camera and speed,
 * control mode and the next Hud.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.Match;
import com.evnetia.hakoiri.simulation.Simulation;

public class MainHud extends Hud{

	/**
	 * Each shootout row has PSONUM marker slots, ITEM_PSO_0..ITEM_PSO_0+4 and
	 * ITEM_PSO_1..ITEM_PSO_1+4 (36..40 and 41..45); raising it would make the rows overlap each
	 * other and the count items at 46 and 47.
	 */
	public static final int PSONUM=5;//ペナルティシュートアウトでの、一列あたりのプレイヤマーカ数

	//items
	public static final int ITEM_PSO_1=41, ITEM_PSO_1N=47;
	public static final int ITEM_PSO_0=36, ITEM_PSO_0N=46;
	public static final int ITEM_GLASS=49;
	public static final int ITEM_COMMENTARY2=48;//切断等通信系コメント用
	public static final int ITEM_PSO_PIC=35;//ペナルティシーン中枠表示用
	public static final int ITEM_REPLAY=20, ITEM_REPLAY_DONE=34;
	public static final int IE_JUSTPUSHED=1;
	public static final int ITEM_REPLAY_CAMERA=33;
	public static final int ITEM_REPLAY_SPEED=32;
	public static final int IE_JUSTLIFTED=2;
	public static final int ITEM_CLOCK=17;//画面UIホイール
	public static final int ITEM_REPLAY_PINCH=31;//リプレイ中のピンチ操作の説明
	public static final int ITEM_TEAM_0=10, ITEM_TEAM_1=11;//チーム名
	public static final int ITEM_SCORE_0=12, ITEM_SCORE_1=13;//チームスコア固定
	public static final int ITEM_COMMENTARY=14;//コメント文
	public static final int ITEM_CLOCKTEXT=18;
	public static final int ITEM_L_TEAM_0=0, ITEM_L_TEAM_1=1;//チーム名背景
	public static final int ITEM_L_SCORES=2;
	public static final int ITEM_L_TEAM_0S=3, ITEM_L_TEAM_0P=4, ITEM_L_TEAM_0L=5;
	public static final int ITEM_L_TEAM_1S=6, ITEM_L_TEAM_1P=7, ITEM_L_TEAM_1L=8;
	public static final int ITEM_L_COMMENTARY=9;//文を表す背景部分
	public static final int ITEM_CIRCLE=15;//真ん中のサッカーボール
	public static final int ITEMSUM=50;//計数枠
	public static final int ITEM_SCORE=23;
	public static final int ITEM_SCORE_HS=25, ITEM_SCORE_HP=26, ITEM_SCORE_HL=27;
	public static final int ITEM_SCORE_AS=28, ITEM_SCORE_AP=29, ITEM_SCORE_AL=30;
	public static final int ITEM_FPS=16;
	public static final int ITEM_BENCH=19;
	public static final int ITEM_RUNAUTO=21;
	public static final int ITEM_RUNTILT=22;
	public static final int ITEM_SCORETEXT=24;


	float fl=0;
	/**
	 * Registered once per match in update on ITEM_GLASS, and removed again in onClosing.
	 */
	public action levelingAction=null;
	/**
	 * Seconds accumulated while simulation.matchend is set; once above 2 the HUD closes towards
	 * getHud(5). onOpening resets it.
	 */
	float tick_disconnect=0;

	//---------------------------------------------------------------------
	public final static Color COLOR_LINEBLUE=new Color(31f/256f, 100f/256f, 170f/256f, 0.85f);
	public final static Color COLOR_LINERED=new Color(0.8f,0.3f,0.1f,0.85f);
	public final static Color COLOR_LINERED2=new Color(0.8f,0.1f,0.25f,0.75f);//ペナルティ中用
	private Simulation simulation;

	//---------------------------------------------------------------------

	double totalframes=0;
	double starttick=0;

	public MainHud(Hud parent)
	{
		super(parent);

		//縦横どちらの向きでも1以下の比率を使う
		float aratio;
		// Layout uses the ratio folded into 0..1, so a 16:9 screen gives 0.5625 in either
		// orientation, and groups[3] gets width 0.75/0.5625 = 1.33.
		if(this.aratio<=1f)
			aratio=this.aratio;
		else
			aratio=1f/this.aratio;

		// Groups as the rest of the class uses them: 0 team names and commentary, 1 clock wheel
		// and its buttons, 2 bench and score wheels, 3 replay controls, 4 a full-screen area, 5
		// the shootout panel. The last integer passed to most Item constructors below matches
		// these indices.
		groups=new Itemgroup[6];
		groups[0]=new Itemgroup(1f, 1f, 0.7f, 0.75f, false, false);
		groups[1]=new Itemgroup(0.125f, 0.125f, 0.02f, 0.035f, false, false);
		groups[2]=new Itemgroup(0.125f, 0.125f, 0.98f, 0.035f, false, false);
		groups[3]=new Itemgroup(0.75f/aratio, 1f, 0.7f, 0.5f, false, false);
		groups[4]=new Itemgroup(1f/aratio, 1f, 0.5f, 0.5f);
		// While true, group 4's area cannot be flung; onClosing clears this and onOpening and
		// cancelSuccessor set it again.
		groups[4].unflingablearea=true;
		groups[5]=new Itemgroup(1f, 1f, 0.45f, 0.85f, false, false);

		float circlex=0.675f;
		items=new Item[ITEMSUM];
		// Sized by 1.1/aratio so the overlay covers the screen in both orientations; update
		// attaches the leveling fade to it.
		items[ITEM_GLASS]=new Item("cgl_ss_loading", 0, 1.1f/aratio, 1.1f/aratio, 0.5f, 0.5f, Color.WHITE);
		items[ITEM_TEAM_0]=new Item("teamname_0", 0, myBundle.get("F_caption_l1"),
				Float.valueOf(myBundle.get("FS_caption_l1")).floatValue(), new Color(1f,1f,1f,1f), 1, 1.03f, 0.445f, 0);
		items[ITEM_TEAM_1]=new Item("teamname_1", 0, myBundle.get("F_caption_l1"),
				Float.valueOf(myBundle.get("FS_caption_l1")).floatValue(), new Color(1f,1f,1f,1f), 1, 1.03f, 0.5525f, 0);
		items[ITEM_SCORE_0]=new Item("teamscore_0", 0, myBundle.get("F_ascii"), 0.07f, new Color(0.9f,0.2f,0f,1f), 1,
				circlex, 0.4475f, 0);
		items[ITEM_SCORE_1]=new Item("teamscore_1", 0, myBundle.get("F_ascii"), 0.07f, new Color(0.9f,0.2f,0f,1f), 1,
				circlex, 0.5495f, 0);
		float comment_x=0.95f;
		items[ITEM_COMMENTARY]=new Item("GOAL", 0, myBundle.get("F_caption_l0"),
				Float.valueOf(myBundle.get("FS_caption_l0")).floatValue(), Color.WHITE, 1, comment_x-0.015f, 0.51f, 0);
		items[ITEM_CIRCLE]=new Item("softball", 0, 0.115f, 0.115f, 0.5f, 0.51f, new Color(1f,1f,1f,1f), 0);
		items[ITEM_CLOCKTEXT]=new Item("05:32", 0, myBundle.get("F_ascii"), 0.055f, COLOR_FONTBUTTON, 1, 1.025f, 0.525f, 1);
		items[ITEM_CLOCK]=new Item("mhcircle_c", 3, 0.4f, 0.4f, 0.9f, -0.375f, COLOR_GLASSGM, 1, false, false);
		items[ITEM_REPLAY]=new Item("replay", 3, 0.15f, 0.15f, 3.25f, 0.55f, new Color(1f,1f,1f,0.85f), 1, false, false);
		// ITEM_RUNAUTO and ITEM_RUNTILT share one position; render shows exactly one of them
		// depending on the simulation's control mode.
		items[ITEM_RUNAUTO]=new Item("runauto", 3, 0.175f, 0.175f, 4.85f, 0.55f, new Color(1f,1f,1f,0.85f), 1, false, false);
		items[ITEM_RUNTILT]=new Item("runtilt", 3, 0.175f, 0.175f, 4.85f, 0.55f, new Color(1f,1f,1f,0.85f), 1, false, false);
		items[ITEM_BENCH]=new Item("mhcircle_b", 3, 0.2f, 0.2f, 0.45f, 0.55f, COLOR_GLASSGM, 2, false, false);

		float scorec=0.25f;
		float scorex=-1.1f;
		float scorey=0.15f;
		items[ITEM_SCORETEXT]=new Item("0:0", 0, myBundle.get("F_ascii"), 0.055f, COLOR_FONTBUTTON, 1, scorex, 0.515f, 2);
		// The score wheel and the six layers below share one position and size, so they draw
		// stacked; onOpening tints each layer from one team color component.
		items[ITEM_SCORE]=new Item("mhcircle", 3, scorec, scorec, scorex, scorey, COLOR_GLASSGM, 2, false, false);
		items[ITEM_SCORE_HS]=new Item("mhcircle_hs", 0, scorec, scorec, scorex, scorey, COLOR_GLASSGM, 2, false, false);
		items[ITEM_SCORE_HP]=new Item("mhcircle_hp", 0, scorec, scorec, scorex, scorey, COLOR_GLASSGM, 2, false, false);
		items[ITEM_SCORE_HL]=new Item("mhcircle_hl", 0, scorec, scorec, scorex, scorey, COLOR_GLASSGM, 2, false, false);
		items[ITEM_SCORE_AS]=new Item("mhcircle_as", 0, scorec, scorec, scorex, scorey, COLOR_GLASSGM, 2, false, false);
		items[ITEM_SCORE_AP]=new Item("mhcircle_ap", 0, scorec, scorec, scorex, scorey, COLOR_GLASSGM, 2, false, false);
		items[ITEM_SCORE_AL]=new Item("mhcircle_al", 0, scorec, scorec, scorex, scorey, COLOR_GLASSGM, 2, false, false);

		items[ITEM_L_TEAM_0]=new Item("white", 0, 0.72f, 0.089f, 1.04f, 0.4465f, COLOR_LINEBLUE, 0);
		items[ITEM_L_TEAM_1]=new Item("white", 0, 0.72f, 0.089f, 1.04f, 0.5535f, COLOR_LINEBLUE, 0);
		float w=0.175f;
		float h=0.175f;
		// Team-0 and team-1 stripe layers differ only by a 0.001 vertical offset and by the team
		// colors set in onOpening.
		items[ITEM_L_TEAM_0S]=new Item("lines_mh_c0s", 0, w, h, circlex, 0.5f, Color.WHITE, 0);
		items[ITEM_L_TEAM_0P]=new Item("lines_mh_c0p", 0, w, h, circlex, 0.5f, Color.WHITE, 0);
		items[ITEM_L_TEAM_0L]=new Item("lines_mh_c0l", 0, w, h, circlex, 0.5f, Color.WHITE, 0);
		items[ITEM_L_TEAM_1S]=new Item("lines_mh_c1s", 0, w, h, circlex, 0.501f, Color.WHITE, 0);
		items[ITEM_L_TEAM_1P]=new Item("lines_mh_c1p", 0, w, h, circlex, 0.501f, Color.WHITE, 0);
		items[ITEM_L_TEAM_1L]=new Item("lines_mh_c1l", 0, w, h, circlex, 0.501f, Color.WHITE, 0);
		items[ITEM_L_SCORES]=new Item("lines_mh_c", 0, 0.2f, 0.2f, circlex, 0.5005f, new Color(1f,1f,1f,1f), 0);
		items[ITEM_L_COMMENTARY]=new Item("white", 0, 0.9f, 0.115f, comment_x, 0.51f, COLOR_LINERED, 0);
		items[ITEM_FPS]=new Item("FPS", 3, myBundle.get("F_ascii"), 0.035f, COLOR_FONTBUTTON, 8, 0.025f, 0.95f);

		//リプレイ操作
		items[ITEM_REPLAY_PINCH]=new Item(myBundle.get("B_Mainhud_pinch"), 0, myBundle.get("F_caption_s0"),
				Float.valueOf(myBundle.get("FS_caption_s0")).floatValue(), COLOR_CAPTION_GB, 1, 0.5f, 0.04f, 3);
		items[ITEM_REPLAY_CAMERA]=new Item(myBundle.get("B_Mainhud_cam_topdown"), 4, myBundle.get("F_menu_s0"),
				Float.valueOf(myBundle.get("FS_menu_s0")).floatValue(), Color.WHITE, 1, 0.25f, 0.95f, 3, false, 0.125f);
		items[ITEM_REPLAY_CAMERA].roundercolor.set(COLOR_ROUNDER2);
		items[ITEM_REPLAY_SPEED]=new Item("1x", 4, myBundle.get("F_menu_s0"),
				Float.valueOf(myBundle.get("FS_menu_s0")).floatValue(), Color.WHITE, 1, 0.75f, 0.95f, 3, false, 0.125f);
		items[ITEM_REPLAY_SPEED].roundercolor.set(COLOR_ROUNDER2);
		items[ITEM_REPLAY_DONE]=new Item(myBundle.get("B_Mainhud_resume"), 3, myBundle.get("F_menu_s0"),
				Float.valueOf(myBundle.get("FS_menu_s0")).floatValue(), Color.WHITE, 1, 0.5f, 0.95f, 3);

		//ペナルティシュートアウト
		items[ITEM_PSO_PIC]=new Item("pso", 0, 0.5f, 0.475f, 0.6125f, 0.51f, COLOR_LINEBLUE, 5, false, false);
		// Marker x runs from 0.5 to 0.5+0.075*4 = 0.8; the first row sits at y 0.46 and the second
		// at 0.54.
		for(int i=0;i<PSONUM;i++)
		{
			items[ITEM_PSO_0+i]=new Item("o", 0, myBundle.get("F_pso"),
					Float.valueOf(myBundle.get("FS_pso")).floatValue(), COLOR_FONTBUTTON, 1, 0.5f+0.075f*i, 0.46f, 5);
			items[ITEM_PSO_1+i]=new Item("o", 0, myBundle.get("F_pso"),
					Float.valueOf(myBundle.get("FS_pso")).floatValue(), COLOR_FONTBUTTON, 1, 0.5f+0.075f*i, 0.54f, 5);
		}
		items[ITEM_PSO_0N]=new Item("4", 0, myBundle.get("F_pson"), Float.valueOf(myBundle.get("FS_pson")).floatValue(),
				COLOR_FONTBUTTON, 1, 0.403f, 0.468f, 5);
		items[ITEM_PSO_1N]=new Item("1", 0, myBundle.get("F_pson"), Float.valueOf(myBundle.get("FS_pson")).floatValue(),
				COLOR_FONTBUTTON, 1, 0.403f, 0.55f, 5);

		// Shown only by update while simulation.matchend is set; it takes no group index, so group
		// states do not toggle it.
		items[ITEM_COMMENTARY2]=new Item(myBundle.get("B_Loading_comment_disconnecting"), 0, myBundle.get("F_caption_m"),
				Float.valueOf(myBundle.get("FS_caption_m")).floatValue(), Color.WHITE, 1, 0.5f, 0.9f, false);

		// Makes the clock wheel the back item, which onSelectItem routes to getHud(7).
		backitem=ITEM_CLOCK;
	}

	/**
	 * In a shootout the score labels show each team's addendum, the value onOpening and showPSO
	 * read for the shootout count, instead of GetTeamScore.
	 */
	public void showTeamScore()
	{
		items[ITEM_TEAM_0].state=1;
		items[ITEM_TEAM_1].state=1;
		items[ITEM_L_TEAM_0].state=1;
		items[ITEM_L_TEAM_1].state=1;
		items[ITEM_SCORE_0].state=1;
		if(simulation.penaltyshootout)
		{
			items[ITEM_SCORE_0].setText(String.valueOf(simulation.teams.get(0).addendum));
			items[ITEM_SCORE_1].setText(String.valueOf(simulation.teams.get(1).addendum));
		}
		else
		{
			items[ITEM_SCORE_0].setText(String.valueOf(simulation.GetTeamScore(0)));
			items[ITEM_SCORE_1].setText(String.valueOf(simulation.GetTeamScore(1)));
		}
		items[ITEM_SCORE_1].state=1;
		items[ITEM_L_SCORES].state=1;

	}

	/**
	 * The team startteam_pso fills the upper row, which onOpening tints with that team's color;
	 * the other team fills the lower row. Every marker is hidden first, so only kicks in the
	 * current five-kick block appear. For example, with 6 and 7 kicks startindex is 5: the first
	 * team shows slot 0 (kick 5), the second slots 0 and 1.
	 */
	public void showPSO()
	{
		groups[5].setGroupState(1);

		int t0=simulation.startteam_pso, t1;
		if(t0==0) t1=1; else t1=0;

		items[ITEM_PSO_0N].setText(String.valueOf(simulation.teams.get(t0).addendum));
		items[ITEM_PSO_1N].setText(String.valueOf(simulation.teams.get(t1).addendum));

		for(int i=0; i<PSONUM; i++)
		{
			items[ITEM_PSO_0+i].state=-1;
			items[ITEM_PSO_1+i].state=-1;
		}
		int startindex;
		int lastcolm=Math.max(simulation.teams.get(t0).pso.size(), simulation.teams.get(t1).pso.size());
		// Only the current row of five kicks is shown. The start index is the highest kick count
		// rounded down to a multiple of 5: 7 kicks give (6/5)*5 = 5, so kicks 5 and 6 fill slots 0
		// and 1. With no kicks, Java truncates -1/5 to 0, so nothing is drawn.
		startindex=((lastcolm-1)/PSONUM)*PSONUM;
		for(int t=0;t<2;t++)
		{
			int startitem, tx;
			if(t==t0)
			{
				tx=t0;startitem=ITEM_PSO_0;
			}
			else
			{
				tx=t1;startitem=ITEM_PSO_1;
			}
			int slen=simulation.teams.get(tx).pso.size();
			for(int i=startindex; i<slen; i++)
			{
				items[startitem+ (i%PSONUM) ].state=1;
				// A true entry in the pso list is drawn as "o" and a false one as "x".
				if(simulation.teams.get(tx).pso.get(i))
				{
					items[startitem+ (i%PSONUM) ].setText("o");
				}
				else
				{
					items[startitem+ (i%PSONUM) ].setText("x");
				}
			}
		}
	}


	/**
	 * Shows names, name backgrounds and the tinted stripes, but leaves the score texts hidden.
	 */
	public void showTeam()
	{
		items[ITEM_TEAM_0].state=1;
		items[ITEM_TEAM_1].state=1;
		items[ITEM_L_TEAM_0].state=1;
		items[ITEM_L_TEAM_1].state=1;
		items[ITEM_L_TEAM_0S].state=1;
		items[ITEM_L_TEAM_0P].state=1;
		items[ITEM_L_TEAM_0L].state=1;
		items[ITEM_L_TEAM_1S].state=1;
		items[ITEM_L_TEAM_1P].state=1;
		items[ITEM_L_TEAM_1L].state=1;
		items[ITEM_L_SCORES].state=1;
	}

	public void showCommentary(String comment, Color color)
	{
		items[ITEM_COMMENTARY].state=1;//コメント文
		items[ITEM_COMMENTARY].setText(comment);
		items[ITEM_L_COMMENTARY].state=1;
		// The background color persists in the item until the next call, so every caller passes a
		// color or falls back to COLOR_LINERED through the overload.
		items[ITEM_L_COMMENTARY].color.set(color);//背景枠
		items[ITEM_CIRCLE].state=1;
	}
	public void showCommentary(String comment)
	{
		showCommentary(comment, COLOR_LINERED);
	}

	//---------------------------------------------------------------------
	@Override
	public void render() {
		// Groups are hidden at the start of every frame; the branches below re-enable only what
		// the current state needs.
		groups[1].setGroupState(-1);
		groups[2].setGroupState(-1);

		groups[0].setGroupState(-1);
		groups[3].setGroupState(-1);
		
		groups[5].setGroupState(-1);


		// While the opening transition from Loading runs, an intro banner appears: shootout,
		// training or team lineup.
		if(getTransActiontasc()!=null && successor==null)
		{
			if(predecessor instanceof Loading)
			{
				if(simulation.penaltyshootout)
					showCommentary(myBundle.get("B_Mainhud_c_penalty"), COLOR_LINERED2);
				else if(simulation.training)
					showCommentary(myBundle.get("B_Mainhud_c_training"), COLOR_LINEBLUE);
				else
					showTeam();
			}
		}

		Match m=(Match) scene;

		if(getTransActiontasc() == null && successor == null)
		{

			// Checked in order, so the first matching outofplay case wins. In this case the
			// B_Mainhud_c_goal banner shows while outofplay_celemonytick exceeds 3, then the team
			// scores for the rest of the ceremony.
			if(simulation.outofplay==1 && simulation.kickoffreason==0 && simulation.outofplay_celemonytick>0)
			{
				if(simulation.outofplay_celemonytick>3)
				{
					showCommentary(myBundle.get("B_Mainhud_c_goal"));
				}
				else
					showTeamScore();
			}			
			else if(simulation.outofplay==1 && !simulation.checkPlayersReadytorestart() && simulation.kickoffreason!=0)				
			{
				if(simulation.kickoffreason==3)
				{
					showCommentary(myBundle.get("B_Mainhud_c_extratime"));
				}
				else if(simulation.kickoffreason==1)
				{
					if(simulation.training)
						showCommentary(myBundle.get("B_Mainhud_c_training"), COLOR_LINEBLUE);
					else
						showTeam();
				}
			}
			else if(simulation.outofplay==6 && simulation.outofplay_celemonytick>0)
			{
				if(simulation.outofplay_carded==1)//イエローだったら
				{
					showCommentary(myBundle.get("B_Mainhud_c_yellowcard"));
				}
				else
				{
					showCommentary(myBundle.get("B_Mainhud_c_foul"));
				}
			}
			else if(simulation.outofplay==7 && simulation.penaltyshootout && !simulation.checkPlayersReadytorestart()
					&& simulation.teams.get(0).pso.size()==0 && simulation.teams.get(1).pso.size()==0)//シュートアウト開始前
			{
				showCommentary(myBundle.get("B_Mainhud_c_penalty"),  COLOR_LINERED2);
			}
			else if(simulation.outofplay==7 && simulation.outofplay_celemonytick>0 && !simulation.penaltyshootout)
			{
				showCommentary(myBundle.get("B_Mainhud_c_penaltykick"));
			}
			else if(simulation.outofplay==8 && simulation.outofplay_celemonytick>0)
			{
				showCommentary(myBundle.get("B_Mainhud_c_offside"));
			}
			else if(simulation.outofplay==10)
			{
			}
			else if(simulation.outofplay==11 || simulation.outofplay==14)
			{
				if(simulation.outofplay_celemonytick>0)
					showTeamScore();
			}
			else
			{

				// During a replay, group 3 controls appear only for a manual replay
				// (replaying_auto <= 0); the glass overlay is always hidden.
				if(m.replaying)
				{

					if(m.replaying_auto<=0)
					{
						//リプレイ中
						groups[3].setGroupState(1);
					}
	
					items[ITEM_GLASS].state=-1;
				}	
				else
				{
					groups[1].setGroupState(1);//クロック等

					// The icon shown reflects the current mode: runauto while autopilot or coach
					// is on, runtilt otherwise; onSelectItem switches to the opposite mode.
					if(simulation.autopilot || simulation.coach)
					{
						items[ITEM_RUNAUTO].state=1;
						items[ITEM_RUNTILT].state=-1;
					}
					else
					{
						items[ITEM_RUNAUTO].state=-1;
						items[ITEM_RUNTILT].state=1;
					}

					// Training and shootout replace the bench and score wheels. During a shootout
					// the PSO panel shows unless outofplay is 13; in training the replay button is
					// hidden.
					if(simulation.training || simulation.penaltyshootout)
					{
						if(simulation.penaltyshootout && simulation.outofplay!=13)
							showPSO();
						else
							items[ITEM_REPLAY].state=-1;
					}
					else
						groups[2].setGroupState(1);//ベンチ・スコア等

					// The buffer a replay would read is the primary one unless frontframe is 1,
					// inverted while frames are swapping; the replay button hides when that
					// buffer's frame count is 0.
					boolean primary=true;
					if(m.frontframe==1)
						primary=false;
					if(m.swappingframes)
					{
						if(!primary) primary=true;
						else primary=false;
					}

					if(primary && m.framenum_primary==0 || !primary && m.framenum_secondary==0)
						items[ITEM_REPLAY].state=-1;
				}
			}


		}

		if(fps)
		{
			// The FPS text shows the average: frames counted since onOpening divided by
			// seconds since starttick.
			totalframes=totalframes+1;
			double tick=(System.currentTimeMillis()-starttick)/1000.0;
			items[ITEM_FPS].setText("FPS:"+(int)(totalframes/tick));
		}		

		super.render();
	}
	@Override
	public void onTapItem(int tappeditem) {
		super.onTapItem(tappeditem);

	}
	@Override
	public void onStopFlinging(int flingingitem) {
		super.onStopFlinging(flingingitem);

		// The picked label is compared with the same bundle strings that onOpening adds to the
		// glossary, so the glossary order topdown, fixed, floating maps to camtype 0, 1, 2.
		if(flingingitem == ITEM_REPLAY_CAMERA)
		{
			Match m0=(Match) this.scene;
			if(items[ITEM_REPLAY_CAMERA].picked.equals(myBundle.format("B_Mainhud_cam_topdown")))
			{
				m0.setCamtype(0);
			}
			else if(items[ITEM_REPLAY_CAMERA].picked.equals(myBundle.format("B_Mainhud_cam_fixed")))
			{
				m0.setCamtype(1);
			}
			else if(items[ITEM_REPLAY_CAMERA].picked.equals(myBundle.format("B_Mainhud_cam_floating")))
			{
				m0.setCamtype(2);
			}
		}
		else if(flingingitem==ITEM_REPLAY_SPEED)
		{
			Match m0=(Match) this.scene;
			// These strings must match the glossary entries added in onOpening; any other pick
			// leaves replay_speed unchanged.
			if(items[ITEM_REPLAY_SPEED].picked.equals("1x"))
			{
				m0.replay_speed=1.0f;
			}
			else if(items[ITEM_REPLAY_SPEED].picked.equals("1/2x"))
			{
				m0.replay_speed=0.5f;
			}
			else if(items[ITEM_REPLAY_SPEED].picked.equals("1/4x"))
			{
				m0.replay_speed=0.25f;
			}
		}
	}

	@Override
	public void onSelectItem(int tappeditem) {
		super.onSelectItem(tappeditem);

		if(tappeditem == ITEM_CLOCK)
		{
			onClosing(getHud(7), 1);
		}
		else if(tappeditem == ITEM_BENCH)
		{
			onClosing(getHud(9), TRANSITION_SWIPERIGHT);
		}
		else if(tappeditem == ITEM_SCORE)
		{
			onClosing(getHud(10), 2);
		}
		else if(tappeditem == ITEM_REPLAY)
		{
			// Starting a replay backs up the camera, then resets both wheels and Match to matching
			// defaults: speed index 0 = 1.0 and camera index 1 = camtype 1.
			scene.enablezoom=true;

			Match m=(Match) scene;

			m.backupCamera();
			
			m.startReplay();
			
			items[ITEM_REPLAY_SPEED].stopFlingactionAtGlossary(0);
			m.replay_speed=1.0f;
			items[ITEM_REPLAY_CAMERA].stopFlingactionAtGlossary(1);
			m.setCamtype(1);
			m.camparam[0]=25;
			m.camparam[1]=20;
			m.camparam[2]=20;
			// On desktop the zoom limits follow the active camtype. camtype was just set to 1, so
			// min = 12.5/20 = 0.625 and max = 35/20 = 1.75.
			if(Gdx.app.getType()==Application.ApplicationType.Desktop)
			{
				inputs.forceJustPinched(true);
				float min=12.5f/m.camparam[0];
				if(m.camtype==1)
					min=12.5f/m.camparam[1];
				else if(m.camtype==2)
					min=12.5f/m.camparam[2];

				float max=40f/m.camparam[0];
				if(m.camtype==1)
					max=35f/m.camparam[1];
				else if(m.camtype==2)
					max=35f/m.camparam[2];

				inputs.setDtZoomMinMax(min,max);
			}

		}
		else if(tappeditem == ITEM_REPLAY_DONE)
		{
			// This undoes the replay start in reverse: stop, restore animations and the camera,
			// then disable zoom.
			Match m=(Match) scene;
			m.stopReplay();
			m.restoreAnims();

			m.restoreCamera();

			scene.enablezoom=false;

			if(Gdx.app.getType()==Application.ApplicationType.Desktop)
			{
				inputs.forceJustPinched(true);
			}
		}
		else if(tappeditem == ITEM_RUNAUTO)
		{
			// The mode is written to both the Start HUD's status and the simulation so they stay
			// in sync; switching to manual also calls inputs.calibrate(4).
			Start s=(Start) getHud(HUD_START);
			s.status.coach=false;
			s.status.autopilot=false;
			simulation.coach=false;
			simulation.autopilot=false;

			inputs.calibrate(4);
		}
		else if(tappeditem == ITEM_RUNTILT)
		{
			Start s=(Start) getHud(HUD_START);
			s.status.coach=false;
			s.status.autopilot=true;
			simulation.coach=false;
			simulation.autopilot=true;
		}

	}


	@Override
	public void onOpening(Hud predecessor, int transtyle) {
		super.onOpening(predecessor, transtyle);

		Match m=(Match)scene;
		// All later methods read simulation through this field, so it must be set before any other
		// work here.
		simulation=m.simulation;

		// GetTeamName returns a bundle key, which is resolved to display text here.
		items[ITEM_TEAM_0].setText(myBundle.get(simulation.GetTeamName(0)));
		items[ITEM_TEAM_1].setText(myBundle.get(simulation.GetTeamName(1)));

		items[ITEM_SCORE_0].setText(String.valueOf(simulation.GetTeamScore(0)));
		items[ITEM_SCORE_1].setText(String.valueOf(simulation.GetTeamScore(1)));
		items[ITEM_SCORETEXT].setText(simulation.GetTeamScore(0)+":"+simulation.GetTeamScore(1));
		
		// Team color components are scaled by 1.5 and clamped to 1: 0.4 becomes 0.6, and 0.8
		// becomes 1.0 rather than 1.2. getTeamColor(2) tints team 0 items and getTeamColor(3) team
		// 1. Component [1] feeds the S layers, [0] the P layers and [2] the L layers.
		float ratio=1.5f;
		Vector3 tcol[]=simulation.getTeamColor(2);
		items[ITEM_SCORE_HS].color.set(
				Math.min(1f,tcol[1].x*ratio),
				Math.min(1f,tcol[1].y*ratio),
				Math.min(1f,tcol[1].z*ratio),
				1f);
		items[ITEM_SCORE_HP].color.set(
				Math.min(1f,tcol[0].x*ratio),
				Math.min(1f,tcol[0].y*ratio),
				Math.min(1f,tcol[0].z*ratio),
				1f);
		items[ITEM_SCORE_HL].color.set(
				Math.min(1f,tcol[2].x*ratio),
				Math.min(1f,tcol[2].y*ratio),
				Math.min(1f,tcol[2].z*ratio),
				1f);
		items[ITEM_L_TEAM_0S].color.set(
				Math.min(1f,tcol[1].x*ratio),
				Math.min(1f,tcol[1].y*ratio),
				Math.min(1f,tcol[1].z*ratio),
				1f);
		items[ITEM_L_TEAM_0P].color.set(
				Math.min(1f,tcol[0].x*ratio),
				Math.min(1f,tcol[0].y*ratio),
				Math.min(1f,tcol[0].z*ratio),
				1f);
		items[ITEM_L_TEAM_0L].color.set(
				Math.min(1f,tcol[2].x*ratio),
				Math.min(1f,tcol[2].y*ratio),
				Math.min(1f,tcol[2].z*ratio),
				1f);

		tcol=simulation.getTeamColor(3);
		items[ITEM_SCORE_AS].color.set(
				Math.min(1f,tcol[1].x*ratio),
				Math.min(1f,tcol[1].y*ratio),
				Math.min(1f,tcol[1].z*ratio),
				1f);
		items[ITEM_SCORE_AP].color.set(
				Math.min(1f,tcol[0].x*ratio),
				Math.min(1f,tcol[0].y*ratio),
				Math.min(1f,tcol[0].z*ratio),
				1f);
		items[ITEM_SCORE_AL].color.set(
				Math.min(1f,tcol[2].x*ratio),
				Math.min(1f,tcol[2].y*ratio),
				Math.min(1f,tcol[2].z*ratio),
				1f);

		items[ITEM_L_TEAM_1S].color.set(
				Math.min(1f,tcol[1].x*ratio),
				Math.min(1f,tcol[1].y*ratio),
				Math.min(1f,tcol[1].z*ratio),
				1f);
		items[ITEM_L_TEAM_1P].color.set(
				Math.min(1f,tcol[0].x*ratio),
				Math.min(1f,tcol[0].y*ratio),
				Math.min(1f,tcol[0].z*ratio),
				1f);
		items[ITEM_L_TEAM_1L].color.set(
				Math.min(1f,tcol[2].x*ratio),
				Math.min(1f,tcol[2].y*ratio),
				Math.min(1f,tcol[2].z*ratio),
				1f);

		groups[0].setGroupState(-1);//チーム名・コメント
		groups[1].setGroupState(-1);//ホイール配下
		groups[2].setGroupState(-1);//ベンチ・スコア

		if(fps)
			items[ITEM_FPS].state=1;
		else
			items[ITEM_FPS].state=-1;

		items[ITEM_REPLAY_CAMERA].glossary.clear();//開き直すたびに重複して追加しないように
		items[ITEM_REPLAY_CAMERA].glossary.add(myBundle.format("B_Mainhud_cam_topdown"));
		items[ITEM_REPLAY_CAMERA].glossary.add(myBundle.format("B_Mainhud_cam_fixed"));
		items[ITEM_REPLAY_CAMERA].glossary.add(myBundle.format("B_Mainhud_cam_floating"));
		// Reset the wheels to index 1 (fixed camera) and index 0 (1x) on every opening.
		items[ITEM_REPLAY_CAMERA].stopFlingactionAtGlossary(1f);

		items[ITEM_REPLAY_SPEED].glossary.clear();
		items[ITEM_REPLAY_SPEED].glossary.add("1x");
		items[ITEM_REPLAY_SPEED].glossary.add("1/2x");
		items[ITEM_REPLAY_SPEED].glossary.add("1/4x");
		items[ITEM_REPLAY_SPEED].stopFlingactionAtGlossary(0f);

		groups[4].unflingablearea=true;

		if(simulation.penaltyshootout)//PSOチームの色を背景に載せる。
		{
			// getTeamColor takes 2 or 3 for teams 0 and 1, so the upper row gets the color of the
			// team startteam_pso and the lower row the other team's; markers use alpha 0.75.
			tcol=simulation.getTeamColor(simulation.startteam_pso+2);
			for(int i=0;i<PSONUM;i++)
				items[ITEM_PSO_0+i].color.set(
						Math.min(1f,tcol[1].x*ratio),
						Math.min(1f,tcol[1].y*ratio),
						Math.min(1f,tcol[1].z*ratio),
						0.75f);
			items[ITEM_PSO_0N].color.set(
					Math.min(1f,tcol[1].x*ratio),
					Math.min(1f,tcol[1].y*ratio),
					Math.min(1f,tcol[1].z*ratio),
					0.75f);
			tcol=simulation.getTeamColor(((simulation.startteam_pso==0)?1:0)+2);
			for(int i=0;i<PSONUM;i++)
				items[ITEM_PSO_1+i].color.set(
						Math.min(1f,tcol[1].x*ratio),
						Math.min(1f,tcol[1].y*ratio),
						Math.min(1f,tcol[1].z*ratio),
						0.75f);
			items[ITEM_PSO_1N].color.set(
					Math.min(1f,tcol[1].x*ratio),
					Math.min(1f,tcol[1].y*ratio),
					Math.min(1f,tcol[1].z*ratio),
					0.75f);
		}	

		if(simulation.training || simulation.penaltyshootout)
		{
			items[ITEM_CLOCKTEXT].setText("II");
		}

		items[ITEM_GLASS].state=-1;

		// The glass shows when coming from Loading, or from MainStat after the match ended; in the
		// latter case a MSG_REPLAY message opens, and onCloseMessage handles it.
		if(predecessor instanceof Loading || (predecessor instanceof MainStat && simulation.isMatchEnded()))
		{
			items[ITEM_GLASS].state=1;
			if(predecessor instanceof MainStat)
				doMessage("MSG_REPLAY", myBundle.get("B_Challengeold_finalresult"), new String[]{myBundle.get("B_Message_ok")}, 5);
		}
		else
		{
			items[ITEM_GLASS].state=-1;
		}
		items[ITEM_COMMENTARY2].state=-1;

		// Restart the FPS average and the disconnect timer for this session.
		totalframes=0;
		starttick=System.currentTimeMillis();

		tick_disconnect=0;
	}

	@Override
	public void cancelSuccessor() {
		super.cancelSuccessor();
		// onClosing cleared this flag; cancelling the transition restores it.
		groups[4].unflingablearea=true;
	}
	@Override
	public void update() {
		super.update();

		groups[1].setGroupState(-1);//ホイール
		groups[2].setGroupState(-1);//ベンチ・スコア

		// Parsed as (transitioning and successor not Loading) or long tap: updates stop during a
		// transition to any successor other than Loading, and while an item is long-tapped.
		if(	(getTransActiontasc() != null || successor != null) && !(successor instanceof Loading ) || longtappeditem!=-1) return;

		Match m=(Match) scene;

		// During a replay the simulation is not updated at all. A touch ends an auto replay and
		// restores the camera and world, and an auto replay keeps the crowd sound rising.
		if(m.replaying)//リプレイ中はここまで。
		{
			if(m.replaying_auto>0 && inputs.justTouched())//自動再生中に画面がタッチされたら
			{
				m.stopReplayAuto();
				m.restoreCamera();
				m.warpPosition();//worldも戻す
			}
			if(m.replaying_auto>0)//自動ならば観客の歓声も入れる。
			{
				simulation.crowdsound+=Gdx.app.getGraphics().getDeltaTime();
				simulation.addLoudMax(2);
			}
			return;
		}
		else
		{

			simulation.update();

			if(successor==null)
			{
				// When play stops and the ceremony has run out, frames swap once, and tick_inplay
				// is set to -1 as a marker that the swap happened.
				if(!m.swappingframes && simulation.outofplay!=0 && simulation.outofplay_celemonytick<=0)
				{
					m.swapFrame();
					m.swappingframes=true;
					simulation.tick_inplay=-1.0f;
				}
				if(m.swappingframes)
				{
					// Once play resumes with the marker still at -1, tick_inplay becomes 3.
					// Swapping ends after it has dropped below 0 again in play, or if it rose
					// above -1 while still out of play.
					if(simulation.outofplay==0 && simulation.tick_inplay==-1f)
						simulation.tick_inplay=3.0f;
					else if((simulation.outofplay==0 && simulation.tick_inplay<0) ||
							(simulation.tick_inplay>-1f && simulation.outofplay!=0))
					{
						m.swappingframes=false;
					}
				}

				// After a goal ceremony, before the players are ready, the world warps and three
				// camera works are set up for startReplayAuto(3): index 0 slow (0.5x) and close
				// (12.5), indices 1 and 2 at 20.0 and full speed.
				if(simulation.outofplay==1 && simulation.kickoffreason==0 && simulation.outofplay_celemonytick<=0 && !simulation.checkPlayersReadytorestart())//ゴール後celeの後に
				{
					simulation.warpPosition();
					// Set to -2 so the ceremony counter stays at or below 0 and the ceremony
					// checks in render do not fire again.
					simulation.outofplay_celemonytick=-2;
					simulation.endActing();
					m.backupCamera();

					m.cameraworks[2].camtype=1;
					m.cameraworks[2].camparam=20.0f;
					m.cameraworks[2].replay_speed=1f;

					m.cameraworks[1].camtype=0;
					m.cameraworks[1].camparam=20.0f;
					m.cameraworks[1].replay_speed=1f;

					m.cameraworks[0].camtype=1;
					m.cameraworks[0].camparam=12.5f;
					m.cameraworks[0].replay_speed=0.5f;

					m.startReplayAuto(3);
					simulation.addLoudMax(2);
				}
				else
				{

					// firsttimeleveling limits this to once per match; onDone clears it when the
					// next HUD is Loading.
					if(!simulation.firsttimeleveling && simulation.ownerplayer!=-1 
							&& simulation.outofplay_celemonytick<=0 && !scene.shotassigned)//初回のみITEM_GLASSのフェードを登録する
					{

						// The glass scales from 1 to 1.5 over 0.5 and holds until 1800. Its color
						// stays white until 0.5, then fades to transparent black by 30*60 = 1800,
						// matching the scale track's end.
						levelingAction=new action(false);
						levelingAction.setScale(new Vector2(1,1), 0f);
						levelingAction.setScale(new Vector2(1.5f,1.5f), 0.5f);
						levelingAction.setScale(new Vector2(1.5f,1.5f), 1800f);
						levelingAction.setColorMultiplier(Color.WHITE, 0);
						levelingAction.setColorMultiplier(Color.WHITE, 0.45f);
						levelingAction.setColorMultiplier(Color.WHITE, 0.5f);
						levelingAction.setColorMultiplier(new Color(0,0,0,0), 30*60);


						Array<Item> itparam=new Array<Item>();
						itparam.add(items[ITEM_GLASS]);
						registAction(levelingAction, itparam);

						simulation.firsttimeleveling=true;
					}

					// A touch while out of play (outofplay 1..9, excluding 5), after the ceremony
					// and before the players are ready, skips straight to the restart position.
					if(simulation.outofplay>0 && simulation.outofplay<10
							&& !simulation.checkPlayersReadytorestart() && simulation.outofplay_celemonytick<=0 &&
							inputs.justTouched() && simulation.outofplay!=5)//アウトオブプレー中に画面が押されていれば再開位置へ
					{
						simulation.warpPosition();
						simulation.outofplay_celemonytick=-2;
						m.warpRestartPosition();//再開地点をワールドに見せる。
						simulation.endActing();
						
						// After a goal or during a shootout, any pending shot assignment is
						// dropped and the control bar is reset.
						if((simulation.outofplay==1 || simulation.penaltyshootout) && scene.shotassigned)
						{
							scene.shots.clear();
							scene.shotassigned=false;
							m.renewCpt();
							m.ctp_ybar=-100.0f;
						}						
					}


					items[ITEM_SCORETEXT].setText(simulation.GetTeamScore(0)+":"+simulation.GetTeamScore(1));

					
					if(simulation.penaltyshootout || simulation.training)
						;
					else
					{
						// matchtime/matchhalf is the fraction of a half, times 45 minutes times 60
						// seconds. At half of matchhalf r = 1350, so the clock shows "22:30".
						float r=60f*simulation.matchtime/simulation.matchhalf*45f;
						
						int mt=(int)r; 
						items[ITEM_CLOCKTEXT].setText(String.format("%1$02d",(mt/60))+":"+String.format("%1$02d",(mt%60)));
					}

					groups[1].setGroupState(1);
					groups[2].setGroupState(1);

					// End-of-match handling waits while the MSG_REPLAY message is shown.
					if(!isMessageShown("MSG_REPLAY"))
					{
						if(simulation.matchend)//ネットワーク上でMatchが切断された場合の終了。
						{
							tick_disconnect+=Gdx.app.getGraphics().getDeltaTime();

							items[ITEM_COMMENTARY2].state=1;

							// After 2 seconds of the disconnect notice, the HUD closes towards
							// getHud(5) and the final scores and addenda are stored in matchinfo.
							if(tick_disconnect>2.0f)
							{
								onClosing(getHud(5), 6);
								items[ITEM_GLASS].state=1;
								simulation.matchinfo.storeScore(
										simulation.GetTeamScore(0), simulation.GetTeamScore(1),
										simulation.teams.get(0).addendum, simulation.teams.get(1).addendum);

								m.pauseanim=false;
							}						
						}
						else if(simulation.outofplay>= 10)
						{
							if(simulation.outofplay_celemonytick<=0)
							{
								// -2 keeps this branch from firing again, because the ceremony
								// counter no longer decreases past this.
								simulation.outofplay_celemonytick=-2;//何度も呼ばれることを防ぐため。
								onClosing(getHud(10), 2);
								m.pauseanim=false;

								m.setCameraShot2();
							}
						}
					}
				}
			}
		}
	}


	//---------------------------------------------------------------------

	@Override
	public void resize(int width, int height) {
		Match m=(Match) scene;
		if(items!=null)
		{
			float aratio=(float)height/width;
			// Positions are adjusted only in landscape (height/width <= 1); in training the replay
			// button and the run toggle swap places.
			if(aratio<=1)
			{
				//リプレイなどのボタン位置。

				if(m.simulation.matchinfo.training)
				{
					items[ITEM_REPLAY].r_pos.set(4.85f,0.55f);
					items[ITEM_RUNTILT].r_pos.set(3.25f,0.55f);
					items[ITEM_RUNAUTO].r_pos.set(3.25f,0.55f);
				}
				else
				{
					items[ITEM_REPLAY].r_pos.set(3.25f,0.55f);
					items[ITEM_RUNTILT].r_pos.set(4.85f,0.55f);
					items[ITEM_RUNAUTO].r_pos.set(4.85f,0.55f);
				}

				groups[4].r_size.set(1.0f/aratio , 1f);
				groups[1].r_pos.set(0.02f, 0.045f);
				groups[3].r_pos.set(0.5f, 0.5f);
				groups[2].r_pos.set(1.0f-0.02f, 0.035f);

				// x is 16:9 divided by the screen ratio, so a 1280x720 screen gives x = 1 and
				// group 0 at 0.5, while 2400x1080 gives x = 0.8 and 0.6.
				float x=1.7777778f/(1.0f/aratio);
				groups[0].r_pos.set(1f-0.5f*x, 0.85f);
			}

			// The shootout panel moves with the camera type: bottom right for camtype 0, top
			// centre for camtypes 1 and 2.
			if(m.camtype==0)
				groups[5].r_pos.set(0.785f, 0.085f);
			else if(m.camtype==1)
				groups[5].r_pos.set(0.45f, 0.85f);
			else if(m.camtype==2)
				groups[5].r_pos.set(0.45f, 0.85f);
		}

		super.resize(width, height);

		if(!openingresize &&  simulation!=null)
		{
			// After the first leveling, a non-opening resize on a non-desktop device, while idle
			// and not replaying, opens getHud(7), the same HUD the clock wheel opens.
			if(simulation.firsttimeleveling && getTransActiontasc() == null && successor==null && Gdx.app.getType()!=Application.ApplicationType.Desktop && !m.replaying)
				onClosing(getHud(7), 1);
		}
	}

	//---------------------------------------------------------------------

	@Override
	public void onDone() {
		// Clearing the flag when going to Loading lets the next match register the leveling fade
		// again.
		if(successor!=null && successor instanceof Loading)
			simulation.firsttimeleveling=false;//フラグを折っておく
		super.onDone();
	}

	@Override
	public void onCloseMessage(String msgname, int ret) {
		super.onCloseMessage(msgname, ret);
		if(msgname=="MSG_REPLAY")
		{
			// Either button result of the MSG_REPLAY message leads to getHud(5) with a flip
			// transition.
			if(ret==0 || ret==1)
			{
				onClosing(getHud(5), TRANSITION_FLIP);
			}
		}		
	}

	@Override
	public void onClosing(Hud successor, int transtyle) {
		// Closing hides the wheels, allows flinging over group 4, ends acting, pauses Match
		// animation and drops the leveling fade from the glass. A MainPaused successor gets a
		// shorter transition move of 0.65.
		groups[1].setGroupState(-1);
		groups[2].setGroupState(-1);	
		groups[4].unflingablearea=false;
		simulation.endActing();
		
		Match m=(Match)scene;
		m.pauseanim=true;
		if(successor !=null)
		{
			if(successor instanceof MainPaused)
			{
				hudtransmove=0.65f;
			}
		}
		removeActiontasc(levelingAction);
		items[ITEM_GLASS].state=-1;
		super.onClosing(successor, transtyle);

	}

}
