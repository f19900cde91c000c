/*
 * Runs the challenge selection screen and the tournament model behind it. A carousel offers three
 * quick modes and eight tournament sets, and each set is a ChallengeSet with a round-robin group
 * stage, a knockout stage, or both, built from fixed team lists. ChallengeInfo owns one
 * ChallengeSet per entry of setnames, tracks the chosen set in cs and the chosen mode in cmode (0
 * to 2 for the quick modes, 3 plus the set index for a set), and stores that choice in libGDX
 * Preferences. Each set is either reloaded from its own preferences file or rebuilt by table(),
 * whose Stage constructors read the team counts, advance and gstable, so those must be assigned
 * first. getNextRound, setFixtureResult, updateTableRanking, setAdvancingTeamsGS and
 * getPlacement/saveRecord together step a run from its first round to a stored record, and
 * fixtures are flattened to SRFixture for JSON storage.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Screen state lives in the inherited items and neighbors arrays; neighbors[1] and neighbors[2]
 * get the same screen numbers that onSelectItem opens (17 for records, 12, 14 or 15 for the next
 * step).
 */
public class Challenge extends Hud {

	public static final int ITEM_GLASS = 0;
	public static final int ITEM_B0 = 1;
	public static final int ITEM_CTB = 2;
	/**
	 * ITEM_ART0 to ITEM_ART10 must stay consecutive: ITEM_ART0 + cmode picks the artwork, offsets
	 * 0 to 2 being the three quick modes and 3 to 10 the eight sets in setnames order, and loops
	 * over challengesets.length + 3 walk the whole run.
	 */
	public static final int ITEM_ART0 = 3;
	public static final int ITEM_ART1 = 4;
	public static final int ITEM_ART2 = 5;
	public static final int ITEM_ART3 = 6;
	public static final int ITEM_ART4 = 7;
	public static final int ITEM_ART5 = 8;
	public static final int ITEM_ART6 = 9;
	public static final int ITEM_ART7 = 10;
	public static final int ITEM_ART8 = 11;
	public static final int ITEM_ART9 = 12;
	public static final int ITEM_ART10 = 13;
	public static final int ITEM_B1 = 14;
	public static final int ITEM_B2 = 15;
	public static final int ITEM_B3 = 16;
	public static final int ITEM_NEXT = 17;
	public static final int ITEM_RANKING = 18;
	public static final int ITEM_BACK = 19;
	public static final int ITEM_EXPLANATION = 20;
	public static final int ITEM_HAREA = 21;

	/**
	 * Length of items, one past the highest ITEM_ index.
	 */
	public static final int ITEMSUM = 22;

	/**
	 * The order fixes each set's index: challengesets[i], cmode i + 3, carousel entry i + 3 and
	 * the default table picked in the ChallengeSet constructor all follow it, and each name keys a
	 * preferences file challenge_<name>.
	 */
	public String setnames[] = new String[]{"GATEWAY","RUSSIA2018","EARTHLEAGUE","AMERICACUP","ASIACUP","EUROPACUP","PLANETARYCUP","PLANETARYLEAGUE"};
	
	public ChallengeInfo challengeinfo = new ChallengeInfo();
	
	public class ChallengeInfo{
		String setname = new String(setnames[0]);
		ChallengeSet challengesets[] = new ChallengeSet[Challenge.this.setnames.length];
		ChallengeSet cs = null;
		ChallengeSet cs_rec = null;
		/**
		 * 0, 1 and 2 are set by onStopFlinging for penalty, training and friendly; a set gets 3
		 * plus its index, so ASIACUP at index 4 is 7.
		 */
		public int cmode = 2;
		
		/**
		 * AddScore adds a float into this int; the compound assignment truncates, so adding 2.7 to
		 * 0 leaves 2.
		 */
		public int score = 0;

		/**
		 * Each ChallengeSet constructor reads its own preferences file or builds its default
		 * table, so this touches all eight set files; cs and cs_rec start on the first set.
		 */
		ChallengeInfo(){
			for( int i = 0 ; i < challengesets.length ; i++ ) challengesets[i] = new ChallengeSet(setnames[i]);
			cs = cs_rec = challengesets[0];
		}
		
		/**
		 * When no set carries the given name, setname still changes but cs and cmode keep their
		 * old values.
		 */
		public void setInfo(String setname){
			this.setname = new String(setname);
			for( int i = 0 ; i < challengesets.length ; i++ ){
				if( challengesets[i].name.equals(setname) ){
					cs = challengesets[i];
					cmode = i + 3;
					break;
				}
			}
		}
		
		public ChallengeSet getChallengeSet(){
			return cs;
		}
		
		void AddScore( float point ){
			score += point;
		}
		
		/**
		 * The record must be saved before reset(), because reset() clears teamname and every score
		 * that getPlacement reads; reset() then writes the main file, which also stores the grown
		 * recs list.
		 */
		public void resetCs(){
			if( cs.isDone() ) cs.saveRecord();
			cs.reset();
		}

		/**
		 * Only the carousel choice goes to the shared "challenge" file; each set's progress lives
		 * in its own file.
		 */
		public void saveSharedPreference(){
			Preferences prefs = Gdx.app.getPreferences("challenge");
		    prefs.putInteger("cmode", cmode);
		    prefs.putString("setname", setname);
		    prefs.flush();
		}
		
		/**
		 * setInfo runs before the stored cmode is read, so the stored cmode wins; a saved cmode of
		 * 1 stays 1 even when setname names a set.
		 */
		public void loadSharedPreference(){
			Preferences prefs = Gdx.app.getPreferences("challenge");
			setname = prefs.getString("setname");
			setInfo(setname);
		    cmode = prefs.getInteger("cmode",cmode);
		}
		
		/**
		 * Clears only the "challenge" file; per-set files and their records are untouched.
		 */
		public void deleteSharedPreference(){
			Preferences prefs = Gdx.app.getPreferences("challenge");
			prefs.clear();
			prefs.flush();
		}
		
		/**
		 * Loads stored run number rec_index of the current set into cs_rec and returns true on
		 * success; if loading fails, cs_rec falls back to the first set and the result is false.
		 */
		public boolean loadRec( int rec_index ){
			boolean ret = false;
			if( rec_index <= cs.recs.size() ){
				// The no-argument constructor skips the constructor's own loading and default
				// table, so only the record file fills this object.
				cs_rec = new ChallengeSet();
				cs_rec.name = new String(cs.name);
				if( !cs_rec.loadSharedPreference(rec_index) ){
					cs_rec = challengesets[0];
				}else ret = true;
			}
			return ret;
		}
		
		/**
		 * Changes only the in-memory set; the values reach storage with the next
		 * saveSharedPreference of cs.
		 */
		public void updateStrategy( float strategy_attack, String tactpathname ){
			cs.strategy_attack = strategy_attack;
			cs.tactpathname = tactpathname;
		}
	}

	/**
	 * One tournament: team names, stage structure and results, the user's team as name and index,
	 * strategy values and a list of finished runs. The live state is stored under
	 * challenge_<name>, and each finished run under challenge_<name>_rec<k>.
	 */
	public class ChallengeSet {
		String name = new String( setnames[0] );
		/**
		 * A team's position here is its id in fixtures and in roundrobinteams.
		 */
		public String teamnames[] = {"noname"};
		public String qualifiedteams[] = {};
		String unlock[] = null;
		/**
		 * Knockout first-round slot pairs. A slot k below groups × advancing-per-group means group
		 * k / perGroup at rank k % perGroup; larger slots are filled in setAdvancingTeamsGS from
		 * the best teams at the next rank.
		 */
		public int advance[] = null;
		/**
		 * Flat per-group schedule of in-group positions, two per fixture and n/2 fixtures per
		 * round; it is used only when its length is exactly (n/2)·(n−1)·2.
		 */
		public int gstable[] = null;
		int num_teams = 0;
		/**
		 * Teams per group; 0 means no group stage, just as num_knockout_teams 0 means no knockout
		 * stage.
		 */
		int num_group_teams = 0;
		int num_knockout_teams = 0;
		public Stage stages[] = null;
		String teamname = null;
		int teamname_index = 0;
		int qualifiedteamname_index = 0;
		public float strategy_attack = 0.5f;
		public float strategy_longball = 0.5f;
		public float strategy_wide = 0.5f;
		String tactpathname = null;
		/**
		 * Position t holds team t, so groups are consecutive blocks of num_group_teams;
		 * setFixtureResult and updateTableRanking index the list by that layout.
		 */
		ArrayList<roundrobinteam> roundrobinteams = new ArrayList<roundrobinteam>();
		ArrayList<csrec> recs = new ArrayList<csrec>();

		/**
		 * Builds a round-robin template by trying every ordering of the slot characters in q: each
		 * full ordering is read as n/2 pairs, dropped if any pair already appears in a checked
		 * round in either order, and otherwise written into the first round still marked -1. For n
		 * = 4 this yields 0-1 2-3, then 0-2 1-3, then 0-3 1-2, filling all three rounds.
		 */
		public void permutation2(String q, String ans, int match_teams[], int num_group_teams) {
			if (q.length() <= 1){
				String qq = new String(ans + q);
				for( int r = 0 ; r < num_group_teams - 1 ; r++ ){
					// Only rounds whose checked entry is not -1 are compared, so empty rounds
					// never reject a candidate.
					if( match_teams[ (num_group_teams/2) * r ] != -1 ){
						for( int f = 0 ; f < num_group_teams/2 ; f++ ){
							int n0 = (num_group_teams/2*r+f)*2;
							int n1 = (num_group_teams/2*r+f)*2+1;
							// Subtracting 48 undoes the +48 that turned slot numbers into
							// characters.
							int t0 = qq.charAt(f*2+0)-48;
							int t1 = qq.charAt(f*2+1)-48;
							if( (match_teams[n0] == t0 && match_teams[n1] == t1)
							|| (match_teams[n1] == t0 && match_teams[n0] == t1) )
							return;
						}
					}
				}
				// A round counts as free when its first slot, at index n·r, is still -1; once all
				// n−1 rounds are written, later orderings change nothing.
				for( int r = 0 ; r < num_group_teams - 1 ; r++ ){
					if( match_teams[ (num_group_teams/2*2) * r ] == -1 ){
						int numro = r * (num_group_teams/2);
						for( int f = 0 ; f < num_group_teams/2 ; f++ ){
							match_teams[(numro+f)*2+0] = qq.charAt(f*2+0)-48;
							match_teams[(numro+f)*2+1] = qq.charAt(f*2+1)-48;
						}
						break;
					}
				}
			}else{
				// Recursion produces all n! orderings, which is why 20-team leagues pass a gstable
				// table instead.
				for (int i = 0; i < q.length(); i++){
					permutation2(q.substring(0, i) + q.substring(i + 1), ans + q.charAt(i), match_teams, num_group_teams);
				}
			}
		}
		
