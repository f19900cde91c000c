/*
 * Drives the start menu screen and holds the player's persistent settings. The constructor lays
 * out item groups and menu items. onOpening and onClosing decide which items are switched on
 * (state 1) or off (state -1), and which backdrop slide to play, based on the type of screen being
 * left or entered. onSelectItem either hands over to another screen through onClosing or flips the
 * sound setting. A sound flip marks the screen dirty, so onDone writes Status to the "status"
 * preferences store. update finishes a pending autosave of tactics edited on the screen this one
 * was opened from.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.evnetia.hakoiri.Backdrop;
import com.evnetia.hakoiri.Match;

import java.util.Locale;

public class Start extends Hud {

	/**
	 * Indices into items; ITEMSUM sizes that array, so it must stay one past the largest index.
	 */
	public static final int ITEM_GLASS=0;
	public static final int ITEM_B0=1;
	public static final int ITEM_CTBC=2;
	public static final int ITEM_MARUC=3;
	public static final int ITEM_MARK=4;
	public static final int ITEM_ART=5;
	public static final int ITEM_ART2=6;
	public static final int ITEM_LOGO_E0=7;
	public static final int ITEM_LOGO_J0=8;
	public static final int ITEM_B2=9;
	public static final int ITEM_B3=10;
	public static final int ITEM_MISC=11;
	public static final int ITEM_PLAY=12;
	public static final int ITEM_UNLOCK=13;
	public static final int ITEM_KEY=14;
	public static final int ITEM_INFO=15;
	public static final int ITEM_SOUNDON=16;
	public static final int ITEM_SOUNDOFF=17;
	public static final int ITEM_TACTICSEDITOR=18;
	public static final int ITEM_EXIT=19;
	public static final int ITEM_FPS=20;
	public static final int ITEMSUM=21;

	//internal persistent status
	public Status status=new Status();
	
	/**
	 * Settings kept across runs. saveSharedPreference and loadSharedPreference map every field to
	 * a preference key of the same name, with camparam and unlocked_c stored as JSON strings.
	 */
	class Status {
		boolean unlocked=false;
		int orientation=1;
		int camtype=2;
		float[] camparam={25.0f,20.0f,20.0f,10.0f,10.0f};
		float parallax=1.0f;
		float tilt_degree=5.0f;
		float tilt_smooth=0.25f;
		boolean sound=true;
		boolean music=true;
		int gfxquality=1;
		float matchhalf=120.0f;
		int kickassist=1;
		boolean coach=false;
		boolean autopilot=true;
		boolean autorushing=true;
		Array<String> unlocked_c=new Array<String>();
		/**
		 * A new Status starts with two set names already unlocked.
		 */
		public Status(){
			unlocked_c.add("COPADUEL");
			unlocked_c.add("EURO3");
		}
		/**
		 * Resets only part of the state: orientation, gfxquality, matchhalf, unlocked and
		 * camparam[3..4] keep their values. unlocked_c is emptied, so the two names the
		 * constructor added are dropped too.
		 */
		void Clear(){
			camtype=2;
			camparam[0]=25.0f;
			camparam[1]=20.0f;
			camparam[2]=20.0f;
			parallax=1.0f;
			tilt_degree=5.0f;
			tilt_smooth=0.25f;
			sound=true;
			music=true;
			kickassist=1;
			coach=false;
			autopilot=true;
			autorushing=true;
			unlocked_c.clear();
		}
		/**
		 * Passing false makes contains compare with equals rather than identity, so an equal
		 * string built elsewhere still matches.
		 */
		boolean isUnlockedC(String setname){
			return unlocked_c.contains(setname, false);
		}
		/**
		 * No duplicate check is made, so unlocking the same name twice stores it twice.
		 */
		void unlockC(String setname){
			unlocked_c.add(new String(setname));
		}
	
		/**
		 * Writes every field, then flushes so the values persist; call it after any change that
		 * must survive a restart.
		 */
		public void saveSharedPreference(){
			Json json=new Json();
			Preferences prefs=Gdx.app.getPreferences("status");
			prefs.putInteger("orientation", orientation);
			prefs.putInteger("camtype",camtype);
			prefs.putString("camparam",json.toJson(camparam));
			prefs.putFloat("parallax",parallax);
			prefs.putFloat("tilt_degree",tilt_degree);
			prefs.putFloat("tilt_smooth",tilt_smooth);
			prefs.putBoolean("sound",sound);
			prefs.putBoolean("music",music);
			prefs.putInteger("gfxquality",gfxquality);
			prefs.putFloat("matchhalf",matchhalf);
			prefs.putInteger("kickassist",kickassist);
			prefs.putBoolean("coach",coach);
			prefs.putBoolean("autopilot",autopilot);
			prefs.putBoolean("autorushing",autorushing);
			prefs.putBoolean("unlocked",unlocked);
			prefs.putString("unlocked_c",json.toJson(unlocked_c));
			prefs.flush();
		}
		/**
		 * Each getter falls back to the field's current value when its key is absent, so on a
		 * first run the defaults above survive.
		 */
		public void loadSharedPreference(){
			Json json=new Json();
			Preferences prefs=Gdx.app.getPreferences("status");
			orientation=prefs.getInteger("orientation",orientation);
			camtype=prefs.getInteger("camtype",camtype);
			// When parsing yields an array, its first five values are copied into the existing
			// array, so a stored array needs at least five entries. A null result leaves camparam
			// as it was.
			float[] camp=json.fromJson(float[].class, prefs.getString("camparam"));
			if(camp!=null){
				camparam[0]=camp[0];
				camparam[1]=camp[1];
				camparam[2]=camp[2];
				camparam[3]=camp[3];
				camparam[4]=camp[4];
			}
			parallax=prefs.getFloat("parallax",parallax);
			tilt_degree=prefs.getFloat("tilt_degree",tilt_degree);
			tilt_smooth=prefs.getFloat("tilt_smooth",tilt_smooth);
			sound=prefs.getBoolean("sound",sound);
			music=prefs.getBoolean("music",music);
			gfxquality=prefs.getInteger("gfxquality",gfxquality);
			matchhalf=prefs.getFloat("matchhalf",matchhalf);
			kickassist=prefs.getInteger("kickassist",kickassist);
			coach=prefs.getBoolean("coach",coach);
			autopilot=prefs.getBoolean("autopilot",autopilot);
			autorushing=prefs.getBoolean("autorushing",autorushing);
			unlocked=prefs.getBoolean("unlocked",unlocked);
			// A parsed list replaces unlocked_c wholesale rather than merging with it.
			Array<String> unlc=json.fromJson(unlocked_c.getClass(), prefs.getString("unlocked_c"));
			if(unlc!=null)unlocked_c=unlc;
		}
	}
	
	public String teamname=new String("MYTEAM");

	public Start(Hud parent) {
		super(parent);
		float aratio;
		// Folds the screen ratio to at most 1. For example, 16:9 landscape (1.778) becomes 0.5625,
		// giving group 1 a first value of 0.9/0.5625 = 1.6 and the glass item a size of about
		// 1.956.
		if(this.aratio<=1.0f) aratio=this.aratio;
		else aratio=1.0f/this.aratio;


		//item groups
		groups=new Itemgroup[5];
		groups[0]=new Itemgroup(0.60f,0.55f,0.75f,0.48f,false,false);
		groups[1]=new Itemgroup(0.90f/aratio,0.9f,0.5f,0.5f,false,true);
		groups[2]=new Itemgroup(16.0f/9.0f,1.0f,0.5f,0.5f,false,false);
		groups[3]=new Itemgroup(0.50f,0.25f,0.75f,0.63f,false,false);
		groups[4]=new Itemgroup(16.0f/9.0f,1.0f,0.5f,0.5f,false,false);

		//items
		items = new Item[ITEMSUM];
		items[ITEM_B0] = new Item("bbball", 0, 0.14f, 0.14f, 0.5f, 0.5f, Color.WHITE,0,false,false);
		items[ITEM_B2] = new Item("t3", 0, 0.2f, 0.2f, 0.5f, 0.5f, COLOR_BBT,0,false,false);
		
		items[ITEM_MISC] = new Item(myBundle.get("B_Start_misc"),3,myBundle.get("F_menu_s0"),Float.valueOf(myBundle.get("FS_menu_s0")), COLOR_FONTBUTTON,8,0.40f,0.260f,0);
		items[ITEM_PLAY] = new Item(myBundle.get("B_Start_play"),3,myBundle.get("F_menu_l"),Float.valueOf(myBundle.get("FS_menu_l")),COLOR_FONTBUTTON,8,0.66f,0.500f,0);
		items[ITEM_TACTICSEDITOR] = new Item(myBundle.get("B_Start_tactics"),3,myBundle.get("F_menu_s0"),Float.valueOf(myBundle.get("FS_menu_s0")),COLOR_FONTBUTTON,8,0.40f,0.74f,0);
		items[ITEM_LOGO_E0] = new Item("logo_EN", 3, 0.85f, 0.85f, 0.435f, 0.145f, new Color(1,1,1, 1),2,false,false);
		items[ITEM_LOGO_J0] = new Item("logo_JA", 0, 0.85f, 0.85f, 0.425f, 0.145f, new Color(1,1,1, 1),2,false,false);
		items[ITEM_UNLOCK] = new Item(myBundle.get("B_Start_unlock"),3,myBundle.get("F_menu_s1"),Float.valueOf(myBundle.get("FS_menu_s1")),COLOR_FONTBUTTON,8,0.67f,0.845f,2);
		
		items[ITEM_KEY] = new Item("key", 3, 0.15f, 0.15f, 0.660f, 0.810f, COLOR_FONTBUTTON,2,false,false);
		items[ITEM_INFO] = new Item("info", 3, 0.110f, 0.11f, 0.6725f, 0.820f, COLOR_FONTBUTTON,2,false,false);
		items[ITEM_SOUNDON] = new Item("speaker_on", 3, 0.175f, 0.175f, 0.295f, 0.745f, COLOR_FONTBUTTON,2,false,false);
		items[ITEM_SOUNDOFF] = new Item("speaker_off", 3, 0.175f, 0.175f, 0.295f, 0.745f, COLOR_FONTBUTTON,2,false,false);
		items[ITEM_MARUC] = new Item("marucolor", 0, 0.7f, 0.7f, 0.5f, 0.545f, COLOR_GLASSS,2,false,false);
		items[ITEM_ART] = new Item("maru", 0, 0.7f, 0.7f, 0.5f, 0.54f, COLOR_GLASSS,2,false,false);
		items[ITEM_ART2] = new Item("marutwo", 0, 0.7f, 0.7f, 0.5f, 0.54f, COLOR_KAKKO,2,false,false);
		
		items[ITEM_CTBC] = new Item("flinger", 0, 1.05f, 1.05f, 0.5f, 0.54f, COLOR_TRANSCIRCLE,2,false,false);
		
		items[ITEM_EXIT] = new Item("<",3,myBundle.get("F_kigo"),Float.valueOf(myBundle.get("FS_kigo")), COLOR_BACK,1,0.65f,0.5f,3,false);
		
		items[ITEM_B3] = new Item("c2_left", 0, 0.3f, 0.3f, 0.5f, 0.5f, COLOR_C3,3,false,false);
		
		items[ITEM_GLASS] = new Item("cgl_ss", 0, 1.100f/aratio, 1.100f/aratio, 0.5f, 0.5f, COLOR_GLASS);
		
		items[ITEM_FPS] = new Item("FPS",0,myBundle.get("F_ascii"),0.050f,COLOR_FONTBUTTON,16,0.95f,0.925f,1,false);
		items[ITEM_MARK] = new Item("logo", 0, 0.125f, 0.125f, 0.325f, 0.1515f, new Color(1,1,1, 1),4,false,false);
		// The mark item starts switched off, and nothing in this class switches it on.
		items[ITEM_MARK].state=-1;
		
		backitem=ITEM_EXIT;
	}
	public void onOpening(Hud predecessor,int transtyle){
		super.onOpening(predecessor,transtyle);		
		dirty=false;
		// These values match the hud indices that onSelectItem opens for misc (19), play (13),
		// exit (18) and tactics editor (3).
		this.neighbors[1]=19;
		this.neighbors[2]=13;
		this.neighbors[0]=18;
		this.neighbors[3]=3;
		
		// This reads an unlocked field outside Status, not status.unlocked. Exactly one of the
		// unlock button or the info button is switched on.
		if(unlocked){
			items[ITEM_UNLOCK].state=-1;
			items[ITEM_KEY].state=-1;
			items[ITEM_INFO].state=1;
		}else{
			items[ITEM_UNLOCK].state=1;
			items[ITEM_KEY].state=1;
			items[ITEM_INFO].state=-1;
		}
		
		if(fps){
			items[ITEM_FPS].state=1;
		}else{
			items[ITEM_FPS].state=-1;
		}
		
		Backdrop bkd=(Backdrop)scene;
		// These use the unfolded aratio field. At 0.5625, boardheight is 1.0 and boardheight2 is
		// 9.0; at 1.6, boardheight3 is 5.625.
		float boardheight=1.0f/aratio/(16.0f/9.0f);
		float boardheight2=boardheight*9.0f;
		float boardheight3=9.0f/aratio;
		
		// Each branch slides the backdrop from an offset to the origin, and onClosing uses the
		// mirrored offset toward the next screen, so both ends of a move agree.
		// 11.1f*aratio/aratio is 11.1 up to rounding.
		if(predecessor instanceof Option){
			if(aratio<=1.0f) bkd.setTransanim(3,new Vector3(0, 0, -9.0f*aratio),new Vector3(0, 0, 0));
			else bkd.setTransanim(3,new Vector3(0, 0, -11.1f*aratio/aratio),new Vector3(0,0,0));
		}
		else if(predecessor instanceof Splash || predecessor instanceof Exit){
			if(aratio<=1.0f) bkd.setTransanim(3,new Vector3(0, boardheight2, 0),new Vector3(0, 0, 0));
			else bkd.setTransanim(3,new Vector3(0, boardheight3, 0),new Vector3(0, 0, 0));
		}
		else if(predecessor instanceof Challenge){
			if(aratio<=1.0f) bkd.setTransanim(3,new Vector3(0, -boardheight2, 0),new Vector3(0, 0, 0));
			else bkd.setTransanim(3,new Vector3(0, -boardheight3, 0),new Vector3(0, 0, 0));
		}
		else if(predecessor instanceof Buy||predecessor instanceof Information){			
			// In the aratio<=1 case this uses the boolean overload: true here, and false for the
			// same screens in onClosing.
			if(aratio<=1.0f) bkd.setTransanim(3,true);
			else bkd.setTransanim(3,new Vector3(0, -boardheight3, 0),new Vector3(0, 0, 0));
		}
		else {
			if(aratio<=1.0f) bkd.setTransanim(3,new Vector3(0, 0, 9.0f*aratio),new Vector3(0, 0, 0));
			else bkd.setTransanim(3,new Vector3(0, 0, 11.1f*aratio/aratio),new Vector3(0,0,0));
		}
		bkd.setDollVisibility(3, true);
		
		// The sound buttons follow the status of the Start hud registered as HUD_START, not
		// this.status. onSelectItem writes to that same instance.
		Start hud=(Start)this.getHud(HUD_START);
		if(hud.status.sound){
			items[Start.ITEM_SOUNDON].state=1;
			items[Start.ITEM_SOUNDOFF].state=-1;				
		}else{
			items[Start.ITEM_SOUNDON].state=-1;	
			items[Start.ITEM_SOUNDOFF].state=1;			
		}
		
		bkd.teamname[1]=teamname;
		
		// Locale.equals needs language, country and variant to match. A locale such as ja_JP
		// therefore gets the English logo; only plain Japanese gets the Japanese one.
		Locale locale=myBundle.getLocale();
		if(locale.equals(Locale.JAPANESE)){
			items[ITEM_LOGO_E0].state=-1;
			items[ITEM_LOGO_J0].state=1;
		}else{
			items[ITEM_LOGO_E0].state=1;
			items[ITEM_LOGO_J0].state=-1;
		} 
		
	}
	public void onClosing(Hud descendant,int transtyle){
		super.onClosing(descendant,transtyle);
		
		// If the scene is not a Backdrop, no animation is set. A descendant type not listed below
		// also gets none.
		if((scene instanceof Backdrop)==false) return;
		Backdrop bkd=(Backdrop)scene;
		float boardheight=1.0f/aratio/(16.0f/9.0f);
		float boardheight2=boardheight*9.0f;
		float boardheight3=9.0f/aratio;
		if(descendant instanceof Splash || descendant instanceof Exit){
			if(aratio<=1.0f) bkd.setTransanim(3,new Vector3(0, 0, 0),new Vector3(0, boardheight2, 0));
			else bkd.setTransanim(3,new Vector3(0, 0, 0),new Vector3(0, boardheight3, 0));
		}
		else if(descendant instanceof Challenge){
			if(aratio<=1.0f) bkd.setTransanim(3,new Vector3(0,0, 0),new Vector3(0, -boardheight2, 0));
			else bkd.setTransanim(3,new Vector3(0,0, 0),new Vector3(0, -boardheight3, 0));
		}
		else if(descendant instanceof Option){
			if(aratio<=1.0f) bkd.setTransanim(3,new Vector3(0, 0, 0),new Vector3(0, 0, -boardheight2*aratio));
			else bkd.setTransanim(3,new Vector3(0, 0, 0),new Vector3(0,0,-11.1f));
		}
		else if(descendant instanceof Userslots){
			if(aratio<=1.0f) bkd.setTransanim(3,new Vector3(0, 0, 0),new Vector3(0, 0, boardheight2*aratio));
			else bkd.setTransanim(3,new Vector3(0, 0, 0),new Vector3(0,0,11.1f));
		}
		else if(descendant instanceof Buy || descendant instanceof Information){
			if(aratio<=1.0f) bkd.setTransanim(3,false);
			else bkd.setTransanim(3,new Vector3(0, 0, 0),new Vector3(0, -boardheight3, 0));
		}
	}
	public void render(){
		if(fps){
			// The frame rate is truncated from the last delta; a delta of 0.016 s shows "FPS:62".
			int g_fps = (int) (1.0f / inputs.getDelta());
			items[ITEM_FPS].setText("FPS:" + g_fps);
		}
		super.render();
	}
	public void onSelectItem(int id){
		// Each navigation passes a target hud index and a transition code to onClosing.
		// super.onSelectItem still runs afterwards for every id.
		if(id==ITEM_TACTICSEDITOR){
			onClosing(getHud(3),4);
		}else if(id==ITEM_PLAY){
			onClosing(getHud(13),TRANSITION_SWIPERIGHT);
		}else if(id==ITEM_MISC){
			onClosing(getHud(19),2);
		}else if(id==ITEM_EXIT){
			onClosing(getHud(18),1);
		}else if(id==ITEM_UNLOCK || id==ITEM_KEY){
			onClosing(getHud(11),5);
		}else if(id==ITEM_INFO){
			onClosing(getHud(8),TRANSITION_FLIP);
		}else if(id==ITEM_SOUNDON){
			// Turning sound off updates three separate flags (saved status, match scene, hud sound
			// player) and stops music. dirty makes onDone persist the change.
			items[ITEM_SOUNDON].state=-1;
			items[ITEM_SOUNDOFF].state=1;
			Start hud=(Start)this.getHud(HUD_START);
			Match scn=(Match)getScene(SCENE_MATCH);
			hud.status.sound=false;
			scn.sound=false;
			hudsound.sound=false;
			stopMusics();
			dirty=true;
		}else if(id==ITEM_SOUNDOFF){
			// The mirror of the branch above, which also restarts music track 0.
			items[ITEM_SOUNDON].state=1;
			items[ITEM_SOUNDOFF].state=-1;	
			Start hud=(Start)this.getHud(HUD_START);
			Match scn=(Match)getScene(SCENE_MATCH);
			hud.status.sound=true;
			scn.sound=true;
			hudsound.sound=true;
			playMusic(0);
			dirty=true;
		}
		super.onSelectItem(id);
	}
	
	/**
	 * Set only by the sound toggles and cleared in onOpening, so settings are written at most once
	 * per visit.
	 */
	boolean dirty=false;
	public void onDone(){
		super.onDone();
		// The doll stays visible only when the next screen is Buy.
		if((successor instanceof Buy)==false){
			((Backdrop)scene).setDollVisibility(3, false);
		}		
		if(dirty){
			// Saves through the hud at index 1.
			Start hud=(Start)this.getHud(1);
			hud.status.saveSharedPreference();
		}
	}
	public void update(){
		if(aliveaftertrans){
			// Runs once the transition has no pending action.
			if(getTransActiontasc()==null){
				//autosave the tactics edited before returning here
				if(predecessor instanceof Tactics){
					Tactics tct=(Tactics)predecessor;
					// The autosave takes two passes. The first pass shows the saving message; a
					// later pass, with the message already up, does the save.
					if((isMessageShown("MSG_SAVING")==false)&&tct.dirty){
						doMessage("MSG_SAVING",myBundle.get("B_Message_autosaving"), null, 6);
					}
					else if(tct.dirty){
						tct.save();
						tct.setClean();
						// After saving, Preparation reloads its tactics and Userslots is flagged
						// to reload, so both screens pick up the edited file.
						Preparation pre=(Preparation)huds.get(21);
						pre.reloadTactics();
						Userslots us=(Userslots)huds.get(3);
						us.needReload=true;
					}
				}else if(predecessor instanceof Splash){
					playMusic(0);
				}
			}
		}
		super.update();
	}
	public void resize(int width,int height){
		if(this.items!=null){
			// Works from the new size itself rather than the stored ratio.
			float aratio=(float)height/(float)width;
			//landscape: move the groups to the sides
			if(aratio<=1.0f){
				// Equals (16/9)*aratio, so it is 1.0 at 16:9. At 2400x1080, aratio is 0.45 and
				// scale is 0.8, putting group 0 at x 0.86 and group 3 at x 0.08. Portrait sizes
				// leave the groups where they are.
				float scale=(16.0f/9.0f)/(1.0f/aratio);
				groups[0].r_pos.set(1.0f-0.17500001f*scale,0.50f);

				groups[3].r_pos.set(0.1f*scale,0.50f);
				groups[2].r_pos.set(0.5f,0.535f);
			}
		}
		super.resize(width,height);
	}
}
