/*
 * Runs a football match: a catalogue of teams parsed from the TEAMDATA strings, the set-up of the
 * next match held in matchinfo, and one frame of play for each update() call. initMatch copies
 * matchinfo into the live fields, builds both Team objects and sets the opening restart. Each step
 * then either drives the pending restart, with players walking to their destinations until the
 * restart is taken, or runs open play in a fixed order: clock, user selection, team movement,
 * separation, ball flight, then touches or challenges, slides and out-of-play checks. Every
 * stoppage goes through setRestart, which clears ownership and offside flags and recomputes
 * destinations. The ball, possession and last-touch fields are shared by all of these steps, and
 * soundrequest flags are only ever raised here.
 */
package com.evnetia.hakoiri.simulation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.evnetia.hakoiri.hud.Hud;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The match engine: the team data, the set-up of the next match (matchinfo) and one frame of play
 * per update(). Field x in -35..35, y in -52.5..52.5, z up; team 0 attacks +y in the first half.
 */
public class Simulation {

	/**
	 * Codes below OP_HALFTIME are restarts with a taker and a ball spot. OP_HALFTIME and above are
	 * breaks: taker returns -1, restart() never takes them, and only nextPeriod leaves them. The
	 * ordering matters because the code tests ranges such as outofplay<OP_HALFTIME and
	 * code>=OP_HALFTIME.
	 */
	static final int OP_INPLAY = 0, OP_KICKOFF = 1, OP_THROWIN = 2, OP_GOALKICK = 3, OP_CORNER = 4, OP_KEEPER = 5,
			OP_FOUL = 6, OP_PENALTY = 7, OP_OFFSIDE = 8, OP_HALFTIME = 10, OP_FULLTIME = 11, OP_EXTRATIME = 12,
			OP_SHOOTOUT = 13, OP_END = 14;
	/**
	 * FW and FH are half the pitch width and half its length, and GOAL_W is half the goal mouth,
	 * because all three are compared with absolute coordinates. GOAL_H is the crossbar height,
	 * NET_D is the depth of the net behind the line, and GRAVITY is taken from ballvelocity.z
	 * every second.
	 */
	static final float FW = 35f, FH = 52.5f, GOAL_W = 3.66f, GOAL_H = 2.44f, NET_D = 2f, BALL_R = 0.11f, GRAVITY = 9.8f;
	/**
	 * BOX_W is the half-width of the penalty area and BOX_D its depth from the goal line. CIRCLE
	 * is the radius that defenders are kept outside of at kick-offs and free kicks.
	 */
	static final float BOX_W = 20.16f, BOX_D = 16.5f, CIRCLE = 9.15f;
	/**
	 * The fallback tactic: getTact maps a null path to it, and every new TeamInfo and MatchInfo
	 * starts with it.
	 */
	static final String PRESET = "tacts/preset/4-4-2.tct";
	/**
	 * Parallel to REGIONS by index. League 0 collects every team whose region letter is found past
	 * index 0; league l also collects the teams whose letter is REGIONS.charAt(l).
	 */
	static final String[] LEAGUES = { "ALL", "EUROPE", "SOUTHAMERICA", "NORTHAMERICA", "AFRICA", "ASIA" };
	/**
	 * Index 0 holds a letter that no entry uses. Teams marked P are not in this string, so indexOf
	 * returns -1 and they join no league, although they are still in teaminfos.
	 */
	static final String REGIONS = "-ESNFA";
	//	key, region (P: planetary), speed, power, technique (%), pants, shirt, socks, colour group, alternate kit, doll
	//	colour groups: 0 white, 1 red, 2 blue, 3 yellow, 4 green, 5 orange, 6 sky, 7 black, 8 grey, 9 pink, 10 brown
	static final String[] TEAMDATA = {
		"ALBANIA E 45 55 45 111111 E41E20 E41E20 1 0 0", "ARGENTINA S 85 70 90 1B1B3A 75AADB FFFFFF 6 1 0",
		"AUSTRALIA A 60 70 55 00843D FFCD00 FFCD00 3 1 0", "AUSTRIA E 60 65 60 FFFFFF ED2939 ED2939 1 0 0",
		"BAHRAIN A 45 45 40 FFFFFF CE1126 CE1126 1 0 0", "BELGIUM E 80 75 85 CE1126 E30613 CE1126 1 4 0",
		"BOLIVIA S 45 50 45 FFFFFF 007A3D 007A3D 4 0 0", "BRAZIL S 90 70 90 002776 FEDF00 FFFFFF 3 1 0",
		"CHILE S 65 60 65 0039A6 D52B1E FFFFFF 1 0 0", "CHINA A 50 60 45 DE2910 DE2910 DE2910 1 0 0",
		"COLOMBIA S 75 65 75 003893 FCD116 CE1126 3 1 0", "COSTARICA N 55 55 55 002B7F CE1126 FFFFFF 1 0 0",
		"CROATIA E 75 70 85 FFFFFF D6001C 171796 1 1 0", "CZECH E 60 65 65 FFFFFF D7141A 11457E 1 0 0",
		"DENMARK E 70 70 70 FFFFFF C8102E C8102E 1 0 0", "ECUADOR S 60 60 55 034EA2 FFD100 FFD100 3 1 0",
		"EGYPT F 60 55 60 FFFFFF CE1126 111111 1 0 0", "ENGLAND E 85 75 80 1C2A5A FFFFFF FFFFFF 0 2 0",
		"FRANCE E 90 80 85 FFFFFF 002395 ED2939 2 0 0", "GERMANY E 80 80 85 111111 FFFFFF FFFFFF 0 3 0",
		"HONDURAS N 50 55 45 FFFFFF FFFFFF FFFFFF 0 1 0", "HUNGARY E 55 60 55 FFFFFF CD2A3E 436F4D 1 0 0",
		"ICELAND E 55 70 50 FFFFFF 02529C 02529C 2 0 0", "INDIA A 35 40 35 FFFFFF 1F4E9A 1F4E9A 2 0 0",
		"IRAN A 60 65 60 FFFFFF FFFFFF FFFFFF 0 2 0", "IRAQ A 50 55 50 FFFFFF 007A3D 007A3D 4 0 0",
		"IRELAND E 55 70 50 FFFFFF 169B62 169B62 4 0 0", "ITALY E 80 75 85 FFFFFF 0066CC 0066CC 2 0 0",
		"JAPAN A 75 55 75 FFFFFF 1B2C6E 1B2C6E 2 0 0", "JORDAN A 45 50 45 FFFFFF FFFFFF FFFFFF 0 2 0",
		"KOREADPR A 50 55 45 ED1C27 ED1C27 ED1C27 1 0 0", "KYRGYZ A 40 45 40 E8112D E8112D E8112D 1 0 0",
		"LEBANON A 45 45 45 FFFFFF EE161F EE161F 1 0 0", "MEXICO N 75 60 75 FFFFFF 006847 CE1126 4 0 0",
		"MOROCCO F 65 65 70 006233 C1272D C1272D 1 0 0", "NETHERLANDS E 80 75 80 FF7F00 FF7F00 FF7F00 5 1 0",
		"NIGERIA F 75 70 60 008751 008751 008751 4 0 0", "NORTHERNIRELAND E 50 60 50 FFFFFF 00A651 00A651 4 0 0",
		"OMAN A 45 45 45 DB161B DB161B DB161B 1 0 0", "PALESTINE A 40 45 40 111111 CE1126 007A3D 1 0 0",
		"PANAMA N 50 55 50 DA121A DA121A DA121A 1 0 0", "PARAGUAY S 60 65 60 0038A8 D52B1E 0038A8 1 0 0",
		"PERU S 65 60 65 FFFFFF FFFFFF FFFFFF 0 2 0", "PHILIPPINES A 35 35 35 0038A8 0038A8 0038A8 2 0 0",
		"POLAND E 70 70 70 DC143C FFFFFF FFFFFF 0 2 0", "PORTUGAL E 85 75 85 006600 9E1B32 9E1B32 1 0 0",
		"QATAR A 55 50 55 8A1538 8A1538 8A1538 1 0 0", "ROMANIA E 55 60 60 002B7F FCD116 CE1126 3 1 0",
		"RUSSIA E 65 70 65 0039A6 FFFFFF C8102E 0 2 0", "SAUDIARABIA A 55 50 55 FFFFFF 006C35 006C35 4 0 0",
		"SENEGAL F 75 75 65 FFFFFF FFFFFF 00853F 0 5 0", "SERBIA E 65 70 70 0C4076 C6363C FFFFFF 1 0 0",
		"SLOVAKIA E 55 60 60 0B4EA2 FFFFFF FFFFFF 0 2 0", "SOUTHKOREA A 70 65 65 111111 CD2E3A CD2E3A 1 0 0",
		"SPAIN E 85 65 90 1B3A8C AA151B 111111 1 4 0", "SWEDEN E 65 75 60 006AA7 FECC00 FECC00 3 1 0",
		"SWITZERLAND E 65 65 70 FFFFFF D52B1E D52B1E 1 0 0", "SYRIA A 45 50 45 FFFFFF CE1126 CE1126 1 0 0",
		"THAILAND A 40 35 45 241D4F 241D4F 241D4F 2 0 0", "TUNISIA F 60 60 55 FFFFFF E70013 E70013 1 0 0",
		"TURKEY E 65 65 65 FFFFFF E30A17 E30A17 1 0 0", "TURKMENISTAN A 35 40 35 FFFFFF 00843D 00843D 4 0 0",
		"UAE A 50 50 50 FFFFFF FFFFFF FFFFFF 0 2 0", "UKRAINE E 60 65 65 FFD500 FFD500 FFD500 3 1 0",
		"URUGUAY S 75 80 75 111111 5CBFEB 111111 6 0 0", "USA N 70 70 65 0A3161 FFFFFF FFFFFF 0 1 0",
		"UZBEKISTAN A 50 55 50 FFFFFF FFFFFF FFFFFF 0 1 0", "VENEZUELA S 55 55 55 FFFFFF 800020 800020 1 0 0",
		"VIETNAM A 45 40 50 DA251D DA251D DA251D 1 0 0", "WALES E 65 65 65 C8102E C8102E C8102E 1 0 0",
		"YEMEN A 35 40 35 FFFFFF CE1126 111111 1 0 0",
		"EARTH P 80 80 80 228B22 1E90FF FFFFFF 2 0 1", "MERCURY P 90 55 60 555555 B5B5B5 B5B5B5 8 2 1",
		"VENUS P 60 85 65 FFFFFF E8C07D E8C07D 3 1 2", "MOON P 55 50 60 888888 DDDDDD DDDDDD 0 3 1",
		"MARS P 75 85 70 6B2A0E C1440E C1440E 1 0 3", "PHOBOS P 55 60 50 3D3D3D 8C7B6B 8C7B6B 10 0 4",
		"DEIMOS P 50 55 55 3D3D3D 9E9080 9E9080 10 0 4", "IO P 70 65 60 E07B39 F4E04D F4E04D 3 1 2",
		"EUROPA P 65 60 75 A0522D EFE6D5 EFE6D5 0 1 2", "GANYMEDE P 70 75 70 555566 8E8E99 8E8E99 8 2 2",
		"CALLISTO P 60 70 60 2E2620 5B4E44 5B4E44 10 0 2", "MIMAS P 50 50 55 777777 C8C8C8 C8C8C8 8 2 3",
		"ENCELADUS P 65 55 70 A8D8F0 F0F8FF F0F8FF 0 1 3", "TITAN P 75 80 75 8B5A2B E3A857 E3A857 5 1 3",
		"PHOEBE P 50 55 45 111111 3F3A36 3F3A36 7 0 3", "URANUS P 70 70 75 FFFFFF 7FDBFF 7FDBFF 6 0 4",
		"NEPTUNE P 75 70 80 FFFFFF 3454D1 3454D1 2 0 4", "TRITON P 60 60 65 8E6E6E E6C8C8 E6C8C8 9 1 4",
		"PLUTO P 60 60 60 5C4630 9B7653 9B7653 10 0 1", "CHARON P 55 55 55 444444 7A7A7A 7A7A7A 8 2 1",
	};
	//	alternate kits (pants, shirt, socks): 0 white, 1 navy, 2 red, 3 black, 4 yellow, 5 green
	static final String[] ALTKITS = { "FFFFFF FFFFFF FFFFFF", "FFFFFF 1C2A5A 1C2A5A", "FFFFFF D0102A D0102A",
		"111111 1A1A1A 1A1A1A", "1C2A5A FFD400 FFD400", "FFFFFF 0A7A3A 0A7A3A" };

	/**
	 * Catalogue entry for one team. Its defaults (attributes of 0.5, the preset tactic, a
	 * white/grey/white kit) are what getTeamInfo returns through defaultinfo for any unknown name.
	 */
	public static class TeamInfo {
		public float atr_speed = 0.5f, atr_power = 0.5f, atr_technique = 0.5f;
		public String tactpathname = PRESET;
		/**
		 * Colours are in the order pants, shirt, socks, the same order kit() reads them from the
		 * data strings. Each colour is a copy, so changing it cannot alter the library's shared
		 * constants.
		 */
		public Color[] uniform = new Color[]{ new Color( Color.WHITE ), new Color( Color.GRAY ), new Color( Color.WHITE ) };
		/**
		 * Two teams count as clashing when their htype values are equal, which is the test
		 * isSameColorgroup applies.
		 */
		public int htype = 0;	//	colour group of the home kit
		/**
		 * Must be a valid index into uniform_a, which has one entry per ALTKITS string.
		 */
		public int atype = 0;	//	index into uniform_a
		public int robo = 0;	//	doll type, 0 default
	}

	public static class LeagueInfo {
		public String[] teamnames = new String[0];
	}