		/**
		 * Leaves every field at its default; loadRec fills such an object from a record file.
		 */
		ChallengeSet(){}
		
		ChallengeSet( String setname ){
			name = setname;
			String namae = Gdx.app.getPreferences("challenge_" + name).getString("name","not found");
			// The stored file is used only when its saved name matches and loading succeeds.
			// Loading fails when no user team was stored, as after reset(), so such a set is
			// rebuilt from its default table while recs and strategy values read before the
			// failure are kept.
			if( !(namae.contentEquals(name) && loadSharedPreference()) ){

				// Each branch passes a team list, group size and knockout size: GATEWAY one group
				// of 4 then a two-team final; RUSSIA2018 eight groups of 4 then 16; EARTHLEAGUE
				// and PLANETARYLEAGUE one 20-team league with a 380-entry gstable; AMERICACUP
				// three groups to 8 and ASIACUP and EUROPACUP six groups to 16, all with advance
				// tables; PLANETARYCUP four groups to 8.
				if( name.contentEquals(setnames[0]) ) table( new String[]{"CHILE","NIGERIA","ROMANIA","HONDURAS"}, 4, 2, null );
				else if( name.contentEquals(setnames[1]) ) table( new String[]{
						"RUSSIA","SAUDIARABIA","EGYPT","URUGUAY","PORTUGAL","SPAIN","MOROCCO","IRAN",
						"FRANCE","AUSTRALIA","PERU","DENMARK","ARGENTINA","ICELAND","CROATIA","NIGERIA",
						"BRAZIL","SWITZERLAND","COSTARICA","SERBIA","GERMANY","MEXICO","SWEDEN","SOUTHKOREA",
						"BELGIUM","PANAMA","TUNISIA","ENGLAND","POLAND","SENEGAL","COLOMBIA","JAPAN"
						}, 4, 16, null );
				else if( name.contentEquals(setnames[2]) ) table( new String[]{
						"BELGIUM","TUNISIA","SPAIN","NETHERLANDS",
						"FRANCE","ARGENTINA","JAPAN","CHILE",
						"COLOMBIA","PORTUGAL","USA","CROATIA",
						"SENEGAL","IRAN","ENGLAND","BRAZIL",
						"URUGUAY","ITALY","MEXICO","DENMARK"
						}, 20, 0, null , 
						new int[]{0,8,17,9,4,3,5,7,6,14,13,15,18,1,2,10,12,16,11,19
								,15,11,1,17,3,18,8,2,9,5,14,0,7,12,16,4,10,6,19,13
								,1,10,5,15,7,13,12,19,17,2,11,8,4,6,18,14,9,0,16,3
								,10,9,0,1,2,18,6,16,8,4,13,17,14,11,3,5,15,12,19,7
								,1,2,5,13,7,8,9,3,12,14,17,10,18,19,16,15,4,0,11,6
								,19,16,3,7,6,1,10,5,13,11,14,4,15,17,8,9,2,12,0,18
								,7,16,1,8,11,5,14,13,18,17,19,15,4,10,0,2,6,3,12,9
								,9,11,3,19,5,4,10,14,15,7,16,1,17,0,2,6,13,12,8,18
								,19,2,4,17,7,11,10,3,12,5,14,1,15,8,13,18,6,0,16,9
								,11,16,0,15,5,19,9,7,17,14,18,10,1,4,2,13,8,6,3,12
								,14,8,7,18,12,1,13,3,15,2,19,9,16,5,10,0,4,11,6,17
								,0,16,1,7,3,15,5,6,8,10,9,13,18,4,11,12,17,19,2,14
								,19,8,5,14,11,2,12,17,15,1,16,18,9,4,13,6,3,0,7,10
								,2,5,8,16,17,11,18,12,0,7,1,3,4,15,6,19,10,13,14,9
								,4,12,2,9,6,7,8,3,14,15,17,16,18,5,0,11,1,13,10,19
								,19,4,3,17,5,1,7,2,15,18,16,14,12,8,13,0,9,6,11,10
								,3,14,7,4,5,17,15,10,12,6,13,8,19,0,11,1,9,18,16,2
								,8,5,0,12,2,3,4,13,17,7,14,19,10,16,18,11,1,9,6,15
								,0,9,6,4,2,17,10,1,13,7,14,18,15,5,19,12,3,16,8,11
								}, null );
				else if( name.contentEquals(setnames[3]) ) table( new String[]{
						"BRAZIL","BOLIVIA","VENEZUELA","PERU",
						"ARGENTINA","COLOMBIA","PARAGUAY","QATAR",
						"URUGUAY","ECUADOR","JAPAN","CHILE",
						}, 4, 8, new int[]{0,7,1,3,2,5,4,6}, null, null );
				else if( name.contentEquals(setnames[4]) ) table( new String[]{
						"UAE","BAHRAIN","INDIA","THAILAND",
						"AUSTRALIA","JORDAN","PALESTINE","SYRIA",
						"SOUTHKOREA","PHILIPPINES","KYRGYZ","CHINA",
						"IRAN","YEMEN","VIETNAM","IRAQ",
						"SAUDIARABIA","KOREADPR","LEBANON","QATAR",
						"JAPAN","TURKMENISTAN","OMAN","UZBEKISTAN"
						}, 4, 16, new int[]{1,5,6,12,2,13,10,9,4,14,8,7,0,15,3,11}, null, null);
				else if( name.contentEquals(setnames[5]) ) table( new String[]{
						"FRANCE","ROMANIA","ALBANIA","SWITZERLAND",
						"WALES","SLOVAKIA","ENGLAND","RUSSIA",
						"POLAND","NORTHERNIRELAND","GERMANY","UKRAINE",
						"TURKEY","CROATIA","SPAIN","CZECH",
						"IRELAND","SWEDEN","BELGIUM","ITALY",
						"AUSTRIA","HUNGARY","PORTUGAL","ICELAND"
						}, 4, 16, new int[]{1,5,6,12,2,13,10,9,4,14,8,7,0,15,3,11}, null, null);
				else if( name.contentEquals(setnames[6]) ) table( new String[]{
						"EARTH","MOON","MARS","PHOBOS",
						"IO","EUROPA","GANYMEDE","CALLISTO",
						"MIMAS","ENCELADUS","TITAN","PHOEBE",
						"URANUS","NEPTUNE","TRITON","PLUTO"
						}, 4, 8, null);
				else if( name.contentEquals(setnames[7]) ) table( new String[]{
						"EARTH","MERCURY","VENUS","MOON","MARS",
						"PHOBOS","DEIMOS","IO","EUROPA","GANYMEDE",
						"CALLISTO","MIMAS","ENCELADUS","TITAN","PHOEBE",
						"URANUS","NEPTUNE","TRITON","PLUTO","CHARON"
						}, 20, 0, null , 
						new int[]{0,8,17,9,4,3,5,7,6,14,13,15,18,1,2,10,12,16,11,19
								,15,11,1,17,3,18,8,2,9,5,14,0,7,12,16,4,10,6,19,13
								,1,10,5,15,7,13,12,19,17,2,11,8,4,6,18,14,9,0,16,3
								,10,9,0,1,2,18,6,16,8,4,13,17,14,11,3,5,15,12,19,7
								,1,2,5,13,7,8,9,3,12,14,17,10,18,19,16,15,4,0,11,6
								,19,16,3,7,6,1,10,5,13,11,14,4,15,17,8,9,2,12,0,18
								,7,16,1,8,11,5,14,13,18,17,19,15,4,10,0,2,6,3,12,9
								,9,11,3,19,5,4,10,14,15,7,16,1,17,0,2,6,13,12,8,18
								,19,2,4,17,7,11,10,3,12,5,14,1,15,8,13,18,6,0,16,9
								,11,16,0,15,5,19,9,7,17,14,18,10,1,4,2,13,8,6,3,12
								,14,8,7,18,12,1,13,3,15,2,19,9,16,5,10,0,4,11,6,17
								,0,16,1,7,3,15,5,6,8,10,9,13,18,4,11,12,17,19,2,14
								,19,8,5,14,11,2,12,17,15,1,16,18,9,4,13,6,3,0,7,10
								,2,5,8,16,17,11,18,12,0,7,1,3,4,15,6,19,10,13,14,9
								,4,12,2,9,6,7,8,3,14,15,17,16,18,5,0,11,1,13,10,19
								,19,4,3,17,5,1,7,2,15,18,16,14,12,8,13,0,9,6,11,10
								,3,14,7,4,5,17,15,10,12,6,13,8,19,0,11,1,9,18,16,2
								,8,5,0,12,2,3,4,13,17,7,14,19,10,16,18,11,1,9,6,15
								,0,9,6,4,2,17,10,1,13,7,14,18,15,5,19,12,3,16,8,11
								}, null );
			}
		}
		
		/**
		 * The new record's index equals recs.size() before the add, and the record file suffix
		 * uses recs.size() − 1, the same number.
		 */
		public void saveRecord(){
			recs.add(new csrec( recs.size(), teamname, getPlacement(new int[2]), 0 ));
			saveSharedPreference( true );
		}
		
		public void saveSharedPreference(){
			saveSharedPreference( false );
		}
		
