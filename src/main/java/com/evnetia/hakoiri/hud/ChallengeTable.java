/*
 * Shows a paged view of a tournament ("challenge") held by the Challenge HUD: group standings,
 * knockout brackets, and round-by-round fixture lists for group and knockout stages. The
 * constructor builds a fixed pool of text items once. drawTable hides every table cell, heading
 * cell and bracket image, lays out and fills only the cells one page needs, and then stretches
 * their x positions for the aspect ratio. getPageSum counts pages of each kind into a four-slot
 * array, and drawTable and onOpening both call it, so page indices map the same way in both: stage
 * 0 standings, stage 1 standings, group fixtures, then knockout fixtures. onOpening fills the page
 * selector and draws page 0, and each time a fling on that selector stops, the picked page is
 * redrawn.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.graphics.Color;

public class ChallengeTable extends Hud {
	/**
	 * Team rows a standings page may hold. Groups are packed onto it whole, so with groups of 4 a
	 * page holds 3 groups; a group larger than this gets 20 ranked rows per page instead.
	 */
	public static final int MAXROWSPERPAGE_GS = 12;
	/**
	 * Rows on one fixture page, counting round headings and the blank row that closes each round;
	 * it is also the row budget for a one-group standings page (a heading plus 20 teams).
	 */
	public static final int ROWSPERPAGE = 21;
	/**
	 * Cells per standings row: team name, position, played, won, drawn, lost, goals for, goals
	 * against, points. Fixture rows use only five of them.
	 */
	public static final int MAX_COLUMN = 9;
    /**
     * Indices 0 to 8 hold fixed decoration and controls and are declared out of numeric order, so
     * check the whole set before reusing a number.
     */
    public static final int ITEM_GLASS = 0;
    public static final int ITEM_BACK = 7;
    public static final int ITEM_B3 = 1;
    public static final int ITEM_CTB = 2;
    public static final int ITEM_KO2 = 3;
    public static final int ITEM_KO4 = 4;
    public static final int ITEM_KO8 = 5;
    public static final int ITEM_KO16 = 6;
    /**
     * Page selector whose glossary holds one label per page; its picked index is the page passed
     * to drawTable.
     */
    public static final int ITEM_PAGE = 8;
    /**
     * First of the 189 reusable text cells (21 rows of 9) that drawTable fills; they occupy
     * indices 9 to 197.
     */
    public static final int ITEM_TABLE00 = 9;
    public static final int ITEMSUM_TABLE = ROWSPERPAGE*MAX_COLUMN;
    /**
     * Heading cells start at 198, right after the table cells, in four blocks of nine; a standings
     * page consumes one block per group it shows.
     */
    public static final int ITEM_HEADING00 = ITEM_TABLE00 + ITEMSUM_TABLE;
    public static final int ITEMSUM_HEADING = MAX_COLUMN*4;
    /**
     * Total of 234 items; the items array is sized from this, so no index at or past it exists.
     */
    public static final int ITEMSUM = ITEM_HEADING00 + ITEMSUM_HEADING;

	
	/*--------------------------------------------------
	 *	Constructor
	 * @param predecessor
	 *	------------------------------------------------*/
	public ChallengeTable(Hud predecessor) {
		super(predecessor);
        // Folds the aspect ratio to at most 1, so sizes divided by ar grow the same way in
        // portrait and landscape; aratio 16/9 and 9/16 both give ar 0.5625, and 1.1/ar is then
        // about 1.96.
        float ar = aratio<=1 ? aratio : 1/aratio;
        // Four layout groups; resize later moves groups 0, 2 and 3 on landscape screens.
        groups = new Itemgroup[4];
        groups[0] = new Itemgroup(0.6f, 0.55f, .6f, 0.48f, false, false);
        groups[1] = new Itemgroup(0.9f/ar, 0.9f, 0.5f, 0.5f, false, true);
        groups[2] = new Itemgroup(0.5f, 0.5f, -0.125f, 0.55f, false, false);
        groups[3] = new Itemgroup(0.6f, 0.55f, 0.6f, 0.48f, false, false);
		items = new Item[ITEMSUM];
		items[ITEM_GLASS] = new Item("cgl_ss",0,1.1f/ar,1.1f/ar,0.5f,0.5f,COLOR_GLASS);
        // Back button, with font and size read from the bundle; its index is also stored in
        // backitem at the end of the constructor.
        items[ITEM_BACK] = new Item("v",3,myBundle.get("F_kigo"),Float.valueOf(myBundle.get("FS_kigo")),COLOR_BACK,1,0.145f,0.4875f,false);
        items[ITEM_B3] = new Item("c2_down",0,0.3f,0.3f,0.1f,0.5f,COLOR_C3,false,false);
		items[ITEM_CTB] = new Item("ctb3",0,1.2f,1.2f,0.5f,0.475f,COLOR_GLASSC,false,false);
        // The four bracket images are for 2, 4, 8 and 16 teams; drawTable shows at most one of
        // them, chosen by the knockout team count.
        items[ITEM_KO2] = new Item("knockout2",0,0.945f/2,0.945f/2,0.5f+0.055f/2,0.4525f,new Color(1,1,1,0.75f),false,false);
        items[ITEM_KO4] = new Item("knockout4",0,0.945f/2,0.945f/2,0.5f+0.055f/2,0.4525f,new Color(1,1,1,0.75f),false,false);
        items[ITEM_KO8] = new Item("knockout8",0,0.945f/2,0.945f/2,0.5f+0.055f/2,0.47f,new Color(1,1,1,0.75f),false,false);
        items[ITEM_KO16] = new Item("knockout",0,0.945f,0.945f,0.5f+0.055f/2,0.4825f,new Color(1,1,1,0.75f),false,false);

        // The text "team" is only a placeholder; drawTable overwrites the text, alignment, colour
        // and position of every cell it shows.
        for(int i=0;i<ITEMSUM_TABLE;i++) {
            // first column is right-aligned, the others centered
            int flags = 1;
            int f = i%MAX_COLUMN;
            // Flag 16 gives the right alignment described above and 1 centres. drawTable resets
            // all cells to 1 and sets 16 again on team-name cells.
            if(f==0) flags = 16;
            items[i+ITEM_TABLE00] = new Item("team",0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION,flags,0.5f,0.5f);
        }
        for(int i=0;i<4;i++)
        {
            // The first cell of each block (team column) keeps the placeholder "team" and is never
            // made visible by drawTable; the other eight are column captions from the bundle.
            int f = ITEM_HEADING00 + MAX_COLUMN*i;
            items[f+0] = new Item("team",0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION,1,0.5f,0.5f);
            items[f+1] = new Item(myBundle.get("B_ChallengeTable_pos"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION,1,0.5f,0.5f);
            items[f+2] = new Item(myBundle.get("B_ChallengeTable_pld"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION,1,0.5f,0.5f);
            items[f+3] = new Item(myBundle.get("B_ChallengeTable_w"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION,1,0.5f,0.5f);
            items[f+4] = new Item(myBundle.get("B_ChallengeTable_d"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION,1,0.5f,0.5f);
            items[f+5] = new Item(myBundle.get("B_ChallengeTable_l"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION,1,0.5f,0.5f);
            items[f+6] = new Item(myBundle.get("B_ChallengeTable_gf"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION,1,0.5f,0.5f);
            items[f+7] = new Item(myBundle.get("B_ChallengeTable_ga"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION,1,0.5f,0.5f);
            items[f+8] = new Item(myBundle.get("B_ChallengeTable_pts"),0,myBundle.get("F_caption_s1"),Float.valueOf(myBundle.get("FS_caption_s1")),COLOR_CAPTION,1,0.5f,0.5f);
        }
        // Starts with a single label; onOpening replaces the glossary with one label per page when
        // there is more than one page.
        items[ITEM_PAGE] = new Item(myBundle.get("B_Challenge_page"),4,myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_FONTBUTTON,1,0.5f,0.875f,false,0.15f);
        // backdirection uses index 3, the same neighbors slot that onOpening points at the HUD
        // this screen was opened from.
        backitem = ITEM_BACK;
        backdirection = 3;

	}
	/**
	 * Rebuilds the visible cells for one page. The page index is clamped to the last page, mapped
	 * through getPageSum's counts to standings (stage 0, then 1), group fixtures or knockout
	 * fixtures, and rebased to an index local to that kind. Every branch then writes cells upward
	 * from ITEM_TABLE00 with a running cursor; heading cells have their own counter.
	 */
	public void drawTable( int current_page) {
	    Color textcolor = COLOR_CAPTION;
        Color headcolor = COLOR_CAPTION_G;
	    // Dim green for played scores in the bracket; a score belonging to the advancing team is
	    // recoloured back to the normal text colour.
	    Color headcolor2 = new Color(0,0.35f,0.2f,0.35f);
	    Color mycolor = COLOR_CAPTION_R;

	    // Every cell is hidden, centred and recoloured here because the branches below touch only
	    // the cells they use, so nothing from a previously drawn page survives.
	    for(int i=0;i<ITEMSUM_TABLE;i++) {
            items[i+ITEM_TABLE00].state = -1;
            items[i+ITEM_TABLE00].fontalign = 1;
            items[i+ITEM_TABLE00].color.set(textcolor);
        }
        for(int i=0;i<ITEMSUM_HEADING;i++) {
            items[i+ITEM_HEADING00].state = -1;
            items[i+ITEM_HEADING00].fontalign = 1;
            items[i+ITEM_HEADING00].color.set(headcolor);
        }
        items[ITEM_KO2].state = -1;
        items[ITEM_KO4].state = -1;
        items[ITEM_KO8].state = -1;
        items[ITEM_KO16].state = -1;

        // HUD 13 is cast to Challenge. The set shown is the recorded one when opened from
        // ChallengeRecord, otherwise the current one; getPageSum makes the same choice, so page
        // counts match what is drawn.
        Challenge ch = (Challenge) getHud(13);
        Challenge.ChallengeSet cs;
        if(predecessor instanceof ChallengeRecord)
            cs = ch.challengeinfo.cs_rec;
        else
            cs = ch.challengeinfo.getChallengeSet();
        
        int pagesums[] = new int[4];
        int sumpage = getPageSum(pagesums);
		// Clamps an index past the end to the last page; for example, 5 pages and index 7 give 4.
		int c_page = Math.min(current_page, sumpage-1);
        int s = 0;
	    // Pages past both standings blocks are fixture pages; the index is rebased so that 0 is
	    // the first fixture page.
	    if(c_page >= (pagesums[0]+pagesums[1])) {
	    	c_page -= pagesums[0]+pagesums[1];
            // An index past the group-fixture pages means knockout fixtures and is rebased again.
            // When pagesums[2] is 0, the knockout branch runs only if a standings block is empty;
            // if both standings blocks have pages, the group branch is taken.
            if(c_page >= pagesums[2] && (pagesums[2]!=0 || pagesums[0]==0 || pagesums[1]==0)) {
                c_page -= pagesums[2];

                // knockout fixtures
                for(int ss=0;ss<cs.stages.length;ss++) {
                    // Each knockout stage is laid out on its own from the first cell. A round
                    // takes a heading row, one row per fixture and a blank row.
                    if(cs.stages[ss].type == Challenge.ChallengeSet.Stage.STAGE_KNOCKOUT) {
                        int num_rows_perpage = ROWSPERPAGE;
                    	int start_round = 0;
                    	int start_round_row = 0;
                        int num_rows = 0;
                        // Finds where this page starts by adding up round heights until they pass
                        // the rows on earlier pages; a round whose first fixture has no team yet
                        // ends the count. Rounds of 8, 4, 2 and 1 fixtures take 10, 6, 4 and 3
                        // rows (running totals 10, 16, 20, 23). On page 1 the threshold is 21, so
                        // the page starts in round 3 at row 21-20=1, skipping its heading.
                        for(int rr=0;rr<cs.stages[ss].rounds.length;rr++) {
                            int num_row_last = num_rows;
                    		if (cs.stages[ss].rounds[rr].fixtures[0].teams[0] != -1) {
                                num_rows += cs.stages[ss].rounds[rr].fixtures.length + 2;

                                if(num_rows>num_rows_perpage*c_page) {
                                	start_round = rr;
                                    start_round_row = num_rows_perpage*c_page - num_row_last;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        // Five fixture columns sit w apart around the centre. With h 1/28 and 21
                        // rows, h_all is 0.75 and top is 0.125; only a block taller than 0.8 is
                        // pinned so that its bottom edge sits at 0.9.
                        float w = 0.035f;
                        float centerx = 0.5f;
                        float h = 1/28.0f;
                        float h_all = h*num_rows_perpage;
                        float top = (1-h_all)*0.5f;
                        float bottom = 0.9f;
                        if(h_all > 1-(1-bottom)*2) {
                            top = bottom - h_all;
                        }
                        int cursor = ITEM_TABLE00;
                        int rows = 0;
						rounds:
						for(int rr=start_round;rr<cs.stages[ss].rounds.length;rr++) { 
                        	for(int ff=start_round_row;ff<cs.stages[ss].rounds[rr].fixtures.length + 2;ff++) { 
                        		if (cs.stages[ss].rounds[rr].fixtures[0].teams[0] == -1)
									break rounds;

                                // Heading row. The round key depends on the rounds remaining: 3
                                // picks the qf key, 2 the sf key, 1 the f key, and otherwise the
                                // numbered key with rr+1. A stage prefix is added only when the
                                // set has more than one stage.
                                if(ff==0) {
                                    items[cursor].state = 1;
                                    items[cursor].r_pos.set(centerx, (top + rows * h));
                                    items[cursor].fontalign = 1;
                                    items[cursor].color.set(headcolor);
                                    String str = new String();
                                    if(cs.stages.length>1)
                                        str = myBundle.format("B_Challengeold_stage_k");
                                    if(cs.stages[ss].rounds.length-rr==3)
                                        items[cursor++].setText(str+myBundle.get("B_Challengeold_roundqf"));
                                    else if(cs.stages[ss].rounds.length-rr==2)
                                        items[cursor++].setText(str+myBundle.get("B_Challengeold_roundsf"));
                                    else if(cs.stages[ss].rounds.length-rr==1)
                                        items[cursor++].setText(str+myBundle.get("B_Challengeold_roundf"));
                                    else
                                        items[cursor++].setText(str+myBundle.format("B_Challengeold_roundn",rr+1));
                                }
                                else if(ff!=cs.stages[ss].rounds[rr].fixtures.length +1) {
                                    items[cursor].r_pos.set(centerx-2*w, (top+rows*h));
                                    items[cursor].fontalign = 16;
                                    // Team indices map to bundle keys through teamnames; the
                                    // player's team (teamname_index) is drawn in the highlight
                                    // colour.
                                    items[cursor++].setText(myBundle.get(cs.teamnames[cs.stages[ss].rounds[rr].fixtures[ff-1].teams[0]]));
                                    if(cs.stages[ss].rounds[rr].fixtures[ff-1].teams[0] == cs.teamname_index)
                                        items[cursor-1].color.set(mycolor);
                                    items[cursor-1].state = 1;

                                    items[cursor].r_pos.set(centerx-1*w, (top+rows*h));
                                    items[cursor].fontalign = 1;
                                    // A score of -1 leaves the cell hidden. An addendum other than
                                    // -1 is added in parentheses, after the home score and before
                                    // the away score, so it sits next to the dash.
                                    if(cs.stages[ss].rounds[rr].fixtures[ff-1].scores[0] != -1) {
                                        if(cs.stages[ss].rounds[rr].fixtures[ff-1].addendum[0] != -1)
                                            items[cursor++].setText(String.valueOf(cs.stages[ss].rounds[rr].fixtures[ff-1].scores[0])
                                                    +"("+String.valueOf(cs.stages[ss].rounds[rr].fixtures[ff-1].addendum[0])+")");
                                        else
                                            items[cursor++].setText(String.valueOf(cs.stages[ss].rounds[rr].fixtures[ff-1].scores[0]));
                                        items[cursor-1].state = 1;
                                    }
                                    else
                                        items[cursor++].state = -1;
                                    items[cursor].r_pos.set(centerx, (top+rows*h));
                                    items[cursor].fontalign = 1;
                                    items[cursor++].setText("-");
                                    items[cursor-1].state = 1;
                                    items[cursor].r_pos.set(centerx+1*w, (top+rows*h));
                                    items[cursor].fontalign = 1;
                                    if(cs.stages[ss].rounds[rr].fixtures[ff-1].scores[1] != -1) {
                                        if(cs.stages[ss].rounds[rr].fixtures[ff-1].addendum[1] != -1)
                                            items[cursor++].setText("("+String.valueOf(cs.stages[ss].rounds[rr].fixtures[ff-1].addendum[1])+")"
                                                    +String.valueOf(cs.stages[ss].rounds[rr].fixtures[ff-1].scores[1]));
                                        else
                                            items[cursor++].setText(String.valueOf(cs.stages[ss].rounds[rr].fixtures[ff-1].scores[1]));
                                        items[cursor-1].state = 1;
                                    }
                                    else
                                        items[cursor++].state = -1;
                                    items[cursor].r_pos.set(centerx+2*w, (top+rows*h));
                                    items[cursor].fontalign = 8;
                                    items[cursor++].setText(myBundle.get(cs.teamnames[cs.stages[ss].rounds[rr].fixtures[ff-1].teams[1]]));
                                    if(cs.stages[ss].rounds[rr].fixtures[ff-1].teams[1] == cs.teamname_index)
                                        items[cursor-1].color.set(mycolor);
                                    items[cursor-1].state = 1;
                                }
                                // Counts every drawn row, headings and blank rows included. The
                                // page ends at 21 rows, and the check after the inner loop ends
                                // the round loop too.
                                rows++;
        						if(ff==cs.stages[ss].rounds[rr].fixtures.length +1)
									start_round_row = 0;
        						if(rows>=num_rows_perpage)
        							break;
                            }
                    		if(rows>=num_rows_perpage)
    							break;
                        }
                    }
                }
            } else {
                // group stage fixtures
                for(int ss=0;ss<cs.stages.length;ss++) {
                    // Round-robin fixtures assume each round holds num_group_teams/2 fixtures per
                    // group, which lets the start round and row be computed directly. For example,
                    // 16 teams in groups of 4 give 4 groups and 2*4+2 = 10 rows per round, so page
                    // 1 starts at row 21: round 2, row 1.
                    if(cs.stages[ss].type == Challenge.ChallengeSet.Stage.STAGE_ROUNDROBIN) {
                        int num_groups = cs.num_teams/cs.num_group_teams;
                        int num_rows_per_round = cs.num_group_teams/2*num_groups + 2;
                        int num_rows_perpage = ROWSPERPAGE;
                        int previous_row = c_page*num_rows_perpage;
                        int start_round = previous_row/num_rows_per_round;
                        int start_round_row = previous_row%num_rows_per_round;
                        float w = 0.035f;
                        float centerx = 0.5f;
                        float h = 1/28.0f;
                        float h_all = h*num_rows_perpage;
                        float top = (1-h_all)*0.5f;
                        float bottom = 0.9f;
                        if(h_all > 1-(1-bottom)*2) {
                            top = bottom - h_all;
                        }
                        int cursor = ITEM_TABLE00;
                        int rows = 0;
                        rounds:
                        for(int rr=start_round;rr<cs.stages[ss].rounds.length;rr++) {
                            // Unlike the knockout branch, no round is skipped for lacking teams;
                            // the loops stop at the last round or at 21 rows.
                            for(int ff=start_round_row;ff<cs.stages[ss].rounds[rr].fixtures.length + 2;ff++) {
                                if(ff==0) {
                                    items[cursor].state = 1;
                                    items[cursor].r_pos.set(centerx, (top + rows * h));
                                    items[cursor].fontalign = 1;
                                    items[cursor].color.set(headcolor);
                                    // With several stages, the heading gets a stage prefix: one
                                    // key when the whole field is a single group (num_teams equals
                                    // num_group_teams), another when there are several groups.
                                    if(cs.stages.length>1) {
                                        if(cs.num_teams==cs.num_group_teams)
                                            items[cursor++].setText(myBundle.get("B_Challengeold_stage_g1")+myBundle.format("B_Challengeold_roundnr",rr+1));
                                        else
                                            items[cursor++].setText(myBundle.get("B_Challengeold_stage_g")+myBundle.format("B_Challengeold_roundnr",rr+1));
                                    }
                                    else
                                        items[cursor++].setText(myBundle.format("B_Challengeold_roundnr",rr+1));
                                }
                                else if(ff!=cs.stages[ss].rounds[rr].fixtures.length +1) {
                                    items[cursor].r_pos.set(centerx-2*w, (top+rows*h));
                                    items[cursor].fontalign = 16;
                                    items[cursor++].setText(myBundle.get(cs.teamnames[cs.stages[ss].rounds[rr].fixtures[ff-1].teams[0]]));
                                    if(cs.stages[ss].rounds[rr].fixtures[ff-1].teams[0] == cs.teamname_index)
                                        items[cursor-1].color.set(mycolor);
                                    items[cursor-1].state = 1;

                                    items[cursor].r_pos.set(centerx-1*w, (top+rows*h));
                                    items[cursor].fontalign = 1;
                                    // The text is set even for -1, but the cell is shown only when
                                    // the score is not -1.
                                    items[cursor].setText(String.valueOf(cs.stages[ss].rounds[rr].fixtures[ff-1].scores[0]));
                                    if(cs.stages[ss].rounds[rr].fixtures[ff-1].scores[0] != -1)
                                        items[cursor++].state = 1;
                                    else
                                        items[cursor++].state = -1;
                                    items[cursor].r_pos.set(centerx, (top+rows*h));
                                    items[cursor].fontalign = 1;
                                    items[cursor++].setText("-");
                                    items[cursor-1].state = 1;
                                    items[cursor].r_pos.set(centerx+1*w, (top+rows*h));
                                    items[cursor].fontalign = 1;
                                    items[cursor].setText(String.valueOf(cs.stages[ss].rounds[rr].fixtures[ff-1].scores[1]));
                                    if(cs.stages[ss].rounds[rr].fixtures[ff-1].scores[1] != -1)
                                        items[cursor++].state = 1;
                                    else
                                        items[cursor++].state = -1;
                                    items[cursor].r_pos.set(centerx+2*w, (top+rows*h));
                                    items[cursor].fontalign = 8;
                                    items[cursor++].setText(myBundle.get(cs.teamnames[cs.stages[ss].rounds[rr].fixtures[ff-1].teams[1]]));
                                    if(cs.stages[ss].rounds[rr].fixtures[ff-1].teams[1] == cs.teamname_index)
                                        items[cursor-1].color.set(mycolor);
                                    items[cursor-1].state = 1;
                                }
                                rows++;
                                if(ff==cs.stages[ss].rounds[rr].fixtures.length +1)
                                    start_round_row = 0;
                                // break rounds leaves both loops at once when the page is full.
                                if(rows>=num_rows_perpage)
                                    break rounds;
                            }
                        }
                    }
                }
            }
        } else {
            // Indices within stage 0's pages show stage 0; later ones are rebased and show stage
            // 1.
            if(c_page >= pagesums[0]) { c_page -= pagesums[0]; s = 1; }

            // group stage table
            if(cs.stages[s].type == Challenge.ChallengeSet.Stage.STAGE_ROUNDROBIN) {
                // basic setting
                int groupperpage =
                        Math.min(MAXROWSPERPAGE_GS,cs.num_teams)/cs.num_group_teams;
                // Whole groups per page come from the 12-row budget: 32 teams in groups of 4 give
                // min(12,32)/4 = 3. A group of more than 12 teams gives 0, which selects the
                // one-group layout further down.
                if(cs.num_group_teams>MAXROWSPERPAGE_GS) groupperpage = 0;
                // First group on this page; for example, page 2 at 3 groups per page starts at
                // group 6.
                int current_group = c_page * groupperpage;

                int cursor = ITEM_TABLE00;
                int cell = ITEM_HEADING00;
                float w = 0.05f;
                // Each group takes a heading row, its team rows and a gap row, so 3 groups of 4
                // take 18 rows; the one-group layout reserves 21.
                int num_rows = groupperpage==0? ROWSPERPAGE  : groupperpage *(cs.num_group_teams+2);
				float h = 1/28.0f;
				// Short tables get taller rows: up to 4 rows use 1/10, up to 8 use 1/19, and more
				// use 1/28. For 18 rows at 1/28, h_all is about 0.643 and top about 0.179.
				if(num_rows<=4) h = 1/10.0f;
				else if(num_rows<=8) h = 1/19.0f;

				float h_all = h*num_rows;
                float top = (1-h_all)*0.5f;
                float bottom = 0.9f;
                if(h_all > 1-(1-bottom)*2) {
                    top = bottom - h_all;
                }

                // Column 0 (team name) sits half a column left of the block and is right-aligned,
                // so names grow leftward. With w 0.05, w_all is 0.2625, left is 0.36875 and the
                // points column lands at 0.71875.
                float w_all = w*5.25f;                    
                float left = 0.5f-0.5f*w_all;
                // Stops at groupperpage or at the last group, so the final page may hold fewer
                // groups.
                for(int g=0;
                    g<groupperpage && current_group+g<cs.num_teams/cs.num_group_teams;g++) {
                    // table heading
                    for(int f=0;f<MAX_COLUMN;f++) {
                        // Heading cells come from the shared heading counter, one block of nine
                        // per group. The first cell is positioned but left hidden; columns 1 to 8
                        // sit at the x of the data column with the same index.
                        if(f!=0) items[cell].state = 1;

                        if(f==0) {
                            items[cell++].r_pos.set(left-0.5f*w,top);
                        }
                        else {
                            items[cell++].r_pos.set(left+(f-1)*w,top);
                        }
                    }
                    top += h;
                    for(int ranking=0;ranking<cs.num_group_teams;ranking++) {
                        // The team at a given rank in a group comes from getRoundrobinteam; played
                        // is computed as won+draw+loss rather than read.
                        Challenge.roundrobinteam rrt = cs.getRoundrobinteam(current_group+g,ranking);
                        // c_row remembers the row's first cell so that all nine cells can be
                        // recoloured when the row is the player's team.
                        int c_row = cursor;
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left-0.5f*w,top);
                        items[cursor].fontalign = 16;
                        items[cursor++].setText(myBundle.get(cs.teamnames[rrt.index]));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+0*w,top);
                        items[cursor++].setText(String.valueOf(ranking+1));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+1*w,top);
                        items[cursor++].setText(String.valueOf(rrt.won+rrt.draw+rrt.loss));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+2*w,top);
                        items[cursor++].setText(String.valueOf(rrt.won));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+3*w,top);
                        items[cursor++].setText(String.valueOf(rrt.draw));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+4*w,top);
                        items[cursor++].setText(String.valueOf(rrt.loss));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+5*w,top);
                        items[cursor++].setText(String.valueOf(rrt.gf));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+6*w,top);
                        items[cursor++].setText(String.valueOf(rrt.ga));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+7*w,top);
                        items[cursor++].setText(String.valueOf(rrt.points));

                        if(rrt.index==cs.teamname_index) {
                            for(int ii=0;ii<MAX_COLUMN;ii++)
                                items[ii+c_row].color.set(mycolor);
                        }
                        top += h;
                    }
                    // An extra h leaves a gap row between groups, matching the +2 per group in
                    // num_rows.
                    top += h;
                }
                // one group too large for a page: 20 ranked rows per page
                if(groupperpage==0) {
                    // table heading
                    for(int f=0;f<MAX_COLUMN;f++) {
                        // One-group layout. The group loop above drew nothing because groupperpage
                        // is 0, so this heading uses the first heading block.
                        if(f!=0) items[cell].state = 1;

                        if(f==0) {
                            items[cell++].r_pos.set(left-0.5f*w,top);
                        }
                        else {
                            items[cell++].r_pos.set(left+(f-1)*w,top);
                        }
                    }
                    top += h;
                    // Shows up to 20 ranks from c_page*20, reading only group 0. A 30-team group
                    // shows indices 20 to 29 (ranks 21 to 30) on page 1, and 20 rows plus the
                    // heading fill the 21 reserved rows.
                    for(int ranking=c_page*20;ranking<Math.min(cs.num_group_teams,(c_page+1)*20);ranking++) {
                        Challenge.roundrobinteam rrt = cs.getRoundrobinteam(0,ranking);
                        int c_row = cursor;
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left-0.5f*w,top);
                        items[cursor].fontalign = 16;
                        items[cursor++].setText(myBundle.get(cs.teamnames[rrt.index]));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+0*w,top);
                        items[cursor++].setText(String.valueOf(ranking+1));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+1*w,top);
                        items[cursor++].setText(String.valueOf(rrt.won+rrt.draw+rrt.loss));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+2*w,top);
                        items[cursor++].setText(String.valueOf(rrt.won));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+3*w,top);
                        items[cursor++].setText(String.valueOf(rrt.draw));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+4*w,top);
                        items[cursor++].setText(String.valueOf(rrt.loss));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+5*w,top);
                        items[cursor++].setText(String.valueOf(rrt.gf));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+6*w,top);
                        items[cursor++].setText(String.valueOf(rrt.ga));
                        items[cursor].state = 1;
                        items[cursor].r_pos.set(left+7*w,top);
                        items[cursor++].setText(String.valueOf(rrt.points));

                        if(rrt.index==cs.teamname_index) {
                            for(int ii=0;ii<MAX_COLUMN;ii++)
                                items[ii+c_row].color.set(mycolor);
                        }
                        top += h;
                    }
                }
            }
            // Knockout table
            else if(cs.stages[s].type == Challenge.ChallengeSet.Stage.STAGE_KNOCKOUT) {
                // The bracket shows at most 16 teams per page. Row height and bracket image depend
                // on the count; for example, 8 teams use h 0.0625 and the 8-team image.
                int num_kteams = Math.min(cs.num_knockout_teams,16);
                float w = 0.075f;
                int num_rows = num_kteams;
                float h = 0.04f;
                if(num_rows <= 2) {
                	h = 0.1f; items[ITEM_KO2].state = 1; }
                else if(num_rows <= 4) {
                	h = 0.1f; items[ITEM_KO4].state = 1; }
                else if(num_rows <= 8) {
                	h = 0.0625f; items[ITEM_KO8].state = 1; }
                else {
                	items[ITEM_KO16].state = 1; }
                // For 16 teams h_all is 0.64 and top is 0.18. The largest case, 16 rows at 0.04,
                // stays under the 0.8 limit, so the pinning below does not trigger here.
                float h_all = h*num_rows;
                float top = (1-h_all)*0.5f;
                float bottom = 0.9f;
                if(h_all > 1-(1-bottom)*2) {
                    top = bottom - h_all;
                }
                int cursor = ITEM_TABLE00;
                // One score column per round. The count is the base-2 logarithm of the team count,
                // truncated to int, and each column pass halves num_rows.
                int num_columns = (int)(Math.log10(num_rows)/Math.log10(2));
                // Centres the names together with the score columns: with 16 teams, 4 columns and
                // w 0.075, left = 0.5 - 3.5*0.0375 = 0.36875.
                float left = 0.5f - (num_columns - 0.5f)*w*0.5f;
                for(int r=0;r<num_rows;r++) {
                    // Bracket page c_page shows the next 16 teams, so each round's fixtures are offset.
                    int f = r/2 + c_page*num_rows/2;
                    items[cursor].state = 1;
                    // Row r sits at top + r*h; the half-row terms cancel here but not in the score
                    // columns below.
                    items[cursor].r_pos.set(left, (r+0.5f)*h+top-0.5f*h);
                    items[cursor].fontalign = 16;
                    // group stage not finished yet: show the group placeholder instead of the team
                    if(s!=0 && cs.stages[0].rounds[cs.stages[0].rounds.length-1].fixtures[0].scores[0] == -1) {
						// Before group results are in, each knockout slot holds a code: the group
						// is code / advancing-per-group and the rank is code %
						// advancing-per-group. With 4 groups and 8 knockout teams, 2 advance per
						// group, so code 5 is group C (char 65 is 'A') with rank 2.
						int num_groups = cs.num_teams/cs.num_group_teams;
						int num_advancingteams = cs.num_knockout_teams/num_groups;
						int gg = cs.stages[s].rounds[0].fixtures[f].teams[r%2]/num_advancingteams;
                    	if(gg<num_groups) {
                    		int rank = cs.stages[s].rounds[0].fixtures[f].teams[r%2]%num_advancingteams;
							if(num_groups==1)
                        		items[cursor++].setText(myBundle.format("B_ChallengeTable_kostage3",rank+1));
							else {
	                            char k = (char)(gg+65);
                        		items[cursor++].setText(myBundle.format("B_ChallengeTable_kostage",k,rank+1));				
                        	}
                    	}
                    	else if(cs.advance!=null)
                    		items[cursor++].setText(myBundle.format("B_ChallengeTable_kostage2",num_advancingteams+1));				
                    } else {
                        // After the group stage, or when the knockout is the first stage, real
                        // team names are shown, with the player's team highlighted.
                        if(cs.stages[s].rounds[0].fixtures[f].teams[r%2] == cs.teamname_index)
                            items[cursor].color.set(mycolor);
                        items[cursor++].setText(myBundle.get(cs.teamnames[cs.stages[s].rounds[0].fixtures[f].teams[r%2]]));
                    }
                }
                float hh = h;
                // One column per round c. num_rows halves after each column and the fixture offset
                // c_page*num_rows/2 halves with it, so a second 16-team page reads fixtures 8 to
                // 15 in round 0, 4 to 7 in round 1, and so on.
                for(int c=0;c<num_columns;c++) {
                    for(int r=0;r<num_rows;r++) {
                    	int f = r/2 + c_page*num_rows/2;
                    	int score = cs.stages[s].rounds[c].fixtures[f].scores[r%2];
	                    // Unplayed scores stay hidden from the reset. Played ones are dimmed
	                    // unless this slot's team is the one getAdvancingTeamKO returns for the
	                    // fixture.
	                    if(score != -1) {
	                        items[cursor].state = 1;		                    	
	                        items[cursor].color.set(headcolor2);
	                        if(cs.getAdvancingTeamKO(cs.stages[s].rounds[c].fixtures[f]) == cs.stages[s].rounds[c].fixtures[f].teams[r%2])
								items[cursor].color.set(textcolor);
	                    }
	                    // Level scores, including two -1 values, get the addendum in parentheses.
	                    if(score==cs.stages[s].rounds[c].fixtures[f].scores[r%2==0?1:0])
	                    	items[cursor++].setText(String.valueOf(cs.stages[s].rounds[c].fixtures[f].scores[r%2])
	                    			+"("+String.valueOf(cs.stages[s].rounds[c].fixtures[f].addendum[r%2])+")");
                		else 
	                    	items[cursor++].setText(String.valueOf(cs.stages[s].rounds[c].fixtures[f].scores[r%2]));

                        items[cursor-1].fontalign = 8;
                        // hh doubles per column, so each score sits midway between the two entries
                        // feeding it. With 16 teams, round 0 row 0 is at y 0.18 beside its name,
                        // and round 1 row 0 is at 0.20, between names at 0.18 and 0.22.
                        items[cursor-1].r_pos.set((c+1)*w+left, (r+0.5f)*hh+top-0.5f*h);
                    }
                    hh *= 2;
                    num_rows /= 2;
                }
                // the winner
                if(cs.stages[cs.stages.length-1].rounds[cs.stages[cs.stages.length-1].rounds.length-1].fixtures[cs.stages[cs.stages.length-1].rounds[cs.stages[cs.stages.length-1].rounds.length-1].fixtures.length-1].scores[0] != -1)
					items[cursor].setText(myBundle.get(cs.getWinner()));
				else
                	items[cursor].setText(myBundle.get("B_Challenge_p_winner"));
                items[cursor].state = 1;
                items[cursor].fontalign = 8;
                // The winner's name is shown once the last fixture of the last stage has a home
                // score, otherwise a placeholder. After the loop hh is h*2^num_columns, so with 16
                // teams it sits at y 0.48 and x about 0.6875.
                items[cursor].r_pos.set(((num_columns)+0.25f)*w+left, 0.5f*hh+top-0.5f*h);
            }
        }
	    
        // Stretches every table and heading cell horizontally about the centre by
        // (1280/720)*aratio; at aratio 720/1280 the factor is 1 and positions are unchanged.
        // actualize then runs on every cell, visible or not.
        float x = 1280f/720f/(1/aratio);
        for(int i=0;i<ITEMSUM_TABLE;i++) {
            items[i+ITEM_TABLE00].r_pos.x = (items[i+ITEM_TABLE00].r_pos.x-0.5f)*x+0.5f;
            items[i+ITEM_TABLE00].actualize();
        }
        for(int i=0;i<ITEMSUM_HEADING;i++) {
            items[i+ITEM_HEADING00].r_pos.x = (items[i+ITEM_HEADING00].r_pos.x-0.5f)*x+0.5f;
            items[i+ITEM_HEADING00].actualize();
        }

	}

    @Override
    public void onSelectItem(int tappeditem)
    {
        // Back returns to the HUD matching the predecessor's type (15, 14 or 17) with transition
        // 4; for any other predecessor, only the base class handles the tap.
        super.onSelectItem(tappeditem);
        if(tappeditem==ITEM_BACK) {
            if(predecessor instanceof ChallengeOld)
                onClosing(getHud(15),4);
            else if(predecessor instanceof ChallengeNew)
                onClosing(getHud(14),4);
            else if(predecessor instanceof ChallengeRecord)
                onClosing(getHud(17),4);

        }
    }

	/**
	 * Resets and fills pagesums and returns their sum. Slots 0 and 1 hold standings or bracket
	 * pages for stages 0 and 1, because stage s writes pagesums[s]; slot 2 sums group-fixture
	 * pages and slot 3 knockout-fixture pages.
	 */
	public int getPageSum(int pagesums[]) {
        int sumpage = 0;
        pagesums[3] = 0;pagesums[2] = 0;pagesums[1] = 0;pagesums[0] = 0;

		// Uses the same set choice as drawTable, so both see the same page layout.
		Challenge c = (Challenge) getHud(13);
        Challenge.ChallengeSet cs;
        if(predecessor instanceof ChallengeRecord)
            cs = c.challengeinfo.cs_rec;
        else
            cs = c.challengeinfo.getChallengeSet();

        for(int s=0;s<cs.stages.length;s++) {
            if(cs.stages[s].type == Challenge.ChallengeSet.Stage.STAGE_KNOCKOUT) {
            	// Bracket pages hold 16 teams each, rounded up: 16 teams give 1 page and 32 give
            	// 2.
            	pagesums[s] = ((cs.num_knockout_teams-1)/16+1);
                int num_rows = 0;
                for(int r=0;r<cs.stages[s].rounds.length;r++) {
                	// Counts fixture rows. In a first-stage knockout the count stops at the first
                	// round with no team; in a second stage it stops at the first unplayed round.
                	// Each round is fixtures+2 rows, and pages are rows/21 rounded up, so 23 rows
                	// give 2 pages.
                	if((s==0 && cs.stages[s].rounds[r].fixtures[0].teams[0] != -1) ||
                			(s==1 && cs.stages[s].rounds[r].fixtures[0].scores[0] != -1)) 	// advancing check
                        num_rows += cs.stages[s].rounds[r].fixtures.length + 2;
                    else
                        break;
                }

            	if(num_rows>0)
            		pagesums[3] += (num_rows-1)/ROWSPERPAGE+1;

            } else {
                // Oversized groups take 20 ranks per page (30 teams give 2 pages). Otherwise
                // groups are split by groupperpage: 8 groups at 3 per page give 3 pages.
                if(cs.num_group_teams > MAXROWSPERPAGE_GS) {
                    pagesums[s] = (cs.num_group_teams-1)/20+1;
                }
                else {
                    int groupperpage = Math.min(MAXROWSPERPAGE_GS,cs.num_teams)/cs.num_group_teams;
                    pagesums[s] = cs.num_teams/cs.num_group_teams;
                    pagesums[s] = (pagesums[s]-1)/groupperpage+1;
                }
                // Group fixtures assume num_group_teams-1 rounds. For 16 teams in groups of 4 that
                // is 10 rows per round and 30 rows, giving 2 pages.
                int num_groups = cs.num_teams/cs.num_group_teams;
                int num_rows_per_round = cs.num_group_teams/2*num_groups + 2;
                int num_rows = num_rows_per_round * (cs.num_group_teams-1);
            	pagesums[2] += (num_rows-1)/ROWSPERPAGE+1;
            }
       }
       sumpage = pagesums[0]+pagesums[1]+pagesums[2]+pagesums[3];
       return sumpage;
	}

    @Override
    public void onOpening(Hud predecessor,int transtyle)
    {
        // neighbors[3] points at the HUD that opened this one, using the same ids as the back
        // button in onSelectItem.
        super.onOpening(predecessor,transtyle);
        if(predecessor instanceof ChallengeOld)
            neighbors[3] = 15;
        else if(predecessor instanceof ChallengeNew)
            neighbors[3] = 14;
        else if(predecessor instanceof ChallengeRecord)
            neighbors[3] = 17;

    	// The page selector shows only when there is more than one page. Its labels are rebuilt on
    	// each opening with 1-based numbers, and it is stopped at the first label to match the
    	// drawTable(0) that follows.
    	int pagesums[] = new int[4];
    	int num_pages = getPageSum(pagesums);
        items[ITEM_PAGE].state = -1;
        if(num_pages>1) {
            items[ITEM_PAGE].state = 1;
            items[ITEM_PAGE].glossary.clear();
			for(int i=0;i<num_pages;i++)
				items[ITEM_PAGE].glossary.add(myBundle.format("B_Challenge_page",i+1));
			items[ITEM_PAGE].stopFlingactionAtGlossary(0);
        }
        drawTable(0);
    }

    @Override
    public void onStopFlinging(int flingingitem) {
        // Redraws with the selector's picked index, which drawTable clamps to the last page.
        super.onStopFlinging(flingingitem);
        if(flingingitem == ITEM_PAGE) {
            drawTable(items[ITEM_PAGE].pickedindex);            
        }
    }

    @Override
    public void resize (int width, int height) {
    	// Skips while items is still null. On landscape screens (height/width at most 1) this
    	// moves the back button, places item B3 at y 1.05 and shifts groups 0, 2 and 3. This
    	// aratio is computed from the arguments, not read from the field.
    	if(items != null) { 
			float aratio = height/(float)width;
			if(aratio<=1) {
		        items[ITEM_BACK].r_pos.set(0.5f,0.97f);
		        items[ITEM_B3].r_pos.set(0.5f,1.05f);
		        {
			        // Group 3's x is 1-0.18*x with x = (1280/720)*aratio, giving 0.82 on a
			        // 1280x720 screen.
			        float x = 1280f/720f/(1/aratio);
	        		groups[3].r_pos.set(1-0.18f*x,0.5f);
		        }
				groups[2].r_pos.set(0.2f,0.53f);
				groups[0].r_pos.set(0.75f,0.5f);			
			}
    	}
        // The base resize runs after these moves.
        super.resize( width,  height);
    } 

	
}