	public static class ClassInfo {
		public String[] leaguenames = new String[0];
	}

	/**
	 * Live state of one side in the current match. initMatch throws away the old pair and builds a
	 * new one, so scores, cards and records start from zero each match. The 11-slot arrays are
	 * indexed by player index.
	 */
	public class Team {
		/**
		 * Every loop over players uses players.size, not 11, so the empty side in training is
		 * simply skipped.
		 */
		public Array<Player> players = new Array<Player>();	//	11, or 0 for the absent side of a training; 0 is the keeper
		public int score = 0;
		public String name = "noname";
		public Tact tact = new Tact();
		/**
		 * startShootout sets this to 0 and psoResult increments it for each goal; -1 is kept when
		 * there is no shootout.
		 */
		public int addendum = -1;	//	shootout goals, -1 without a shootout
		/**
		 * One entry per shootout kick in the order taken. Its size is the number of kicks the side
		 * has used, which psoResult uses to count the kicks left.
		 */
		public ArrayList<Boolean> pso = new ArrayList<Boolean>();
		public int record_shoots = 0, record_corners = 0;
		public float record_possesiontick = 0;
		public float strategy_attack = 0.5f, strategy_longball = 0.5f, strategy_wide = 0.5f;
		/**
		 * foul() increments this on a booking, and a count of two gives a red card, so any two
		 * bookings send a player off.
		 */
		int[] cards = new int[11];
		/**
		 * Deadlines compared with simtime. kick, save, tackles and failed interceptions push these
		 * forward so the same player cannot touch the ball again straight away.
		 */
		float[] guard = new float[11];	//	no touch of the ball before this time
		float[] tackletick = new float[11];	//	no tackle before this time
		/**
		 * Set once the current slide has hit a player or the ball, so that slides() acts on each
		 * slide only once. slide() clears it when a new slide starts.
		 */
		boolean[] slidehit = new boolean[11];
		/**
		 * A rotating counter. taker turns it into kicker indices from 10 downward, so successive
		 * shootout kicks go to different players.
		 */
		int psonext = 0;
	}

	/**
	 * Set-up of the next match. setMatchInfo and setTeamData fill it in and initMatch copies it
	 * into the live fields. After finish it also keeps the final result in storedscore so simMatch
	 * can report the user's own fixture.
	 */
	public class MatchInfo {
		public float matchhalf = 120, extrahalf = 0;
		/**
		 * These only take effect at initMatch, which copies them into the Simulation fields of the
		 * same names.
		 */
		public boolean coach = false, autopilot = false, autorushing = true;
		public int kickassist = 1;
		public int gametype = 0;	//	0 friendly/training/shootout, 1 challenge
		public boolean training = false, penaltyshootout = false;
		public String tactpathname = PRESET;	//	the user's tactic
		String[] teamname = new String[]{ "noname", "noname" };
		String[] tactpath = new String[]{ PRESET, PRESET };
		/**
		 * One row per side, ordered attack, longball, wide. This is the order initMatch reads and
		 * updateMatchinfoStrategy writes.
		 */
		float[][] strategy = new float[][]{ { 0.5f, 0.5f, 0.5f }, { 0.5f, 0.5f, 0.5f } };	//	attack, longball, wide
		/**
		 * Holds score0, score1, addendum0, addendum1 once finish has run. -1 in slot 0 means no
		 * result is stored yet, and simMatch then falls back to the live scores.
		 */
		int[] storedscore = new int[]{ -1, -1, -1, -1 };

		/**
		 * Clears training, penaltyshootout and the stored score, so a caller that wants a training
		 * or shootout-only match must set those flags after this call.
		 */
		public void setMatchInfo( float matchhalf, float extrahalf, boolean coach, boolean autopilot, boolean autorushing, int kickassist, int gametype ){
			this.matchhalf = matchhalf; this.extrahalf = extrahalf; this.coach = coach; this.autopilot = autopilot;
			this.autorushing = autorushing; this.kickassist = kickassist; this.gametype = gametype;
			this.training = false; this.penaltyshootout = false;
			storedscore[0] = storedscore[1] = storedscore[2] = storedscore[3] = -1;
		}
		public void setTeamData( int side, String teamname, float strategy_longball, float strategy_attack, float strategy_wide, String tactpathname ){
			this.teamname[side] = teamname;
			this.tactpath[side] = tactpathname!=null ? tactpathname : getTeamInfo( teamname ).tactpathname;
			strategy[side][0] = strategy_attack; strategy[side][1] = strategy_longball; strategy[side][2] = strategy_wide;
			// Side 0 is the side whose tactic is exposed as the public tactpathname.
			if( side==0 ) this.tactpathname = this.tactpath[side];
		}
		public void setTeamData( int side, String teamname ){
			TeamInfo ti = getTeamInfo( teamname );
			// Uses 0.5 for longball and wide, the catalogue tactic, and an attack value derived
			// from the team's average attributes.
			setTeamData( side, teamname, 0.5f, estimateTeamStrategyAttack( ti ), 0.5f, ti.tactpathname );
		}
		public void storeScore( int score0, int score1, int addendum0, int addendum1 ){
			storedscore[0] = score0; storedscore[1] = score1; storedscore[2] = addendum0; storedscore[3] = addendum1;
		}
	}

	/**
	 * The set-up for the next match. The fields below are the live match, overwritten by
	 * initMatch.
	 */
	public MatchInfo matchinfo = new MatchInfo();
	public Array<Team> teams = new Array<Team>();
	public int userteam = 0;
	/**
	 * selectUser points it at the team-0 outfielder on the ball or nearest the ball. It only ever
	 * holds indices from 1 up, so the keeper is never user-controlled. setRestart also points it
	 * at a team-0 taker when coach is off.
	 */
	public int userplayer = -1;	//	index into teams.get(0).players, -1 none
	/**
	 * Both are set together by receive, save and setRestart(OP_KEEPER), and both are cleared by
	 * kick, tackles and slides. moveBall glues the ball to this player while ownerplayer>=0.
	 */
	public int ownerplayer = -1, ownerteam = -1;	//	holder of the ball, -1 none
	public boolean coach = false, autopilot = false, autorushing = true;
	public int kickassist = 1;
	public boolean training = false, penaltyshootout = false;
	/**
	 * OP_INPLAY means open play. Any other value makes step run restart() and skip the whole play
	 * phase.
	 */
	public int outofplay = OP_INPLAY;
	public int kickoffreason = 1;	//	0 goal, 1 start, 2 second half, 3 extra time, 4 its second half
	/**
	 * Counts down in step. While it is above zero, restart() neither takes the restart nor starts
	 * its timer, so goals, fouls and period ends pause play.
	 */
	public float outofplay_celemonytick = 0;
	/**
	 * Set by foul after setRestart, because setRestart resets it to 0.
	 */
	public int outofplay_carded = 0;	//	1 yellow, 2 red
	public int startteam_pso = 0;
	public float matchtime = 0, matchhalf = 120, extrahalf = 0;
	public int half = 0;
	public boolean swapped = false;
	/**
	 * Only counted down here.
	 */
	public float tick_inplay = 0;
	public boolean firsttimeleveling = false, matchend = false, mainstatcanceled = false;
	public float crowdsound = 0;
	/**
	 * Eleven entries, the same length as soundrequest.
	 */
	public float[] soundvolume_base = new float[]{ 0.4f, 0.8f, 0.8f, 0.9f, 1f, 0.9f, 0.8f, 0.7f, 0.8f, 0.6f, 0.4f };
	/**
	 * This class only sets flags to true and never clears them, so whatever reads them must reset
	 * them.
	 */
	public final boolean[] soundrequest = new boolean[11];
	/**
	 * Parsed once in the constructor from ALTKITS and indexed by TeamInfo.atype. getTeamColor
	 * switches to one of them when the kits clash.
	 */
	public Color[][] uniform_a;
	/**
	 * x and y are field coordinates and z is height above the grass. ballvelocity is in units per
	 * second and is integrated by moveBall.
	 */
	public final Vector3 ball = new Vector3(), ballvelocity = new Vector3();

	Hud.InputManager inputs;
	Locale locale;
	ObjectMap<String, TeamInfo> teaminfos = new ObjectMap<String, TeamInfo>();
	ObjectMap<String, LeagueInfo> leagueinfos = new ObjectMap<String, LeagueInfo>();
	ClassInfo national = new ClassInfo();
	/**
	 * Cache of loaded tactics keyed by path string. Teams with the same path share one Tact
	 * object.
	 */
	ObjectMap<String, Tact> tacts = new ObjectMap<String, Tact>();
	TeamInfo defaultinfo = new TeamInfo();
	/**
	 * psophase means a shootout is running, which changes dir() and how the taker is chosen.
	 * psopending means a shootout kick is in flight and its result is not yet recorded.
	 * penaltykick marks that the last restart was a penalty, for the keeper's guess. lastshot
	 * marks that the last kick was a shot.
	 */
	boolean ended, psophase, psopending, penaltykick, lastshot;
	/**
	 * lastteam and lastplayer are the last player to touch the ball. They decide offside, which
	 * side gets a throw-in or corner, and who the goal celebrant is. receiver is the team-mate a
	 * pass was aimed at, and it is cleared at every new kick.
	 */
	int lastteam = -1, lastplayer = -1, possessionteam = -1, receiver = -1, restartteam, restartplayer = -1;
	/**
	 * kickoffteam takes the first kick-off, and later periods alternate from it through
	 * (kickoffteam+half)%2. actor and actorteam are the scorer who celebrates. ingoal is the end
	 * (+1 or -1) where the ball crossed the line inside the goal, and 0 otherwise.
	 */
	int kickoffteam, actor = -1, actorteam, psoturn, ingoal;
	/**
	 * simtime is the clock that guard, tackletick and kick timing compare against. lastkicktime
	 * starts at -10 so the keeper's time-since-kick checks see a long gap before the first kick.
	 * restarttimer is the whole time spent in the current restart, while restartwait only counts
	 * time with everyone ready.
	 */
	float simtime, lastkicktime = -10, restartwait, restarttimer, ownertick, keeperguess, psotimer, loudmax;
	final Vector2 restartspot = new Vector2();

	/**
	 * Parses each TEAMDATA row into a TeamInfo, fills the league lists, and adds two placeholder
	 * Teams so that name and score look-ups work before the first initMatch.
	 */
	public Simulation( Hud.InputManager inputs, Locale locale ){
		this.inputs = inputs;
		this.locale = locale;
		uniform_a = new Color[ALTKITS.length][];
		// ALTKITS rows hold only three colour fields, so kit starts reading at offset 0.
		for( int i=0; i<ALTKITS.length; i++ ) uniform_a[i] = kit( ALTKITS[i].split( " " ), 0 );
		Array<Array<String>> members = new Array<Array<String>>();
		for( int l=0; l<LEAGUES.length; l++ ) members.add( new Array<String>() );
		for( int i=0; i<TEAMDATA.length; i++ ){
			// Fields are split on single spaces: 0 key, 1 region letter, 2 to 4 attributes in
			// percent, 5 to 7 kit colours, 8 htype, 9 atype, 10 robo. A key therefore cannot
			// contain a space.
			String[] s = TEAMDATA[i].split( " " );
			TeamInfo ti = new TeamInfo();
			// Percentages become fractions: 80 gives 0.8.
			ti.atr_speed = Integer.parseInt( s[2] )/100f;
			ti.atr_power = Integer.parseInt( s[3] )/100f;
			ti.atr_technique = Integer.parseInt( s[4] )/100f;
			ti.uniform = kit( s, 5 );
			ti.htype = Integer.parseInt( s[8] );
			ti.atype = Integer.parseInt( s[9] );
			ti.robo = Integer.parseInt( s[10] );
			// A later row with the same key would replace an earlier one.
			teaminfos.put( s[0], ti );
			int r = REGIONS.indexOf( s[1] );
			// Excludes both index 0 and -1 (a letter not in REGIONS). Every accepted team is
			// listed in ALL and in its own region's league.
			if( r>0 ){
				members.get( 0 ).add( s[0] );
				members.get( r ).add( s[0] );
			}
		}
		for( int l=0; l<LEAGUES.length; l++ ){
			LeagueInfo li = new LeagueInfo();
			// The Array is copied into a plain String[] so each LeagueInfo holds a fixed list.
			li.teamnames = members.get( l ).toArray( String.class );
			leagueinfos.put( LEAGUES[l], li );
		}
		national.leaguenames = LEAGUES;
		teams.add( new Team() );
		teams.add( new Team() );
	}

	static Color[] kit( String[] s, int o ){
		// Reads three consecutive colour strings starting at offset o, in the order pants, shirt,
		// socks.
		return new Color[]{ Color.valueOf( s[o] ), Color.valueOf( s[o+1] ), Color.valueOf( s[o+2] ) };
	}

	//	================ look-ups for the menus ================