		/**
		 * With record true the snapshot goes to a numbered record file and omits the recs list;
		 * with false it overwrites the live file.
		 */
		public void saveSharedPreference( boolean record ){
			Json json = new Json();
			String prefname = "challenge_" + name;
			if( record ) prefname += "_rec" + String.valueOf(recs.size()-1);
			Preferences prefs = Gdx.app.getPreferences(prefname);
			prefs.putString("name",name);
			// Removing the key makes a later load leave teamname null, and that load then returns
			// false.
			if( teamname != null ) prefs.putString("teamname",teamname);
			else prefs.remove("teamname");
			prefs.putInteger("num_teams", num_teams);
			prefs.putInteger("num_group_teams", num_group_teams);
			prefs.putInteger("num_knockout_teams", num_knockout_teams);
			// Nothing is written for a null advance, so a load keeps whatever advance the object
			// already had.
			if( advance != null ) prefs.putString("advance",json.toJson(advance));
			prefs.putFloat("strategy_attack",strategy_attack);
			prefs.putFloat("strategy_longball",strategy_longball);
			prefs.putFloat("strategy_wide",strategy_wide);
			prefs.putString("teamnames",json.toJson(teamnames));
			prefs.putString("qualifiedteams",json.toJson(qualifiedteams));
			prefs.putString("roundrobinteams",json.toJson(roundrobinteams));
			// Every fixture is stored with its stage, round and fixture indices; stage types are
			// not stored and are inferred again on load.
			com.badlogic.gdx.utils.Array< SRFixture > srfs = new com.badlogic.gdx.utils.Array< SRFixture >();
			for( int s = 0 ; s < stages.length ; s++ ){
				for( int r = 0 ; r < stages[s].rounds.length ; r++ ){
					for( int f = 0 ; f < stages[s].rounds[r].fixtures.length ; f++ ){
						 srfs.add(new SRFixture(s, r, f, stages[s].rounds[r].fixtures[f]));
					}
				}
			}
			prefs.putString("stages",json.toJson(srfs));
			// The record history lives only in the live file, never inside a record file.
			if( !record && recs.size() > 0 ) prefs.putString("recs",json.toJson(recs));
			prefs.flush();
		}

		public boolean loadSharedPreference(){
			return loadSharedPreference(-1);
		}

		/**
		 * Reads the live file for a negative rec_index, or record file rec_index otherwise, and
		 * overwrites fields as it goes. It returns false when teamnames or teamname ends up null,
		 * and by then earlier fields have already changed.
		 */
		public boolean loadSharedPreference( int rec_index ){
			Json json = new Json();
			String prefname = "challenge_" + name;
			if( 0 <= rec_index ) prefname += "_rec" + String.valueOf(rec_index);
			Preferences prefs = Gdx.app.getPreferences(prefname);
			name = prefs.getString("name",name);
			String tn = prefs.getString("teamname");
			// A missing or empty stored name leaves the current teamname as it was.
			if( tn != null && tn.length() > 0 ) teamname = tn;
			num_teams = prefs.getInteger("num_teams",num_teams);
			num_group_teams = prefs.getInteger("num_group_teams",num_group_teams);
			num_knockout_teams = prefs.getInteger("num_knockout_teams",num_knockout_teams);
			int av[] = new int[0];
			int av1[] = json.fromJson(av.getClass(),prefs.getString("advance"));
			if(av1 != null && av1.length > 0) advance = av1;
			strategy_attack = prefs.getFloat("strategy_attack",strategy_attack);
			strategy_longball = prefs.getFloat("strategy_longball",strategy_longball);
			strategy_wide = prefs.getFloat("strategy_wide",strategy_wide);
			roundrobinteams = (ArrayList<roundrobinteam>) json.fromJson(roundrobinteams.getClass(),prefs.getString("roundrobinteams"));
			String t[] = json.fromJson(teamnames.getClass(),prefs.getString("teamnames"));
			if( t != null ) teamnames = t;
			String t2[] = json.fromJson(qualifiedteams.getClass(),prefs.getString("qualifiedteams"));
			if( t2 != null ) qualifiedteams = t2;
			// Arrays are sized from the largest index seen at each level: if the largest stage
			// index is 1, two stages are made, and each round gets as many fixtures as its largest
			// f plus one.
			com.badlogic.gdx.utils.Array< SRFixture > srfs = (com.badlogic.gdx.utils.Array< SRFixture >)json.fromJson(new com.badlogic.gdx.utils.Array< SRFixture >().getClass(),prefs.getString("stages"));
			if( srfs != null ){
				int s_max = 0;
				for( int i = 0 ; i < srfs.size ; i++ ) s_max = Math.max(srfs.get(i).s, s_max);
				stages = new Stage[s_max+1];
				for( int s = 0 ; s <= s_max ; s++ ){
					int r_max = 0;
					for( int i = 0 ; i < srfs.size ; i++ ){
						if( srfs.get(i).s == s ) r_max = Math.max(srfs.get(i).r, r_max);
					}
					stages[s] = new Stage();
					stages[s].rounds = new Round[r_max+1];
					for( int r = 0 ; r <= r_max ; r++ ){
						int f_max = 0;
						for( int i = 0 ; i < srfs.size ; i++ ){
							if( srfs.get(i).s == s && srfs.get(i).r == r ) f_max = Math.max(srfs.get(i).f, f_max);
						}
						stages[s].rounds[r] = new Round(f_max+1);
					}
				}
				// Each stored fixture is copied into the slot its coordinates name, so the stored
				// order does not matter.
				for( int i = 0 ; i < srfs.size ; i++ ){
					stages[srfs.get(i).s].rounds[srfs.get(i).r].fixtures[srfs.get(i).f].teams[0] = srfs.get(i).teams[0];
					stages[srfs.get(i).s].rounds[srfs.get(i).r].fixtures[srfs.get(i).f].teams[1] = srfs.get(i).teams[1];
					stages[srfs.get(i).s].rounds[srfs.get(i).r].fixtures[srfs.get(i).f].scores[0] = srfs.get(i).scores[0];
					stages[srfs.get(i).s].rounds[srfs.get(i).r].fixtures[srfs.get(i).f].scores[1] = srfs.get(i).scores[1];
					stages[srfs.get(i).s].rounds[srfs.get(i).r].fixtures[srfs.get(i).f].addendum[0] = srfs.get(i).addendum[0];
					stages[srfs.get(i).s].rounds[srfs.get(i).r].fixtures[srfs.get(i).f].addendum[1] = srfs.get(i).addendum[1];
					stages[srfs.get(i).s].rounds[srfs.get(i).r].fixtures[srfs.get(i).f].auxiliary[0] = srfs.get(i).auxiliary[0];
					stages[srfs.get(i).s].rounds[srfs.get(i).r].fixtures[srfs.get(i).f].auxiliary[1] = srfs.get(i).auxiliary[1];
				}
			}
			// Record files carry no recs list, so loading one keeps the current list.
			if( rec_index < 0 ){
				ArrayList<csrec>r = (ArrayList<csrec>) json.fromJson(recs.getClass(),prefs.getString("recs"));
				if( r != null ) recs = r;
			}
			// If the stored name is not among teamnames, the user falls back to team 0 and takes
			// its name.
			if( teamnames != null && teamname != null ){
				for( int i = 0 ; i < teamnames.length ; i++ ){
					if( teamnames[i].contentEquals(teamname) ){
						teamname_index = i;
						break;
					}else if( i == teamnames.length - 1 ){
						teamname_index = 0;
						teamname = new String(teamnames[0]);
					}
				}
				// Two stages are always groups then knockout. A single stage whose first two
				// rounds have equal fixture counts is a league, for example 10 and 10 in a 20-team
				// league, while 8 then 4 is a knockout; a single round is treated as knockout.
				if( stages.length > 1 ){
					stages[0].type = Stage.STAGE_ROUNDROBIN;
					stages[1].type = Stage.STAGE_KNOCKOUT;
				}else{
					if( stages[0].rounds.length > 1 ){
						if( stages[0].rounds[0].fixtures.length == stages[0].rounds[1].fixtures.length ){
							stages[0].type = Stage.STAGE_ROUNDROBIN;
						}else{
							stages[0].type = Stage.STAGE_KNOCKOUT;
						}
					}else{
						stages[0].type = Stage.STAGE_KNOCKOUT;
					}
				}
			}else return false;
			// With a non-empty qualifiedteams list that lacks teamname, the user name is replaced
			// by qualifiedteams[0].
			if( qualifiedteams != null && teamname != null ){
				for( int i = 0 ; i < qualifiedteams.length ; i++ ){
					if( qualifiedteams[i].contentEquals(teamname) ){
						qualifiedteamname_index = i;
						break;
					}else if( i == qualifiedteams.length - 1 ){
						qualifiedteamname_index = 0;
						teamname = new String(qualifiedteams[0]);
					}
				}
			}
			return true;
		}
		
		/**
		 * An index outside teamnames selects team 0.
		 */
		public void setTeamname( int index ){
			teamname_index = 0;
			if( 0 <= index && index < teamnames.length ){
				teamname_index = index;
			}
			teamname = new String(teamnames[teamname_index]);
		}
		
		/**
		 * The chosen qualified team is written over teamnames[0] and becomes team id 0; index must
		 * lie within qualifiedteams.
		 */
		public void setQualifiedteamname( int index ){
			qualifiedteamname_index = index;
			teamname_index = 0;
			teamname = new String(qualifiedteams[index]);
			teamnames[teamname_index] = new String(teamname);
		}

		/**
		 * A name already in the list is ignored; otherwise the array grows by one with the new
		 * name last, and the live file is saved at once.
		 */
		public void addQualifiedteamname( String newteamname ){
			for( int i = 0 ; i < qualifiedteams.length ; i++ ){
				if( qualifiedteams[i].contentEquals(newteamname) ){
					return;
				}
			}
			String qf[] = qualifiedteams;
			int qfnum = qf.length+1;
			qualifiedteams = new String[qfnum];
			for( int i = 0 ; i < qfnum ; i++ ){
				if( i < qf.length ) qualifiedteams[i] = new String(qf[i]);
				else qualifiedteams[i] = new String(newteamname);
			}
			saveSharedPreference();
		}
		
