/*
 * Runs the setup screen for friendly, training and penalty-shootout matches, built on the Hud item
 * and group system with a Backdrop scene behind it. onOpening decides the mode from the previous
 * screen and shows or hides items to suit it. It then fills chained fling lists: type picks the
 * area list, and area picks the team list, for both the home and the away side. onStopFlinging and
 * update keep those lists, the Backdrop team names and the attribute-circle animations in step as
 * the user flings. onClosing runs the camera transition, saves the picks to libGDX Preferences
 * through the three inner info classes, and passes match settings to the simulation when the next
 * screen is Loading.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.Backdrop;
import com.evnetia.hakoiri.Match;
import com.evnetia.hakoiri.simulation.Simulation;

public class Friendlymatch extends Hud{
    /**
     * These constants are indices into items, and each item is reached by index elsewhere, so a
     * value must not be reused or moved without changing every lookup.
     */
    public static final int ITEM_GLASS = 0;
    public static final int ITEM_CTBC = 1;
    public static final int ITEM_MARUMARU = 2;
    public static final int ITEM_MARUMARUFUTO = 3;
    public static final int ITEM_MARUATR = 4;
    public static final int ITEM_MARU = 5;
    public static final int ITEM_MARU2 = 6;
    public static final int ITEM_CTB = 7;
    public static final int ITEM_CTB2 = 8;
    public static final int ITEM_CTBK = 9;
    public static final int ITEM_CTBC2 = 10;
    public static final int ITEM_CTB3 = 11;
    public static final int ITEM_CTB4 = 12;
    public static final int ITEM_CTB3U = 13;
    public static final int ITEM_CTB4U = 14;
    public static final int ITEM_B0 = 15;
    public static final int ITEM_B1 = 16;
    public static final int ITEM_B2 = 17;
    public static final int ITEM_B3 = 18;
    public static final int ITEM_PREPARE = 19;
    public static final int ITEM_TITLE = 20;
    public static final int ITEM_HTYPE = 21;
    /**
     * ITEM_ATR starts a block of ATRSUM circles, indices 37 to 42, which is why the next named
     * index is 43: home speed, power and technique sit at 37, 38 and 39, and away at 40, 41 and
     * 42.
     */
    public static final int ITEM_HAREA = 22;
    public static final int ITEM_HTEAM = 23;
    public static final int ITEM_ROUND = 24;
    public static final int ITEM_BACK = 25;
    public static final int ITEM_ATYPE = 26;
    public static final int ITEM_AAREA = 27;
    public static final int ITEM_ATEAM = 28;
    public static final int ITEM_NEXT = 29;
    public static final int ITEM_LOGO = 30;
    public static final int ITEM_LOGO2 = 31;
    public static final int ITEM_LOGO3 = 32;
    public static final int ITEM_HCPC = 33;
    public static final int ITEM_HCPC_E = 34;
    public static final int ITEM_MATCHTIME = 35;
    public static final int ITEM_MATCHTIME_E = 36;
    public static final int ITEM_ATR = 37;
    public static final int ITEM_ATR_SPEED = 43;
    public static final int ITEM_ATR_POWER = 44;
    public static final int ITEM_ATR_TECH = 45;
    public static final int ITEM_WIRELESS = 46;

    public static final int ATRSUM = 6;
    /**
     * Works out to 37 + 6 + 4 = 47, one past ITEM_WIRELESS (46), so the items array has a slot for
     * every constant above.
     */
    public static final int ITEMSUM = ITEM_ATR+ATRSUM+4;

    Array<Integer> slotnum=new Array<Integer>();
    /**
     * Both flags are cleared and set again on each onOpening, and the branches there never set
     * both at once. When both are false the screen runs as a friendly.
     */
    boolean training=false,penaltyshootout=false;
    /**
     * One holder per mode keeps the last picks for that mode. Only team and enemy names are
     * written to Preferences; strategy fields live only in memory.
     */
    public TrainingInfo traininginfo=new TrainingInfo();
    public FriendlyInfo friendlyinfo= new FriendlyInfo();
    public PenaltyshootoutInfo penaltyshootoutinfo=new PenaltyshootoutInfo();

    /**
     * Cleared on opening and set when play mode or match time changes the shared Start status.
     */
    boolean dirty=false;
    /**
     * Six attribute-scale actions: team i uses slots i*3 to i*3+2, which drive items ITEM_ATR+i*3
     * to ITEM_ATR+i*3+2 in speed, power, technique order.
     */
    action as[]=new action[ATRSUM];

    public Friendlymatch(Hud parent){
        super(parent);
        float aratio;
        // Folds the aspect ratio to a value of 1 or less. For example, 1.7777778 becomes 0.5625,
        // so the glass below is sized 1.1/0.5625, about 1.96.
        if (this.aratio<=1f)
            aratio=this.aratio;
        else
            aratio=1f/this.aratio;

        // Nine groups are created here. resize sets the position of each one, but only when
        // height/width is 1 or less.
        groups =new Itemgroup[9];
        groups[0]=new Itemgroup(0.9f,0.8f,0.3f,0.2f,false,false);
        groups[1]=new Itemgroup(0.9f,0.8f,0.3f,0.775f,false,false);
        groups[2]=new Itemgroup(0.60f,0.55f,0.75f,0.48f,false,false);
        groups[3]=new Itemgroup(0.5f,0.25f,0.75f,0.63f,false,false);
        groups[4]=new Itemgroup(0.5f,0.25f,0.75f,0.63f,false,false);
        groups[5]=new Itemgroup(0.5f,0.25f,0.75f,0.63f,false,false);
        groups[6]=new Itemgroup(1.7777778f,1f,0.5f,0.5f,false,false);
        groups[7]=new Itemgroup(0.5f,0.25f,0.75f,0.63f,false,false);
        groups[8]=new Itemgroup(0.5f,0.25f,0.75f,0.63f,false,false);



        items=new Item[ITEMSUM];

        items[ITEM_GLASS] = new Item("cgl_ss",0,1.1f / aratio,1.1f / aratio,0.5f,0.5f, COLOR_GLASS);
        items[ITEM_MARU] = new Item("manmaru",0,0.9f, 0.9f, 0.5f, 0.5f, COLOR_GLASS,false,false);
        items[ITEM_MARU2] = new Item("manmaru2",0,1.0f, 1.0f, 0.5f, 0.5f, COLOR_GLASS,false,false);
        items[ITEM_MARUMARU] = new Item("marumaru",0, 0.9f, 0.9f, 0.5f, 0.5f, COLOR_GLASSS,false,false);
        items[ITEM_MARUMARUFUTO] = new Item("marumarufuto",0, 0.8f, 0.8f, 0.5f, 0.5f, COLOR_GLASSS,false,false);
        // Font sizes come from bundle strings through Float.valueOf, so a non-numeric value throws
        // NumberFormatException while the screen is built.
        items[ITEM_NEXT] = new Item(myBundle.get("B_Challengeold_go"), 3, myBundle.get("F_menu_l"), Float.valueOf(myBundle.get("FS_menu_l")), COLOR_FONTBUTTON, 8, 0.66f, 0.5f,2,false);
        items[ITEM_B1] = new Item("bbball",0,0.14f,0.14f,0.5f,0.5f, Color.WHITE,2,false,false);
        items[ITEM_B2] = new Item("t22",0,0.2f,0.2f,0.5f,0.5f, COLOR_BBT,2,false,false);
        items[ITEM_B3] = new Item("t1",0,0.2f,0.2f,0.5f,0.5f, COLOR_BBT,2,false,false);
        items[ITEM_PREPARE] = new Item(myBundle.get("B_Challengeold_strategy"), 3, myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")), COLOR_FONTBUTTON, 8, 0.4f, 0.74f,2,false);
        items[ITEM_BACK] = new Item("<", 3, myBundle.get("F_kigo"), Float.valueOf(myBundle.get("FS_kigo")), COLOR_BACK, 1, 0.65f, 0.5f,4,false);
        items[ITEM_B0] = new Item("c2_left",0,0.3f,0.3f,0.5f,0.5f, COLOR_C3,4,false,false);

        items[ITEM_HTYPE] = new Item("AAAAAA", 4, myBundle.get("F_ascii"), 0.08f, COLOR_FONTBUTTON, 1, 0.5f, 0.300f, 0,false,0.2f);
        // The type and area pickers start at state -1, and onOpening does not change their state.
        // Their glossaries still decide which teams the team picker offers.
        items[ITEM_HTYPE].state=-1;
        items[ITEM_HAREA] = new Item("AAAAAA", 4, myBundle.get("F_ascii"), 0.06f, COLOR_FONTBUTTON, 1, 0.5f, 0.385f, 0,false,0.2f);
        items[ITEM_HAREA].state=-1;
        items[ITEM_HTEAM] = new Item(myBundle.get("JAPAN"), 4, myBundle.get("F_caption_l1"), Float.valueOf(myBundle.get("FS_caption_l1")), COLOR_FONTBUTTON, 1, 0.5f, 0.915f, 0,false,0.2f);
        // onOpening replaces this item with a new one and sets roundersscale again afterwards,
        // because the new item does not carry this value over.
        items[ITEM_HTEAM].roundersscale=0.75f;

        items[ITEM_CTB] = new Item("kakko_l", 0, 0.475f, 0.475f, 0.5f, 0.565f, COLOR_CAPTION,0,false,false);
        items[ITEM_CTBK] = new Item("kakko_lr", 0, 0.475f, 0.475f, 0.5f, 0.565f, COLOR_CAPTION,0,false,false);
        items[ITEM_CTBC] = new Item("flinger", 0, 1.65f, 1.65f, 0.5f, 0.50f, COLOR_TRANSCIRCLE,false,false);
        items[ITEM_WIRELESS] = new Item("wireless", 0, 0.085f, 0.085f, 0.4f, 0.365f, Color.WHITE,0,false,false);

        items[ITEM_ATYPE] = new Item("AAAAAA", 4, myBundle.get("F_ascii"), 0.08f, COLOR_FONTBUTTON, 1, 0.5f, 0.300f, 1,false,0.2f);
        items[ITEM_ATYPE].state=-1;
        items[ITEM_AAREA] = new Item("AAAAAA", 4, myBundle.get("F_ascii"), 0.06f, COLOR_FONTBUTTON, 1, 0.5f, 0.385f, 1,false,0.2f);
        items[ITEM_AAREA].state=-1;
        items[ITEM_ATEAM] = new Item(myBundle.get("JAPAN"), 4, myBundle.get("F_caption_l1"), Float.valueOf(myBundle.get("FS_caption_l1")), COLOR_FONTBUTTON, 1, 0.5f, 0.915f, 1,false,0.2f);
        items[ITEM_ATEAM].roundersscale=0.75f;
        items[ITEM_CTB2] = new Item("kakko_r", 0, 0.475f, 0.475f, 0.5f, 0.565f, COLOR_CAPTION,1,false,false);
        // The away ring is smaller than ITEM_CTBC and sits at its own position. onOpening
        // recreates ITEM_CTBC for each mode, but not this one.
        items[ITEM_CTBC2] = new Item("flinger", 0, 0.920f, 0.920f, 0.525f, 0.565f, COLOR_TRANSCIRCLE,1,false,false);

        items[ITEM_TITLE] = new Item("AAAAAA",0, myBundle.get("F_title_l1"), Float.valueOf(myBundle.get("FS_title_l1")), COLOR_TITLE, 1, 0.5f, 0.21f,false);
        items[ITEM_ROUND]=new Item(myBundle.get("B_Friendly_explain"),0,myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_CAPTION,1,0.5f,0.29f);

        // attribute circles: speed, power and technique for each team
        float border=0.0f;
        float step=0.15f;
        float radius=0.09f;
        float alp=0.054f;
        float width=0.005f;
        float height=0.045f;

        // With border at 0 these give lx = 0.446 and rx = 0.554, so the two triples of circles sit
        // 0.054 either side of centre.
        float lx=0.5f-(alp+step*border);
        float rx=0.5f+(alp+step*border);
        float y=0.5f;

        // Each triple puts power (middle) at y = 0.5, and speed and technique at y = 0.455 and
        // 0.545. Those two are nudged 0.005 toward the centre line (lx+width, rx-width).
        items[ITEM_ATR]=new Item("flinger",0,radius,radius,lx+width,y-height,COLOR_ATTR_B,6,false,false);
        items[ITEM_ATR+1]=new Item("flinger",0,radius,radius,lx,y,COLOR_ATTR_R,6,false,false);
        items[ITEM_ATR+2]=new Item("flinger",0,radius,radius,lx+width,y+height,COLOR_ATTR_G,6,false,false);
        items[ITEM_ATR+3]=new Item("flinger",0,radius,radius,rx-width,y-height,COLOR_ATTR_B,6,false,false);
        items[ITEM_ATR+4]=new Item("flinger",0,radius,radius,rx,y,COLOR_ATTR_R,6,false,false);
        items[ITEM_ATR+5]=new Item("flinger",0,radius,radius,rx-width,y+height,COLOR_ATTR_G,6,false,false);


        // The last argument is ITEM_ATR_SPEED-ITEM_ATR = 43-37 = 6, the same value the power and
        // technique labels pass as a literal.
        items[ITEM_ATR_SPEED]=new Item(myBundle.get("B_Challengenew_atrspeed"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_ATTRTEXT,1,0.5f,y-height,ITEM_ATR_SPEED-ITEM_ATR);
        items[ITEM_ATR_POWER]=new Item(myBundle.get("B_Challengenew_atrpower"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_ATTRTEXT,1,0.5f,y,6);
        items[ITEM_ATR_TECH]=new Item(myBundle.get("B_Challengenew_atrtech"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_ATTRTEXT,1,0.5f,y+height,6);

        items[ITEM_MARUATR] = new Item("maruatr",0, 0.3f, 0.3f, 0.5f, 0.5f, COLOR_CAPTION,6,false,false);

        // The three mode logos share one position. onOpening leaves exactly one of them at state 1
        // for each mode.
        items[ITEM_LOGO ] = new Item("i_friendly",0, 0.15f, 0.15f, 0.515f, 0.425f, Color.WHITE,3,false,false);
        items[ITEM_LOGO2 ] = new Item("i_training",0, 0.15f, 0.15f, 0.515f, 0.425f, Color.WHITE,3,false,false);
        items[ITEM_LOGO3 ] = new Item("i_penaltyshootout",0, 0.15f, 0.15f, 0.515f, 0.425f, Color.WHITE,3,false,false);

        items[ITEM_CTB4] = new Item("naname_l", 0, 0.45f, 0.45f, 0.3f, 0.45f, COLOR_GLASS,3);

        items[ITEM_HCPC_E] = new Item(myBundle.get("B_Option_playmode_e"), 0, myBundle.get("F_caption_s1"), Float.valueOf(myBundle.get("FS_caption_s1")), COLOR_CAPTION,1,0.5f,0.100f,5);
        items[ITEM_HCPC] = new Item(myBundle.get("B_Challengenew_modeplayer"), 4, myBundle.get("F_menu_s1"), Float.valueOf(myBundle.get("FS_menu_s1")), COLOR_FONTBUTTON, 1, 0.5f, 0.250f,5,false,0.125f);
        items[ITEM_MATCHTIME_E] = new Item(myBundle.get("B_Option_matchtime_e"), 0, myBundle.get("F_caption_s1"), Float.valueOf(myBundle.get("FS_caption_s1")), COLOR_CAPTION,1,0.55f,0.450f,5);
        items[ITEM_MATCHTIME] = new Item("AAAAAA", 4, myBundle.get("F_menu_s1"), Float.valueOf(myBundle.get("FS_menu_s1")), COLOR_FONTBUTTON, 1, 0.55f, 0.600f,5,false,0.125f);

        items[ITEM_CTB3] = new Item("naname_l", 0, 0.45f, 0.45f, 0.3f, 0.45f, COLOR_KAKKO,5);
        items[ITEM_CTB3U] = new Item("naname_lu", 0, 0.45f, 0.45f, 0.3f, 0.45f, COLOR_GLASSS,8);
        items[ITEM_CTB4U] = new Item("naname_ru", 0, 0.45f, 0.45f, 0.7f, 0.45f, COLOR_GLASSS,7);


        // Marks ITEM_BACK as the back item for the Hud base class.
        backitem=ITEM_BACK;
    }
    @Override
    public void onOpening(Hud predecessor, int transtyle) {
        penaltyshootout=false;
        training=false;

        // Coming from Challenge or Preparation, the mode comes from the Challenge HUD (id 13):
        // cmode 0 is penalty shootout, 1 is training, and any other value is a friendly. The cast
        // throws if HUD 13 is not a Challenge.
        if (predecessor instanceof Challenge||predecessor instanceof Preparation){
            Challenge c=(Challenge)getHud(13);
                if (c.challengeinfo.cmode==0)
                    penaltyshootout=true;
                else if (c.challengeinfo.cmode==1)
                    training=true;
            }else if (predecessor instanceof Loading) {
            // Coming back from Loading, the mode is read from the simulation's flags, with penalty
            // shootout checked first. Any other predecessor leaves both flags false, which means a
            // friendly.
            Match match = (Match) getScene(SCENE_MATCH);
            if (match.simulation.penaltyshootout)
                penaltyshootout = true;
            else if (match.simulation.training)
                training = true;
        }
        if (training)
            items[ITEM_ROUND].state=-1;
        else
            items[ITEM_ROUND].state=1;

        // The MARU/MARU2 and MARUMARU/MARUMARUFUTO pairs get opposite states, so each mode has one
        // of each pair at 1. ITEM_CTBC is rebuilt with size 1.4 for training or 1.8125 otherwise,
        // so any state set on the old item is lost.
        if (training) {
            items[ITEM_MARU].state = 1;
            items[ITEM_MARU2].state = -1;
            items[ITEM_MARUMARU].state = -1;
            items[ITEM_MARUMARUFUTO].state = 1;
            items[ITEM_CTBC] = new Item("flinger", 0, 1.4f, 1.4f, 0.5f, 0.50f, COLOR_TRANSCIRCLE,false,false);
        }else {
            items[ITEM_MARU].state = -1;
            items[ITEM_MARU2].state = 1;
            items[ITEM_MARUMARU].state = 1;
            items[ITEM_MARUMARUFUTO].state = -1;
            items[ITEM_CTBC] = new Item("flinger", 0, 1.8125f, 1.8125f, 0.5f, 0.50f, COLOR_TRANSCIRCLE,false,false);
        }

        // The home team picker is rebuilt at y 0.890 for training or 0.915 otherwise. This happens
        // before super.onOpening, and its glossary is refilled further down.
        if (training)
            items[ITEM_HTEAM]=new Item(myBundle.get("JAPAN"), 4, myBundle.get("F_caption_l1"), Float.valueOf(myBundle.get("FS_caption_l1")), COLOR_FONTBUTTON, 1, 0.5f, 0.890f, 0,false,0.2f);
        else
            items[ITEM_HTEAM]=new Item(myBundle.get("JAPAN"), 4, myBundle.get("F_caption_l1"), Float.valueOf(myBundle.get("FS_caption_l1")), COLOR_FONTBUTTON, 1, 0.5f, 0.915f, 0,false,0.2f);

        items[ITEM_HTEAM].roundersscale=0.75f;

        super.onOpening(predecessor, transtyle);
        // The title text is chosen after super.onOpening, with penalty shootout checked before
        // training.
        if (penaltyshootout)
            items[ITEM_TITLE].setText(myBundle.get("B_Mainhud_c_penalty"));
        else if (training)
            items[ITEM_TITLE].setText(myBundle.get("B_Mainhud_c_training"));
        else
            items[ITEM_TITLE].setText(myBundle.get("B_Mainhud_c_friendly"));

        // These neighbour ids match the screens onSelectItem opens: 13 back, 5 next, 21 strategy.
        // Slot 3 is written only outside penalty shootout.
        neighbors[0]=13;
        neighbors[2]=5;
        if (!penaltyshootout)
            neighbors[3]=21;

        items[ITEM_CTB].state=1;
        items[ITEM_CTB2].state=1;
        items[ITEM_MARUATR].state=1;

        // Penalty shootout sets play mode, strategy, match time and the related decorations to -1,
        // and switches B2 for B3. The other modes do the reverse.
        if (penaltyshootout){
            items[ITEM_HCPC].state=-1;
            items[ITEM_PREPARE].state=-1;
            items[ITEM_B2].state=-1;
            items[ITEM_B3].state=1;
            items[ITEM_HCPC_E].state=-1;
            items[ITEM_MATCHTIME].state=-1;
            items[ITEM_MATCHTIME_E].state=-1;
            items[ITEM_CTB3U].state=-1;
            items[ITEM_CTB4U].state=-1;
        }else{
            items[ITEM_HCPC].state=1;
            items[ITEM_PREPARE].state=1;
            items[ITEM_B2].state=1;
            items[ITEM_B3].state=-1;
            items[ITEM_HCPC_E].state=1;
            items[ITEM_MATCHTIME].state=1;
            items[ITEM_MATCHTIME_E].state=1;
            items[ITEM_CTB3U].state=1;
            items[ITEM_CTB4U].state=1;
        }

        // Scales the transition distance to the screen. At this.aratio 0.5625 the factor is
        // 1/0.5625/1.7777778 = 1, so tdmh is 9 for training or 10.5 otherwise. At 0.75 it is 0.75,
        // giving 6.75 or 7.875.
        float aratio=1f/ this.aratio/1.7777778f;


        float tdmh;
        if (training)
            tdmh=9f*aratio;
        else
            tdmh=10.5f*aratio;

        // Requires the scene to be a Backdrop. This method casts it without a check, unlike
        // onClosing.
        Backdrop ba=((Backdrop)scene);
        // Sets the enter animation for both dolls. From Preparation they move along z
        // (tdmh*this.aratio, for example 7.875*0.75 ≈ 5.91 at 0.75), from Loading they do not
        // move, and from anywhere else they come in along y. onClosing uses the reverse paths.
        if (predecessor instanceof Preparation){
            if (this.aratio <= 1f) {
                ba.setTransanim(0, new Vector3(0, 0, tdmh * this.aratio), new Vector3(0, 0, 0));
                ba.setTransanim(1, new Vector3(0, 0, tdmh * this.aratio), new Vector3(0, 0, 0));
            } else {
                ba.setTransanim(0, new Vector3(0, 0, 11.1f*this.aratio / this.aratio), new Vector3(0, 0, 0));
                ba.setTransanim(1, new Vector3(0, 0, 11.1f * this.aratio / this.aratio), new Vector3(0, 0, 0));
            }
        }else if (predecessor instanceof Loading){
            ba.setTransanim(0, new Vector3(0, 0, 0), new Vector3(0, 0, 0));
            ba.setTransanim(1, new Vector3(0, 0, 0), new Vector3(0, 0, 0));
        }else{
            if (this.aratio <= 1f) {
                ba.setTransanim(0, new Vector3(0, tdmh, 0), new Vector3(0, 0, 0));
                ba.setTransanim(1, new Vector3(0, tdmh, 0), new Vector3(0, 0, 0));
            }else {
                ba.setTransanim(0, new Vector3(0, 9f/this.aratio, 0), new Vector3(0, 0, 0));
                ba.setTransanim(1, new Vector3(0, 9f/this.aratio, 0), new Vector3(0, 0, 0));
            }
        }
        // The away doll is turned on only outside training. onDone turns both off.
        ba.setDollVisibility(0,true);
        if (!training)
            ba.setDollVisibility(1,true);

        // Glossaries are cleared first because the code below appends with add and addAll. Without
        // the clear, each reopening would add the entries again.
        items[ITEM_HTYPE].glossary.clear();
        items[ITEM_HAREA].glossary.clear();
        items[ITEM_HTEAM].glossary.clear();
        items[ITEM_ATYPE].glossary.clear();
        items[ITEM_AAREA].glossary.clear();
        items[ITEM_ATEAM].glossary.clear();
        items[ITEM_HCPC].glossary.clear();
        Match match=(Match)getScene(SCENE_MATCH);

        items[ITEM_HTYPE].glossary.add("national");
        // The type glossary has one entry, so picked and lastpicked are set to it directly rather
        // than through a fling stop.
        items[ITEM_HTYPE].lastpicked=items[ITEM_HTYPE].picked=items[ITEM_HTYPE].glossary.get(0);
        items[ITEM_HAREA].glossary.addAll(match.simulation.getClassInfo(items[ITEM_HTYPE].picked).leaguenames);
        items[ITEM_HAREA].stopFlingactionAtGlossary(0f);
        ChallengeNew cn= (ChallengeNew)getHud(14);
        items[ITEM_HTEAM].glossary.addAll(cn.internationalize(match.simulation.getLeagueInfo(items[ITEM_HAREA].picked).teamnames));
        // Chooses the saved home name for the mode. The saved name is a raw league name, so it is
        // passed through myBundle.get before being searched for in the list built by
        // cn.internationalize.
        String tname=friendlyinfo.teamname;
        if (training)
            tname=traininginfo.teamname;
        else if (penaltyshootout)
            tname=penaltyshootoutinfo.teamname;
        // indexOf with identity false compares with equals. A name that is not found gives -1, and
        // the picker then falls back to entry 0.
        int index=items[ITEM_HTEAM].glossary.indexOf(myBundle.get(tname),false);
        items[ITEM_HTEAM].stopFlingactionAtGlossary(index!=-1?index:0);
        // Backdrop keeps the raw league name at the picked index, not the localized text.
        // updateAtrCircles and update read it from there.
        ba.teamname[0]=match.simulation.getLeagueInfo(items[ITEM_HAREA].picked).teamnames[items[ITEM_HTEAM].pickedindex];

        items[ITEM_ATYPE].glossary.add("national");
        items[ITEM_ATYPE].lastpicked=items[ITEM_ATYPE].picked=items[ITEM_ATYPE].glossary.get(0);
        items[ITEM_AAREA].glossary.addAll(match.simulation.getClassInfo(items[ITEM_ATYPE].picked).leaguenames);
        items[ITEM_AAREA].stopFlingactionAtGlossary(0f);
        items[ITEM_ATEAM].glossary.addAll(cn.internationalize(match.simulation.getLeagueInfo(items[ITEM_AAREA].picked).teamnames));

        // Training has no enemy of its own, so it uses the friendly enemy name here, even though
        // the away picker is set to -1 later.
        index=items[ITEM_ATEAM].glossary.indexOf(myBundle.get(penaltyshootout?penaltyshootoutinfo.enemyname:friendlyinfo.enemyname),false);
        // The away fallback is entry 1 while the home fallback is 0. With the defaults, the two
        // sides start on different teams when the league has at least two.
        items[ITEM_ATEAM].stopFlingactionAtGlossary(index!=-1?index:1);
        ba.teamname[1]=match.simulation.getLeagueInfo(items[ITEM_AAREA].picked).teamnames[items[ITEM_ATEAM].pickedindex];

        Start s=(Start)getHud(HUD_START);
        items[ITEM_HCPC].glossary.add(myBundle.get("B_Challengenew_modeplayer"));
        items[ITEM_HCPC].glossary.add(myBundle.get("B_Challengenew_modeautopilot"));
        items[ITEM_HCPC].glossary.add(myBundle.get("B_Challengenew_modecoach"));
        // Maps the shared flags to a picker entry: coach gives 2, else autopilot gives 1, else
        // player gives 0. Coach is checked first when both are set.
        items[ITEM_HCPC].stopFlingactionAtGlossary(s.status.coach?2:(s.status.autopilot?1:0));
        dirty=false;

        items[ITEM_MATCHTIME].glossary.clear();
        items[ITEM_MATCHTIME].glossary.add(myBundle.format("B_Option_matchtime",0));
        items[ITEM_MATCHTIME].glossary.add(myBundle.format("B_Option_matchtime",4));
        items[ITEM_MATCHTIME].glossary.add(myBundle.format("B_Option_matchtime",6));
        items[ITEM_MATCHTIME].glossary.add(myBundle.format("B_Option_matchtime",10));
        // Converts seconds per half to the label number, which is whole minutes times two. For
        // example, 120 s gives 2, which matches the "4" entry (index 1); 180 gives 6 (index 2);
        // 300 gives 10 (index 3); 2 gives 0 (index 0). Values with no match fall back to index 0.
        int min=(int)(s.status.matchhalf/60);
        index=-1;
        for (int i=0;i<items[ITEM_MATCHTIME].glossary.size;i++){
            if (items[ITEM_MATCHTIME].glossary.get(i).contentEquals(myBundle.format("B_Option_matchtime",min*2))){
                index=i;
                break;
            }
        }
        items[ITEM_MATCHTIME].stopFlingactionAtGlossary(index==-1?0:index);

        // Covers height/width ratios above 0.5625 (9/16) up to 1.
        if (0.5625f<this.aratio&&this.aratio<=1f){
            items[ITEM_CTB].state=-1;
            items[ITEM_CTB2].state=-1;
        }

        // Training turns off the whole away side (team picker, ring, brackets, attribute circles 3
        // to 5) and shows the training logo.
        if (training){
            items[ITEM_ATEAM].state=-1;
            items[ITEM_LOGO].state=-1;
            items[ITEM_LOGO2].state=1;
            items[ITEM_LOGO3].state=-1;
            items[ITEM_CTBC2].state=-1;
            items[ITEM_MATCHTIME_E].state=-1;
            items[ITEM_MATCHTIME].state=-1;
            items[ITEM_CTB].state=-1;
            items[ITEM_CTBK].state=1;
            items[ITEM_CTB2].state=-1;
            items[ITEM_CTB3].state=-1;
            items[ITEM_ATR+3].state=-1;
            items[ITEM_ATR+4].state=-1;
            items[ITEM_ATR+5].state=-1;
            items[ITEM_CTB3U].state=-1;
            items[ITEM_CTB4U].state=-1;
            items[ITEM_MARUATR].state=-1;
        }else {
            items[ITEM_CTBC2].state=1;
            items[ITEM_ATEAM].state=1;
            if (penaltyshootout){
                items[ITEM_CTB3].state=-1;
                items[ITEM_LOGO].state=-1;
                items[ITEM_LOGO3].state=1;
            }else{
                items[ITEM_CTB3].state=1;
                items[ITEM_LOGO].state=1;
                items[ITEM_LOGO3].state=-1;
            }
            items[ITEM_LOGO2].state=-1;


            items[ITEM_CTB].state=1;
            items[ITEM_CTBK].state=-1;
            items[ITEM_ATR+3].state=1;
            items[ITEM_ATR+4].state=1;
            items[ITEM_ATR+5].state=1;
        }

        // Only when coming from Challenge, and only if the current mode has no tactic path yet,
        // the home team's strategy is estimated. An existing path is kept as it is.
        if (predecessor instanceof Challenge){
            if (!training&&friendlyinfo.tactpathname==null||training&&traininginfo.tactpathname==null){
                updateStrategy();
            }
        }
        // Both triples are built even in training, where the away circles stay at state -1. This
        // relies on ba.teamname[0] and [1] being set above.
        for(int i=0;i<2;i++){
            updateAtrCircles(i);
        }
        // These run last, so whatever the mode branches set, these items and group 5 end at state
        // -1.
        items[ITEM_CTB4U].state=-1;
        items[ITEM_CTB3U].state=-1;
        items[ITEM_CTBC2].state=-1;
        items[ITEM_CTB].state=-1;
        items[ITEM_CTB2].state=-1;
        groups[5].setGroupState(-1);
    }
    /**
     * Estimates the attack strategy of the home team now picked, and stores it with that team's
     * tactic path in the training holder or, for both other modes, in the friendly holder.
     */
    public void updateStrategy(){
        Match match=(Match)getScene(SCENE_MATCH);
        Simulation.TeamInfo ti=match.simulation.getTeamInfo(match.simulation.getLeagueInfo(items[ITEM_HAREA].picked).teamnames[items[ITEM_HTEAM].pickedindex]);
        Backdrop ba=((Backdrop)scene);
        boolean copystrategy=true;
        if (training){
            if (copystrategy)
                traininginfo.updateStrategy(ba.simulation.estimateTeamStrategyAttack(ti),ti.tactpathname);
        }else {
            if (copystrategy)
                friendlyinfo.updateStrategy(ba.simulation.estimateTeamStrategyAttack(ti),ti.tactpathname);
        }
    }
    /**
     * Calls the base class first, then turns off both Backdrop dolls that onOpening turned on.
     */
    @Override
    public void onDone() {
        super.onDone();
        Backdrop ba=((Backdrop)scene);

        ba.setDollVisibility(0,false);
        ba.setDollVisibility(1,false);
    }

    @Override
    public void onSelectItem(int tappeditem) {
        super.onSelectItem(tappeditem);

        // ITEM_NEXT leads to HUD 5, ITEM_BACK to HUD 13 and ITEM_PREPARE to HUD 21. The second
        // argument is the transition style.
        if(tappeditem== ITEM_NEXT){
            onClosing(getHud(5),TRANSITION_SWIPERIGHT);
        }else if (tappeditem== ITEM_BACK){
            onClosing(getHud(13), 1);
        }else if (tappeditem== ITEM_PREPARE){
            onClosing(getHud(21), 4);
        }
    }

    /**
     * Runs the cascade when a picker stops. A new type refills the area list, and a new area
     * refills the team list. Home pickers reset to entry 0 and away pickers to entry 1. Backdrop
     * names and circles then follow on the next update call.
     */
    @Override
    public void onStopFlinging(int flingingitem) {
        super.onStopFlinging(flingingitem);
        Match match=(Match)getScene(SCENE_MATCH);
        ChallengeNew cn= (ChallengeNew)getHud(14);
        if (flingingitem==ITEM_HTYPE){
            items[ITEM_HAREA].glossary.clear();
            items[ITEM_HAREA].glossary.addAll(match.simulation.getClassInfo(items[ITEM_HTYPE].picked).leaguenames);
            items[ITEM_HAREA].stopFlingactionAtGlossary(0f);
            items[ITEM_HTEAM].glossary.clear();
            items[ITEM_HTEAM].glossary.addAll(cn.internationalize(match.simulation.getLeagueInfo(items[ITEM_HAREA].picked).teamnames));
            items[ITEM_HTEAM].stopFlingactionAtGlossary(0f);
        }else if (flingingitem==ITEM_HAREA){
            items[ITEM_HTEAM].glossary.clear();
            items[ITEM_HTEAM].glossary.addAll(cn.internationalize(match.simulation.getLeagueInfo(items[ITEM_HAREA].picked).teamnames));
            items[ITEM_HTEAM].stopFlingactionAtGlossary(0f);
        }else if (flingingitem==ITEM_HTEAM){
            // Only a change of home team refreshes the stored strategy. The away team has no
            // strategy state on this screen.
            updateStrategy();
        }else if (flingingitem==ITEM_ATYPE){
            items[ITEM_AAREA].glossary.clear();
            items[ITEM_AAREA].glossary.addAll(match.simulation.getClassInfo(items[ITEM_ATYPE].picked).leaguenames);
            items[ITEM_AAREA].stopFlingactionAtGlossary(0f);
            items[ITEM_ATEAM].glossary.clear();
            items[ITEM_ATEAM].glossary.addAll(cn.internationalize(match.simulation.getLeagueInfo(items[ITEM_AAREA].picked).teamnames));
            items[ITEM_ATEAM].stopFlingactionAtGlossary(1f);
        }else if (flingingitem==ITEM_AAREA){
            items[ITEM_ATEAM].glossary.clear();
            items[ITEM_ATEAM].glossary.addAll(cn.internationalize(match.simulation.getLeagueInfo(items[ITEM_AAREA].picked).teamnames));
            items[ITEM_ATEAM].stopFlingactionAtGlossary(1f);
        }else if (flingingitem==ITEM_ATEAM){
            // away team pick needs no further update here
        }else if (flingingitem==ITEM_HCPC){
            // Maps the localized label back onto the shared Start flags. Text that matches none of
            // the three labels leaves the flags unchanged, but dirty is still set.
            Start s=(Start)getHud(HUD_START);
            if (items[ITEM_HCPC].picked.contentEquals(myBundle.get("B_Challengenew_modeplayer"))){
                s.status.coach=false;
                s.status.autopilot=false;
            }else if (items[ITEM_HCPC].picked.contentEquals(myBundle.get("B_Challengenew_modeautopilot"))){
                s.status.coach=false;
                s.status.autopilot=true;
            }else if (items[ITEM_HCPC].picked.contentEquals(myBundle.get("B_Challengenew_modecoach"))){
                s.status.coach=true;
                s.status.autopilot=false;
            }
            dirty=true;
        }else if (flingingitem==ITEM_MATCHTIME){
            // Label number is total minutes, so seconds per half is that number times 30. For
            // example, "4" gives 120, "6" gives 180, and "10" gives 300. "0" gives 2, which
            // onOpening turns back into label 0.
            Start s=(Start)getHud(HUD_START);
            if (items[ITEM_MATCHTIME].picked.contentEquals(myBundle.format("B_Option_matchtime",0)))
                s.status.matchhalf=2f;
            else if (items[ITEM_MATCHTIME].picked.contentEquals(myBundle.format("B_Option_matchtime",4)))
                s.status.matchhalf=120f;
            else if (items[ITEM_MATCHTIME].picked.contentEquals(myBundle.format("B_Option_matchtime",6)))
                s.status.matchhalf=180f;
            else if (items[ITEM_MATCHTIME].picked.contentEquals(myBundle.format("B_Option_matchtime",10)))
                s.status.matchhalf=300f;
            dirty=true;
        }
    }

    /**
     * Rebuilds the three scale actions for team i (0 home, 1 away) from that team's speed, power
     * and technique. It reads ba.teamname[i], so the name must be set before this is called.
     */
    public void updateAtrCircles(int i){
        Backdrop ba=((Backdrop)scene);
        for(int k=0;k<3;k++){
            // Removes the actions from the last build before replacing them. On the first call for
            // a team, these array slots are still null.
            removeActiontasc(as[i*3+k]);
        }
        // Scale is atr*0.8 + 0.2, so a stat of 0 still shows at 0.2, 0.5 gives 0.6 and 1 gives
        // 1.0.
        float margin=0.2f;
        float range=1f-margin;
        Simulation.TeamInfo ti=ba.simulation.getTeamInfo(ba.teamname[i]);

        Array<Item> itemarray=new Array<Item>();
        as[i*3]= new action(true);
        // The same scale is passed with 0 and with 4. A fresh Array per action registers each
        // action on its single circle item.
        as[i*3].setScale(new Vector2(ti.atr_speed * range + margin,ti.atr_speed * range + margin),0);
        as[i*3].setScale(new Vector2(ti.atr_speed * range + margin,ti.atr_speed * range + margin),4);
        itemarray.add(items[ITEM_ATR+i*3]);
        registAction(as[i*3],itemarray);

        as[i*3+1]= new action(true);
        as[i*3+1].setScale(new Vector2(ti.atr_power * range + margin,ti.atr_power * range + margin),0);
        as[i*3+1].setScale(new Vector2(ti.atr_power * range + margin,ti.atr_power * range + margin),4);
        Array<Item> itemarray2=new Array<Item>();
        itemarray2.add(items[ITEM_ATR+1+i*3]);
        registAction(as[i*3+1],itemarray2);

        as[i*3+2]= new action(true);
        as[i*3+2].setScale(new Vector2(ti.atr_technique * range + margin,ti.atr_technique * range + margin),0);
        as[i*3+2].setScale(new Vector2(ti.atr_technique * range + margin,ti.atr_technique * range + margin),4);
        Array<Item> itemarray3=new Array<Item>();
        itemarray3.add(items[ITEM_ATR+2+i*3]);
        registAction(as[i*3+2],itemarray3);
    }

    /**
     * Copies each picked team into Backdrop on every frame. Circles are rebuilt only when the name
     * actually changes, so calling it every frame does not recreate actions each time.
     */
    @Override
    public void update() {
        super.update();
        Match match=(Match)getScene(SCENE_MATCH);
        Backdrop ba=((Backdrop)scene);
        // Skips a side whose picked index is not below the team count of the league now picked.
        // This can happen just after the team list has been swapped.
        if (items[ITEM_HTEAM].pickedindex<match.simulation.getLeagueInfo(items[ITEM_HAREA].picked).teamnames.length){
            // Takes a copy of the old name before overwriting it, then compares contents to detect
            // a change.
            String tnold=new String(ba.teamname[0]);
            ba.teamname[0]=match.simulation.getLeagueInfo(items[ITEM_HAREA].picked).teamnames[items[ITEM_HTEAM].pickedindex];
            if (!ba.teamname[0].contentEquals(tnold))
                updateAtrCircles(0);
        }
        if (items[ITEM_ATEAM].pickedindex<match.simulation.getLeagueInfo(items[ITEM_AAREA].picked).teamnames.length){
            String tnold=new String(ba.teamname[1]);
            ba.teamname[1]=match.simulation.getLeagueInfo(items[ITEM_AAREA].picked).teamnames[items[ITEM_ATEAM].pickedindex];
            if (!ba.teamname[1].contentEquals(tnold))
                updateAtrCircles(1);
        }
    }

    @Override
    public void onClosing(Hud successor,int transtyle) {
        // Camera moves run only when the scene is a Backdrop. The settings below are saved in
        // either case.
        if (scene instanceof Backdrop) {
            Backdrop ba = (Backdrop) scene;

            float aratio = 1f / this.aratio / 1.7777778f;
            float tdmh;
            if (training)
                tdmh = 9f*aratio;
            else
                tdmh = 10.5f*aratio;

            // Mirrors onOpening. Toward Challenge the dolls leave to +y, toward Preparation along
            // +z, and toward anything else to -y, using the same tdmh scaling.
            if (successor instanceof Challenge) {
                if (this.aratio <= 1f) {
                    ba.setTransanim(0, new Vector3(0, 0, 0), new Vector3(0, tdmh, 0));
                    ba.setTransanim(1, new Vector3(0, 0, 0), new Vector3(0, tdmh, 0));
                } else {
                    ba.setTransanim(0, new Vector3(0, 0, 0), new Vector3(0, 9f / this.aratio, 0));
                    ba.setTransanim(1, new Vector3(0, 0, 0), new Vector3(0, 9f / this.aratio, 0));
                }
            } else if (successor instanceof Preparation) {
                if (this.aratio <= 1f) {
                    ba.setTransanim(0, new Vector3(0, 0, 0), new Vector3(0, 0, tdmh * this.aratio));
                    ba.setTransanim(1, new Vector3(0, 0, 0), new Vector3(0, 0, tdmh * this.aratio));
                } else {
                    ba.setTransanim(0, new Vector3(0, 0, 0), new Vector3(0, 0, 11.1f * this.aratio / this.aratio));
                    ba.setTransanim(1, new Vector3(0, 0, 0), new Vector3(0, 0, 11.1f * this.aratio / this.aratio));
                }
            } else {
                if (this.aratio <= 1f) {
                    ba.setTransanim(0, new Vector3(0, 0, 0), new Vector3(0, -tdmh, 0));
                    ba.setTransanim(1, new Vector3(0, 0, 0), new Vector3(0, -tdmh, 0));
                }else {
                    ba.setTransanim(0, new Vector3(0, 0, 0), new Vector3(0, -9f/this.aratio, 0));
                    ba.setTransanim(1, new Vector3(0, 0, 0), new Vector3(0, -9f/this.aratio, 0));
                }
            }
        }

        // Saves the current picks to the mode's holder and Preferences before any hand-off.
        // Training saves only the home team, and the other modes save both teams.
        Match match=(Match)getScene(SCENE_MATCH);
        if (training){
            traininginfo.SetInfo(match.simulation.getLeagueInfo(items[ITEM_HAREA].picked).teamnames[items[ITEM_HTEAM].pickedindex]);
            traininginfo.saveSharedPreference();
        }else if (penaltyshootout){
            penaltyshootoutinfo.SetInfo(match.simulation.getLeagueInfo(items[ITEM_HAREA].picked).teamnames[items[ITEM_HTEAM].pickedindex],
                    match.simulation.getLeagueInfo(items[ITEM_AAREA].picked).teamnames[items[ITEM_ATEAM].pickedindex]);
            penaltyshootoutinfo.saveSharedPreference();
        }else{
            friendlyinfo.SetInfo(match.simulation.getLeagueInfo(items[ITEM_HAREA].picked).teamnames[items[ITEM_HTEAM].pickedindex],
                                 match.simulation.getLeagueInfo(items[ITEM_AAREA].picked).teamnames[items[ITEM_ATEAM].pickedindex]);
            friendlyinfo.saveSharedPreference();
        }
        // Only when the next screen is Loading: match settings are copied from the shared Start
        // status, and team data is copied from the mode's holder.
        if (successor instanceof Loading){
            Start s=(Start)getHud(HUD_START);
            match.simulation.matchinfo.setMatchInfo(s.status.matchhalf,0f,s.status.coach,s.status.autopilot,s.status.autorushing,s.status.kickassist,0);
            if (training)
                match.simulation.matchinfo.setTeamData(0,traininginfo.teamname,traininginfo.strategy_longball,traininginfo.strategy_attack,traininginfo.strategy_wide,traininginfo.tactpathname);
            else if(penaltyshootout)
                match.simulation.matchinfo.setTeamData(0,penaltyshootoutinfo.teamname,friendlyinfo.strategy_longball,friendlyinfo.strategy_attack,friendlyinfo.strategy_wide,friendlyinfo.tactpathname);
            else
                match.simulation.matchinfo.setTeamData(0,friendlyinfo.teamname,friendlyinfo.strategy_longball,friendlyinfo.strategy_attack,friendlyinfo.strategy_wide,friendlyinfo.tactpathname);

            if (penaltyshootout)
                match.simulation.matchinfo.setTeamData(1,penaltyshootoutinfo.enemyname);
            else
                match.simulation.matchinfo.setTeamData(1,friendlyinfo.enemyname);

            // Only sets one of the flags to true. A friendly leaves both as they already are in
            // matchinfo.
            if(training)
                match.simulation.matchinfo.training=true;
            else if (penaltyshootout)
                match.simulation.matchinfo.penaltyshootout=true;
        }
        // The base class closing runs last, after the picks and match data are stored.
        super.onClosing(successor, transtyle);
    }



    @Override
    public void resize(int width, int height) {
        // Skips the layout when items has not been built yet. The base resize still runs.
        if (items!=null) {
            // Moves items only when height/width is 1 or less. step is 1.7777778*aratio, so 1.0 at
            // 0.5625 and about 1.333 at 0.75. For example, group 0 then sits at x 0.37 or about
            // 0.327.
            float aratio = (float) height / width;
            if (aratio <= 1) {
                if (training)
                    items[ITEM_TITLE].r_pos.set(0.5f, 0.24f);
                else
                    items[ITEM_TITLE].r_pos.set(0.5f, 0.21f);
                if (training)
                    items[ITEM_WIRELESS].r_pos.set(0.4f, 0.350f);
                else
                    items[ITEM_WIRELESS].r_pos.set(0.4f, 0.365f);
                float step=(1.7777778f/(1f/aratio));
                if (training){
                    groups[0].r_pos.set(0.5f,0.46f-0.01f);
                }else{
                    groups[0].r_pos.set(0.5f-0.130f*step,0.46f);
                }
                groups[1].r_pos.set(0.5f+0.130f*step,0.46f);
                groups[2].r_pos.set(1f-0.17500001f*step,0.5f);
                groups[3].r_pos.set(0.105f*step,0.735f);
                groups[5].r_pos.set(0.105f*step,0.735f);
                groups[7].r_pos.set(1f-0.1f*step,0.26f);
                groups[8].r_pos.set(0.1f*step,0.26f);
                groups[4].r_pos.set(0.1f*step,0.5f);
                float alp=0.054f;
                float lx=0.5f-(alp);
                // Training moves the home power circle 0.0075 right and group 6 to the right of
                // centre, because the away side is not shown.
                if (training) {
                    items[ITEM_ATR+1].r_pos.set(lx+0.0075f, 0.5f);
                    groups[6].r_pos.set(0.5f + 0.144f * step, 0.5f);
                }else {
                    items[ITEM_ATR+1].r_pos.set(lx, 0.5f);
                    groups[6].r_pos.set(0.5f, 0.535f);
                }
            }
        }
        super.resize(width, height);
    }

    /**
     * Holds the home team and strategy for training. Only teamname goes to the "training"
     * Preferences file.
     */
    public class TrainingInfo{
        String teamname="CHILE";

        String tactpathname=null;
        public float strategy_longball=0.5f;
        public float strategy_attack=0.5f;
        public float strategy_wide=0.5f;

        /**
         * Replaces only the attack value and tactic path. Longball and wide are left untouched.
         */
        public void updateStrategy(float strategy_attack,String tactpathname){
            this.strategy_attack=strategy_attack;
            this.tactpathname=tactpathname;
        }
        /**
         * Stores a new String holding the given name. A null argument throws.
         */
        public void SetInfo(String teamname){
            this.teamname=new String(teamname);
        }
        /**
         * Keeps the current name when the stored key is missing, because getString returns the
         * supplied default.
         */
        public void loadSharedPreference(){
            Preferences prefs = Gdx.app.getPreferences("training");
            teamname=prefs.getString("teamname",teamname);
        }
        /**
         * flush writes the put value to storage. Without it the change stays only in the
         * Preferences object.
         */
        public void saveSharedPreference(){
            Preferences prefs = Gdx.app.getPreferences("training");
            prefs.putString("teamname",teamname);
            prefs.flush();
        }
    }
    /**
     * Holds the friendly home and enemy names, which are saved to "friendly", and the strategy
     * values, which are not saved.
     */
    public class FriendlyInfo{
        String teamname="CHILE",enemyname="HONDURAS";

        String tactpathname=null;
        public float strategy_longball=0.5f;
        public float strategy_attack=0.5f;
        public float strategy_wide=0.5f;
        public void updateStrategy(float strategy_attack,String tactpathname){
             this.strategy_attack=strategy_attack;
             this.tactpathname=tactpathname;
        }
        public void SetInfo(String teamname,String enemyname){
            this.teamname=new String(teamname);
            this.enemyname=new String(enemyname);
        }
        /**
         * Missing keys keep the current values, which start as the defaults set on the fields.
         */
        public void loadSharedPreference(){
            Preferences prefs = Gdx.app.getPreferences("friendly");
            teamname=prefs.getString("teamname",teamname);
            enemyname=prefs.getString("enemyname",enemyname);
        }
        public void saveSharedPreference(){
            Preferences prefs = Gdx.app.getPreferences("friendly");
            prefs.putString("teamname",teamname);
            prefs.putString("enemyname",enemyname);
            prefs.flush();
        }
    }
    /**
     * Holds only the two team names for penalty shootout, saved under "penaltyshootout". onClosing
     * takes its strategy from friendlyinfo.
     */
    public class PenaltyshootoutInfo{
        String teamname="CHILE",enemyname="ROMANIA";

        public void SetInfo(String teamname,String enemyname){
            this.teamname=new String(teamname);
            this.enemyname=new String(enemyname);
        }
        public void loadSharedPreference(){
            Preferences prefs = Gdx.app.getPreferences("penaltyshootout");
            teamname=prefs.getString("teamname",teamname);
            enemyname=prefs.getString("enemyname",enemyname);
        }
        public void saveSharedPreference(){
            Preferences prefs = Gdx.app.getPreferences("penaltyshootout");
            prefs.putString("teamname",teamname);
            prefs.putString("enemyname",enemyname);
            prefs.flush();
        }
    }

}