	public TeamInfo getTeamInfo( String teamname ){
		// A null or unknown name returns the shared defaultinfo object, so every unknown team sees
		// the same instance.
		TeamInfo ti = teamname==null ? null : teaminfos.get( teamname );
		return ti!=null ? ti : defaultinfo;
	}
	public LeagueInfo getLeagueInfo( String leaguename ){
		LeagueInfo li = leaguename==null ? null : leagueinfos.get( leaguename );
		// An unknown or null league name falls back to the ALL league.
		return li!=null ? li : leagueinfos.get( LEAGUES[0] );
	}
	public ClassInfo getClassInfo( String classname ){
		// The name is ignored, because there is only one class.
		return national;
	}
	public float estimateTeamStrategyAttack( TeamInfo ti ){
		// Buckets the average attribute into three attack settings. For 80, 80, 85 the average is
		// 0.817, giving 0.75. For 45, 55, 45 it is 0.483, giving 0.25. Anything from 0.5 up to
		// just below 0.7 gives 0.5.
		float s = ( ti.atr_speed+ti.atr_power+ti.atr_technique )/3f;
		return s>=0.7f ? 0.75f : s<0.5f ? 0.25f : 0.5f;
	}
	//	y of the virtual ball the formation is taken at: a higher attack pushes the team forward
	public float getStrategyAdjustY( float strategy_attack, boolean posession, float bally ){
		// Shifts the ball y that the formation is read at. For attack 0.75 this adds 2.5 in
		// possession or 1.25 without it. For attack 0.25 in possession it subtracts 2.5, pulling
		// the team back.
		return bally+( strategy_attack-0.5f )*( posession ? 20f : 10f );
	}
	public boolean isSameColorgroup( int htypeA, int htypeB ){
		return htypeA==htypeB;
	}
	//	0/1: home kit of side n; 2/3: the kit side n-2 wears in this match
	public Vector3[] getTeamColor( int n ){
		// n%2 picks the side, so both 1 and 3 start from side 1's home kit.
		TeamInfo ti = getTeamInfo( GetTeamName( n%2 ) );
		Color[] c = ti.uniform;
		// Only n==3 can switch kits, so side 0 always wears its home kit. Side 1 switches to
		// uniform_a[atype] when its colour group equals side 0's, for example both in group 1.
		if( n==3 && isSameColorgroup( getTeamInfo( GetTeamName( 0 ) ).htype, ti.htype ) ) c = uniform_a[ti.atype];
		Vector3[] v = new Vector3[3];
		// Copies the red, green and blue channels into fresh vectors, dropping alpha. The
		// catalogue colours themselves are never handed out.
		for( int k=0; k<3; k++ ) v[k] = new Vector3( c[k].r, c[k].g, c[k].b );
		return v;
	}

	//	tactics cache keyed by the path strings
	public Tact getTact( String tactpathname ){
		if( tactpathname==null ) tactpathname = PRESET;
		// Loaded once per path; later calls return the same object until reloadTact or
		// setTactfileDirty removes it.
		Tact ta = tacts.get( tactpathname );
		if( ta==null ){
			ta = new Tact();
			ta.loadAuto( tactpathname );
			tacts.put( tactpathname, ta );
		}
		return ta;
	}
	public void reloadTact( Array<String> tactpathnames ){
		// Clears the whole cache and reloads only the listed paths. Teams keep the Tact objects
		// they already hold until they fetch them again.
		tacts.clear();
		for( int i=0; i<tactpathnames.size; i++ ) getTact( tactpathnames.get( i ) );
	}
	public void setTactfileDirty( String tactpathname ){
		// The next getTact for this path reads the file again.
		tacts.remove( tactpathname );
	}
	public void updateMatchinfoStrategy( float attack, float longball, float wide ){
		Team t = teams.get( userteam );
		// The live team follows userteam, while matchinfo always receives the values in row 0.
		t.strategy_attack = attack; t.strategy_longball = longball; t.strategy_wide = wide;
		matchinfo.strategy[0][0] = attack; matchinfo.strategy[0][1] = longball; matchinfo.strategy[0][2] = wide;
	}
	public void updateMatchinfoTactics( String tactpathname ){
		matchinfo.tactpathname = tactpathname;
		matchinfo.tactpath[0] = tactpathname;
		// Swaps the live tactic at once. Players pick up the new positions when their
		// tick_position next runs out in moveTeam.
		teams.get( userteam ).tact = getTact( tactpathname );
	}
	public String GetTeamName( int side ){
		return teams.get( side ).name;
	}
	public int GetTeamScore( int side ){
		return teams.get( side ).score;
	}
	public boolean isMatchEnded(){
		return ended;
	}
	public void addLoudMax( int level ){
		// Both keep the larger value. step then counts crowdsound down by delta each frame and
		// resets loudmax to 0 once crowdsound has run out.
		loudmax = Math.max( loudmax, level );
		crowdsound = Math.max( crowdsound, level );
	}

	//	result of a fixture the user does not play; the user's own fixture gives its real result
	public void simMatch( int roundtype, String[] names, int[] scores, int[] addendum ){
		// If the fixture is the user's match in either order, its real result is copied out,
		// mapped to the order of names. Otherwise both scores are drawn at random from the teams'
		// strengths.
		String[] mn = matchinfo.teamname;
		int[] s = matchinfo.storedscore;
		for( int k=0; k<2; k++ ){
			if( names[k].equals( mn[0] ) && names[1-k].equals( mn[1] ) ){
				// storedscore[0]>=0 means finish has stored this match's result; if not, the live
				// scores are used.
				boolean st = s[0]>=0;
				scores[k] = st ? s[0] : GetTeamScore( 0 );
				scores[1-k] = st ? s[1] : GetTeamScore( 1 );
				addendum[k] = st ? s[2] : teams.get( 0 ).addendum;
				addendum[1-k] = st ? s[3] : teams.get( 1 ).addendum;
				return;
			}
		}
		float[] st = new float[2];
		for( int k=0; k<2; k++ ){
			TeamInfo ti = getTeamInfo( names[k] );
			// Strength is the mean of the three attributes, the same measure
			// estimateTeamStrategyAttack uses.
			st[k] = ( ti.atr_speed+ti.atr_power+ti.atr_technique )/3f;
		}
		for( int k=0; k<2; k++ ){
			// l is exp(-rate), where the expected goals are rate = 1.3*exp(2.5*difference). Equal
			// teams expect 1.3 goals. A side 0.2 stronger expects 1.3*e^0.5, about 2.14.
			double l = Math.exp( -1.3*Math.exp( 2.5*( st[k]-st[1-k] ) ) ), p = 1;
			int n = -1;
			// Multiplies uniform draws until their product falls below l. The count of extra draws
			// is a Poisson sample with the expected goals above, capped at 9.
			do { n++; p *= MathUtils.random(); } while( p>l && n<9 );
			scores[k] = n;
		}
		addendum[0] = addendum[1] = -1;
		// roundtype 1 is a knockout round, so a draw goes to a shootout.
		if( roundtype==1 && scores[0]==scores[1] ){	//	knockout: a shootout decides
			addendum[0] = addendum[1] = 0;
			// At least five rounds, then sudden death while level, up to 50 rounds. Each kick
			// scores with probability 0.72+0.2*difference; a side 0.1 stronger converts 74% and
			// the weaker one 70%.
			for( int n=0; ( n<5 || addendum[0]==addendum[1] ) && n<50; n++ )
				for( int k=0; k<2; k++ ) if( MathUtils.random()<0.72f+0.2f*( st[k]-st[1-k] ) ) addendum[k]++;
			// Still level after 50 rounds: a random side gets the winning goal, so a knockout
			// never ends level.
			if( addendum[0]==addendum[1] ) addendum[MathUtils.random( 1 )]++;
		}
	}

	//	================ match set-up and periods ================

	//	starts the match from matchinfo (Match.onOpening)
	public void initMatch(){
		// Copies matchinfo into the live fields and resets every piece of per-match state before
		// building new Team objects. Old player references become invalid after this call.
		MatchInfo mi = matchinfo;
		matchhalf = mi.matchhalf; extrahalf = mi.extrahalf;
		coach = mi.coach; autopilot = mi.autopilot; autorushing = mi.autorushing; kickassist = mi.kickassist;
		training = mi.training; penaltyshootout = mi.penaltyshootout;
		matchtime = 0; half = 0; swapped = false; ended = false; matchend = false; mainstatcanceled = false;
		psophase = false; psopending = false; penaltykick = false; lastshot = false;
		tick_inplay = 0; firsttimeleveling = false; crowdsound = 0; loudmax = 0; ingoal = 0;
		ownerplayer = ownerteam = lastteam = lastplayer = possessionteam = receiver = actor = -1;
		userplayer = -1; startteam_pso = 0;
		teams.clear();
		for( int t=0; t<2; t++ ){
			Team tm = new Team();
			tm.name = mi.teamname[t];
			tm.strategy_attack = mi.strategy[t][0]; tm.strategy_longball = mi.strategy[t][1]; tm.strategy_wide = mi.strategy[t][2];
			tm.tact = getTact( mi.tactpath[t] );
			// The players are built from this entry's attributes. They start walking in from just
			// off the touchline at x = -FW-1.5, spaced 1.2 apart in y, team 0 on the -y side;
			// player 10 starts at y = 13 or -13. In training side 1 gets no players.
			TeamInfo ti = getTeamInfo( tm.name );
			//	the players walk in from the halfway line
			if( !( training && t==1 ) )
				for( int i=0; i<11; i++ )
					tm.players.add( new Player( t, i, new Vector3( -FW-1.5f, ( t==0 ? -1 : 1 )*( 1+i*1.2f ), 0 ), ti.atr_speed, ti.atr_power, ti.atr_technique ) );
			teams.add( tm );
		}
		ball.setZero(); ballvelocity.setZero();
		// Training always kicks off with team 0; otherwise a coin toss decides.
		kickoffteam = training ? 0 : MathUtils.random( 1 );
		// A shootout-only match goes straight to the shootout without any kick-off.
		if( penaltyshootout ) startShootout();
		else {
			kickoffreason = 1;
			setRestart( OP_KICKOFF, kickoffteam, 0, 0 );
		}
	}

	//	the direction (+1 toward +y, -1 toward -y) team t attacks now
	public int dir( int t ){
		// During a shootout the side taking the kick attacks +y and the other side -y, so every
		// penalty is at the +y end, FH-11.
		if( psophase ) return t==psoturn ? 1 : -1;
		// Team 0 attacks +y unless the ends have been swapped, and team 1 always attacks the other
		// way.
		return ( t==0 )!=swapped ? 1 : -1;
	}

	Player pl( int t, int i ){
		return teams.get( t ).players.get( i );
	}

	//	end of a period
	void whistle(){
		soundrequest[3] = true;
		boolean draw = GetTeamScore( 0 )==GetTeamScore( 1 );
		// half counts 0 and 1 for normal time and 2 and 3 for extra time. After half 1 a draw goes
		// to extra time only if extrahalf>0; after half 3 a draw goes to a shootout. For example,
		// half 1 level with extrahalf 15 gives OP_EXTRATIME.
		int code = half==0 || half==2 ? OP_HALFTIME : half==1 ? ( draw && extrahalf>0 ? OP_EXTRATIME : OP_FULLTIME ) : ( draw ? OP_SHOOTOUT : OP_END );
		if( code==OP_FULLTIME || code==OP_END ){
			finish( code );
			return;
		}
		// No swap before a shootout, because dir() ignores swapped while psophase is set.
		if( code==OP_SHOOTOUT ) penaltyshootout = true;
		else swapped = !swapped;
		// (kickoffteam+half+1)%2 is the side nextPeriod will name after it increments half. taker
		// returns -1 for break codes, so nobody is sent to the ball.
		setRestart( code, ( kickoffteam+half+1 )%2, 0, 0 );
		outofplay_celemonytick = 3f;
	}

	void finish( int code ){
		ended = true;
		// Placing the restart at the ball's own position lets destinations keep every player where
		// they stand.
		setRestart( code, 0, ball.x, ball.y );
		outofplay_celemonytick = 3f;
		soundrequest[3] = true;
		// Stored so that simMatch can report this fixture's result after the live teams change.
		matchinfo.storeScore( GetTeamScore( 0 ), GetTeamScore( 1 ), teams.get( 0 ).addendum, teams.get( 1 ).addendum );
	}

	//	leaves a break once the stats screen is closed
	void nextPeriod(){
		// A break that leads to a shootout starts it here instead of a new half.
		if( outofplay==OP_SHOOTOUT ){
			startShootout();
			return;
		}
		half++;
		// Maps the new half to the kick-off reason: 1 for the second half, 2 for extra time, 3 for
		// the second half of extra time.
		kickoffreason = half==1 ? 2 : half==2 ? 3 : 4;
		setRestart( OP_KICKOFF, ( kickoffteam+half )%2, 0, 0 );
	}

	void startShootout(){
		penaltyshootout = true; psophase = true; psopending = false;
		for( int t=0; t<2; t++ ){
			Team tm = teams.get( t );
			// Resets the tallies that psoResult reads to decide the winner.
			tm.addendum = 0; tm.pso.clear(); tm.psonext = 0;
		}
		startteam_pso = MathUtils.random( 1 );
		psoturn = startteam_pso;
		// Every penalty is at the +y end, where dir() sends the kicking side.
		setRestart( OP_PENALTY, psoturn, 0, FH-11f );
	}

	void psoResult( boolean scored ){
		// Several paths can report the same kick (save, receive, checkOut and the timer in step).
		// The flag makes only the first report count.
		if( !psopending ) return;
		psopending = false;
		Team tm = teams.get( psoturn );
		tm.pso.add( scored );
		if( scored ){
			tm.addendum++;
			soundrequest[4] = true;
			addLoudMax( 2 );
		} else soundrequest[8] = true;
		Team a = teams.get( 0 ), b = teams.get( 1 );
		//	kicks left in this round: five each, then one a round in sudden death
		int r = Math.max( 5, Math.max( a.pso.size(), b.pso.size() ) ), ra = r-a.pso.size(), rb = r-b.pso.size();
		// The third test is the end of an equal number of kicks at five or more with different
		// tallies, which covers both the last regular kick and sudden death.
		if( a.addendum+ra<b.addendum || b.addendum+rb<a.addendum || ( a.pso.size()>=5 && a.pso.size()==b.pso.size() && a.addendum!=b.addendum ) ){
			finish( OP_END );
			return;
		}
		// Kicks alternate between the sides.
		psoturn = 1-psoturn;
		setRestart( OP_PENALTY, psoturn, 0, FH-11f );
		outofplay_celemonytick = 1.5f;
	}