		/**
		 * advance and gstable are assigned before delegating because the Stage constructors read
		 * them.
		 */
		void table( String teamnames[], int group_teams, int knockout_teams, int advance[], int gstable[], String unlock[] ){
			this.advance = advance;
			this.gstable = gstable;
			table( teamnames, group_teams, knockout_teams, unlock );
		}

		/**
		 * The counts must be set before any Stage is built, since the Stage constructors size
		 * rounds from them.
		 */
		void table( String teamnames[], int group_teams, int knockout_teams, String unlock[] ){
			this.teamnames = teamnames;
			this.unlock = unlock;
			num_teams = this.teamnames.length;
			num_group_teams = group_teams;
			num_knockout_teams = knockout_teams;
			int num_s = 0;
			// One stage per non-zero count, so a set has one or two stages, groups first.
			if( num_group_teams > 0 ) num_s++;
			if( num_knockout_teams > 0 ) num_s++;
			stages = new Stage[num_s];
			num_s = 0;
			if( num_group_teams > 0 ){
				stages[num_s] = new Stage(Stage.STAGE_ROUNDROBIN);
				num_s++;
				// A list that a failed load left behind is replaced, not appended to.
				roundrobinteams.clear();
				for( int t = 0 ; t < num_teams ; t++ ){
					// Team t goes to group t / n with starting ranking t % n; with n = 4, team 6
					// is in group 1 and starts third.
					roundrobinteams.add(new roundrobinteam(t, t/num_group_teams, t%num_group_teams));
				}
			}
			if( num_knockout_teams > 0 ){
				stages[num_s] = new Stage(Stage.STAGE_KNOCKOUT); num_s++;
			}
		}

		/**
		 * Restores the run to its start: fixtures get their scheduled pairing back from auxiliary,
		 * group stats are cleared, and the file is saved with teamname null, so the next
		 * construction rebuilds the default table.
		 */
		public void reset(){
			teamname = null;
			strategy_attack = 0.5f;
			strategy_longball = 0.5f;
			strategy_wide = 0.5f;
			tactpathname = null;
			for( int s = 0 ; s < stages.length ; s++ ){
				for( int r = 0 ; r < stages[s].rounds.length ; r++ ){
					for( int f = 0 ; f < stages[s].rounds[r].fixtures.length ; f++ ){
						stages[s].rounds[r].fixtures[f].reset();
					}
				}
			}
			for( int t = 0 ; t < roundrobinteams.size() ; t++ ){
				// The starting ranking is the position inside the group again, index %
				// num_group_teams.
				roundrobinteams.get(t).reset(roundrobinteams.get(t).index%num_group_teams);
			}
			saveSharedPreference();
		}

		/**
		 * Scans stages, rounds and fixtures in order for the first fixture where the user's team
		 * has no score yet and returns the other side's name; it returns teamnames[0] when none is
		 * left.
		 */
		public String getNextOpponent(  ){
			for( int s = 0 ; s < stages.length ; s++ ){
				for( int r = 0 ; r < stages[s].rounds.length ; r++ ){
					for( int f = 0 ; f < stages[s].rounds[r].fixtures.length ; f++ ){
						for( int t = 0 ; t < 2 ; t++ ){
							if( stages[s].rounds[r].fixtures[f].teams[t] == teamname_index
							&& stages[s].rounds[r].fixtures[f].scores[t] == -1 ){
								return new String(teamnames[stages[s].rounds[r].fixtures[f].teams[t==0?1:0]]);
							}
						}
					}
				}
			}
			return new String(teamnames[0]);
		}
		
		/**
		 * result needs at least five entries: stage type, stage index, stage count, round index
		 * and rounds in that stage. After the RUSSIA2018 group stage it gives {1, 1, 2, 0, 4} and
		 * the 8 fixtures of the round of 16; when all is played every entry is -1 and the return
		 * is null.
		 */
		public Fixture[] getNextRound( int result[] ){
			for( int s = 0 ; s < stages.length ; s++ ){
				for( int r = 0 ; r < stages[s].rounds.length ; r++ ){
					for( int f = 0 ; f < stages[s].rounds[r].fixtures.length ; f++ ){
						for( int t = 0 ; t < 2 ; t++ ){
							if( stages[s].rounds[r].fixtures[f].scores[t] == -1 ){
								// A lone stage is a knockout when there are knockout teams,
								// otherwise a league.
								if( stages.length == 1 ){
									if( num_knockout_teams > 0 ) result[0] = Stage.STAGE_KNOCKOUT;
									else result[0] = Stage.STAGE_ROUNDROBIN;
								}else if( s == 0 ) result[0] = Stage.STAGE_ROUNDROBIN;
								else result[0] = Stage.STAGE_KNOCKOUT;
								result[1] = s;
								result[2] = stages.length;
								result[3] = r;
								result[4] = stages[s].rounds.length;
								return stages[s].rounds[r].fixtures;
							}
						}
					}
				}
			}
			result[4] = -1;
			result[3] = -1;
			result[2] = -1;
			result[1] = -1;
			result[0] = -1;
			return null;
		}

		/**
		 * sr1 and sr3 are the stage and round indices as reported in result[1] and result[3]. The
		 * fixtures' slot numbers are overwritten with real team ids, while auxiliary keeps the
		 * slots for reset().
		 */
		public void setAdvancingTeamsGS( int sr1, int sr3 ){
			if( advance == null ){
				// Without an advance table every slot maps directly to a group position through
				// getAdvancingTeamGS.
				for( int f = 0 ; f < stages[sr1].rounds[sr3].fixtures.length ; f++ ){
					stages[sr1].rounds[sr3].fixtures[f].teams[0] = getAdvancingTeamGS(stages[sr1].rounds[sr3].fixtures[f].teams[0]);
					stages[sr1].rounds[sr3].fixtures[f].teams[1] = getAdvancingTeamGS(stages[sr1].rounds[sr3].fixtures[f].teams[1]);
				}
			}else{
				// For AMERICACUP this gives 3 groups and 8 / 3 = 2 advancing per group, so slots 6
				// and 7 are extra places.
				int num_groups = num_teams / num_group_teams;
				int num_advancingteams = num_knockout_teams / num_groups;
				int oppo_groups[] = new int[advance.length];
				int num_oppo_groups = 0;
				// For each fixture with an extra slot, the group of the regular opponent is
				// recorded; with advance {0,7,1,3,2,5,4,6} that is group 0 for fixture 0 and group
				// 2 for fixture 3.
				for( int f = 0 ; f < stages[sr1].rounds[sr3].fixtures.length ; f++ ){
					if( advance[f*2+0] >= num_groups * num_advancingteams ){
						oppo_groups[num_oppo_groups] = advance[f*2+1] / num_advancingteams;
						num_oppo_groups++;
					}else if( advance[f*2+1] >= num_groups * num_advancingteams ){
						oppo_groups[num_oppo_groups] = advance[f*2+0] / num_advancingteams;
						num_oppo_groups++;
					}
				}
				if( num_oppo_groups != 0 ){
					String oppo_groups_str = new String();
					for( int i = 0 ; i < num_oppo_groups ; i++ ){
						// Groups become letters, 0 as 'a', so orderings can be searched as
						// strings.
						char a = (char)(oppo_groups[i] + 97);
						oppo_groups_str += a;
					}
					ArrayList<roundrobinteam> rrtarray = new ArrayList<roundrobinteam>();
					// Candidates are the teams whose ranking equals num_advancingteams, the next
					// rank down (0-based 2, third place).
					for( int t = 0 ; t < roundrobinteams.size() ; t++ ){
						 roundrobinteam rrt = roundrobinteams.get(t);
						 if( rrt.ranking == num_advancingteams ) rrtarray.add(rrt);
					}
					// Only the best num_oppo_groups candidates by table order take the extra
					// places.
					Collections.sort( rrtarray, new gtcomparator() );
					String advance_team_groups_str = new String();
					for( int t = 0 ; t < num_oppo_groups ; t++ ){
						 roundrobinteam rrt = rrtarray.get(t);
						 char a = (char)(rrt.index_group + 97);
						 advance_team_groups_str += a;
					}
					
					// at is cleared first so a search that accepts no ordering leaves it empty.
					at = new String();
					permutation( oppo_groups_str, advance_team_groups_str, "" );
					
					// a counts the extra slots filled so far; the i-th entry of at names the group
					// for the i-th extra slot in advance order.
					int a = 0;
					for( int i = 0 ; i < advance.length ; i++ ){
						if( advance[i] >= num_groups * num_advancingteams ){
							for( int t = 0 ; t < rrtarray.size() ; t++ ){
								 roundrobinteam rrt = rrtarray.get(t);
								 // When at is shorter than needed, the slot keeps its slot number.
								 if( at.length() > a && rrt.index_group == at.charAt(a) - 97 ){
									 stages[sr1].rounds[sr3].fixtures[i/2].teams[i%2] = rrt.index;
									 a++;
									 break;
								 }
							}
						}else stages[sr1].rounds[sr3].fixtures[i/2].teams[i%2] = getAdvancingTeamGS(advance[i]);
					}
				}
			}
		}
		
		/**
		 * Result of the last permutation search: a string of group letters, one per extra slot.
		 */
		String at = new String();

		/**
		 * Tries every ordering of the group letters in q and accepts one where no position repeats
		 * the opponent's group in opposite. With opposite "ac" and q "ab", "ab" fails at position
		 * 0 and "ba" is accepted.
		 */
		public void permutation(String opposite, String q, String ans) {
			if (q.length() <= 1){
				String qq = new String(ans + q);
				boolean done = true;
				for( int s = 0 ; s < opposite.length() ; s++ ){
					if( qq.charAt(s) == opposite.charAt(s) ){
						done = false;
						break;
					}
				}
				// A later valid ordering overwrites an earlier one, so at ends as the last valid
				// ordering in generation order.
				if( done ) at = new String(qq);
			}else{
				for (int i = 0; i < q.length(); i++){
					permutation(opposite, q.substring(0, i) + q.substring(i + 1), ans + q.charAt(i));
				}
			}
		}

