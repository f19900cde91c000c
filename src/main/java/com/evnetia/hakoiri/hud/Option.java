/*
 * An options screen that lays out labelled selectors for music, graphics quality, match time, play
 * mode, auto rushing, tilt degree and kick assist, plus a back button. The constructor builds and
 * places every item. onOpening fills each selector with localized entries and moves it to the
 * entry that matches the settings held in the Start HUD's status. onStopFlinging maps the text the
 * user settled on back into that status, and marks the screen dirty. onDone then calls
 * saveSharedPreference only if something changed. resize swaps the back button, B3 and group
 * positions by aspect ratio.
 */
package com.evnetia.hakoiri.hud;

public class Option extends Hud {
	/**
	 * Tilt values written to status.tilt_degree and passed to inputs.setTiltDegree. Each label in
	 * the degree selector maps to exactly one of them.
	 */
	static final public float DEGREE_LOW = 7.5f;
	static final public float DEGREE_MIDDLE = 5f;
	static final public float DEGREE_HIGH = 2.5f;
	/**
	 * Size of the items array. The ITEM_ indices below cover 0 to 16 once each. Each *_E index is
	 * the caption drawn beside the selector of the same name.
	 */
	static final public int ITEMSUM = 17;
	static final public int ITEM_GLASS = 0;
	static final public int ITEM_B3 = 1;
	static final public int ITEM_MUSIC = 2;
	static final public int ITEM_MUSIC_E = 9;
	static final public int ITEM_GFXQUALITY = 3;
	static final public int ITEM_GFXQUALITY_E = 10;
	static final public int ITEM_MATCHTIME = 4;
	static final public int ITEM_MATCHTIME_E = 11;
	static final public int ITEM_HCPC = 5;
	static final public int ITEM_HCPC_E = 12;
	static final public int ITEM_ASSIST = 7;
	static final public int ITEM_ASSIST_E = 14;
	static final public int ITEM_RUSHING = 6;
	static final public int ITEM_RUSHING_E = 13;
	static final public int ITEM_DEGREE = 8;
	static final public int ITEM_DEGREE_E = 15;
	static final public int ITEM_BACK = 16;
	