	//	================ stoppages and restarts ================

	void setRestart( int code, int team, float x, float y ){
		// Ends play at once, whoever held the ball. Ownership survives only for OP_KEEPER, because
		// the catching keeper keeps the ball.
		outofplay = code; restartteam = team; restartspot.set( x, y );
		outofplay_carded = 0; outofplay_celemonytick = 0; restartwait = 0; restarttimer = 0;
		receiver = -1; penaltykick = false; ingoal = 0;
		if( code!=OP_KEEPER ){
			ownerteam = -1; ownerplayer = -1;
		}
		// Any onside flags from the last kick no longer apply at a restart.
		resetOffside();
		// The taker must be chosen before destinations, which sends restartplayer to the spot.
		restartplayer = taker( code, team );
		// Hands the user the team-0 taker, but only for outfield takers, because restartplayer>0
		// excludes the keeper.
		if( team==0 && restartplayer>0 && !coach ) userplayer = restartplayer;
		destinations();
	}

	int taker( int code, int t ){
		Team tm = teams.get( t );
		// An empty side (training) or a break code has no taker.
		if( tm.players.size==0 || code>=OP_HALFTIME ) return -1;
		// The keeper takes goal kicks and keeper restarts unless sent off; if sent off, the
		// nearest outfielder is chosen below.
		if( ( code==OP_GOALKICK || code==OP_KEEPER ) && !tm.players.get( 0 ).absent ) return 0;
		if( psophase ){
			for( int k=0; k<11; k++ ){
				// psonext 0 gives index 10, then 9, down to 0 (the keeper), then back to 10. Each
				// attempt uses up a number, so sent-off players are skipped without repeating
				// anyone. If all eleven are absent, the general choice below runs.
				int i = 10-( tm.psonext++ )%11;
				if( !tm.players.get( i ).absent ) return i;
			}
		}
		int best = -1;
		float bd = 1e9f;
		for( int i=1; i<tm.players.size; i++ ){
			Player p = tm.players.get( i );
			if( p.absent ) continue;
			// Lower is better. At penalties this is the best atr_kick, where scaling by 100 lets
			// the index decide only near-ties, and then in favour of the higher index. At
			// kick-offs it is the player whose tactic position lies nearest the centre spot.
			// Otherwise it is the player nearest the spot. The keeper (index 0) is never chosen
			// here.
			float v = code==OP_PENALTY ? -p.atr_kick*100-i : code==OP_KICKOFF ? tactPos( t, i, 0, 0, 0 ).len()
				: restartspot.dst( p.position.x, p.position.y );
			if( v<bd ){
				bd = v; best = i;
			}
		}
		return best;
	}

	//	where each player goes for the pending restart
	void destinations(){
		int code = outofplay;
		// Breaks are treated as kick-offs, so players already line up in their halves for the
		// coming period.
		boolean kickoff = code==OP_KICKOFF || code==OP_HALFTIME || code==OP_EXTRATIME || code==OP_SHOOTOUT;
		for( int t=0; t<2; t++ ){
			Array<Player> ps = teams.get( t ).players;
			// d is this team's direction and a is the restarting team's direction. own is 0 for
			// the restarting team, which uses the tactic's in-possession layout.
			int d = dir( t ), a = dir( restartteam ), own = t==restartteam ? 0 : 1;
			for( int i=0; i<ps.size; i++ ){
				Player p = ps.get( i );
				p.readytorestart = false; p.restartwall = false; p.restartassist = false; p.seperated = false;
				p.destination_margin = 1f;
				if( p.absent ) continue;
				Vector2 v;
				// At full time and at the end, everyone stays where they stand.
				if( code==OP_FULLTIME || code==OP_END ) v = new Vector2( p.position.x, p.position.y );
				else if( psophase ){
					// Shootout layout: the kicker stands 11.6 from the +y goal line. The kicking
					// side's keeper waits off to the side, at x = -18 or 18 and y = FH-18. The
					// defending keeper stands on the goal line. Everyone else lines up along
					// halfway at y = 1.5 or -1.5.
					if( t==restartteam && i==restartplayer ) v = new Vector2( 0, FH-11.6f );
					else if( i==0 ) v = t==restartteam ? new Vector2( t==0 ? -18f : 18f, FH-18f ) : new Vector2( 0, FH-0.3f );
					else v = new Vector2( ( i-5.5f )*1.5f, t==0 ? 1.5f : -1.5f );
				}
				else if( t==restartteam && i==restartplayer ){
					v = new Vector2( restartspot );
					// A throw-in taker stands 0.5 outside the touchline. Other takers, except the
					// keeper holding the ball, stand 0.6 behind the spot toward their own goal.
					if( code==OP_THROWIN ) v.x += Math.signum( v.x )*0.5f;
					else if( code!=OP_KEEPER ) v.y -= d*0.6f;
					// The taker must get within 0.4 of the spot to count as ready, while the
					// default is 1.
					p.destination_margin = 0.4f;
				}
				else if( i==0 ) v = code==OP_PENALTY ? new Vector2( 0, -d*( FH-0.3f ) ) : keeperTarget( t, kickoff ? 0 : restartspot.x, kickoff ? 0 : restartspot.y );
				else {
					// Everyone else takes the tactic position, read at the centre for kick-offs
					// and at the restart spot otherwise. A keeper stands on its own goal line at
					// penalties and otherwise uses keeperTarget.
					v = kickoff ? tactPos( t, i, own, 0, 0 ) : tactPos( t, i, own, restartspot.x, restartspot.y );
					if( kickoff ){
						// At kick-offs players must be at least 1 inside their own half. The
						// defending side is also pushed out to the circle's radius plus 0.5, and
						// then clamped into its half again, because setLength can move the point
						// across halfway. Example with d = 1: (0,2) becomes (0,-1), then (0,-9.65)
						// for the defending side.
						if( v.y*d>-1f ) v.y = -d;
						if( own==1 && v.len()<CIRCLE+0.5f ) v.setLength( CIRCLE+0.5f );
						if( v.y*d>-1f ) v.y = -d;
					}
					else if( own==1 || code==OP_PENALTY ){
						// Opponents, and everyone at a penalty, are kept r from the spot: 3 at
						// throw-ins and 9.65 otherwise.
						float r = code==OP_THROWIN ? 3f : CIRCLE+0.5f;
						Vector2 rs = new Vector2( v ).sub( restartspot );
						// A position exactly on the spot has no direction to push along, so it is
						// moved r toward the restarting team's own end.
						if( rs.len()<r ) v.set( restartspot ).add( rs.isZero( 0.01f ) ? new Vector2( 0, -a*r ) : rs.setLength( r ) );
					}
					//	out of the box at penalties, and the opponents out of it at goal kicks
					if( code==OP_PENALTY && Math.abs( v.x )<BOX_W+1f && v.y*a>FH-BOX_D-1f ) v.y = a*( FH-BOX_D-1.5f );
					// At penalties players outside the penalty area are pushed out of it, to 1.5
					// beyond its edge. At goal kicks the same is done to the opponents of the
					// kicking side, at the kicking side's end.
					if( code==OP_GOALKICK && own==1 && Math.abs( v.x )<BOX_W+1f && -v.y*a>FH-BOX_D-1f ) v.y = -a*( FH-BOX_D-1.5f );
				}
				// Destinations may lie up to 1 outside the field, as the throw-in taker's does.
				p.destination.set( MathUtils.clamp( v.x, -FW-1f, FW+1f ), MathUtils.clamp( v.y, -FH-1f, FH+1f ), 0 );
			}
		}
		//	a wall of three at free kicks near the goal
		if( ( code==OP_FOUL || code==OP_OFFSIDE ) && restartspot.dst( 0, dir( restartteam )*FH )<32f ){
			// Only for free kicks within 32 of the goal being attacked. The wall's centre is 9.45
			// from the ball along the line to that goal.
			Vector2 n = new Vector2( 0, dir( restartteam )*FH ).sub( restartspot ).nor();
			Vector2 c = new Vector2( restartspot ).mulAdd( n, CIRCLE+0.3f );
			Array<Player> ps = teams.get( 1-restartteam ).players;
			// Chooses up to three outfield defenders, each time the nearest one not yet in the
			// wall. If there are fewer, the wall is shorter.
			for( int k=0; k<3; k++ ){
				Player best = null;
				for( int i=1; i<ps.size; i++ ){
					Player p = ps.get( i );
					if( !p.absent && !p.restartwall && ( best==null || p.position.dst2( c.x, c.y, 0 )<best.position.dst2( c.x, c.y, 0 ) ) ) best = p;
				}
				if( best==null ) break;
				best.restartwall = true;
				// k-1 gives -1, 0, 1, so the three players stand 1.05 apart across the line to
				// goal.
				best.restartwallpos.set( c ).add( -n.y*( k-1 )*1.05f, n.x*( k-1 )*1.05f );
				best.destination.set( best.restartwallpos.x, best.restartwallpos.y, 0 );
			}
		}
	}

	Vector2 keeperTarget( int t, float bx, float by ){
		// gy is the centre of the goal line this team defends.
		float gy = -dir( t )*FH;
		Vector2 v = new Vector2( bx, by-gy );
		// The keeper stands on the line from goal centre to ball, at 12% of that distance clamped
		// to 1 to 8. A ball 30 away puts the keeper 3.6 out; the centre spot, 52.5 away, puts it
		// 6.3 out.
		return v.setLength( MathUtils.clamp( v.len()*0.12f, 1f, 8f ) ).add( 0, gy );
	}

	//	tactical position; the tactic is in the team's own frame (own goal at -y)
	Vector2 tactPos( int t, int i, int own, float bx, float by ){
		Team tm = teams.get( t );
		int d = dir( t );
		// Multiplying by d turns field coordinates into the team's own frame before the tactic is
		// read. The ball y is also shifted by the attack strategy.
		Vector2 p = tm.tact.getPos( own, i, new Vector2( bx*d, getStrategyAdjustY( tm.strategy_attack, own==0, by*d ) ) );
		// Width scales from 0.8 to 1.2 times, and only for the team in possession; strategy_wide 1
		// spreads the shape 20%.
		if( own==0 ) p.x *= 0.8f+0.4f*tm.strategy_wide;
		// The same multiplication by d maps the position back to field coordinates.
		return p.scl( d );
	}

	public boolean checkPlayersReadytorestart(){
		// In play, or after the final whistle, nothing needs waiting for.
		if( outofplay==OP_INPLAY || ended ) return true;
		for( int t=0; t<teams.size; t++ ){
			Array<Player> ps = teams.get( t ).players;
			// Sent-off players are ignored; everyone else must have reached their destination.
			for( int i=0; i<ps.size; i++ ) if( !ps.get( i ).absent && !ps.get( i ).readytorestart ) return false;
		}
		return true;
	}

	//	everyone to the restart spots at once
	public void warpPosition(){
		if( outofplay==OP_INPLAY ) return;
		for( int t=0; t<teams.size; t++ ){
			Array<Player> ps = teams.get( t ).players;
			for( int i=0; i<ps.size; i++ ){
				Player p = ps.get( i );
				if( p.absent ) continue;
				// Any action in progress is cancelled, so a teleported player cannot finish a
				// slide or kick from its old place.
				p.cancelHolding();
				p.fixPosition( p.destination.x, p.destination.y );
				p.position_last.set( p.position );
				p.velocity.setZero();
				p.readytorestart = true;
				Vector2 v = new Vector2( restartspot.x-p.position.x, restartspot.y-p.position.y );
				if( !v.isZero( 0.01f ) ){
					p.vec = v.nor();
					// Turns each player to face the restart spot, unless the player stands on it.
					p.angle = v.angle();
				}
			}
		}
		actor = -1;
		// The keeper keeps the ball in hand and breaks have no ball spot; every other restart puts
		// the ball on its spot, raised to 2 for throw-ins.
		if( outofplay<OP_HALFTIME && outofplay!=OP_KEEPER ){
			ball.set( restartspot.x, restartspot.y, outofplay==OP_THROWIN ? 2f : 0f );
			ballvelocity.setZero();
		}
	}

	//	ends the goal celebration and any action or user control in progress at a stoppage
	public void endActing(){
		actor = -1;
		for( int t=0; t<teams.size; t++ ){
			Array<Player> ps = teams.get( t ).players;
			for( int i=0; i<ps.size; i++ ){
				Player p = ps.get( i );
				p.seperated = false;
				p.pressing = false;
				int r = p.getHoldingReason();
				// At a stoppage only kicks, slides, jumps and post-kick halts are cut short; other
				// holding states run out on their own.
				if( outofplay!=OP_INPLAY && p.isHolding() && ( r==Player.HR_KICKING || r==Player.HR_SLIDING || r==Player.HR_JUMP || r==Player.HR_POSTHALT ) )
					p.cancelHolding();
			}
		}
	}

