/*
 * Drives the screen for starting a new challenge: it shows the current challenge set's title and
 * artwork, a flick picker of teams, and three circles sized by the picked team's speed, power and
 * technique. onOpening reads the current set from the Challenge HUD (index 13), fills the picker,
 * sets backdrop.teamname[0] and starts the backdrop's entry animation. After that, update and
 * onStopFlinging keep the backdrop team, the circles and the set's stored team in step with the
 * picker. onClosing and onDone pass the choice on: going to ChallengeOld records strategy and team
 * name, while going back to Challenge clears the stored team. Off-earth modes with no qualified
 * teams disable the buttons and show a not-qualified message.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.Backdrop;
import com.evnetia.hakoiri.simulation.Simulation;

public class ChallengeNew extends Hud{

    /**
     * Indices into items; each constant is the slot its Item is stored in, so every value must
     * stay below ITEMSUM.
     */
    public static final int ITEM_GLASS = 0;
    public static final int ITEM_MARUMARU = 1;
    public static final int ITEM_MARU = 2;

    public static final int ITEM_CTBC = 3;
    public static final int ITEM_B0 = 4;
    public static final int ITEM_B1 = 5;
    public static final int ITEM_B2 = 6;
    public static final int ITEM_CTB5 = 7;
    public static final int ITEM_ART3 = 8;
    public static final int ITEM_ART4 = 9;
    public static final int ITEM_ART5 = 10;
    public static final int ITEM_ART6 = 11;
    public static final int ITEM_ART7 = 12;
    public static final int ITEM_ART8 = 13;
    public static final int ITEM_ART9 = 14;
    public static final int ITEM_ART10 = 15;
    public static final int ITEM_HAREA = 16;
    public static final int ITEM_CTB = 17;
    public static final int ITEM_HTEAM = 18;
    public static final int ITEM_BACK = 19;
    public static final int ITEM_NEXT = 20;
    public static final int ITEM_TABLE = 21;
    /**
     * ITEM_ATR is the first of three consecutive circle slots (22, 23, 24), reached as ITEM_ATR+1
     * and ITEM_ATR+2, which is why the label constants start at 25.
     */
    public static final int ITEM_ATR = 22;
    public static final int ITEM_ATR_SPEED = 25;
    public static final int ITEM_ATR_POWER = 26;
    public static final int ITEM_ATR_TECH = 27;
    public static final int ITEM_WIRELESS = 28;


    /**
     * Length of items: one past the highest index, ITEM_WIRELESS (28).
     */
    public static final int ITEMSUM = 29;
    /**
     * Number of attribute circles; sizes atrCircles and bounds the removal loop in
     * updateAtrCircles.
     */
    public static final int ATRSUM = 3;
    /**
     * When true, onOpening lists the ordinary team names and enables the screen even in off-earth
     * modes without qualified teams.
     */
    boolean usealien = false;

    /**
     * Set in onOpening when there is no team to pick; update shows the not-qualified message and
     * then clears it.
     */
    boolean unavailable = false;

    Array<Integer> c_index = new Array<Integer>();

    /**
     * Holds the three scale actions last registered by updateAtrCircles, so that the next call can
     * remove them before adding new ones.
     */
    Hud.action[] atrCircles = new Hud.action[ATRSUM];

    public ChallengeNew(Hud parent){
        super(parent);

        //正方形の辺の比｛小さいほうに合わせる｝
        float shortRatio;
        // shortRatio is the smaller of aratio and 1/aratio, so it is at most 1; e.g. aratio 0.5625
        // gives 0.5625, and ITEM_GLASS is then sized 1.1/0.5625, about 1.96.
        if(aratio<=1f)
            shortRatio = aratio;
        else
            shortRatio = 1f/aratio;

        // Seven layout groups, indices 0 to 6; resize moves every group except 5 when width is at
        // least height.
        groups = new Itemgroup[7];
        groups[0] = new Itemgroup(0.6f, 0.55f ,0.75f, 0.48f, false, false );
        groups[1] = new Itemgroup(0.9f, 0.8f ,0.3f, 0.2f,  false, false );
        groups[2] = new Itemgroup(0.5f, 0.25f, 0.75f, 0.63f, false,false);
        groups[3] = new Itemgroup(1f,0.85f,0.75f,0.525f, false, false);
        groups[4] = new Itemgroup(0.5f, 0.25f, 0.75f, 0.63f, false,false);
        groups[5] = new Itemgroup(0.3f,0.3f,0.175f,0.3f, false, false);
        groups[6] = new Itemgroup(1.7777778f, 1f ,0.5f, 0.5f, false, false );


        items = new Item[ITEMSUM];
        items[ITEM_GLASS]  = new Item("cgl_ss", 0, 1.1f/shortRatio , 1.1f/shortRatio , 0.5f, 0.5f, COLOR_GLASS );

        items[ITEM_MARU]  = new Item("manmaru", 0, 0.90f, 0.90f, 0.5f, 0.5f, COLOR_GLASS, false, false );
        items[ITEM_MARUMARU]  = new Item("marumarufuto", 0, 0.85f, 0.85f, 0.5f, 0.5f, COLOR_GLASSS, false, false );
        items[ITEM_CTBC]  = new Item("flinger", 0, 1.475f, 1.475f, 0.5f, 0.5f, COLOR_TRANSCIRCLE, false, false ); //円

        items[ITEM_BACK] = new Item("<", 3, myBundle.get("F_kigo"), Float.valueOf(myBundle.get("FS_kigo")).floatValue(), COLOR_BACK, 1, 0.650f, 0.5f, 4, false);
        items[ITEM_B0] = new Item("c2_left", 0, 0.3f, 0.3f, 0.5f, 0.5f, COLOR_C3, 4, false, false);

        // Title and picker start with placeholder text; onOpening replaces the title with the set
        // name and refills the picker's glossary with team names.
        items[ITEM_HAREA] = new Item("AAAAAA", 0,  myBundle.get("F_title_l1"), Float.valueOf(myBundle.get("FS_title_l1")).floatValue(), COLOR_TITLE, 1, 0.5f,0.24f,    false, 0.2f);
        items[ITEM_HTEAM] = new Item("AAAAAA", 4,  myBundle.get("F_caption_l1"), Float.valueOf(myBundle.get("FS_caption_l1")).floatValue(), COLOR_FONTBUTTON,    1, 0.5f, 0.76150f,false, 0.2f);
        items[ITEM_HTEAM].roundersscale=0.75f;
        items[ITEM_CTB] = new Item("kakko_lr", 0, 0.475f, 0.475f, 0.5f, 0.565f, COLOR_GLASSS, 1, false, false);

        items[ITEM_WIRELESS] = new Item("wireless", 0, 0.085f, 0.085f, 0.4f, 0.35f, Color.WHITE, 1, false,false);

        items[ITEM_NEXT] = new Item(myBundle.get("B_Challengenew_start"),3, myBundle.get("F_menu_l"), Float.valueOf(myBundle.get("FS_menu_l")).floatValue(), COLOR_FONTBUTTON, 8, 0.66f, 0.5f,0,false);
        items[ITEM_TABLE] = new Item(myBundle.get("B_Challengenew_table"),3, myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")).floatValue(), COLOR_FONTBUTTON, 8, 0.4f, 0.26f, 0); //リーグ表

        items[ITEM_B2] = new Item("bbball", 0, 0.140f, 0.140f, 0.5f, 0.50f, Color.WHITE, 0,  false,false);
        items[ITEM_B1] = new Item("t2", 0, 0.2f, 0.2f, 0.5f, 0.5f, COLOR_BBT, 0,  false,false);

        float artsize = 0.15f;
        // All artwork items share one size and position; onOpening chooses among them through
        // their state.
        items[ITEM_ART3] = new Item("GATEWAY", 0, artsize,artsize , 0.515f, 0.425f, Color.WHITE, 2,false,false);
        items[ITEM_ART4] = new Item("RUSSIA2018", 0, artsize, artsize, 0.515f,0.425f, Color.WHITE,2,false,false);
        items[ITEM_ART5] = new Item("EARTHLEAGUE", 0, artsize, artsize, 0.515f, 0.425f, Color.WHITE,2,false,false);
        items[ITEM_ART6] = new Item("AMERICACUP", 0, artsize,artsize , 0.515f, 0.425f, Color.WHITE, 2,false,false);
        items[ITEM_ART7] = new Item("ASIACUP", 0, artsize,artsize , 0.515f, 0.425f, Color.WHITE, 2,false,false);
        items[ITEM_ART8] = new Item("EUROPACUP", 0, artsize,artsize , 0.515f, 0.425f, Color.WHITE, 2,false,false);
        items[ITEM_ART9] = new Item("PLANETARYCUP", 0,artsize,artsize , 0.515f, 0.425f, Color.WHITE, 2,false,false);
        items[ITEM_ART10] = new Item("PLANETARYLEAGUE", 0, artsize,artsize , 0.515f, 0.425f, Color.WHITE, 2,false,false);

        items[ITEM_CTB5]  = new Item("naname_l", 0, 0.450f, 0.450f, 0.30f, 0.45f, COLOR_GLASS, 2 );


        float atrsize = 0.09f;
        float atrradius = 0.054f;
        // The three circles are offset by -0.045, 0 and +0.045 in y, matching the label rows
        // ITEM_ATR_SPEED to ITEM_ATR_TECH.
        items[ITEM_ATR] = new Item("flinger", 0,  atrsize,atrsize,0.5f - atrradius+ 0.005f,0.5f-0.045f, COLOR_ATTR_B,  6, false, false); //速度
        items[ITEM_ATR+1] = new Item("flinger", 0,  atrsize,atrsize,0.5f - atrradius,0.5f, COLOR_ATTR_R,  6, false, false); //パワー
        items[ITEM_ATR+2] = new Item("flinger", 0,  atrsize,atrsize,0.5f - atrradius+ 0.005f,0.5f+0.045f, COLOR_ATTR_G,  6, false, false); //テクニック

        items[ITEM_ATR_SPEED] = new Item(myBundle.get("B_Challengenew_atrspeed"),0,myBundle.get("F_caption_s1"), Float.valueOf(myBundle.get("FS_caption_s1")).floatValue(), COLOR_ATTRTEXT, 1, 0.5f, 0.5f-0.045f, 6);
        items[ITEM_ATR_POWER] = new Item(myBundle.get("B_Challengenew_atrpower"),0,myBundle.get("F_caption_s1"), Float.valueOf(myBundle.get("FS_caption_s1")).floatValue(), COLOR_ATTRTEXT, 1, 0.5f, 0.5f , 6);
        items[ITEM_ATR_TECH] = new Item(myBundle.get("B_Challengenew_atrtech"),0,myBundle.get("F_caption_s1"), Float.valueOf(myBundle.get("FS_caption_s1")).floatValue(), COLOR_ATTRTEXT, 1, 0.5f, 0.5f+0.045f, 6);


        backitem =ITEM_BACK;

    }


    @Override
    public void onOpening(Hud predecessor, int transtyle){
        super.onOpening(predecessor,transtyle);

        // The Challenge HUD at index 13 owns challengeinfo, which supplies the current set, the
        // mode and the set name.
        Challenge challenge = (Challenge)getHud(13);
        Challenge.ChallengeSet cs = challenge.challengeinfo.getChallengeSet();

        // Modes 9 and 10 count as off-earth; there the picker lists only qualified teams unless
        // usealien is set.
        boolean ontheearth = true;
        if(challenge.challengeinfo.cmode==9 || challenge.challengeinfo.cmode==10)
            ontheearth = false;

        // Picker and buttons start disabled; they are enabled, and neighbours 2 and 1 are assigned
        // HUDs 15 and 20 (the targets of NEXT and TABLE), only when a team can be chosen.
        neighbors[0] = 13;
        items[ITEM_HTEAM].state = 0;
        items[ITEM_NEXT].state = 0;
        items[ITEM_TABLE].state = 0;
        unavailable = true;
        if(ontheearth ||cs.qualifiedteams.length>0 || usealien) {
            neighbors[2] = 15;
            neighbors[1] = 20;
            items[ITEM_HTEAM].state = 1;
            items[ITEM_NEXT].state = 1;
            items[ITEM_TABLE].state = 1;
            unavailable = false;
        }

        // tsc = 9/(aratio*1.7777778); with aratio 0.5625 it is exactly 9. onClosing uses the same
        // formula, so entry and exit distances match.
        float squarescale = 1f / aratio / 1.7777778f;
        float tsc = 9 * squarescale;


        Backdrop backdrop = (Backdrop)scene;

        // Each call passes an offset vector and then the zero vector; onClosing passes the same
        // kinds of offsets in the opposite order. From the league table the offset is along z, and
        // from any other HUD it is along y.
        if(predecessor instanceof ChallengeTable) {
            if(aratio<=1f){
                backdrop.setTransanim(2,new Vector3(0, 0,-9*aratio) ,new Vector3(0, 0, 0) );
            }else{
                // -11.1f*aratio/aratio reduces to -11.1, the same depth onClosing uses toward
                // ChallengeTable when aratio exceeds 1.
                backdrop.setTransanim(2,new Vector3(0, 0,-11.1f*aratio/aratio) ,new Vector3(0, 0, 0) );
            }
        }
        else {
            if(aratio<=1f){
                backdrop.setTransanim(2,new Vector3(0, tsc,0) ,new Vector3(0, 0,0) );
            }else{
                backdrop.setTransanim(2,new Vector3(0, 9/aratio,0) ,new Vector3(0, 0,0) );
            }

        }
        // Doll slot 2 is shown while this screen is open and hidden again in onDone.
        backdrop.setDollVisibility(2, true);
        backdrop.setAnimation(2, "stand", -1);
        // Cleared before refilling, so reopening the screen does not append a second copy of the
        // names.
        items[ITEM_HTEAM].glossary.clear();

        items[ITEM_HAREA].setText(myBundle.get(challenge.challengeinfo.setname));


        // Off-earth with qualified teams and usealien off, the picker lists the qualified teams
        // and starts at qualifiedteamname_index. Otherwise it lists all teamnames and starts at
        // teamname_index, or at 0 when no team name is stored. backdrop.teamname[0] gets the
        // untranslated key, while the picker shows the localized names.
        int teamnameindex = 0;
        if(!ontheearth&&cs.qualifiedteams.length>0 && !usealien) {
            teamnameindex = cs.qualifiedteamname_index;
            items[ITEM_HTEAM].glossary.addAll(internationalize(cs.qualifiedteams));
            backdrop.teamname[0] = cs.qualifiedteams[teamnameindex];
        }else{
            if(cs.teamname!=null)
                teamnameindex = cs.teamname_index;
            items[ITEM_HTEAM].glossary.addAll(internationalize(challenge.challengeinfo.getChallengeSet().teamnames));
            backdrop.teamname[0] = cs.teamnames[teamnameindex];
        }
        // Moves the picker to the saved team, so its pickedindex matches backdrop.teamname[0]
        // before the circles are sized.
        items[ITEM_HTEAM].stopFlingactionAtGlossary(teamnameindex);

        // Hides one artwork per challenge set, then shows the current mode's; e.g. cmode 5 selects
        // ITEM_ART3+2, which is ITEM_ART5.
        for (int i=0; i < challenge.challengeinfo.challengesets.length; i++)
            items[ITEM_ART3+i].state = -1;
        // challenge modes start at 3, so shift the mode onto the artwork items
        items[ITEM_ART3 + challenge.challengeinfo.cmode - 3].state = 1;


        // Order matters here: the circles read the backdrop.teamname[0] set above,
        // setChallengeColor compares the title text set earlier, and updateTeamname stores the
        // picker index after it was moved to the saved team.
        updateAtrCircles(); //速度パワーテクニックの円のサイズを更新
        setChallengeColor();

        updateTeamname(items[ITEM_HTEAM].pickedindex);
    }

    /**
     * Maps each team key through myBundle in order for display in the picker; an empty array gives
     * an empty list.
     */
    Array<String> internationalize(String[] teamnames){
        Array<String> names = new Array<String>();
        for(int i=0; i<teamnames.length; i++)
            names.add(myBundle.get(teamnames[i]));

        return names;
    }

    /**
     * Compares the localized title text with the localized names of the first eight sets. The
     * first match colors both the bracket (ITEM_CTB) and the title; with no match, both keep their
     * previous colors. ITEM_HAREA's text must already be set.
     */
    public void setChallengeColor(){
        Challenge challenge = (Challenge)getHud(13);
        if(items[ITEM_HAREA].text.equals(myBundle.get(challenge.setnames[0]))){
            items[ITEM_CTB].color.set(COLOR_CHALLENGE0);
            items[ITEM_HAREA].color.set(COLOR_CHALLENGE0);
        }else if(items[ITEM_HAREA].text.equals(myBundle.get(challenge.setnames[1]))){
            items[ITEM_CTB].color.set(COLOR_CHALLENGE1);
            items[ITEM_HAREA].color.set(COLOR_CHALLENGE1);
        }else if(items[ITEM_HAREA].text.equals(myBundle.get(challenge.setnames[2]))){
            items[ITEM_CTB].color.set(COLOR_CHALLENGE2);
            items[ITEM_HAREA].color.set(COLOR_CHALLENGE2);
        }else if(items[ITEM_HAREA].text.equals(myBundle.get(challenge.setnames[3]))){
            items[ITEM_CTB].color.set(COLOR_CHALLENGE3);
            items[ITEM_HAREA].color.set(COLOR_CHALLENGE3);
        }else if(items[ITEM_HAREA].text.equals(myBundle.get(challenge.setnames[4]))){
            items[ITEM_CTB].color.set(COLOR_CHALLENGE4);
            items[ITEM_HAREA].color.set(COLOR_CHALLENGE4);
        }else if(items[ITEM_HAREA].text.equals(myBundle.get(challenge.setnames[5]))){
            items[ITEM_CTB].color.set(COLOR_CHALLENGE5);
            items[ITEM_HAREA].color.set(COLOR_CHALLENGE5);
        }else if(items[ITEM_HAREA].text.equals(myBundle.get(challenge.setnames[6]))){
            items[ITEM_CTB].color.set(COLOR_CHALLENGE6);
            items[ITEM_HAREA].color.set(COLOR_CHALLENGE6);
        }else if(items[ITEM_HAREA].text.equals(myBundle.get(challenge.setnames[7]))){
            items[ITEM_CTB].color.set(COLOR_CHALLENGE7);
            items[ITEM_HAREA].color.set(COLOR_CHALLENGE7);
        }
    }

    @Override
    public void onDone(){
        super.onDone();

        Backdrop backdrop = (Backdrop)scene;
        backdrop.setDollVisibility(2,false);

        // Leaving for ChallengeOld saves the set to preferences; returning to Challenge forgets
        // the stored team, resets its index to 0 and points Challenge's neighbour 2 at HUD 14.
        Challenge challenge = (Challenge)getHud(13);
        if(successor instanceof ChallengeOld){
            challenge.challengeinfo.getChallengeSet().saveSharedPreference();
        }else if(successor instanceof Challenge){
            challenge.challengeinfo.getChallengeSet().teamname=null;
            challenge.challengeinfo.getChallengeSet().teamname_index=0;
            challenge.neighbors[2] = 14;
        }



    }


    @Override
    public void cancelSuccessor(){

        super.cancelSuccessor();
    }



    @Override
    public void onSelectItem(int tappeditem) {
        super.onSelectItem(tappeditem);
        // NEXT goes to HUD 15 with a right swipe, BACK goes to HUD 13 and TABLE goes to HUD 20,
        // matching the neighbours set in onOpening.
        if(tappeditem==ITEM_NEXT)
            onClosing(getHud(15), TRANSITION_SWIPERIGHT);
        else if(tappeditem==ITEM_BACK)
            onClosing(getHud(13), 1);
        else if(tappeditem==ITEM_TABLE)
            onClosing(getHud(20), 2);
    }




    @Override
    public void onStopFlinging(int flingingitem) {//フリック
        super.onStopFlinging(flingingitem);
        // When the team picker settles, its index is stored in the challenge set; update handles
        // the backdrop name and circles on its own calls.
        if(flingingitem==ITEM_HTEAM){
            updateTeamname(items[ITEM_HTEAM].pickedindex);
        }
    }

    @Override
    public void update(){

        super.update();
        // The message waits until no transition action is running, so it follows the entry
        // animation; clearing the flag shows it once per opening.
        if(unavailable && getTransActiontasc()==null){
            doMessage("MSG_NOTQUALIFIED", myBundle.get("B_Message_Challengenew_notqualified"), new String[]{myBundle.get("B_Message_ok")}, 5);
            unavailable = false;
        }
        Backdrop backdrop = (Backdrop)scene;

        Challenge challenge = (Challenge)getHud(13);
        Challenge.ChallengeSet cs = challenge.challengeinfo.getChallengeSet();
        // backdrop.teamname[0] follows the picker: it is taken from qualifiedteams when the set
        // has any, and from teamnames otherwise.
        if(items[ITEM_HTEAM].pickedindex<cs.teamnames.length){
            // Copy of the previous name, so the circles are rebuilt only when the picked team
            // really changed.
            String temp = new String(backdrop.teamname[0]);
            if(cs.qualifiedteams.length>0)
                backdrop.teamname[0]= cs.qualifiedteams[items[ITEM_HTEAM].pickedindex];
            else
                backdrop.teamname[0]= cs.teamnames[items[ITEM_HTEAM].pickedindex];
            if(!backdrop.teamname[0].contentEquals(temp))
                updateAtrCircles();
        }

    }

    @Override
    public void onCloseMessage(String msgname, int ret){
        super.onCloseMessage(msgname, ret);
    }




    public void updateAtrCircles(){
        Backdrop backdrop = (Backdrop)scene;
        // Removing the old actions first leaves each circle driven only by the newest action.
        for(int i=0; i<ATRSUM ;i++)
            removeActiontasc(atrCircles[i]);
        // Scale = attribute*0.8 + 0.2: attribute 0 gives 0.2, 0.5 gives 0.6 and 1 gives 1.0, so
        // even a zero attribute leaves a visible circle.
        float a=0.2f;
        float b=1f-a;
        // backdrop.teamname[0] must name a team the simulation knows, because ti is used without a
        // check.
        Simulation.TeamInfo ti = backdrop.simulation.getTeamInfo(backdrop.teamname[0]);
        Array<Item> items1 = new Array<Item>();
        atrCircles[0] = new action(true);
        // The two setScale calls pass the same vector with 0f and 4f, so the scale is the same at
        // both points.
        atrCircles[0].setScale(new Vector2(ti.atr_speed * b+a, ti.atr_speed * b+a), 0f);
        atrCircles[0].setScale( new Vector2(ti.atr_speed*b+a, ti.atr_speed*b+a) , 4f);

        items1.add(items[ITEM_ATR]);
        registAction(atrCircles[0], items1);

        atrCircles[1] = new Hud.action(true);
        atrCircles[1].setScale(new Vector2(ti.atr_power * b+a, ti.atr_power *b+a), 0f);
        atrCircles[1].setScale(new Vector2(ti.atr_power * b+a, ti.atr_power * b+a), 4f);
        Array<Hud.Item> items2 = new Array<Hud.Item>();
        items2.add(items[ITEM_ATR+1]);
        registAction(atrCircles[1], items2);

        atrCircles[2] = new Hud.action(true);
        atrCircles[2].setScale(new Vector2(ti.atr_technique*b+a, ti.atr_technique*b+a), 0f);
        atrCircles[2].setScale(new Vector2(ti.atr_technique*b+a, ti.atr_technique*b+a), 4f);
        Array<Hud.Item> items3 = new Array<Hud.Item>();
        items3.add(items[ITEM_ATR+2]);
        registAction(atrCircles[2], items3);



    }

    /**
     * Writes the picker index back to the challenge set: to the qualified-team choice when the set
     * has qualified teams, and to the ordinary choice otherwise.
     */
    public void updateTeamname(int pickedindex){
        Challenge challenge = (Challenge)getHud(13);
        Challenge.ChallengeSet cs = challenge.challengeinfo.getChallengeSet();
        if(cs.qualifiedteams.length>0) {
            cs.setQualifiedteamname(pickedindex);
        }else{
            cs.setTeamname(pickedindex);
        }



    }






    @Override
    public void onClosing(Hud successor, int transtyle) {
        // Before a match in ChallengeOld, estimates the attack strategy for cs.teamname and passes
        // it with that team's tactic path to challengeinfo. The Start HUD gets its own copy of the
        // name.
        if(successor instanceof ChallengeOld) {
            Challenge challenge = (Challenge)getHud(13);
            Challenge.ChallengeSet cs = challenge.challengeinfo.getChallengeSet();
            Backdrop backdrop = (Backdrop)scene;
            Simulation.TeamInfo chalteaminfo = backdrop.simulation.getTeamInfo(cs.teamname);

            challenge.challengeinfo.updateStrategy(backdrop.simulation.estimateTeamStrategyAttack(chalteaminfo), chalteaminfo.tactpathname);


            Start start = (Start)getHud(HUD_START);
            start.teamname  = new String(cs.teamname);
        }


        // Runs after the bookkeeping above and before the exit animation is set.
        super.onClosing(successor, transtyle);


        // Exit offsets mirror the entry ones: toward Challenge the backdrop moves to +y by tsc (or
        // 9/aratio), toward ChallengeTable it moves to -z, and toward any other HUD it moves to
        // -y.
        if(scene instanceof Backdrop) {

            float squarescale = 1f / aratio / 1.7777778f;
            float tsc = 9 * squarescale;

            Backdrop backdrop = (Backdrop)scene;

            if(successor instanceof Challenge){
                if(aratio<=1f){
                    backdrop.setTransanim(2,new Vector3(0, 0, 0) ,new Vector3(0, tsc, 0) );
                }else{
                    backdrop.setTransanim(2,new Vector3(0, 0, 0) ,new Vector3(0, 9/aratio, 0) );
                }
            }else{
                if(successor instanceof ChallengeTable) {
                    if(aratio<=1f){
                        // tsc*aratio always equals 9/1.7777778, about 5.06, whatever aratio is.
                        backdrop.setTransanim(2,new Vector3(0, 0, 0) ,new Vector3(0, 0, -tsc*aratio) );
                    }else{
                        backdrop.setTransanim(2,new Vector3(0, 0, 0) ,new Vector3(0, 0, -11.1f) );
                    }
                }else{
                    if(aratio<=1f){
                        backdrop.setTransanim(2,new Vector3(0, 0, 0) ,new Vector3(0, -tsc,0) );
                    }else{
                        backdrop.setTransanim(2,new Vector3(0, 0, 0) ,new Vector3(0, -9/aratio,0) );
                    }

                }
            }
        }

    }

    @Override
    public void resize(int width, int height){
        // Does nothing until the constructor has built items; only layouts with width at least
        // height are repositioned, and other layouts keep their positions.
        if(items!=null) {
            float aratio_ = (float) height / (float) width;

            if (aratio_ <= 1f) {
                float yout = 0.46f;
                groups[1].r_pos.set(0.5f, yout - 0.01f);

                groups[3].r_pos.set(0.605f, 0.295f);

                // scale equals 1.7777778 times the height/width ratio: 1.0 at 16:9 landscape
                // and about 1.333 at 4:3. Side groups are spaced by it.
                float scale = 1.7777778f / (1.f/aratio_);

                // At scale 1, group 0 sits at x 0.825 and group 4 at 0.1; at 4:3 (scale about
                // 1.333) they move to about 0.767 and 0.133, following the narrower width.
                groups[0].r_pos.set(1f-0.17500001f*scale,0.5f);

                groups[4].r_pos.set(0.1f*scale, 0.5f);
                groups[2].r_pos.set(0.105f*scale, 0.735f);
                float atrradius = 0.054f;
                // Moves the middle circle 0.0075 right of its constructed x, from 0.446 to 0.4535.
                items[ITEM_ATR+1].r_pos.set(0.5f - atrradius + (0.0075f), 0.5f);

                // At scale 1, group 6 is placed at x 0.644.
                groups[6].r_pos.set(0.5f + 0.144f * scale, 0.5f);

            }

        }
        // The base resize runs after the repositioning above.
        super.resize(width, height);
    }


}