		/**
		 * Maps a slot to a team id: group = slot / advancing-per-group and rank = slot %
		 * advancing-per-group. In RUSSIA2018, slot 3 is group 1 at rank 1; slots past the last
		 * group, or an unmatched search, give 0.
		 */
		public int getAdvancingTeamGS( int index ){
			int num_groups = num_teams / num_group_teams;
			int num_advancingteams = num_knockout_teams / num_groups;
			int group_index = index / num_advancingteams;
			if( group_index < num_groups ){
				int rank = index % num_advancingteams;
				for( int t= 0 ; t < roundrobinteams.size() ; t++ ){
					roundrobinteam rrt = roundrobinteams.get(t);
					if( rrt.index_group == group_index && rrt.ranking == rank ) return rrt.index;
				}
			}
			return 0;
		}

		/**
		 * The higher score wins; on equal scores the higher addendum wins; on a full tie
		 * Math.round(Math.random()) picks side 0 or 1. Scores 1-1 with addendum 5-4 give teams[0].
		 */
		public int getAdvancingTeamKO( Fixture fixture ){
			return fixture.scores[0] > fixture.scores[1] ? fixture.teams[0]
				:fixture.scores[0] < fixture.scores[1] ? fixture.teams[1]
				:fixture.addendum[0] > fixture.addendum[1] ? fixture.teams[0]
				:fixture.addendum[0] < fixture.addendum[1] ? fixture.teams[1]
				:fixture.teams[(int)Math.round(Math.random())];
		}

		/**
		 * Each block of num_group_teams consecutive list entries is one group; after sorting,
		 * ranking 0 is the top of the table.
		 */
		public void updateTableRanking(){
			int num_groups = num_teams / num_group_teams;
			ArrayList<roundrobinteam> rrtarray = new ArrayList<roundrobinteam>();
			for( int g = 0 ; g < num_groups ; g++){
				rrtarray.clear();
				for( int t = 0 ; t < num_group_teams ; t++ ){
					rrtarray.add(roundrobinteams.get(num_group_teams*g+t));
				}
				Collections.sort( rrtarray, new gtcomparator() );
				for( int t = 0 ; t < num_group_teams ; t++ ){
					rrtarray.get(t).ranking = t;
				}
			}
		}

		/**
		 * True while the user's team has any unplayed fixture. Later knockout rounds hold -1 until
		 * teams are filled in, so a team that is out finds none.
		 */
		public boolean userQualified(){
			for( int s = 0 ; s < stages.length ; s++ ){
				for( int r = 0 ; r < stages[s].rounds.length ; r++ ){
					for( int f = 0 ; f < stages[s].rounds[r].fixtures.length ; f++ ){
						for( int t = 0 ; t < 2 ; t++ ){
							if( stages[s].rounds[r].fixtures[f].teams[t] == teamname_index
							&& stages[s].rounds[r].fixtures[f].scores[t] == -1 ){
								return true;
							}
						}
					}
				}
			}
			return false;
		}

		/**
		 * Returns the user's finish as text. A league gives its position; in a knockout, the first
		 * round with no fixture holding the user team marks where it went out, else it reached the
		 * final.
		 */
		public String getPlacement(){
			for( int s = 0 ; s < stages.length ; s++ ){
				if( stages[s].type == Stage.STAGE_ROUNDROBIN ){
					if( stages.length == 1 ) return myBundle.format("B_Challenge_p_league",getRoundrobinPlacement(teamname_index)+1);
				}else{
					for( int r = 0 ; r < stages[s].rounds.length ; r++ ){
						for( int f = 0 ; f < stages[s].rounds[r].fixtures.length ; f++ ){
							boolean found = false;
							for( int t = 0 ; t < 2 ; t++ ){
								if( stages[s].rounds[r].fixtures[f].teams[t] == teamname_index ){
									found = true;
									break;
								}
							}
							// the user plays in this round: check the next one
							if( found ) break;
							// no fixture of this round holds the user: eliminated before it
							if( f == stages[s].rounds[r].fixtures.length - 1 ){
								// Missing from round 0 means out in the groups. Otherwise
								// rounds.length − r is the exit stage: in a 16-team knockout of 4
								// rounds, missing from round 1 gives 3, the round of 16.
								if( r == 0 ) return myBundle.format("B_Challenge_p_group",getRoundrobinPlacement(teamname_index)+1);
								if( stages[s].rounds.length - r == 4 ) return myBundle.get("B_Challenge_p_round32");
								else if( stages[s].rounds.length - r == 3 ) return myBundle.get("B_Challenge_p_round16");
								else if( stages[s].rounds.length - r == 2 ) return myBundle.get("B_Challenge_p_quarterfinal");
								else if( stages[s].rounds.length - r == 1 ) return myBundle.get("B_Challenge_p_semifinal");
							}
						}
					}
				}
			}
			// The user team appears in every knockout round, so the final's winner decides between
			// winner and runner-up.
			return getAdvancingTeamKO(
				stages[stages.length-1].rounds[stages[stages.length-1].rounds.length-1].fixtures[
				stages[stages.length-1].rounds[stages[stages.length-1].rounds.length-1].fixtures.length-1]
			)==teamname_index?myBundle.get("B_Challenge_p_winner"):myBundle.get("B_Challenge_p_runnersup");
		}
		
		/**
		 * Same walk as the text version. placement[0] is the 1-based group position, or -1 for
		 * single-stage sets; placement[1] is -1 for a league, 0 for a group exit, 32, 16, 8 or 4
		 * for the knockout round lost, 1 for winner and 2 for runner-up.
		 */
		public int[] getPlacement(int placement[]){
			for( int s = 0 ; s < stages.length ; s++ ){
				if( stages[s].type == Stage.STAGE_ROUNDROBIN ){
					if( stages.length == 1 ){
						placement[0] = getRoundrobinPlacement(teamname_index)+1;
						placement[1] = -1;
						return placement;
					}
				}else{
					for( int r = 0 ; r < stages[s].rounds.length ; r++ ){
						for( int f = 0 ; f < stages[s].rounds[r].fixtures.length ; f++ ){
							boolean found = false;
							for( int t = 0 ; t < 2 ; t++ ){
								if( stages[s].rounds[r].fixtures[f].teams[t] == teamname_index ){
									found = true;
									break;
								}
							}
							// the user plays in this round: check the next one
							if( found ) break;
							// no fixture of this round holds the user: eliminated before it
							if( f == stages[s].rounds[r].fixtures.length - 1 ){
								if( r == 0 ) {
									placement[0] = stages.length == 1 ? -1 : getRoundrobinPlacement(teamname_index)+1;
									placement[1] = 0;
									return placement;
								}
								if( stages[s].rounds.length - r == 4 ){
									placement[0] = stages.length == 1 ? -1 : getRoundrobinPlacement(teamname_index)+1;
									placement[1] = 32;
									return placement;
								}
								else if( stages[s].rounds.length - r == 3 ){
									placement[0] = stages.length == 1 ? -1 : getRoundrobinPlacement(teamname_index)+1;
									placement[1] = 16;
									return placement;
								}
								else if( stages[s].rounds.length - r == 2 ){
									placement[0] = stages.length == 1 ? -1 : getRoundrobinPlacement(teamname_index)+1;
									placement[1] = 8;
									return placement;
								}
								else if( stages[s].rounds.length - r == 1 ){
									placement[0] = stages.length == 1 ? -1 : getRoundrobinPlacement(teamname_index)+1;
									placement[1] = 4;
									return placement;
								}
							}
						}
					}
				}
			}
			// Reached the final: the group position, then 1 or 2 from the final's winner.
			if( stages.length == 1 ) placement[0] = -1;
			else placement[0] = getRoundrobinPlacement(teamname_index)+1;
			placement[1] = getAdvancingTeamKO(
				stages[stages.length-1].rounds[stages[stages.length-1].rounds.length-1].fixtures[
				stages[stages.length-1].rounds[stages[stages.length-1].rounds.length-1].fixtures.length-1]
			)==teamname_index?1:2;
			return placement;
		}
		
		/**
		 * Returns the 0-based table ranking of teamname_index, which every caller here passes, or
		 * the list size when no entry matches.
		 */
		public int getRoundrobinPlacement( int index ){
			for( int t = 0 ; t < roundrobinteams.size() ; t++ ){
				roundrobinteam rrt = roundrobinteams.get(t);
				if( rrt.index == teamname_index ){
					return rrt.ranking;
				}
			}
			return roundrobinteams.size();
		}

		/**
		 * A league returns its ranking-0 team; otherwise the winner of the last fixture of the
		 * last knockout round.
		 */
		public String getWinner(){
			if( stages.length == 1 && stages[0].type == Stage.STAGE_ROUNDROBIN ){
				for( int t = 0 ; t < roundrobinteams.size() ; t++ ){
					roundrobinteam rrt = roundrobinteams.get(t);
					if( rrt.ranking == 0 ) return new String(teamnames[rrt.index]);
				}
			}
			int index = getAdvancingTeamKO(
				stages[stages.length-1].rounds[stages[stages.length-1].rounds.length-1].fixtures[
				stages[stages.length-1].rounds[stages[stages.length-1].rounds.length-1].fixtures.length-1]);
			return new String(teamnames[index]);
		}
		
		/**
		 * When the first stage is not a group stage, or no team matches, a fresh entry with zero
		 * stats and index set to ranking is returned, not a list member.
		 */
		public roundrobinteam getRoundrobinteam(int index_group, int ranking){
			if( stages[0].type == Stage.STAGE_ROUNDROBIN ){
				for( int t = 0 ; t < roundrobinteams.size() ; t++ ){
					roundrobinteam rrt = roundrobinteams.get(t);
					if( rrt.index_group == index_group && rrt.ranking == ranking ) return rrt;
				}
			}
			return new roundrobinteam(ranking, index_group, ranking);
		}

		/**
		 * A set counts as finished once the last fixture of the last round of the last stage has a
		 * second score.
		 */
		boolean isDone(){
			return stages != null && 
				   stages[stages.length-1]
				   .rounds[stages[stages.length-1].rounds.length-1]
				   .fixtures[stages[stages.length-1]
				             .rounds[stages[stages.length-1].rounds.length-1].fixtures.length-1].scores[1] != -1;
		}