	void restart( float delta ){
		// After a goal, while the celebration counts down, the ball keeps moving so it can settle
		// in the net.
		boolean ceremony = outofplay==OP_KICKOFF && kickoffreason==0 && outofplay_celemonytick>0;
		if( ceremony ) moveBall( delta );
		else if( outofplay==OP_KEEPER ){
			Player k = pl( restartteam, restartplayer );
			ball.set( k.position.x+k.vec.x*0.4f, k.position.y+k.vec.y*0.4f, 1f );
			ballvelocity.setZero();
		}
		else if( outofplay<OP_HALFTIME ){
			ball.set( restartspot.x, restartspot.y, outofplay==OP_THROWIN ? 2f : 0f );
			ballvelocity.setZero();
		}
		for( int t=0; t<2; t++ ){
			Array<Player> ps = teams.get( t ).players;
			for( int i=0; i<ps.size; i++ ){
				Player p = ps.get( i );
				if( p.absent ) continue;
				// A player in a holding state plays it out in place and does not count as ready.
				if( p.isHolding() ){
					p.Update( 0f, new Vector2( p.vec ), false, false, delta );
					p.readytorestart = false;
					continue;
				}
				float tx = p.destination.x, ty = p.destination.y;
				boolean acting = ceremony && t==actorteam && i==actor;
				if( acting ){	//	the scorer runs to the corner flag
					tx = p.position.x<0 ? -FW+1f : FW-1f;
					ty = dir( t )*( FH-1f );
				}
				//	the others wait out the goal ceremony where they are; the HUD warps them after its replay
				p.readytorestart = !ceremony && p.position.dst( tx, ty, 0 )<=p.destination_margin;
				// During the celebration everyone except the scorer stands and faces the ball.
				if( p.readytorestart || ceremony && !acting ) stand( p, delta );
				else moveTo( p, tx, ty, 0, outofplay>=OP_HALFTIME ? 0.5f : 0.8f, delta );
			}
		}
		// Breaks are never taken here; only nextPeriod ends them. A running countdown also holds
		// the restart.
		if( outofplay>=OP_HALFTIME || outofplay_celemonytick>0 ) return;
		restarttimer += delta;
		// After 8 seconds, everyone who has not arrived is teleported so play cannot stall.
		if( restarttimer>8f ) warpPosition();
		// A keeper with the ball may restart after 2.5 seconds even if others are still moving.
		// Otherwise everyone must be ready, and any straggler resets the waiting time.
		if( !checkPlayersReadytorestart() && !( outofplay==OP_KEEPER && restarttimer>2.5f ) ){
			restartwait = 0;
			return;
		}
		restartwait += delta;
		// The user's own outfield taker may flick after 0.2 seconds of readiness and is kicked for
		// after 3 seconds. A CPU taker goes after 0.6 seconds.
		boolean user = restartteam==0 && restartplayer>0 && restartplayer==userControl( 0 );
		if( user && inputs.flicked && restartwait>0.2f ) takeRestart( true );
		else if( restartwait>( user ? 3f : 0.6f ) ) takeRestart( false );
	}

	void takeRestart( boolean flick ){
		int code = outofplay, t = restartteam, i = restartplayer;
		// Play is set running before the kick, so kick and the offside marking it triggers act as
		// in open play.
		outofplay = OP_INPLAY;
		// With no taker, for example an empty side, play just resumes with the ball on the spot.
		if( i<0 ) return;
		ownerteam = t; ownerplayer = i; possessionteam = t; ownertick = 0;
		if( code==OP_KICKOFF && kickoffreason!=1 ) soundrequest[5] = true;
		// The keeper's dive is decided at the kick: -2.5, 0 or 2.5 in x.
		if( code==OP_PENALTY ) keeperguess = MathUtils.random( -1, 1 )*2.5f;
		if( flick ) flickKick( t, i, code );
		else decide( t, i, code, 99f, 0f );
		// Set after the kick and cleared by the next setRestart. keeperMove reads it for the first
		// 1.5 seconds.
		penaltykick = code==OP_PENALTY;
		if( psophase ){
			// Every kick during a shootout now waits for one result through psoResult.
			psopending = true;
			psotimer = 0;
		}
	}

	void goal( int s ){
		// In a shootout, a goal is just a scored kick.
		if( psophase ){
			psoResult( true );
			return;
		}
		teams.get( s ).score++;
		soundrequest[4] = true;
		addLoudMax( 2 );
		// Only a scorer from the scoring side celebrates, so an own goal has no celebrant.
		actor = lastteam==s ? lastplayer : -1;
		actorteam = s;
		if( training ){
			// Training restarts with a kick-off by team 0, without a celebration.
			trainingRestart();
			return;
		}
		kickoffreason = 0;
		// The side that conceded kicks off once the 5-second celebration ends.
		setRestart( OP_KICKOFF, 1-s, 0, 0 );
		outofplay_celemonytick = 5f;
	}

	//	in training every stoppage restarts with a kick-off of the one team
	void trainingRestart(){
		kickoffreason = 1;
		setRestart( OP_KICKOFF, 0, 0, 0 );
	}

	void foul( int t, int i, Player v, boolean behind, float rate ){
		// t is the side committing the foul and v the player fouled.
		Team tm = teams.get( t );
		Player p = tm.players.get( i );
		int card = 0;
		// Booking chance is rate, plus 0.35 from behind: a slide from behind books with 0.3+0.35 =
		// 0.65.
		if( MathUtils.random()<rate+( behind ? 0.35f : 0f ) ){
			tm.cards[i]++;
			card = tm.cards[i]>=2 ? 2 : 1;
		}
		if( card==2 ){	//	second yellow: sent off
			// A sent-off player is parked off the touchline and skipped by every loop that checks
			// absent.
			p.absent = true;
			p.cancelHolding();
			p.fixPosition( -FW-3f, 0 );
			p.velocity.setZero();
			// The user loses control of a sent-off player.
			if( t==0 && i==userplayer ) userplayer = -1;
		}
		// A foul on a player inside the fouling side's own penalty area gives a penalty at its
		// end, 11 from that goal line. Otherwise a free kick is given at the victim's spot, kept
		// 0.5 inside the field.
		if( inBox( t, v.position.x, v.position.y ) ) setRestart( OP_PENALTY, 1-t, 0, -dir( t )*( FH-11f ) );
		else setRestart( OP_FOUL, 1-t, MathUtils.clamp( v.position.x, -FW+0.5f, FW-0.5f ), MathUtils.clamp( v.position.y, -FH+0.5f, FH-0.5f ) );
		// Set after setRestart, which resets both fields.
		outofplay_carded = card;
		outofplay_celemonytick = 2.5f;
		soundrequest[2] = true;
	}

	void offside( int t, int i ){
		Player p = pl( t, i );
		// The free kick goes to the other side at the offside player's position.
		setRestart( OP_OFFSIDE, 1-t, MathUtils.clamp( p.position.x, -FW+0.5f, FW-0.5f ), MathUtils.clamp( p.position.y, -FH+0.5f, FH-0.5f ) );
		outofplay_celemonytick = 2f;
		soundrequest[2] = true;
	}

	//	inside the penalty area that team t defends
	boolean inBox( int t, float x, float y ){
		// Example: a side attacking +y defends the -y end, so y = -40 gives 40 > 36 and counts as
		// inside.
		return Math.abs( x )<BOX_W && -y*dir( t )>FH-BOX_D;
	}

	//	the depth of the second-last opponent, in the attacking frame of team t
	float offsideLine( int t ){
		// In training the line sits on the goal line, so nobody is ever offside.
		if( training ) return FH;
		int d = dir( t );
		// a and b keep the two deepest opponents, keeper included; b is the second deepest. With
		// fewer than two players on the other side it stays at -FH.
		float a = -FH, b = -FH;
		Array<Player> ps = teams.get( 1-t ).players;
		for( int i=0; i<ps.size; i++ ){
			if( ps.get( i ).absent ) continue;
			float v = ps.get( i ).position.y*d;
			if( v>a ){
				b = a; a = v;
			} else if( v>b ) b = v;
		}
		return b;
	}

	void markOffside( int t, int i ){
		int d = dir( t );
		float line = offsideLine( t ), bl = ball.y*d;
		Array<Player> ps = teams.get( t ).players;
		for( int m=0; m<ps.size; m++ ){
			float v = ps.get( m ).position.y*d;
			// A player is offside only if in the opponents' half, ahead of the ball and beyond the
			// second-last opponent, all measured at the moment of the kick. The kicker is always
			// marked onside.
			ps.get( m ).onside = m==i || !( v>0f && v>bl && v>line );
		}
	}

	void resetOffside(){
		for( int t=0; t<teams.size; t++ )
			for( int m=0; m<teams.get( t ).players.size; m++ ) teams.get( t ).players.get( m ).onside = true;
	}

	//	================ one frame ================

	public void update(){
		// No players on side 0 means no match has been set up yet.
		if( teams.get( 0 ).players.size==0 ) return;
		// The frame time is capped at 0.1 seconds, so a slow frame cannot move the ball or players
		// through each other. Without input, a fixed 1/60 is used.
		step( Math.min( inputs!=null ? inputs.getDelta() : 1/60f, 0.1f ) );
	}

	void step( float delta ){
		simtime += delta;
		// loudmax is only cleared once crowdsound has run out.
		if( crowdsound>0 ) crowdsound -= delta;
		else loudmax = 0;
		if( outofplay_celemonytick>0 ) outofplay_celemonytick -= delta;
		if( mainstatcanceled ){
			mainstatcanceled = false;
			// Leaving a break waits for a signal from outside, a true mainstatcanceled. The flag
			// is used up here, and nothing happens after the final whistle.
			if( outofplay>=OP_HALFTIME && !ended ) nextPeriod();
		}
		if( outofplay!=OP_INPLAY ){
			restart( delta );
			return;
		}
		if( tick_inplay>0 ) tick_inplay -= delta;
		if( !training && !psophase ){
			matchtime += delta;
			// Each period ends at a cumulative time. With matchhalf 120 and extrahalf 15 these are
			// 120, 240, 255 and 270.
			float end = half<2 ? matchhalf*( half+1 ) : 2*matchhalf+extrahalf*( half-1 );
			if( matchtime>=end ){
				// The clock is pinned to the period end so the shown time never passes it.
				matchtime = end;
				whistle();
				return;
			}
		}
		if( possessionteam>=0 && !psophase ) teams.get( possessionteam ).record_possesiontick += delta;
		ownertick += delta;
		selectUser();
		// Stops as soon as a team's move causes a stoppage, for example a user's offside.
		for( int t=0; t<2 && outofplay==OP_INPLAY; t++ ) moveTeam( t, delta );
		if( outofplay!=OP_INPLAY ) return;
		separate();
		// The ball moves only after all players have moved and been separated, so an owned ball
		// sits at its holder's new position.
		moveBall( delta );
		if( ownerplayer<0 ) touchBall();
		else challenge( delta );
		// Each stage runs only while play is still live, because the previous stage may have
		// stopped it.
		if( outofplay==OP_INPLAY ) slides();
		if( outofplay==OP_INPLAY ) checkOut();
		if( outofplay==OP_INPLAY && psopending ){
			psotimer += delta;
			// A shootout kick counts as missed once anyone holds the ball, once 4 seconds pass, or
			// once the ball lies still on the ground after 0.5 seconds.
			if( psotimer>4f || ownerplayer>=0 || ( psotimer>0.5f && ballvelocity.len()<1f && ball.z<0.05f ) ) psoResult( false );
		}
	}

	//	user control of team t's player in this frame, -1 for none
	int userControl( int t ){
		// Only side 0 can be user-controlled, and not in coach or autopilot mode or without input.
		return t==0 && !coach && !autopilot && inputs!=null ? userplayer : -1;
	}

	void selectUser(){
		Array<Player> ps = teams.get( 0 ).players;
		if( coach || ps.size==0 ){
			userplayer = -1;
			return;
		}
		// While team 0 has the ball, control follows an outfield holder. When the keeper holds the
		// ball, the current choice is kept.
		if( ownerteam==0 ){
			if( ownerplayer>0 ) userplayer = ownerplayer;
			return;
		}
		int best = -1;
		float bd = 1e9f;
		// The keeper is left out, so control always goes to an outfielder.
		for( int i=1; i<ps.size; i++ ){
			Player p = ps.get( i );
			float d = p.position.dst( ball.x, ball.y, 0 );
			if( !p.absent && d<bd ){
				bd = d; best = i;
			}
		}
		// Control switches when the current choice is invalid, the keeper or sent off, or when
		// another player is more than 2 nearer the ball. The 2 stops control flickering between
		// two similar players.
		if( userplayer<=0 || userplayer>=ps.size || ps.get( userplayer ).absent || bd+2f<ps.get( userplayer ).position.dst( ball.x, ball.y, 0 ) ) userplayer = best;
	}

	float arrival( Player p, Vector2 b ){
		// Estimated time to reach b: the player's reaction delay plus straight-line time at top
		// speed, scaled from 0.9 to 1.0 by pace.
		return p.getDelayTick( possessionteam, b, false )+b.dst( p.position.x, p.position.y )/( Player.VEL_MAX*( 0.9f+0.1f*p.atr_pace ) );
	}

	void moveTeam( int t, float delta ){
		Team tm = teams.get( t );
		// own picks the tactic layout, with ball (0) or without (1). user is -1 unless this side
		// is the user's.
		int d = dir( t ), own = possessionteam==t ? 0 : 1, user = userControl( t );
		Vector2 bp = new Vector2( ball.x, ball.y );
		int chaser = -1;
		if( ownerteam!=t && !psophase ){	//	the quickest to the ball chases it or presses its holder
			// A team-mate that a pass was aimed at chases the loose ball. Otherwise the outfielder
			// with the lowest arrival time chases it.
			if( receiver>=0 && lastteam==t && ownerplayer<0 && receiver!=user ) chaser = receiver;
			else {
				float best = 1e9f;
				for( int i=1; i<tm.players.size; i++ ){
					Player p = tm.players.get( i );
					if( p.absent || i==user ) continue;
					float a = arrival( p, bp );
					if( a<best ){
						best = a; chaser = i;
					}
				}
			}
		}
		for( int i=0; i<tm.players.size && outofplay==OP_INPLAY; i++ ){
			Player p = tm.players.get( i );
			if( p.absent ) continue;
			p.pressing = i==chaser;
			// A player in a jump still runs the logic below, so a diving keeper keeps moving. Any
			// other holding state just plays out.
			if( p.isHolding() && p.getHoldingReason()!=Player.HR_JUMP ){
				p.Update( 0f, new Vector2( p.vec ), false, false, delta );
				continue;
			}
			if( psophase ){
				// In a shootout only the defending keeper acts and everyone else stands.
				if( i==0 && t!=psoturn ) keeperMove( t, p, delta );
				else stand( p, delta );
			}
			else if( i==user ) userMove( p, delta );
			else if( ownerteam==t && ownerplayer==i ) ownerMove( t, i, delta );
			else if( i==0 ) keeperMove( t, p, delta );
			else if( i==chaser ) chase( p, delta );
			else {
				// Tactic positions are only recomputed when the player's own interval runs out,
				// which spreads the work and makes players react with a delay.
				if( p.tick_position<=0 ){	//	the tactic position, renewed at the player's own interval
					p.tacticalpos.set( tactPos( t, i, own, ball.x, ball.y ) );
					p.tick_position = own==0 ? p.interval_positionof : p.interval_positiondf;
				}
				// The phase is 100, plus 10 in possession, plus 1 when attacking -y. It is handed
				// to setVelocity.
				moveTo( p, p.tacticalpos.x, p.tacticalpos.y, 100+( own==0 ? 10 : 0 )+( d>0 ? 0 : 1 ), 1f, delta );
			}
		}
	}

