/*
 * Splash HUD that runs startup loading and then waits for the player to start. The preloading
 * field moves from 0 to 1 to 2. On the first update it queues the HUD textures, the sounds and
 * both scenes. Later updates poll the asset manager and spin the progress ring until every queued
 * asset is loaded. It then builds every other HUD into fixed slots of huds, restores saved
 * preferences and shows the start controls. onSelectItem leaves for the Start HUD only once
 * preloading is 2, and resize shifts the layout when the screen is landscape or square.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.Backdrop;
import com.evnetia.hakoiri.Match;
import com.evnetia.hakoiri.Scene;
import com.evnetia.hakoiri.simulation.Simulation;

public class Splash extends Hud {

	// Info
	final static public int ITEM_CURTAIN = 0;
	final static public int ITEM_CURTAINSTARS = 1;
	final static public int ITEM_PROGRESS = 2;
	final static public int ITEM_LOGO = 3;
	final static public int ITEM_LOGO_E0 = 4;
	final static public int ITEM_LOGO_J0 = 5;
	final static public int ITEM_TAPTOSTART = 6;
	final static public int ITEM_B0 = 7;
	final static public int ITEM_B2 = 8;
	final static public int ITEM_START = 9;
	
	/**
	 * Sizes the items array, so every ITEM_ index above must stay below it.
	 */
	final static public int ITEMSUM = 10;
	// global
	int hudcount=0;
	// Constructor
	//==========================================================================
	public Splash(Array<Hud> _huds, Array<Scene> _scenes){
		super(_huds,_scenes);
		// info
		float aratio;
		// Folds the aspect ratio to at most 1, so 16:9 in either orientation gives 0.5625 and
		// group 1 gets width 0.90/0.5625 = 1.6.
		if(this.aratio<=1)
			aratio = this.aratio;
		else
			aratio = 1/this.aratio;

		groups = new Itemgroup[4];
		groups[0] = new Itemgroup(0.60f,0.55f,0.75f,0.48f,false,false);
		groups[1] = new Itemgroup(0.90f/aratio,0.90f,0.50f,0.50f,false,true);
		groups[2] = new Itemgroup(1.00f,0.35f,1.20f,0.50f,false,false);
		groups[3] = new Itemgroup(16f/9f,1.00f,0.50f,0.50f,false,false);
		items = new Item[ITEMSUM];
		// Image
		boolean useatlastemp = useAtlas;
		// useAtlas is forced false while these items are built and restored at the end of the
		// constructor, so construction sees non-atlas mode whatever the setting is.
		useAtlas = false;
		items[ITEM_LOGO] = new Item("logo",0,0.425f,0.425f,0.30f,0.25f,new Color(1,1,1,1),false,false);
		items[ITEM_LOGO_E0] = new Item("logo_EN",0,0.90f,0.90f,0.50f,0.60f,new Color(1,1,1,1),3,false,false);
		items[ITEM_LOGO_J0] = new Item("logo_JA",0,0.90f,0.90f,0.50f,0.60f,new Color(1,1,1,1),3,false,false);
		items[ITEM_PROGRESS] = new Item("maruone2",0,0.25f,0.25f,0.50f,0.50f,COLOR_CAPTION_DB,false,false);
		items[ITEM_TAPTOSTART] = new Item(myBundle.get("B_Splash_taporslide"),0,myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_CAPTION_GB,1,0.50f,0.485f,3,false);
		items[ITEM_TAPTOSTART].fontwrap=true;
		// The wrap width is half the current height, so the caption wraps to the screen height
		// rather than the width.
		items[ITEM_TAPTOSTART].fontwrapwidth=(int)(current_height*0.50f);
		items[ITEM_START] = new Item(myBundle.get("B_Splash_start"), 3, myBundle.get("F_menu_l"), Float.valueOf(myBundle.get("FS_menu_l")),COLOR_FONTBUTTON, 8, 0.66f,0.50f,0);
		items[ITEM_B0] = new Item("bbball",0,0.14f,0.14f,0.50f,0.50f,Color.WHITE,0,false,false);
		items[ITEM_B2] = new Item("t1",0,0.20f,0.20f,0.50f,0.50f,COLOR_BBT,0,false,false);
		items[ITEM_CURTAIN] = new Item("white",0,2/aratio,1.5f,1.0f,0.5f,COLOR_SPLASH2,false,false);
		items[ITEM_CURTAINSTARS] = new Item("stars",0,2f,1f,0.5f,0.5f,Color.WHITE,false,false);
		// Same state value that update gives to items kept out of view until loading ends.
		items[ITEM_CURTAINSTARS].state=-1;
		useAtlas = useatlastemp;
	}
	@Override
	public void onOpening(Hud predecessor, int transtyle){
		super.onOpening(predecessor, transtyle);
	}
	@Override
	public void update(){
		// 開始
		if(preloading==0){
			hudcount = 0;
			// With the atlas, one file is queued; otherwise every .png directly under image/hud is
			// queued one by one.
			if (useAtlas)
			{
				assets.load("image/hud.atlas", TextureAtlas.class);
			}
			else
			{
				FileHandle texpath = Gdx.files.internal("image/hud");
				FileHandle[] texhandles = texpath.list();
				for(FileHandle item : texhandles){
					if(item.name().endsWith(".png"))
					{
						assets.load("image/hud/"+item.name(),Texture.class);
					}
				}
			}
			hudsound.loadAssets();
			
			// Data of loading on Scene
			Simulation sim = new Simulation(inputs, myBundle.getLocale());
			// Backdrop and Match share one Simulation instance, placed in scene slots 0 and 1.
			scenes.set(0,new Backdrop(assets,inputs,sim));
			getScene(0).loadAssets();
			scenes.set(1,new Match(assets,inputs,sim));
			getScene(SCENE_MATCH).loadAssets();
			
			items[ITEM_TAPTOSTART].state=-1;
			items[ITEM_START].state=-1;
			items[ITEM_B0].state=-1;
			items[ITEM_B2].state=-1;
			items[ITEM_PROGRESS].state=1;
			items[ITEM_LOGO_E0].state=-1;
			items[ITEM_LOGO_J0].state=-1;

			// Moving to 1 makes this setup block run once only.
			preloading = 1;
		}
		// Preloading assets
		else if(preloading==1){
			// AssetManager.update() returns true only after all queued loads have finished; until
			// then the else branch spins the ring.
			if(assets.update()){
				// 読み込みの終了を判定
				scene = getScene(0);
				scene.onOpening();
				Backdrop backdrop = (Backdrop)scene;

				backdrop.setTransanim(0, new Vector3(-214.5f,0,0), new Vector3(-214.5f,0,0));
				backdrop.setTransanim(1, new Vector3(-214.5f,0,0), new Vector3(-214.5f,0,0));
				
				hudsound.registAssets();
				boolean loadhudprogress = false;
				if(loadhudprogress)
				{
					if(hudcount==0){
						huds.set(2,new Tactics(this));
					}else if(hudcount==1){
						huds.set(3,new Userslots(this));
					}else if(hudcount==2){
						huds.set(4,new Imports(this));
					}else if(hudcount==3){
						huds.set(5,new Loading(this));
					}else if(hudcount==4){
						huds.set(6,new MainHud(this));
					}else if(hudcount==5){
						huds.set(7,new MainPaused(this));
					}else if(hudcount==6){
						huds.set(9,new MainBench(this));
					}else if(hudcount==7){
						huds.set(10,new MainStat(this));
					}else if(hudcount==8){
						huds.set(11,new Buy(this));
					}else if(hudcount==9){
						huds.set(8,new Information(this));
					}else if(hudcount==10){
						huds.set(12,new Friendlymatch(this));
					}else if(hudcount==11){
						huds.set(13,new Challenge(this));
					}else if(hudcount==12){
						huds.set(14,new ChallengeNew(this));
					}else if(hudcount==13){
						huds.set(15,new ChallengeOld(this));
					}else if(hudcount==14){
						huds.set(16,new ChallengeResult(this));
					}else if(hudcount==15){
						huds.set(17,new ChallengeRecord(this));
					}else if(hudcount==16){
						huds.set(21,new Preparation(this));
					}else if(hudcount==17){
						huds.set(20,new ChallengeTable(this));
					}else if(hudcount==18){
						huds.set(19,new Option(this));
					}else if(hudcount==19){
						huds.set(18,new Exit(this));
					}else if(hudcount==20){
						huds.set(1,new Start(this));
					}
					hudcount++;
				}
				else
				{
					// All HUDs are built in one frame into fixed slots of huds; slot numbers do
					// not follow construction order, for example Information goes to 8 after Buy
					// goes to 11.
					huds.set(2,new Tactics(this));
					huds.set(3,new Userslots(this));
					huds.set(4,new Imports(this));
					huds.set(5,new Loading(this));
					huds.set(6,new MainHud(this));
					huds.set(7,new MainPaused(this));
					huds.set(9,new MainBench(this));
					huds.set(10,new MainStat(this));
					huds.set(11,new Buy(this));
					huds.set(8,new Information(this));
					huds.set(12,new Friendlymatch(this));
					huds.set(13,new Challenge(this));
					huds.set(14,new ChallengeNew(this));
					huds.set(15,new ChallengeOld(this));
					huds.set(16,new ChallengeResult(this));
					huds.set(17,new ChallengeRecord(this));
					huds.set(21,new Preparation(this));
					huds.set(20,new ChallengeTable(this));
					huds.set(19,new Option(this));
					huds.set(18,new Exit(this));
					huds.set(1,new Start(this));
					
					// Setting hudcount to 21 sends the check below into the finishing branch.
					hudcount=21;
				}
				if(hudcount<21){
					double dd = (((float)(hudcount))/20)/0.25f;
					dd = dd-Math.floor(dd);
					items[ITEM_PROGRESS].rotation=(float)(-360*dd);
				}
				else
				{
					// These casts depend on the slot numbers set above; moving a HUD to another
					// slot would make its cast fail.
					Friendlymatch fm = (Friendlymatch) huds.get(12);
					fm.friendlyinfo.loadSharedPreference();
					fm.penaltyshootoutinfo.loadSharedPreference();
					fm.traininginfo.loadSharedPreference();
					Preparation prep = (Preparation) huds.get(21);
					prep.reloadTactics();
					Challenge cha = (Challenge) huds.get(13);
					cha.challengeinfo.loadSharedPreference();

					// Load Option
					Start start = (Start)huds.get(1);
					start.status.loadSharedPreference();
					// Sound and music flags come from the saved Start status, which must be loaded
					// first.
					this.hudsound.sound = start.status.sound;
					this.hudsound.music = start.status.music;
					// ALL
					if(start.status.unlocked)
					{
						// A saved unlocked flag unlocks every HUD and every scene.
						for (int i=0;i<huds.size;i++)
							huds.get(i).unlock();
						for (int i=0;i<scenes.size;i++)
							scenes.get(i).unlock();
					}
					// 姿勢検出
					inputs.calibrate(3);
					// Tilt smoothing and degree are applied after calibrate, using the saved
					// status values.
					inputs.setTiltSmooth(start.status.tilt_smooth);
					inputs.setTiltDegree(start.status.tilt_degree);
					// Tap Start
					
					neighbors[2]=1;
					// Pulses the tap caption's alpha from 1 to 0.85 and back to 1 over keyframes
					// 0, 0.5 and 1.
					action onshot = new action(true);
					onshot.setColor(new Color(COLOR_CAPTION_GB.r,COLOR_CAPTION_GB.g,COLOR_CAPTION_GB.b,1f), 0f);
					onshot.setColor(new Color(COLOR_CAPTION_GB.r,COLOR_CAPTION_GB.g,COLOR_CAPTION_GB.b,0.85f), 0.5f);
					onshot.setColor(new Color(COLOR_CAPTION_GB.r,COLOR_CAPTION_GB.g,COLOR_CAPTION_GB.b,1f), 1f);
					Array<Item> itemarray = new Array<Item> ();
					itemarray.add(items[ITEM_TAPTOSTART]);
					registAction(onshot, 0.5f, itemarray);
					items[ITEM_TAPTOSTART].state=1;
					items[ITEM_START].state=1;
					items[ITEM_B0].state=1;
					items[ITEM_B2].state=1;
					// Swaps the progress ring for the logo, start button and ball items.
					items[ITEM_PROGRESS].state=-1;
					items[ITEM_LOGO].state=1;
					
					// Only this value lets a start tap leave the splash.
					preloading=2;
				}
			}
			else
			{
				// Spin the progress ring while assets load
				float progress = assets.getProgress();
				// Gives one full turn per 25% of progress; for example, progress 0.6 gives dd 2.4,
				// fraction 0.4, rotation -144 degrees.
				double dd = progress/0.25f;
				dd = dd-Math.floor(dd);
				items[ITEM_PROGRESS].rotation=(float)(-360*dd);
			}
		}
		// Runs every frame after the loading state logic above.
		super.update();
	}
	// Input
	@Override
	public void onSelectItem(int tappeditem){
		super.onSelectItem(tappeditem);
		switch(tappeditem){
		case ITEM_START:
		{
			// Taps on start before loading finishes are ignored.
			if(preloading==2){
				onClosing(getHud(HUD_START),TRANSITION_SWIPERIGHT);
			}
			break;
		}
		// Curtain taps are handled only by the base class.
		case ITEM_CURTAIN:
		case ITEM_CURTAINSTARS:
			break;
		}
	}
	// Resize 
	@Override
	public void resize(int aw, int ah){
		// resize can be called before the constructor has filled items, so it is skipped until
		// then.
		if(items!=null)
		{
			// Height over width; a value of 1 or less means landscape or square, and portrait
			// keeps the constructor layout except for group 2.
			float ar = (float)ah/aw;
			groups[2].r_pos.x=ar<=1?0.65f:0.40f;
			if(ar<=1)
			{
				float lx = 0.5f;
				items[ITEM_LOGO].r_pos.set(lx,0.5f);
				items[ITEM_LOGO_E0].r_pos.set(lx,0.65f);
				items[ITEM_LOGO_J0].r_pos.set(lx,0.65f);
				// Curtain width grows as the screen gets wider, for example 2/0.5625 ≈ 3.56 on
				// 16:9.
				items[ITEM_CURTAIN].r_size.set(2/ar,1.5f);
				// Works out to (16/9)*ar, which is 1.0 on 1920x1080 and gives group 0 at x 0.8 and
				// group 3 at x 0.16; on 1024x768 it is about 1.33, giving x ≈ 0.73 and ≈ 0.21.
				float x = (16f/9f)/(1/ar);
				groups[0].r_pos.set(1-0.19999999f*x, 0.5f);
				groups[3].r_pos.set(0.16f*x,0.5f);
			}
		}
		// The base resize runs after the positions above are updated.
		super.resize(aw, ah);
	}
}