		/**
		 * Scores and addendum are always stored. For group fixtures both teams' rows are updated:
		 * 3 points for a win, 1 for a draw, with addendum deciding level scores, so 1-1 with
		 * addendum 4-3 counts as a win and a loss. Goals for and against use the scores only.
		 */
		public void setFixtureResult( int stagetype, Fixture fixture, int scores[], int addendum[] ){
			fixture.scores[0] = scores[0];
			fixture.scores[1] = scores[1];
			fixture.addendum[0] = addendum[0];
			fixture.addendum[1] = addendum[1];
			if( stagetype == Stage.STAGE_ROUNDROBIN ){
				roundrobinteam rrts[] = new roundrobinteam[2];
				for( int t = 0 ; t < 2 ; t++ ){
					int t2 = t==0?1:0;
					rrts[t] = roundrobinteams.get(fixture.teams[t]);
					rrts[t].gf += fixture.scores[t];
					rrts[t].ga += fixture.scores[t2];
					if( fixture.scores[t] > fixture.scores[t2] ){
						rrts[t].won++;
						rrts[t].points += 3;
					}else if( fixture.scores[t] < fixture.scores[t2] ){
						rrts[t].loss++;
					}else if( fixture.addendum[t] > fixture.addendum[t2] ){
						rrts[t].won++;
						rrts[t].points += 3;
					}else if( fixture.addendum[t] < fixture.addendum[t2] ){
						rrts[t].loss++;
					}else{
						rrts[t].draw++;
						rrts[t].points += 1;
					}
				}
			}
		}

		/**
		 * The format arguments are team count, rounds per group (group size − 1) and knockout
		 * size, chosen by stage layout.
		 */
		public String getExplanation(){
			return stages.length > 1 ? new String(myBundle.format("B_Challenge_csexp_rk",teamnames.length,num_group_teams-1,num_knockout_teams))
			 :num_knockout_teams == 0 ? new String(myBundle.format("B_Challenge_csexp_r",teamnames.length))
			 :new String(myBundle.format("B_Challenge_csexp_k",teamnames.length));
		}
		
		/**
		 * Orders teams best first, returning -1 when rrt0 ranks higher: points, goal difference,
		 * goals for, then head-to-head results in group fixtures, then chance.
		 */
		class gtcomparator implements java.util.Comparator<roundrobinteam>{
			@Override
			public int compare(roundrobinteam rrt0, roundrobinteam rrt1) {
				int i = 0;
				if( rrt0.points > rrt1.points ) i = -1;
				else if( rrt0.points < rrt1.points ) i = +1;
				else{
					if( rrt0.gf - rrt0.ga > rrt1.gf - rrt1.ga ) i = -1;
					else if( rrt0.gf - rrt0.ga < rrt1.gf - rrt1.ga ) i = +1;
					else if( rrt0.gf > rrt1.gf ) i = -1;
					else if( rrt0.gf < rrt1.gf ) i = +1;
					else{
						// Head-to-head totals: slot 0 is rrt0 and slot 1 is rrt1, over every group
						// fixture between them.
						int p[] = new int[2];
						int gf[] = new int[2];
						int ga[] = new int[2];
						for( int s = 0 ; s < stages.length ; s++ ){
							if( stages[s].type == Stage.STAGE_ROUNDROBIN ){
								for( int r = 0 ; r < stages[s].rounds.length ; r++ ){
									for( int f = 0 ; f < stages[s].rounds[r].fixtures.length ; f++ ){
										for( int t0 = 0 ; t0 < 2 ; t0++ ){
											int t1 = t0==0?1:0;
											if( stages[s].rounds[r].fixtures[f].teams[t0] == rrt0.index
											&& stages[s].rounds[r].fixtures[f].teams[t1] == rrt1.index ){
												// Slot 0 sums for rrt0 and slot 1 for rrt1, home or away.
												gf[0] += stages[s].rounds[r].fixtures[f].scores[t0];
												gf[1] += stages[s].rounds[r].fixtures[f].scores[t1];
												if( stages[s].rounds[r].fixtures[f].scores[t0] > stages[s].rounds[r].fixtures[f].scores[t1] ){
													p[0] += 3;
												}else if( stages[s].rounds[r].fixtures[f].scores[t0] < stages[s].rounds[r].fixtures[f].scores[t1] ){
													p[1] += 3;
												}else{
													p[0]++;
													p[1]++;
												}
											}
										}
									}
								}
							}
						}
						if( p[0] > p[1] ) i = -1;
						else if( p[0] < p[1] ) i = +1;
						else if( gf[0] - ga[0] > gf[1] - ga[1] ) i = -1;
						else if( gf[0] - ga[0] < gf[1] - ga[1] ) i = +1;
						else if( gf[0] > gf[1] ) i = -1;
						else if( gf[0] < gf[1] ) i = +1;
						else{
							// Math.signum of a value in [-0.5, 0.5) gives -1 or +1, except exactly
							// 0 when the draw is 0.5.
							i = (int)Math.signum(Math.random()-0.5);
						}
					}
				}
				return i;
			}
		}
		
		/**
		 * type stays -1 for stages made by the empty constructor until loadSharedPreference infers
		 * it.
		 */
		class Stage{
			public static final int STAGE_ROUNDROBIN = 0;
			public static final int STAGE_KNOCKOUT = 1;
			int type = -1;
			public Round rounds[];
			public Stage(){}
			/**
			 * Builds the fixtures for one stage from the enclosing set's counts, which must
			 * already be set.
			 */
			public Stage( int stagetype ){
				type = stagetype;
				if( type == STAGE_ROUNDROBIN ){
					// n − 1 rounds, each holding the n/2 fixtures of every group at once,
					// num_teams / 2 in total.
					rounds = new Round[num_group_teams-1];
					for( int r = 0 ; r < rounds.length ; r++ ) rounds[r] = new Round(num_teams/2);
					int num_groups = num_teams / num_group_teams;
					// Template size is (n/2)·(n−1) pairs of two entries: 12 for n = 4 and 380 for
					// n = 20.
					int match_teams[] = new int[(num_group_teams/2 * (num_group_teams-1)) * 2];
					if( gstable != null && match_teams.length == gstable.length ){
						for( int i = 0 ; i < gstable.length ; i++ ) match_teams[i] = gstable[i];
					}else{
						Arrays.fill(match_teams, -1);
						// Positions 0 to n−1 become the characters '0' onward for permutation2.
						String match_teams_str = new String();
						for( int t = 0 ; t < num_group_teams ; t++ ){
							char a = (char)(t + 48);
							match_teams_str += a;
						}
						permutation2( match_teams_str, "", match_teams, num_group_teams );
					}
					// Group g's fixture f lands at index (n/2)·g + f, with teams offset by n·g.
					// For n = 4, group 2's second fixture is index 5 and uses teams 8 + template
					// entries.
					for( int r = 0 ; r < rounds.length ; r++ ){
						for( int f = 0 ; f < num_group_teams/2 ; f++ ){
							for(int g = 0 ; g < num_groups ; g++){
								rounds[r].fixtures[num_group_teams/2*g+f].set(
									num_group_teams*g + match_teams[num_group_teams*r + (f*2)],
									num_group_teams*g + match_teams[num_group_teams*r + (f*2)+1]);
							}
						}
					}
				}else if( type == STAGE_KNOCKOUT ){
					// log2 of the knockout size: 16 teams give 4 rounds of 8, 4, 2 and 1 fixtures.
					rounds = new Round[(int)(Math.log10(num_knockout_teams) / Math.log10(2))];
					int nkt = num_knockout_teams;
					for( int r = 0 ; r < rounds.length ; r++ ){
						nkt = nkt / 2;
						rounds[r] = new Round(nkt);
					}
					// Without groups, round 0 pairs teams 0-1, 2-3 and so on; later rounds wait at
					// -1 for winners.
					if( num_group_teams <= 0 ){
						for( int r = 0 ; r < rounds.length ; r++ ){
							if( r == 0 ){
								for( int f = 0 ; f < rounds[r].fixtures.length ; f++ ){
									rounds[r].fixtures[f].set(f*2, f*2+1);
								}
							}else{
								for( int f = 0 ; f < rounds[r].fixtures.length ; f++ ){
									rounds[r].fixtures[f].set(-1, -1);
								}
							}
						}
					}else{
						int num_groups = num_teams / num_group_teams;
						int num_advancingteams = num_knockout_teams / num_groups;
						for( int r = 0 ; r < rounds.length ; r++ ){
							// One group with two advancing, as in GATEWAY: the final is slot 0
							// against slot 1, winner against runner-up.
							if( r == 0 && num_advancingteams == 2 && num_groups == 1 ){
								rounds[r].fixtures[0].set(0, 1);
							}else if( r == 0 && num_advancingteams == 2 && num_knockout_teams % num_groups == 0 ){
								int halfmt = rounds[r].fixtures.length/num_advancingteams;
								for( int f = 0 ; f < halfmt ; f++ ){
									for( int g = 0 ; g < num_advancingteams ; g++ ){
										if( g == 0 ) rounds[r].fixtures[g*halfmt+f].set(f*2*num_advancingteams, f*2*num_advancingteams+3);
										else if( g == 1 ) rounds[r].fixtures[g*halfmt+f].set(f*2*num_advancingteams+1, f*2*num_advancingteams+2);
									}
								}
							}else if( r == 0 && advance != null ){
								if( advance.length == rounds[r].fixtures.length * 2 ){
									for( int f = 0 ; f < rounds[r].fixtures.length ; f++ ){
										rounds[r].fixtures[f].set(advance[f*2+0], advance[f*2+1]);
									}
								}
							}else{
								for( int f = 0 ; f < rounds[r].fixtures.length ; f++ ){
									rounds[r].fixtures[f].set(-1, -1);
								}
							}
						}
					}
				}
			}
			
			public boolean doneMatch( int t, int t2 ){
				boolean single = true;
				for( int r = 0 ; r < rounds.length ; r++ ){
					for( int f = 0 ; f < rounds[r].fixtures.length ; f++ ){
						if( (rounds[r].fixtures[f].teams[0] == t
						 &&	  rounds[r].fixtures[f].teams[1] == t2)
						 || single == false 
						 && (rounds[r].fixtures[f].teams[1] == t
						 &&  rounds[r].fixtures[f].teams[0] == t2)
						 ) return true;
					}
				}
				return false;
			}
		}