	void moveTo( Player p, float x, float y, int phase, float throttle, float delta ){
		Vector2 v = new Vector2( x-p.position.x, y-p.position.y );
		float dd = v.len();
		// Called every frame even when the player ends up standing.
		p.setVelocity( phase, new Vector2( x, y ), new Vector2( ball.x, ball.y ) );
		p.moving = dd>=0.3f;
		// Throttle tapers inside 1.5 of the target: at 0.75 it is half the throttle. Under 0.3 the
		// player stops and faces the ball.
		if( p.moving ) p.Update( throttle*Math.min( 1f, dd/1.5f ), v.nor(), true, false, delta );
		else stand( p, delta );
	}

	void stand( Player p, float delta ){
		Vector2 v = new Vector2( ball.x-p.position.x, ball.y-p.position.y );
		p.moving = false;
		// Faces the ball, keeping the current facing if standing on it.
		p.Update( 0f, v.isZero( 0.01f ) ? new Vector2( p.vec ) : v.nor(), true, false, delta );
	}

	void chase( Player p, float delta ){
		Vector2 b = new Vector2( ball.x, ball.y );
		if( ownerplayer<0 ){
			// A loose ball is led by 0.6 times its velocity times tt, where tt is distance/8
			// capped at 1.5. At 16 away with the ball moving 10 per second, the lead is 9. A held
			// ball is chased where it is.
			float tt = Math.min( 1.5f, b.dst( p.position.x, p.position.y )/8f );
			b.add( ballvelocity.x*tt*0.6f, ballvelocity.y*tt*0.6f );
		}
		moveTo( p, b.x, b.y, 0, 1f, delta );
	}

	Player nearestOpponent( int t, float x, float y ){
		Player best = null;
		Array<Player> ps = teams.get( 1-t ).players;
		for( int i=0; i<ps.size; i++ )
			if( !ps.get( i ).absent && ( best==null || ps.get( i ).position.dst2( x, y, 0 )<best.position.dst2( x, y, 0 ) ) ) best = ps.get( i );
		return best;
	}

	//	the CPU on the ball: dribbles toward the goal, away from the nearest opponent, and passes or shoots
	void ownerMove( int t, int i, float delta ){
		Player p = pl( t, i );
		// Heads for the opponents' goal while drifting 30% toward the middle, so wide runs bend
		// inward.
		Vector2 to = new Vector2( -p.position.x*0.3f, dir( t )*FH-p.position.y ).nor();
		Player o = nearestOpponent( t, p.position.x, p.position.y );
		float od = o==null ? 99f : o.position.dst( p.position );
		// With an opponent within 5, a push away from that opponent is mixed in at 0.7 weight.
		if( od<5f ) to.add( new Vector2( p.position.x-o.position.x, p.position.y-o.position.y ).nor().scl( 0.7f ) ).nor();
		p.setVelocity( 0, to, to );
		// Runs slower while the first touch is still under control.
		p.Update( p.tick_dribble>0 ? 0.3f : 0.8f, to, true, true, delta );
		// Looks for a pass or shot only after a settling time that grows with kickwait. If decide
		// returns false, the dribble continues.
		if( p.tick_dribble<=0 && ownertick>0.3f+p.kickwait*0.5f ) decide( t, i, OP_INPLAY, od, delta );
	}

	//	pass, shot or clearance; in play it may also keep the ball (false)
	boolean decide( int t, int i, int code, float pressure, float delta ){
		Team tm = teams.get( t );
		int d = dir( t );
		if( code==OP_PENALTY ){
			shoot( t, i );
			return true;
		}
		// Shooting range grows with attack: 18 at 0, 24 at 0.5, 30 at 1.
		float dg = Vector2.dst( ball.x, ball.y, 0, d*FH ), range = 18f+12f*tm.strategy_attack;
		// A free kick or offside restart in range, and within 18 of the centre line in x, is
		// always a shot. In play the shot is a per-frame chance at a rate of 1.5+6*(1-dg/range)
		// per second. At 12 of 24 that is 4.5 per second, about 7.5% a frame at 60 frames per
		// second.
		if( ( code==OP_INPLAY || code==OP_FOUL || code==OP_OFFSIDE ) && dg<range && Math.abs( ball.x )<18f
				&& ( code!=OP_INPLAY || MathUtils.random()<delta*( 1.5f+6f*( 1-dg/range ) ) ) ){
			shoot( t, i );
			return true;
		}
		// pressure is the distance to the nearest opponent. Under 2.5, in the own third, the ball
		// is cleared upfield at a rate of 2 per second.
		if( code==OP_INPLAY && pressure<2.5f && ball.y*d<-FH/3 && MathUtils.random()<delta*2f ){	//	clearance
			kick( t, i, ball.x*1.3f+MathUtils.random( -15f, 15f ), ball.y+d*40f, 24f, 1f, false, true );
			return true;
		}
		float line = offsideLine( t );
		int best = -1;
		float bs = -9f;
		for( int m=0; m<tm.players.size; m++ ){
			Player q = tm.players.get( m );
			if( m==i || q.absent || q.isHolding() ) continue;
			float rx = q.position.x-ball.x, ry = q.position.y-ball.y, dd = (float)Math.sqrt( rx*rx+ry*ry );
			// Only team-mates 4 to 50 away are considered, and at most 25 for throw-ins.
			if( dd<4f || dd>50f || ( code==OP_THROWIN && dd>25f ) ) continue;
			boolean lng = dd>22f;
			// Rewards forward targets, more with attack, and slightly penalises distance. Passes
			// over 22 gain or lose with the longball setting, and short ones get a flat +0.2. Wide
			// targets follow the wide setting.
			float s = ry*d/dd*( 0.5f+1f*tm.strategy_attack )-dd/80f+( lng ? ( tm.strategy_longball-0.5f )*1.2f-0.2f : 0.2f )
				+Math.abs( q.position.x )/FW*( tm.strategy_wide-0.5f );
			// At corners the only score is closeness to the penalty spot. Otherwise a target in an
			// offside position loses 2, except at throw-ins and goal kicks.
			if( code==OP_CORNER ) s = -q.position.dst( 0, d*( FH-11f ), 0 )/10f;
			else if( code!=OP_THROWIN && code!=OP_GOALKICK && q.position.y*d>0 && q.position.y*d>ball.y*d && q.position.y*d>line ) s -= 2f;
			Array<Player> os = teams.get( 1-t ).players;
			for( int k=0; k<os.size; k++ ){
				Player o = os.get( k );
				if( o.absent ) continue;
				// The lane check starts 15% of the way along the pass. A tighter lane counts for
				// long balls, which can go over players.
				if( segDist( o.position.x, o.position.y, ball.x+rx*0.15f, ball.y+ry*0.15f, q.position.x, q.position.y )<( lng ? 1.5f : 2.5f ) ) s -= 1.5f;
				float md = o.position.dst( q.position );
				if( md<3f ) s -= 0.5f*( 3f-md )/3f;
			}
			// The random jitter makes equal options vary from call to call.
			s += MathUtils.random( 0.3f );
			if( s>bs ){
				bs = s; best = m;
			}
		}
		// In open play the player keeps the ball when there is no target. With the nearest
		// opponent 3 or more away, the player also keeps it unless the best score reaches 0.3 and
		// a check at 0.8 per second passes. Under closer pressure the best option is taken at
		// once.
		if( code==OP_INPLAY && ( best<0 || ( pressure>=3f && ( bs<0.3f || MathUtils.random()>delta*0.8f ) ) ) ) return false;
		// With no target at a restart the ball is kicked 35 upfield. Offside is not marked at
		// throw-ins and goal kicks.
		if( best<0 ) kick( t, i, ball.x*0.5f, ball.y+d*35f, 22f, 1f, false, code!=OP_THROWIN && code!=OP_GOALKICK );
		else pass( t, i, best, code );
		return true;
	}

	static float segDist( float px, float py, float ax, float ay, float bx, float by ){
		float vx = bx-ax, vy = by-ay, l2 = vx*vx+vy*vy;
		// k is the projection of p onto the segment, clamped to 0..1. A zero-length segment
		// measures from a.
		float k = l2==0 ? 0 : MathUtils.clamp( ( ( px-ax )*vx+( py-ay )*vy )/l2, 0f, 1f );
		return Vector2.dst( px, py, ax+vx*k, ay+vy*k );
	}

	void pass( int t, int i, int m, int code ){
		Player q = pl( t, m );
		// Aims where the receiver will be 0.4 seconds from now.
		float lx = q.position.x+q.velocity.x*0.4f, ly = q.position.y+q.velocity.y*0.4f;
		float dd = Vector2.dst( ball.x, ball.y, lx, ly );
		// Offside does not apply to throw-ins, corners or goal kicks.
		boolean off = code!=OP_THROWIN && code!=OP_CORNER && code!=OP_GOALKICK;
		if( code==OP_THROWIN ){
			ball.z = 2f;
			// Throw-ins leave from 2 high at a loft of 0.6 and speeds of 8 to 16. Long passes,
			// corners and goal kicks are lofted fully at 12 to 25. Ground passes run at
			// sqrt(8*dd)+3, so 18 away gives 15.
			kick( t, i, lx, ly, MathUtils.clamp( 6f+dd*0.5f, 8f, 16f ), 0.6f, false, false );
		}
		else if( dd>22f || code==OP_CORNER || code==OP_GOALKICK ) kick( t, i, lx, ly, MathUtils.clamp( 10f+dd*0.3f, 12f, 25f ), 1f, false, off );
		else kick( t, i, lx, ly, MathUtils.clamp( (float)Math.sqrt( 8f*dd )+3f, 8f, 26f ), 0f, false, off );
		// Set after kick, which clears it.
		receiver = m;
	}

	void shoot( int t, int i ){
		Player p = pl( t, i );
		// Aims between 1 and GOAL_W-0.5 from the centre on a random side, at a speed of 18 to 27
		// depending on atr_air.
		kick( t, i, MathUtils.randomSign()*MathUtils.random( 1f, GOAL_W-0.5f ), dir( t )*FH, 18f+9f*p.atr_air, 0f, true, true );
	}

	//	the ball leaves player i of team t toward (tx,ty); loft 1 lands it there
	void kick( int t, int i, float tx, float ty, float speed, float loft, boolean shot, boolean offside ){
		Player p = pl( t, i );
		Vector2 v = new Vector2( tx-ball.x, ty-ball.y );
		float dd = v.len();
		// A target on the ball itself kicks along the player's facing.
		if( dd<0.01f ) v.set( p.vec );
		else v.scl( 1f/dd );
		// Random error in degrees, scaled by skill: a shot by a player with atr_kick 0.8 can be
		// off by up to 6 degrees, a pass up to 2.8.
		v.rotate( MathUtils.random( -1f, 1f )*( shot ? 1.3f-p.atr_kick : 1.2f-p.atr_kick )*( shot ? 12f : 7f ) );
		// At full loft, the upward speed is g times half the flight time dd/speed, so the ball
		// lands at the target. For 30 at speed 20 that is 7.35, capped at 16. Shots rise up to 3.5
		// and ground passes not at all.
		float vz = loft>0 ? Math.min( 16f, 0.5f*GRAVITY*dd/speed )*loft : shot ? MathUtils.random( 0f, 3.5f ) : 0f;
		// The speed is varied after the lift is computed, so lofted balls land somewhat short or
		// long.
		if( loft>0 ) speed *= MathUtils.random( 0.9f, 1.15f );
		ballvelocity.set( v.x*speed, v.y*speed, vz );
		ownerteam = -1; ownerplayer = -1; receiver = -1;
		lastteam = t; lastplayer = i; lastkicktime = simtime; lastshot = shot; possessionteam = t;
		// The kicker cannot touch the ball again for 0.3 seconds, so it does not meet the ball it
		// just struck.
		teams.get( t ).guard[i] = simtime+0.3f;
		p.lastkickedPos.set( ball.x, ball.y );
		p.lastkickedTick = simtime;
		p.startHolding( 0.2f, v, 0.2f, Player.HR_KICKING );
		p.posthalt = true;
		soundrequest[1] = true;
		// Offside flags are worked out again at every kick, from the positions at that moment.
		resetOffside();
		if( offside && !psophase ) markOffside( t, i );
		if( shot && !psophase ) teams.get( t ).record_shoots++;
	}

	//	the field direction of a screen vector (x right, y up): up is where team 0 attacks
	Vector2 fieldDir( Vector2 s ){
		// Screen up means team 0's attacking direction, so the vector is flipped when team 0
		// attacks -y.
		return new Vector2( s ).scl( dir( 0 ) );
	}