	/**
	 * Reset at every opening and set by any settled selector. onDone reads it to decide whether to
	 * save.
	 */
	boolean dirty = false;
	public Option(Hud parent){
		super(parent);
		float aratio;
		// The local aratio is this.aratio or its inverse, so it stays at or below 1. For example,
		// a ratio of 2 gives 0.5, which makes the ITEM_GLASS item 1.1/0.5 = 2.2 on each side.
		if(this.aratio<=1f){
			aratio = this.aratio;
		}else{
			aratio = 1f / this.aratio;
		}
		this.groups = new Itemgroup[1];
		groups[0] = new Itemgroup(0.9f,0.9f,0.6f,0.48f,false,false);
		
		this.items = new Item[ITEMSUM];
		items[ITEM_GLASS] = new Item("cgl_ss",0,1.1f/aratio,1.1f/aratio,0.5f,0.5f,COLOR_GLASS);
		float captionleftfixed = 0.25f;
		float choiceleftfixed = 0.75f;
		float optionnum = 7f;
		float top = 0.175f;
		// Seven rows share the span below top. unit = 0.825/7 ≈ 0.1179, so row k sits at top +
		// (7-k)*unit. Music (k=1) is at ≈0.882, and match time (k=7) is at exactly top, 0.175.
		float unit = (1f-top)/optionnum;
		items[ITEM_MUSIC_E] = new Item(myBundle.get("B_Option_music_e"), 0, myBundle.get("F_caption_s0")
				, Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION, 1, captionleftfixed, top + (optionnum-1f)*unit, 0);
		// The selector's text here is replaced by the glossary entries that onOpening fills in.
		items[ITEM_MUSIC] = new Item("AAAAAA", 4, myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")), COLOR_FONTBUTTON, 1, choiceleftfixed, top + (optionnum-1f)*unit, 0, false, 0.15f);
		items[ITEM_GFXQUALITY_E] = new Item(myBundle.get("B_Option_gfxquality_e"), 0, myBundle.get("F_caption_s0")
				, Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION, 1, captionleftfixed, top + (optionnum-2f)*unit, 0);
		items[ITEM_GFXQUALITY] = new Item("AAAAAA", 4, myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")), COLOR_FONTBUTTON, 1, choiceleftfixed, top + (optionnum-2f)*unit, 0, false, 0.15f);
		items[ITEM_MATCHTIME_E] = new Item(myBundle.get("B_Option_matchtime_e"), 0, myBundle.get("F_caption_s0")
				, Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION, 1, captionleftfixed, top + (optionnum-7f)*unit, 0);
		items[ITEM_MATCHTIME] = new Item("AAAAAA", 4, myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")), COLOR_FONTBUTTON, 1, choiceleftfixed, top + (optionnum-7f)*unit, 0, false, 0.15f);
		items[ITEM_DEGREE_E] = new Item(myBundle.get("B_Option_degree_e"), 0, myBundle.get("F_caption_s0")
				, Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION, 1, captionleftfixed, top + (optionnum-3f)*unit, 0);
		items[ITEM_DEGREE] = new Item("AAAAAA", 4, myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")), COLOR_FONTBUTTON, 1, choiceleftfixed, top + (optionnum-3f)*unit, 0, false, 0.15f);
		items[ITEM_ASSIST_E] = new Item(myBundle.get("B_Option_assist_e"), 0, myBundle.get("F_caption_s0")
				, Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION, 1, captionleftfixed, top + (optionnum-4f)*unit, 0);
		items[ITEM_ASSIST] = new Item("AAAAAA", 4, myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")), COLOR_FONTBUTTON, 1, choiceleftfixed, top + (optionnum-4f)*unit, 0, false, 0.15f);
		items[ITEM_HCPC_E] = new Item(myBundle.get("B_Option_playmode_e"), 0, myBundle.get("F_caption_s0")
				, Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION, 1, captionleftfixed, top + (optionnum-6f)*unit, 0);
		items[ITEM_HCPC] = new Item("AAAAAA", 4, myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")), COLOR_FONTBUTTON, 1, choiceleftfixed, top + (optionnum-6f)*unit, 0, false, 0.15f);
		items[ITEM_RUSHING_E] = new Item(myBundle.get("B_Option_rushing_e"), 0, myBundle.get("F_caption_s0")
				, Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION, 1, captionleftfixed, top + (optionnum-5f)*unit, 0);
		items[ITEM_RUSHING] = new Item("AAAAAA", 4, myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")), COLOR_FONTBUTTON, 1, choiceleftfixed, top + (optionnum-5f)*unit, 0, false, 0.15f);
				
		// These back-button coordinates are the same as the ones resize restores when height
		// exceeds width.
		items[ITEM_BACK] = new Item("v",3,myBundle.get("F_kigo"),Float.valueOf(myBundle.get("FS_kigo")),this.COLOR_BACK,1,0.145f,0.4875f,false);
		items[ITEM_B3] = new Item("c2_down",0,0.3f,0.3f,0.1f,0.5f,COLOR_C3,false,false);
		
		backitem = ITEM_BACK;
		backdirection = 3;
	}
	@Override
	public void onOpening(Hud predecessor,int transtyle){
		dirty = false;
		super.onOpening(predecessor,transtyle);
		// This is set after super.onOpening, so it overrides whatever the superclass leaves in
		// neighbors[3].
		neighbors[3] = 1;

		Start s = (Start)getHud(HUD_START);
		items[ITEM_MUSIC].glossary.clear();
		items[ITEM_MUSIC].glossary.add(myBundle.get("B_Option_musicon"));
		items[ITEM_MUSIC].glossary.add(myBundle.get("B_Option_musicoff"));
		// Entry 0 is the music-on label and entry 1 is music-off, matching the order the labels
		// were added.
		if(s.status.music){
			items[ITEM_MUSIC].stopFlingactionAtGlossary(0f);
		}else{
			items[ITEM_MUSIC].stopFlingactionAtGlossary(1f);
		}
		items[ITEM_GFXQUALITY].glossary.clear();
		items[ITEM_GFXQUALITY].glossary.add(myBundle.get("B_Option_gfxqualitylow"));
		items[ITEM_GFXQUALITY].glossary.add(myBundle.get("B_Option_gfxqualitymiddle"));
		items[ITEM_GFXQUALITY].glossary.add(myBundle.get("B_Option_gfxqualityhigh"));
		// Any stored quality outside 0..2 shows as entry 0, the low label.
		items[ITEM_GFXQUALITY].stopFlingactionAtGlossary(s.status.gfxquality>=0 && s.status.gfxquality<3?s.status.gfxquality:0f);
        items[ITEM_MATCHTIME].glossary.clear();
        // Outside release an extra 0 entry comes first and shifts every other index by one. For
        // that reason the stored value is found below by text rather than by a fixed index.
        if(!release)items[ITEM_MATCHTIME].glossary.add(this.myBundle.format("B_Option_matchtime", 0));
        items[ITEM_MATCHTIME].glossary.add(this.myBundle.format("B_Option_matchtime", 4));
        items[ITEM_MATCHTIME].glossary.add(this.myBundle.format("B_Option_matchtime", 6));
        items[ITEM_MATCHTIME].glossary.add(this.myBundle.format("B_Option_matchtime", 10));
        // matchhalf holds seconds per half, and the label shows twice its whole minutes. For
        // example, 180 gives minuteinit 3, which matches the "6" label. The 2-second value gives
        // 0, which matches the "0" entry only outside release.
        int minuteinit = (int)(s.status.matchhalf/60f);
        int indexinit = -1;
        for(int i=0;i<items[ITEM_MATCHTIME].glossary.size;i++){
        	if(items[ITEM_MATCHTIME].glossary.get(i).contentEquals(this.myBundle.format("B_Option_matchtime", minuteinit*2))){
        		indexinit = i;
        		break;
        	}
        }
        
        // If no label matches, the selector falls back to its first entry.
        items[ITEM_MATCHTIME].stopFlingactionAtGlossary(indexinit==-1?0f:indexinit);
		items[ITEM_RUSHING].glossary.clear();
		items[ITEM_RUSHING].glossary.add(myBundle.get("B_Option_rushingon"));
		items[ITEM_RUSHING].glossary.add(myBundle.get("B_Option_rushingoff"));
		items[ITEM_RUSHING].stopFlingactionAtGlossary(s.status.autorushing?0f:1f);
		items[ITEM_HCPC].glossary.clear();
		items[ITEM_HCPC].glossary.add(myBundle.get("B_Challengenew_modeplayer"));
		items[ITEM_HCPC].glossary.add(myBundle.get("B_Challengenew_modeautopilot"));
        // The coach entry exists only outside release. When both flags are set, coach wins over
        // autopilot.
        if(!release){
        	items[ITEM_HCPC].glossary.add(myBundle.get("B_Challengenew_modecoach"));
            items[ITEM_HCPC].stopFlingactionAtGlossary(s.status.coach?2f:(s.status.autopilot?1f:0f));
        }else{
        	items[ITEM_HCPC].stopFlingactionAtGlossary(s.status.autopilot?1f:0f);
        }
        
		items[ITEM_DEGREE].glossary.clear();
		items[ITEM_DEGREE].glossary.add(myBundle.get("B_Option_degreelow"));
		items[ITEM_DEGREE].glossary.add(myBundle.get("B_Option_degreemiddle"));
		items[ITEM_DEGREE].glossary.add(myBundle.get("B_Option_degreehigh"));
		// Exact float compare against the constants. Any value other than middle or high,
		// including DEGREE_LOW, lands on entry 0.
		items[ITEM_DEGREE].stopFlingactionAtGlossary(s.status.tilt_degree==DEGREE_MIDDLE?1f:(s.status.tilt_degree==DEGREE_HIGH?2f:0f));
		items[ITEM_ASSIST].glossary.clear();
		items[ITEM_ASSIST].glossary.add(myBundle.get("B_Option_assistoff"));
		items[ITEM_ASSIST].glossary.add(myBundle.get("B_Option_assiston"));
		// Any non-zero kickassist shows as on.
		if(s.status.kickassist==0){
			items[ITEM_ASSIST].stopFlingactionAtGlossary(0f);
		}else{
			items[ITEM_ASSIST].stopFlingactionAtGlossary(1f);
		}
	}
	@Override
	public void onStopFlinging(int flingingitem){
		// Each branch below compares the picked text with the same bundle strings that onOpening
		// added. If nothing matches, status keeps its old value but dirty is still set.
		super.onStopFlinging(flingingitem);
		if(flingingitem==ITEM_MUSIC){
			Start s = (Start)getHud(HUD_START);
			if(items[ITEM_MUSIC].picked.contentEquals(myBundle.get("B_Option_musicon"))){
				s.status.music = true;
				this.hudsound.music = true;
				playMusic(0);
			}else if(items[ITEM_MUSIC].picked.contentEquals(myBundle.get("B_Option_musicoff"))){
				s.status.music = false;
				this.hudsound.music = false;
				stopMusics();
			}
			dirty = true;
		}else if(flingingitem==ITEM_GFXQUALITY){
			Start s = (Start)getHud(HUD_START);
			if(items[ITEM_GFXQUALITY].picked.contentEquals(myBundle.get("B_Option_gfxqualitylow"))){
				s.status.gfxquality = 0;
			}else if(items[ITEM_GFXQUALITY].picked.contentEquals(myBundle.get("B_Option_gfxqualitymiddle"))){
				s.status.gfxquality = 1;
			}else if(items[ITEM_GFXQUALITY].picked.contentEquals(myBundle.get("B_Option_gfxqualityhigh"))){
				s.status.gfxquality = 2;
			}
			dirty = true;
		}else if(flingingitem==ITEM_DEGREE){
			Start s = (Start)getHud(HUD_START);
			if(items[ITEM_DEGREE].picked.contentEquals(myBundle.get("B_Option_degreelow"))){
				s.status.tilt_degree = DEGREE_LOW;
			}else if(items[ITEM_DEGREE].picked.contentEquals(myBundle.get("B_Option_degreemiddle"))){
				s.status.tilt_degree = DEGREE_MIDDLE;
			}else if(items[ITEM_DEGREE].picked.contentEquals(myBundle.get("B_Option_degreehigh"))){
				s.status.tilt_degree = DEGREE_HIGH;
			}
			// The tilt is pushed to input handling at once, even if no label matched.
			inputs.setTiltDegree(s.status.tilt_degree);
			dirty = true;
		}else if(flingingitem==ITEM_MATCHTIME){
			Start s = (Start)getHud(HUD_START);
			// Each label maps to seconds per half, at label/2 minutes: 4 gives 120, 6 gives 180
			// and 10 gives 300. The 0 label maps to 2 seconds, which onOpening truncates back to
			// the 0 label.
			if(items[ITEM_MATCHTIME].picked.contentEquals(this.myBundle.format("B_Option_matchtime", 0))){
				
				s.status.matchhalf = 2f;
			
			}else if(items[ITEM_MATCHTIME].picked.contentEquals(this.myBundle.format("B_Option_matchtime", 4))){
				
				s.status.matchhalf = 120f;
				
			}else if(items[ITEM_MATCHTIME].picked.contentEquals(this.myBundle.format("B_Option_matchtime", 6))){
				
				s.status.matchhalf = 180f;
				
			}else if(items[ITEM_MATCHTIME].picked.contentEquals(this.myBundle.format("B_Option_matchtime", 10))){
				
				s.status.matchhalf = 300f;
				
			}
			
			dirty = true;
		}else if(flingingitem==ITEM_ASSIST){
			Start s = (Start)getHud(HUD_START);
			if(items[ITEM_ASSIST].picked.contentEquals(myBundle.get("B_Option_assistoff"))){
				s.status.kickassist = 0;
			}else if(items[ITEM_ASSIST].picked.contentEquals(myBundle.get("B_Option_assiston"))){
				s.status.kickassist = 1;
			}
			dirty = true;
		}else if(flingingitem==ITEM_HCPC){
			Start s = (Start)getHud(HUD_START);
			// Every mode branch writes both flags, so coach and autopilot never end up both true
			// from this selector.
			if(items[ITEM_HCPC].picked.contentEquals(myBundle.get("B_Challengenew_modeplayer"))){
				s.status.coach = false;
				s.status.autopilot = false;
			}else if(items[ITEM_HCPC].picked.contentEquals(myBundle.get("B_Challengenew_modeautopilot"))){
				s.status.coach = false;
				s.status.autopilot = true;
			}else if(items[ITEM_HCPC].picked.contentEquals(myBundle.get("B_Challengenew_modecoach"))){
				s.status.coach = true;
				s.status.autopilot = false;
			}
			dirty = true;
		}else if(flingingitem==ITEM_RUSHING){
			Start s = (Start)getHud(HUD_START);
			if(items[ITEM_RUSHING].picked.contentEquals(myBundle.get("B_Option_rushingoff"))){
				s.status.autorushing = false;
			}else if(items[ITEM_RUSHING].picked.contentEquals(myBundle.get("B_Option_rushingon"))){
				s.status.autorushing = true;
			}
			dirty = true;
		}
	}
	@Override
	public void onSelectItem(int tappeditem){
		super.onSelectItem(tappeditem);
		// Only the back item acts here. It closes this screen toward the Start HUD with transition
		// style 4.
		if(tappeditem==ITEM_BACK){
			onClosing(getHud(HUD_START),4);
		}
	}
	@Override
	public void onDone(){
		super.onDone();
		// dirty was cleared in onOpening, so a visit that settles no selector skips the save.
		if( dirty ){
			Start s = (Start)getHud(HUD_START);
			s.status.saveSharedPreference();
		}
	}
	@Override
	public void update(){
		// Adds nothing to the superclass update.
		super.update();
	}
	@Override
	public void resize(int width, int height){
		// This skips all repositioning while items is still unset.
		if(items!=null){
			// When height is at most width, the back button, B3 and the group move to these
			// positions. Otherwise they take the constructor positions again.
			if((float)height/width<=1f){
				this.items[ITEM_BACK].r_pos.set(0.5f,0.97f);
				this.items[ITEM_B3].r_pos.set(0.5f,1.05f);
				this.groups[0].r_pos.set(0.5f,0.465f);
			}else{
				this.items[ITEM_BACK].r_pos.set(0.145f,0.4875f);
				this.items[ITEM_B3].r_pos.set(0.1f,0.5f);
				this.groups[0].r_pos.set(0.6f,0.48f);
			}
		}
		// The superclass resize runs after the positions are chosen, so it works with the updated
		// r_pos values.
		super.resize(width,height);
	}

	
}