		class Round{
			public Fixture fixtures[];
			public Round( int fixturenum ){
				fixtures = new Fixture[fixturenum];
				for( int i = 0 ; i < fixturenum ; i++ ) fixtures[i] = new Fixture();
			}
		}
		
		/**
		 * teams holds team ids, or slot numbers until setAdvancingTeamsGS runs; -1 in scores means
		 * unplayed; addendum settles level scores; auxiliary is the pairing as first scheduled.
		 */
		class Fixture{
			int teams[] = new int[]{-1,-1};
			int scores[] = new int[]{-1,-1};
			int addendum[] = new int[]{-1,-1};
			int auxiliary[] = new int[]{-1,-1};
			
			public Fixture(){}
			
			/**
			 * Storing the pairing in auxiliary too is what lets reset() restore it.
			 */
			public void set( int team0, int team1 ){
				setTeam( team0, team1 );
				setAuxiliary( team0, team1 );
			}

			void setTeam( int team0, int team1 ) {
				teams[0] = team0;
				teams[1] = team1;
			}

			void setScore( int score0, int score1 ) {
				scores[0] = score0;
				scores[1] = score1;
			}
			
			void setAddendum( int add0, int add1 ) {
				addendum[0] = add0;
				addendum[1] = add1;
			}

			void setAuxiliary( int aux0, int aux1 ) {
				auxiliary[0] = aux0;
				auxiliary[1] = aux1;
			}

			/**
			 * A fixture first set to -1 stays empty after reset; any other returns to its
			 * scheduled pairing.
			 */
			public void reset(){
				setScore( -1, -1 );
				setAddendum( -1, -1 );
				if( auxiliary[0] != -1 ) setTeam( auxiliary[0], auxiliary[1] );
				else setTeam( -1, -1 );
			}
		}
	}

	/**
	 * Group-table row for one team; index is its id in teamnames and ranking its 0-based place in
	 * its group.
	 */
	static class roundrobinteam{
		int won = 0;
		int draw = 0;
		int loss = 0;
		int points = 0;
		int gf = 0;
		int ga = 0;
		int index;
		int index_group;
		int ranking;
		
		/**
		 * The empty constructor, like those of SRFixture and csrec, lets libGDX Json build
		 * instances when reading.
		 */
		roundrobinteam(){}

		roundrobinteam( int index, int index_group, int ranking ){
			this.index = index;
			this.index_group = index_group;
			this.ranking = ranking;
		}
		
		void reset( int ranking ){
			this.ranking = ranking;
			this.won = 0;
			this.draw = 0;
			this.loss = 0;
			this.points = 0;
			this.gf = 0;
			this.ga = 0;
		}
	}

	/**
	 * Flat copy of one fixture plus its stage, round and fixture indices, the form stored under
	 * the "stages" key.
	 */
	static class SRFixture{
		int s = -1;
		int r = -1;
		int f = -1;
		int teams[] = new int[]{-1,-1};
		int scores[] = new int[]{-1,-1};
		int addendum[] = new int[]{-1,-1};
		int auxiliary[] = new int[]{-1,-1};
		SRFixture(){}
		SRFixture( int s, int r, int f, ChallengeSet.Fixture fixture ){
			this.s = s;
			this.r = r;
			this.f = f;
			teams[0] = fixture.teams[0];
			teams[1] = fixture.teams[1];
			scores[0] = fixture.scores[0];
			scores[1] = fixture.scores[1];
			addendum[0] = fixture.addendum[0];
			addendum[1] = fixture.addendum[1];
			auxiliary[0] = fixture.auxiliary[0];
			auxiliary[1] = fixture.auxiliary[1];
		}
	}
	
	/**
	 * One finished run: its number, the user's team, placement as filled by getPlacement(int[])
	 * and a timestamp in milliseconds.
	 */
	static class csrec{
		int index = 0;
		String userteam = new String();
		int placement[] = new int[]{-1,-1};
		/**
		 * saveRecord always passes 0 here.
		 */
		int points = 0;
		long date = System.currentTimeMillis();
		csrec(){}
		csrec( int index, String userteam, int placement[], int points ){
			this.index = index;
			this.userteam = new String(userteam);
			this.placement[0] = placement[0];
			this.placement[1] = placement[1];
			this.points = points;
			this.date = System.currentTimeMillis();
		}
	}
	