	void userMove( Player p, float delta ){
		int i = userplayer;
		boolean owner = ownerteam==0 && ownerplayer==i;
		if( inputs.flicked ){
			Vector2 f = fieldDir( inputs.flick );
			// A flick kicks if the user holds the ball, or if the ball is loose within 1.3, no
			// higher than the player's reach, and the player's guard has passed.
			if( owner || ( ownerplayer<0 && p.position.dst( ball.x, ball.y, 0 )<1.3f && ball.z<p.height+0.3f && teams.get( 0 ).guard[i]<=simtime ) ){
				// Playing a loose ball from an offside position after a team-mate's kick stops
				// play.
				if( !owner && lastteam==0 && lastplayer!=i && !p.onside ) offside( 0, i );
				else flickKick( 0, i, OP_INPLAY );
				return;
			}
			// Without the ball, a flick toward an opponent in possession within 4 starts a slide
			// along the flick.
			if( ownerteam==1 && p.position.dst( ball.x, ball.y, 0 )<4f && !f.isZero( 0.01f ) ){
				p.setVelocity( 0, f, f );
				slide( 0, i, f );
				return;
			}
		}
		Vector2 in = fieldDir( inputs.tilt );
		float len = Math.min( 1f, in.len() );
		p.setVelocity( 0, in, in );
		// Tilt below 0.12 is ignored. On the ball the speed is reduced, more while the trap is
		// still settling.
		if( len>0.12f ){
			p.seperated = true;
			p.seperatedvec.set( in ).nor();
			p.pressing = false;
			p.Update( owner ? len*( p.tick_dribble>0 ? 0.3f : 0.85f ) : len, in.nor(), true, owner, delta );
		}
		else if( !owner && ownerteam!=0 && ( autorushing || inputs.longpressed ) ){
			p.seperated = false;
			p.pressing = true;
			chase( p, delta );
		}
		else {
			p.seperated = false;
			stand( p, delta );
		}
	}

	//	the user's kick toward the flick; kick assist aims it at the goal or a team-mate
	void flickKick( int t, int i, int code ){
		int d = dir( t );
		Vector2 f = fieldDir( inputs.flick );
		float pw = inputs.flick.len();
		// With no flick direction the ball goes straight at the goal being attacked.
		if( f.isZero( 0.001f ) ) f.set( 0, d );
		else f.nor();
		if( code==OP_PENALTY ){
			// The flick line is followed to the goal line and clamped to 1 outside each post. A
			// flick that is not forward aims at the centre.
			float gx = f.y*d>0.1f ? MathUtils.clamp( ball.x+f.x*( d*FH-ball.y )/f.y, -GOAL_W-1f, GOAL_W+1f ) : 0f;
			// At penalties the speed is 14+2 times the flick length, clamped to 14 to 28.
			kick( t, i, gx, d*FH, MathUtils.clamp( 14f+pw*2f, 14f, 28f ), 0f, true, true );
			return;
		}
		// Kick assist chooses the target nearest the flick's direction within 25 degrees. The goal
		// counts as a target (-2) within 35, and team-mates count at 4 to 45 away, at most 25 for
		// throw-ins.
		if( kickassist==1 ){
			float ba = 25f;
			int bm = -1;
			Vector2 g = new Vector2( -ball.x, d*FH-ball.y );
			if( g.len()<35f && Math.abs( f.angle( g ) )<ba ){
				ba = Math.abs( f.angle( g ) ); bm = -2;
			}
			Array<Player> ps = teams.get( t ).players;
			for( int m=0; m<ps.size; m++ ){
				Vector2 r = new Vector2( ps.get( m ).position.x-ball.x, ps.get( m ).position.y-ball.y );
				if( m==i || ps.get( m ).absent || r.len()<4f || r.len()>45f || ( code==OP_THROWIN && r.len()>25f ) ) continue;
				if( Math.abs( f.angle( r ) )<ba ){
					ba = Math.abs( f.angle( r ) ); bm = m;
				}
			}
			if( bm>=0 ){
				pass( t, i, bm, code );
				return;
			}
			// An assisted shot aims at the goal with up to 2.5 of random error across.
			if( bm==-2 ) f.set( g.x+MathUtils.random( -2.5f, 2.5f ), g.y ).nor();
		}
		// Speed grows with flick length: 4 gives 20. It is clamped to 8 to 30.
		float speed = MathUtils.clamp( 8f+pw*3f, 8f, 30f );
		if( code==OP_THROWIN ){
			ball.z = 2f;
			// A throw travels 4+2 times the flick length, from a height of 2, at no more than 16.
			kick( t, i, ball.x+f.x*( 4f+pw*2f ), ball.y+f.y*( 4f+pw*2f ), Math.min( speed, 16f ), 0.6f, false, false );
			return;
		}
		// A forward flick whose line meets the goal line within 1 of the posts, less than 40
		// ahead, becomes a shot at no less than 16.
		if( f.y*d>0.05f ){	//	a shot when the line crosses the goal mouth
			float k = ( d*FH-ball.y )/f.y, gx = ball.x+f.x*k;
			if( Math.abs( gx )<GOAL_W+1f && k<40f ){
				kick( t, i, gx, d*FH, Math.max( speed, 16f ), 0f, true, true );
				return;
			}
		}
		// A flick longer than 4.5 is lofted. Corners and goal kicks do not mark offside.
		kick( t, i, ball.x+f.x*40f, ball.y+f.y*40f, speed, pw>4.5f ? 1f : 0f, false, code!=OP_CORNER && code!=OP_GOALKICK );
	}

	void slide( int t, int i, Vector2 v ){
		Player p = pl( t, i );
		// The slide lasts 1.1 along the given direction; its hits are checked in slides().
		p.startHolding( 1.1f, new Vector2( v ).nor(), 0.6f, Player.HR_SLIDING );
		teams.get( t ).slidehit[i] = false;
		// No new tackle for 2 seconds after a slide.
		teams.get( t ).tackletick[i] = simtime+2f;
	}

	void keeperMove( int t, Player k, float delta ){
		int d = dir( t );
		float gy = -d*FH;
		Vector2 v = keeperTarget( t, ball.x, ball.y );
		// A shot or pass from the other side coming toward this goal at more than 3 per second.
		// With no such ball, the keeper comes for a loose ball in its own area if it is the
		// nearest player.
		boolean incoming = ownerplayer<0 && lastteam!=t && ballvelocity.y*d<-3f;
		// At a penalty the keeper dives to its guess for the first 1.5 seconds.
		if( incoming && penaltykick && simtime-lastkicktime<1.5f ) v.set( keeperguess, gy+d*0.5f );
		else if( incoming && simtime-lastkicktime>0.15f+0.25f*( 1-k.atr_anticipation ) ){
			// After a reaction delay of 0.15 to 0.4 that shrinks with anticipation, the keeper
			// moves to where the ball will cross 1 in front of the line. Example: d = 1, ball at y
			// = -40 moving -20 per second, tt = (-51.5+40)/-20 = 0.575.
			float tt = ( gy+d-ball.y )/ballvelocity.y;
			// Only balls arriving within 2 seconds are tracked; x is clamped to just outside the
			// posts.
			if( tt>0 && tt<2f ) v.set( MathUtils.clamp( ball.x+ballvelocity.x*tt, -GOAL_W-0.5f, GOAL_W+0.5f ), gy+d );
		}
		else if( ownerplayer<0 && inBox( t, ball.x, ball.y ) && nearestToBall()==k ) v.set( ball.x, ball.y );
		moveTo( k, v.x, v.y, 0, 1f, delta );
	}

	Player nearestToBall(){
		Player best = null;
		for( int t=0; t<2; t++ ){
			Array<Player> ps = teams.get( t ).players;
			for( int i=0; i<ps.size; i++ )
				if( !ps.get( i ).absent && ( best==null || ps.get( i ).position.dst2( ball.x, ball.y, 0 )<best.position.dst2( ball.x, ball.y, 0 ) ) ) best = ps.get( i );
		}
		return best;
	}

	//	players pushed apart, kept near the field
	void separate(){
		// Sent-off players take no part, so they stay parked.
		Array<Player> all = new Array<Player>();
		for( int t=0; t<2; t++ )
			for( int i=0; i<teams.get( t ).players.size; i++ ) if( !pl( t, i ).absent ) all.add( pl( t, i ) );
		for( int a=0; a<all.size; a++ ){
			Player p = all.get( a );
			for( int b=a+1; b<all.size; b++ ){
				Player q = all.get( b );
				float dx = q.position.x-p.position.x, dy = q.position.y-p.position.y, d2 = dx*dx+dy*dy;
				// Overlapping pairs are pushed apart by half the overlap each. Pairs at the same
				// point are skipped because they have no direction.
				if( d2<4*Player.RADIUS*Player.RADIUS && d2>1e-6f ){
					float dd = (float)Math.sqrt( d2 ), push = ( 2*Player.RADIUS-dd )*0.5f/dd;
					p.position.x -= dx*push; p.position.y -= dy*push;
					q.position.x += dx*push; q.position.y += dy*push;
				}
			}
			// Clamped after the inner loop, which is this player's last push, to within 3 of the
			// field.
			p.fixPosition( MathUtils.clamp( p.position.x, -FW-3f, FW+3f ), MathUtils.clamp( p.position.y, -FH-3f, FH+3f ) );
		}
	}

	//	================ the ball ================

	void moveBall( float delta ){
		// A held ball sits just ahead of its holder's feet on the ground and moves with the
		// holder.
		if( ownerplayer>=0 ){	//	at the holder's feet
			Player o = pl( ownerteam, ownerplayer );
			ball.set( o.position.x+o.vec.x*( Player.RADIUS+0.3f ), o.position.y+o.vec.y*( Player.RADIUS+0.3f ), 0f );
			ballvelocity.set( o.velocity.x, o.velocity.y, 0f );
			return;
		}
		// The previous position is kept so a crossing of the goal line can be found between
		// frames.
		float px = ball.x, py = ball.y, pz = ball.z;
		ball.mulAdd( ballvelocity, delta );
		if( ball.z>0f || ballvelocity.z>0f ) ballvelocity.z -= GRAVITY*delta;
		if( ball.z<0f ){
			ball.z = 0f;
			// A bounce needs a downward speed above 2; each bounce halves the vertical speed and
			// keeps 85% of the ground speed. Anything slower settles and starts rolling.
			if( ballvelocity.z<-2f ){	//	bounce
				ballvelocity.z *= -0.5f;
				ballvelocity.x *= 0.85f; ballvelocity.y *= 0.85f;
				soundrequest[9] = true;
			} else ballvelocity.z = 0f;
		}
		if( ball.z<=0f && ballvelocity.z==0f ){	//	rolling
			float s = (float)Math.sqrt( ballvelocity.x*ballvelocity.x+ballvelocity.y*ballvelocity.y );
			if( s>0f ){
				// Rolling slows by 2.5+0.2 times the speed per second: at 10 per second the ball
				// loses 4.5 per second, and it never reverses.
				float ns = Math.max( 0f, s-( 2.5f+0.2f*s )*delta )/s;
				ballvelocity.x *= ns; ballvelocity.y *= ns;
			}
		}
		for( int g=-1; g<=1; g+=2 ){
			// Finds where the path crossed the goal line. Fully between the posts and under the
			// bar counts as a goal. Within 0.2 of the woodwork, the ball bounces back at 60% speed
			// with a random sideways kick.
			if( py*g<=FH && ball.y*g>FH ){	//	crossing the goal line: goal, post or bar
				float k = ( g*FH-py )/( ball.y-py ), x = Math.abs( px+( ball.x-px )*k ), z = pz+( ball.z-pz )*k;
				if( x<GOAL_W-BALL_R && z<GOAL_H-BALL_R ) ingoal = g;
				else if( x<GOAL_W+0.2f && z<GOAL_H+0.2f ){
					ball.y = g*( FH-BALL_R );
					ballvelocity.y *= -0.6f;
					ballvelocity.x += MathUtils.random( -2f, 2f );
					soundrequest[6] = true;
				}
			}
			else if( ball.y*g>FH && Math.abs( px )<GOAL_W && pz<GOAL_H ){	//	inside the net
				// A ball inside the net is held by the back net, side nets and roof, and slows to
				// 20% when it hits the back.
				if( ball.y*g>FH+NET_D ){
					ball.y = g*( FH+NET_D );
					if( Math.abs( ballvelocity.y )>2f ) soundrequest[7] = true;
					// Vector3.scl returns the vector itself, so the chained .y = 0 applies to
					// ballvelocity.
					ballvelocity.scl( 0.2f, 0.2f, 1f ).y = 0f;
				}
				if( Math.abs( ball.x )>GOAL_W-BALL_R ){
					ball.x = Math.signum( ball.x )*( GOAL_W-BALL_R );
					ballvelocity.x = 0f;
				}
				if( ball.z>GOAL_H-BALL_R ){
					ball.z = GOAL_H-BALL_R;
					ballvelocity.z = 0f;
				}
			}
		}
	}