	/**
	 * Lays out the screen: four item groups, then one Hud.Item per ITEM_ slot, with texts and
	 * fonts taken from the bundle.
	 */
	public Challenge( Hud parent ) {
		super( parent );
		
		float mx = 0;
		float my = 0;
		
		// One of mx and my is set, and the glass size divides by it: aratio 0.5 gives mx = 0.5 and
		// size 2.2, aratio 2 gives my = 0.5 and the same 2.2.
		if( aratio <= 1 ) mx = aratio;
		else my = 1/aratio;
		
		groups = new Hud.Itemgroup[4];
		groups[0] = new Hud.Itemgroup(0.6f,0.55f,0.75f, 0.48f,false,false);
		groups[1] = new Hud.Itemgroup(1, 1,0.25f,0.5f,false,true);
		groups[2] = new Hud.Itemgroup(0.5f, 0.5f,-0.125f,0.55f,false,false);
		groups[3] = new Hud.Itemgroup(0.5f, 0.25f,0.75f,0.63f,false,false);
		items = new Hud.Item[ITEMSUM];
		items[ITEM_RANKING] = new Hud.Item( myBundle.get("B_Challenge_record"), 3, myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")), COLOR_FONTBUTTON, 8, 0.40f, 0.26f, 0);
		items[ITEM_NEXT] = new Hud.Item( myBundle.get("B_Challenge_next"), 3, myBundle.get("F_menu_l"), Float.valueOf(myBundle.get("FS_menu_l")), COLOR_FONTBUTTON, 8, 0.66f, 0.50f, 0);
		items[ITEM_B0] = new Hud.Item( "bbball", 0, 0.14f, 0.14f, 0.5f, 0.5f, Color.WHITE, 0, false, false );
		items[ITEM_B2] = new Hud.Item( "t2", 0, 0.2f, 0.2f, 0.5f, 0.5f, COLOR_BBT, 0, false, false );
		items[ITEM_B1] = new Hud.Item( "t1", 0, 0.2f, 0.2f, 0.5f, 0.5f, COLOR_BBT, 0, false, false );
		items[ITEM_GLASS] = new Hud.Item( "cgl_ss", 0, 1.1f/(mx==0?my:mx), 1.1f/(mx==0?my:mx), 0.5f, 0.5f, COLOR_GLASS );
		items[ITEM_CTB] = new Hud.Item( "ctb4", 0, 1.08f, 1.08f, 0.5f, 0.5f, COLOR_GLASSS, false, false );
		items[ITEM_BACK] = new Hud.Item( "<", 3, myBundle.get("F_kigo"), Float.valueOf(myBundle.get("FS_kigo")), COLOR_BACK, 1, 0.65f, 0.5f, 3, false );
		
		items[ITEM_B3] = new Hud.Item( "c2_left", 0, 0.3f, 0.3f, 0.5f, 0.5f, COLOR_C3, 3, false, false );

		items[ITEM_ART0] = new Hud.Item( "i_penaltyshootout", 0, 0.5f, 0.5f, 0.6f, 0.55f, Color.WHITE, false, false );
		items[ITEM_ART1] = new Hud.Item( "i_training", 0, 0.5f, 0.5f, 0.6f, 0.55f, Color.WHITE, false, false );
		items[ITEM_ART2] = new Hud.Item( "i_friendly", 0, 0.5f, 0.5f, 0.6f, 0.55f, Color.WHITE, false, false );
		items[ITEM_ART3] = new Hud.Item( "GATEWAY", 0, 0.5f, 0.5f, 0.6f, 0.55f, Color.WHITE, false, false );
		items[ITEM_ART4] = new Hud.Item( "RUSSIA2018", 0, 0.5f, 0.5f, 0.6f, 0.55f, Color.WHITE, false, false );
		items[ITEM_ART5] = new Hud.Item( "EARTHLEAGUE", 0, 0.5f, 0.5f, 0.6f, 0.55f, Color.WHITE, false, false );
		items[ITEM_ART6] = new Hud.Item( "AMERICACUP", 0, 0.5f, 0.5f, 0.6f, 0.55f, Color.WHITE, false, false );
		items[ITEM_ART7] = new Hud.Item( "ASIACUP", 0, 0.5f, 0.5f, 0.6f, 0.55f, Color.WHITE, false, false );
		items[ITEM_ART8] = new Hud.Item( "EUROPACUP", 0, 0.5f, 0.5f, 0.6f, 0.55f, Color.WHITE, false, false );
		items[ITEM_ART9] = new Hud.Item( "PLANETARYCUP", 0, 0.5f, 0.5f, 0.6f, 0.55f, Color.WHITE, false, false );
		items[ITEM_ART10] = new Hud.Item( "PLANETARYLEAGUE", 0, 0.5f, 0.5f, 0.6f, 0.55f, Color.WHITE, false, false );
		
		items[ITEM_EXPLANATION] = new Hud.Item( myBundle.get("B_Challenge_e_training"), 0, myBundle.get("F_caption_s0"), Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION, 1, 0.225f, 0.5f, false );
		items[ITEM_EXPLANATION].fontwrap = true;
		// Wrap width is 62.5% of current_height in pixels.
		items[ITEM_EXPLANATION].fontwrapwidth = (int)(current_height*0.625f);
		
		items[ITEM_HAREA] = new Hud.Item( "AAAAAA", 4, myBundle.get("F_title_l0"), Float.valueOf(myBundle.get("FS_title_l0")), COLOR_FONTBUTTON, 1, 0.5f, 0.865f, false, 0.35f );
		items[ITEM_HAREA].roundersscale = 1.15f;

		backitem = ITEM_BACK;

	}

	/**
	 * Returns the set's position in setnames, or -1 for an unknown name.
	 */
	public int getSetnamesIndex( String setname ){
		for( int i = 0 ; i < setnames.length ; i++ ){
			if( setnames[i].equals(setname) ) return i;
		}
		return -1;
	}

	/**
	 * Rebuilds the carousel, selects the current mode or set and sets ITEM_NEXT, ITEM_RANKING and
	 * neighbors to match it.
	 */
	@Override
	public void onOpening( Hud predecessor, int transtyle ) {
		super.onOpening( predecessor, transtyle );
		neighbors[0] = HUD_START;
		items[ITEM_NEXT].state = 1;
		items[ITEM_RANKING].state = 1;
		items[ITEM_HAREA].glossary.clear();
		// All eleven artwork items are hidden first; only the selected one is shown again below.
		for( int i = 0 ; i < challengeinfo.challengesets.length + 3 ; i++ ) items[ITEM_ART0+i].state = -1;
		items[ITEM_B2].state = -1;
		items[ITEM_B1].state = 1;
		if( (aratio >= 0.625f && aratio <= 1) == false ){
			items[ITEM_CTB].state = 1;
		}else items[ITEM_CTB].state = -1;
		Challenge c = (Challenge)getHud(13);
		// Carousel entries are three quick modes then the localized set names, so an entry's index
		// equals the cmode it stands for.
		items[ITEM_HAREA].glossary.add(myBundle.get("B_Mainhud_c_penalty"));
		items[ITEM_HAREA].glossary.add(myBundle.get("B_Mainhud_c_training"));
		items[ITEM_HAREA].glossary.add(myBundle.get("B_Mainhud_c_friendly"));
		for( int i = 0 ; i < c.setnames.length ; i++ ) items[ITEM_HAREA].glossary.add(myBundle.get(c.setnames[i]));
		int num = challengeinfo.cmode;
		// When coming back from ChallengeOld or ChallengeNew, the position follows
		// challengeinfo.setname instead of cmode; EUROPACUP gives 5 + 3 = 8.
		if( predecessor instanceof ChallengeOld 
		||  predecessor instanceof ChallengeNew ){
			for( int i = 0 ; i < c.setnames.length ; i++ ){
				if( challengeinfo.setname.contentEquals(c.setnames[i]) ){
					num = i + 3;
				}
			}
		}
		items[ITEM_HAREA].stopFlingactionAtGlossary( num );
		if( num < 3 ){
			neighbors[2] = 12;
			items[ITEM_RANKING].state = -1;
		}else{
			neighbors[1] = 17;
			items[ITEM_B2].state = 1;
			items[ITEM_B1].state = -1;
			items[ITEM_RANKING].state = 1;
			// A set with no user team yet leads to screen 14, otherwise to 15, as in onSelectItem.
			if( challengeinfo.challengesets[num-3].teamname == null ) neighbors[2] = 14;
			else neighbors[2] = 15;
		}
		if( num == 0 ){
			items[ITEM_ART0].state = 1;
			items[ITEM_EXPLANATION].setText(myBundle.get("B_Challenge_e_penalty"));
		}else if( num == 1 ){
			items[ITEM_ART1].state = 1;
			items[ITEM_EXPLANATION].setText(myBundle.get("B_Challenge_e_training"));
		}else if( num == 2 ){
			items[ITEM_ART2].state = 1;
			items[ITEM_EXPLANATION].setText(myBundle.get("B_Challenge_e_friendly"));
		}else{
			items[ITEM_EXPLANATION].setText(challengeinfo.challengesets[num-3].getExplanation());
			items[ITEM_ART0+num].state = 1;
		}
		items[ITEM_NEXT].setText(myBundle.get("B_Challenge_next"));
		// When unlocked is false, only training, friendly and the first set (1, 2 and 3) keep
		// ITEM_NEXT at state 1; the rest get state 2 and neighbors[2] -1.
		if( unlocked == false && num != 1 && num != 2 && num != 3 ){
			items[ITEM_NEXT].state = 2;
			neighbors[2] = -1;
		}
	}

	@Override
	public void onClosing(Hud successor, int transtyle) {
		super.onClosing(successor, transtyle);
	}

	/**
	 * After the carousel stops, everything returns to a default with ITEM_NEXT at state 2; the
	 * picked entry then re-enables its parts, records cmode and saves the choice.
	 */
	@Override
	public void onStopFlinging( int flingingitem ) {
		super.onStopFlinging( flingingitem );
		if( flingingitem == ITEM_HAREA ){
			for( int i = 0 ; i < challengeinfo.challengesets.length + 3 ; i++ ) items[ITEM_ART0+i].state = -1;
			neighbors[1] = -1;
			items[ITEM_RANKING].state = -1;
			items[ITEM_B2].state = -1;
			items[ITEM_B1].state = 1;
			items[ITEM_NEXT].state = 2;
			neighbors[2] = -1;
			if( items[ITEM_HAREA].picked.contentEquals(myBundle.get("B_Mainhud_c_penalty")) ){
				items[ITEM_ART0].state = 1;
				items[ITEM_EXPLANATION].setText(myBundle.get("B_Challenge_e_penalty"));
				// Penalty updates cmode and the forward link only when unlocked; otherwise cmode
				// keeps its previous value.
				if( unlocked == true ){
					items[ITEM_NEXT].state = 1;
					challengeinfo.cmode = 0;
					neighbors[2] = 12;
				}
			}else if( items[ITEM_HAREA].picked.contentEquals(myBundle.get("B_Mainhud_c_training")) ){
				items[ITEM_ART1].state = 1;
				items[ITEM_EXPLANATION].setText(myBundle.get("B_Challenge_e_training"));
				items[ITEM_NEXT].state = 1;
				challengeinfo.cmode = 1;
				neighbors[2] = 12;
			}else if( items[ITEM_HAREA].picked.contentEquals(myBundle.get("B_Mainhud_c_friendly")) ){
				items[ITEM_ART2].state = 1;
				items[ITEM_EXPLANATION].setText(myBundle.get("B_Challenge_e_friendly"));
				items[ITEM_NEXT].state = 1;
				challengeinfo.cmode = 2;
				neighbors[2] = 12;
			}else{
				neighbors[1] = 17;
				items[ITEM_RANKING].state = 1;
				items[ITEM_B2].state = 1;
				items[ITEM_B1].state = -1;
				// The entry's carousel index is the cmode, so cmode − 3 indexes challengesets.
				challengeinfo.cmode = items[ITEM_HAREA].glossary.indexOf(items[ITEM_HAREA].picked,false);
				int challenge = challengeinfo.cmode-3;
				// The first set stays playable even when unlocked is false.
				if( unlocked == true || challenge == 0){
					items[ITEM_NEXT].state = 1;
					if( challengeinfo.challengesets[challenge].teamname == null ) neighbors[2] = 14;
					else neighbors[2] = 15;
				}else{
					items[ITEM_NEXT].state = 2;
				}
				items[ITEM_ART0+challengeinfo.cmode].state = 1;
				items[ITEM_EXPLANATION].setText(challengeinfo.challengesets[challenge].getExplanation());
				// setInfo also moves cs to the picked set; cmode gets the same value again.
				challengeinfo.setInfo(challengeinfo.challengesets[challenge].name);
			}
			// Reached for every stop of the carousel, so the choice persists even when the entry
			// is locked.
			challengeinfo.saveSharedPreference();
		}
	}
	
	@Override
	public void update() {
		super.update();
	}
	
	/**
	 * ITEM_NEXT opens screen 12 for the quick modes, or 14 or 15 for a set depending on whether a
	 * user team exists; ITEM_RANKING opens 17 and ITEM_BACK the start screen.
	 */
	@Override
	public void onSelectItem(int tappeditem) {
		super.onSelectItem( tappeditem );
		if( tappeditem == ITEM_NEXT ){
			if( items[ITEM_HAREA].picked.contentEquals(myBundle.get("B_Mainhud_c_penalty")) ){
				onClosing(getHud(12),TRANSITION_SWIPERIGHT);
			}else if( items[ITEM_HAREA].picked.contentEquals(myBundle.get("B_Mainhud_c_friendly")) ){
				onClosing(getHud(12),TRANSITION_SWIPERIGHT);
			}else if( items[ITEM_HAREA].picked.contentEquals(myBundle.get("B_Mainhud_c_training")) ){
				onClosing(getHud(12),TRANSITION_SWIPERIGHT);
			}else{
				// As in onStopFlinging, the carousel index minus 3 is the set index.
				int challenge = items[ITEM_HAREA].glossary.indexOf(items[ITEM_HAREA].picked,false)-3;
				if( challengeinfo.challengesets[challenge].teamname == null ){
					onClosing(getHud(14),TRANSITION_SWIPERIGHT);
				}else{
					onClosing(getHud(15),TRANSITION_SWIPERIGHT);
				}
			}
		}else if( tappeditem == ITEM_RANKING ){
			onClosing(getHud(17),2);
		}else if( tappeditem == ITEM_BACK ){
			onClosing(getHud(HUD_START), 1);
		}
	}

	@Override
	public void onCloseMessage( String msgname, int ret ) {super.onCloseMessage( msgname, ret );}

	/**
	 * Only landscape or square sizes move items; portrait keeps the constructor positions.
	 */
	@Override
	public void resize(int width, int height) {
		if( items != null ){
			float a = (float)height/width;
			if(a <= 1){
				groups[2].r_pos.set(0.2f,0.48f);
				// x = a·16/9: 1920 × 1080 gives a = 0.5625 and x = 1, so groups[0] sits at 0.825
				// and groups[3] at 0.1, and narrower shapes pull both inward.
				float x = 16/9f/(1/a);
				groups[0].r_pos.set(1-0.175f*x, 0.5f);
				
				for( int i = 0 ; i < challengeinfo.challengesets.length + 3 ; i++ ) items[ITEM_ART0+i].r_pos.set(0.5f,0.5f);
				items[ITEM_EXPLANATION].r_pos.set(0.5f,0.125f);
				groups[3].r_pos.set(0.1f*x,0.5f);
			}
		}
		super.resize( width, height );
	}
}