	void checkOut(){
		// With no touch yet recorded, team 0 counts as the last to touch.
		int lt = Math.max( 0, lastteam );
		if( ingoal!=0 ){
			// The goal counts for whichever side attacks that end.
			goal( dir( 0 )==ingoal ? 0 : 1 );
			return;
		}
		// Out only once the whole ball is over a line.
		boolean side = Math.abs( ball.x )>FW+BALL_R, end = Math.abs( ball.y )>FH+BALL_R;
		if( !side && !end ) return;
		if( end && lastshot && Math.abs( ball.x )<GOAL_W+4f ) soundrequest[8] = true;
		// In a shootout any ball going out is a miss, and in training it is a new kick-off.
		if( psophase ) psoResult( false );
		else if( training ) trainingRestart();
		else if( side ) setRestart( OP_THROWIN, 1-lt, Math.signum( ball.x )*FW, MathUtils.clamp( ball.y, -FH+1f, FH-1f ) );
		else {
			// dt is the side defending the end the ball went out at.
			int g = ball.y>0 ? 1 : -1, dt = dir( 0 )==g ? 1 : 0;	//	dt defends this end
			float sx = ball.x<0 ? -1 : 1;
			// Last touched by the defenders gives a corner to the attackers, on the side of the
			// field the ball went out. Otherwise the defenders take a goal kick 5 from the centre
			// and 5.5 from the line.
			if( lt==dt ){
				teams.get( 1-dt ).record_corners++;
				setRestart( OP_CORNER, 1-dt, sx*( FW-0.5f ), g*( FH-0.5f ) );
			}
			else setRestart( OP_GOALKICK, dt, sx*5f, g*( FH-5.5f ) );
		}
	}

	//	a free ball reaches a player: keeper save, block, header or trap
	void touchBall(){
		for( int t=0; t<2; t++ ){
			Array<Player> ps = teams.get( t ).players;
			// Keepers try first, but only against a ball the other side played, inside their own
			// area, and once their guard has passed.
			if( ps.size>0 && !ps.get( 0 ).absent && !ps.get( 0 ).isHolding() && lastteam!=t && inBox( t, ball.x, ball.y )
					&& teams.get( t ).guard[0]<=simtime && save( t, ps.get( 0 ) ) ) return;
		}
		int bt = -1, bi = -1;
		// Starts above any reach so the nearest player in reach wins; the real limit is at 1271.
		float bd = 9f;
		for( int t=0; t<2; t++ ){
			Array<Player> ps = teams.get( t ).players;
			for( int i=0; i<ps.size; i++ ){
				Player p = ps.get( i );
				// Players in a holding state (except jumps), players under guard, and players
				// below a ball higher than 0.3 over their height cannot touch it.
				if( p.absent || ( p.isHolding() && p.getHoldingReason()!=Player.HR_JUMP ) || teams.get( t ).guard[i]>simtime || ball.z>p.height+0.3f ) continue;
				float dh = p.position.dst( ball.x, ball.y, 0 );
				// Reach is RADIUS plus 0.45 for a low ball and plus 0.35 for a ball at or above
				// 0.9.
				if( dh<Player.RADIUS+( ball.z>=0.9f ? 0.35f : 0.45f ) && dh<bd ){
					bd = dh; bt = t; bi = i;
				}
			}
		}
		if( bt<0 ) return;
		float sp = ballvelocity.len();
		// A fast ball from the other side may pass a defender by. Success is 1.3-speed/14, clamped
		// to 0.15..1: at 14 per second the player fails 70% of the time.
		if( bt!=lastteam && sp>6f && MathUtils.random()>MathUtils.clamp( 1.3f-sp/14f, 0.15f, 1f ) ){	//	too quick to cut out
			// The guard stops the same player trying again in the next frame.
			teams.get( bt ).guard[bi] = simtime+0.3f;
			return;
		}
		receive( bt, bi );
	}

	boolean save( int t, Player k ){
		// Reach runs from 0.6 to 2.0 with atr_kick.
		float dh = k.position.dst( ball.x, ball.y, 0 ), reach = 0.6f+1.4f*k.atr_kick;
		//	the attempt comes at the ball's closest approach
		if( dh>reach || ball.z>GOAL_H+0.5f || ( dh>0.9f && ballvelocity.x*( k.position.x-ball.x )+ballvelocity.y*( k.position.y-ball.y )>0 ) ) return false;
		Team tm = teams.get( t );
		float sp = ballvelocity.len();
		// Beyond 1.2 the keeper dives toward the ball.
		if( dh>1.2f ) k.startHolding( 0.8f, new Vector2( ball.x-k.position.x, ball.y-k.position.y ).nor(), 0.6f, Player.HR_JUMP );
		tm.guard[0] = simtime+0.5f;
		// Catch chance falls with ball speed and stretch and rises with ball control. At speed 20
		// with the ball at half reach and atr_ballcontrol 0.5, it is 1.25-0.67-0.2+0.1, about
		// 0.48.
		if( MathUtils.random()<MathUtils.clamp( 1.25f-sp/30f-dh*dh/( reach*reach )*0.8f+0.2f*k.atr_ballcontrol, 0.05f, 1f ) ){
			ballvelocity.setZero();
			lastteam = t; lastplayer = 0; lastshot = false; possessionteam = t;
			if( psophase ) psoResult( false );
			else {	//	caught: the keeper holds the ball
				ownerteam = t; ownerplayer = 0;
				// The keeper restart keeps ownership, because setRestart leaves it alone for
				// OP_KEEPER.
				setRestart( OP_KEEPER, t, k.position.x, k.position.y );
			}
			return true;
		}
		// 60% of failed catches are parried. The rest return false, and touchBall goes on to let
		// outfielders try.
		if( MathUtils.random()<0.6f ){	//	parried, or tipped round the post
			// Either pushed back out at 30% of the incoming speed, or turned sideways at 4 to 8
			// with the flight kept at 30%.
			if( MathUtils.randomBoolean() ) ballvelocity.set( MathUtils.random( -6f, 6f ), -ballvelocity.y*0.3f, MathUtils.random( 1f, 4f ) );
			else ballvelocity.set( MathUtils.randomSign()*MathUtils.random( 4f, 8f ), ballvelocity.y*0.3f, MathUtils.random( 2f, 4f ) );
			lastteam = t; lastplayer = 0; lastshot = false;
			resetOffside();
			soundrequest[9] = true;
			return true;
		}
		return false;
	}

	void receive( int t, int i ){
		Player p = pl( t, i );
		Team tm = teams.get( t );
		if( psophase ){
			psoResult( false );
			return;
		}
		// Receiving a team-mate's ball from a position marked offside at the kick stops play.
		if( lastteam==t && lastplayer!=i && !p.onside ){
			offside( t, i );
			return;
		}
		// A touch by the other side ends the offside phase.
		if( lastteam!=t ) resetOffside();
		// A shot faster than 18 hitting an opponent is deflected, not controlled.
		if( lastteam!=t && lastshot && ballvelocity.len()>18f ){	//	a shot blocked by the body
			ballvelocity.set( -ballvelocity.x*0.3f+MathUtils.random( -3f, 3f ), -ballvelocity.y*0.3f, MathUtils.random( 0f, 3f ) );
			p.startHolding( 0f, new Vector2( p.vec ), Player.HTICK_AFTERKICK, Player.HR_AFTERKICK );
			tm.guard[i] = simtime+0.5f;
			lastteam = t; lastplayer = i; lastshot = false;
			soundrequest[9] = true;
			return;
		}
		// A ball at 0.9 or higher is headed instead of trapped.
		if( ball.z>=0.9f ){
			header( t, i );
			return;
		}
		ownerteam = t; ownerplayer = i; possessionteam = t; lastteam = t; lastplayer = i;
		lastshot = false; receiver = -1; ownertick = 0;
		// The trap time depends on the ball's height and speed, and slows the new holder in
		// ownerMove and userMove.
		p.tick_dribble = p.getTrapTick( ball.z, ballvelocity );
		ball.z = 0f;
		soundrequest[9] = true;
	}

	void header( int t, int i ){
		Player p = pl( t, i );
		int d = dir( t );
		// Within 16 of the goal the header is a shot. Otherwise it is a looping 18 forward with
		// random sideways error.
		if( Vector2.dst( ball.x, ball.y, 0, d*FH )<16f ) kick( t, i, MathUtils.random( -GOAL_W+0.5f, GOAL_W-0.5f ), d*FH, 14f, 0f, true, true );
		else kick( t, i, ball.x*0.5f+MathUtils.random( -10f, 10f ), ball.y+d*18f, 13f, 0.4f, false, true );
		// Applied after kick, so it replaces the kick's holding state with a short jump.
		p.startHolding( 0.2f, new Vector2( p.vec ), Player.HTICK_JUMP*0.4f, Player.HR_JUMP );
	}

	//	the opponents of the ball's holder: tackles, back charges and slides
	void challenge( float delta ){
		// o is the holder; t is the other side, whose players may challenge.
		Player o = pl( ownerteam, ownerplayer );
		int t = 1-ownerteam, ot = ownerteam, oi = ownerplayer;
		Team tm = teams.get( t );
		for( int i=0; i<tm.players.size; i++ ){
			Player p = tm.players.get( i );
			if( p.absent || p.isHolding() || tm.tackletick[i]>simtime ) continue;
			float db = p.position.dst( ball.x, ball.y, 0 ), dp = p.position.dst( o.position );
			boolean cpu = i!=userControl( t );
			Vector2 rel = new Vector2( o.position.x-p.position.x, o.position.y-p.position.y );
			// behind is true when the holder faces away from the challenger, with the direction
			// within about 53 degrees of the line between them.
			boolean behind = rel.dot( o.vec )>0.6f*rel.len();
			// A fast run into the holder's back is a charge: a foul 15% of the time. Either way
			// the challenger cannot try again for 1 second.
			if( dp<1.05f && behind && p.velocity.len()>5f ){
				tm.tackletick[i] = simtime+1f;
				if( MathUtils.random()<0.15f ){
					p.startHolding( 0.5f, new Vector2( rel ).nor(), Player.HTICK_AFTERCHARGED, Player.HR_AFTERCHARGED );
					o.startHolding( 0.6f, new Vector2( rel ).nor(), Player.HTICK_AFTERCHARGE, Player.HR_AFTERCHARGE );
					foul( t, i, o, true, 0.1f );
					return;
				}
			}
			else if( db<1.2f && cpu ){	//	standing tackle
				// Only CPU players make standing tackles; the user tackles by sliding.
				tm.tackletick[i] = simtime+0.6f;
				// Success is 0.15+0.3*strongness-0.25*ballcontrol: 0.8 against 0.6 gives 0.24.
				if( MathUtils.random()<0.15f+0.3f*p.atr_strongness-0.25f*o.atr_ballcontrol ){
					ownerteam = -1; ownerplayer = -1;
					// The ball is knocked 4 per second along the tackler's facing. The beaten
					// holder is slowed and kept off the ball for 0.5 seconds.
					ballvelocity.set( p.vec.x*4f, p.vec.y*4f, 0f );
					o.startHolding( 0.2f, new Vector2( o.vec ), Player.HTICK_AFTERTRAP, Player.HR_AFTERTRAP );
					teams.get( ot ).guard[oi] = simtime+0.5f;
					lastteam = t; lastplayer = i; lastshot = false;
					resetOffside();
					return;
				}
				// A failed tackle sometimes leaves the tackler briefly stuck.
				if( MathUtils.random()<0.3f ) p.startHolding( 0f, new Vector2( p.vec ), 0.6f, Player.HR_AFTERCATCH );
			}
			else if( cpu && p.pressing && db>1.8f && db<3.5f && MathUtils.random()<delta*0.5f ){
				p.setVelocity( 0, rel, rel );
				// A CPU presser 1.8 to 3.5 from the ball slides at a rate of 0.5 per second.
				slide( t, i, new Vector2( ball.x-p.position.x, ball.y-p.position.y ) );
			}
		}
	}

	//	sliding players take the man (a foul) or the ball; a missed slide leaves the slider down
	void slides(){
		for( int t=0; t<2; t++ ){
			Team tm = teams.get( t );
			for( int i=0; i<tm.players.size; i++ ){
				Player p = tm.players.get( i );
				// Only active slides that have not yet hit anything.
				if( p.absent || !p.isHolding() || p.getHoldingReason()!=Player.HR_SLIDING || tm.slidehit[i] ) continue;
				Array<Player> os = teams.get( 1-t ).players;
				for( int k=0; k<os.size; k++ ){
					Player o = os.get( k );
					// Contact with an opponent who is not already in a holding state.
					if( o.absent || o.isHolding() || o.position.dst( p.position )>=2*Player.RADIUS+0.1f ) continue;
					tm.slidehit[i] = true;
					Vector2 rel = new Vector2( o.position.x-p.position.x, o.position.y-p.position.y );
					o.startHolding( 0.3f, new Vector2( p.vec ), Player.HTICK_AFTERSLIDE, Player.HR_AFTERSLIDE );
					// A hit from behind raises the booking chance in foul().
					foul( t, i, o, rel.dot( o.vec )>0.5f*rel.len(), 0.3f );
					return;
				}
				// The slide takes the ball if it is within 0.9 of a point 0.8 ahead of the slider,
				// low, and the slider's guard has passed.
				if( Vector2.dst( p.position.x+p.vec.x*0.8f, p.position.y+p.vec.y*0.8f, ball.x, ball.y )<0.9f && ball.z<0.5f && tm.guard[i]<=simtime ){
					tm.slidehit[i] = true;
					if( ownerplayer>=0 && ownerteam!=t ) pl( ownerteam, ownerplayer ).startHolding( 0.3f, new Vector2( p.vec ), Player.HTICK_AFTERSLIDE, Player.HR_AFTERSLIDE );
					ownerteam = -1; ownerplayer = -1;
					// The ball pops away at 7 along the slide with a small lift, and the slider
					// now owns possession.
					ballvelocity.set( p.vec.x*7f, p.vec.y*7f, 0.5f );
					lastteam = t; lastplayer = i; lastshot = false; possessionteam = t;
					tm.guard[i] = simtime+0.4f;
					resetOffside();
					soundrequest[1] = true;
					// Continues with the other sliders, because play is still live.
					continue;
				}
				// A slide that ends without contact leaves the slider on the ground for a while.
				if( p.getHoldingTick()<0.11f ) p.startHolding( 0f, new Vector2( p.vec ), Player.HTICK_AFTERSLIDED, Player.HR_AFTERSLIDED );
			}
		}
	}
}
