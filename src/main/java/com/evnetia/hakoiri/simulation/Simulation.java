package com.evnetia.hakoiri.simulation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.evnetia.hakoiri.hud.Hud;

import java.util.ArrayList;
import java.util.Locale;

public class Simulation {

	public static class TeamInfo {
		public float atr_speed = 0.5f, atr_power = 0.5f, atr_technique = 0.5f;
		public String tactpathname = "tacts/preset/4-4-2.tct";
		public Color[] uniform = new Color[]{ new Color(Color.WHITE), new Color(Color.GRAY), new Color(Color.WHITE) };
		public int htype = 0;
		public int atype = 0;
		public int robo = 0;
	}

	public static class LeagueInfo {
		public String[] teamnames = new String[0];
	}

	public static class ClassInfo {
		public String[] leaguenames = new String[0];
	}

	public class Team {
		public Array<Player> players = new Array<Player>();
		public int score = 0;
		public String name = "noname";
		public Tact tact = new Tact();
		public int addendum = -1;
		public ArrayList<Boolean> pso = new ArrayList<Boolean>();
		public int record_shoots = 0;
		public float record_possesiontick = 0;
		public int record_corners = 0;
		public float strategy_attack = 0.5f, strategy_longball = 0.5f, strategy_wide = 0.5f;
	}

	public class MatchInfo {
		public float matchhalf = 120, extrahalf = 0;
		public boolean coach = false, autopilot = false, autorushing = true;
		public int kickassist = 1;
		public int gametype = 0;
		public boolean training = false, penaltyshootout = false;
		public String tactpathname = "tacts/preset/4-4-2.tct";
		public String[] teamname = new String[]{ "noname", "noname" };
		public String[] tactpath = new String[]{ "tacts/preset/4-4-2.tct", "tacts/preset/4-4-2.tct" };
		public float[][] strategy = new float[][]{ {0.5f,0.5f,0.5f}, {0.5f,0.5f,0.5f} };	//	attack, longball, wide
		public int[] storedscore = new int[]{ -1, -1, -1, -1 };

		public void setMatchInfo( float matchhalf, float extrahalf, boolean coach, boolean autopilot, boolean autorushing, int kickassist, int gametype ){
			this.matchhalf = matchhalf; this.extrahalf = extrahalf; this.coach = coach; this.autopilot = autopilot;
			this.autorushing = autorushing; this.kickassist = kickassist; this.gametype = gametype;
			this.training = false; this.penaltyshootout = false;
			storedscore[0] = storedscore[1] = storedscore[2] = storedscore[3] = -1;
		}
		public void setTeamData( int side, String teamname, float strategy_longball, float strategy_attack, float strategy_wide, String tactpathname ){
			TeamInfo ti = getTeamInfo( teamname );
			this.teamname[side] = teamname;
			this.tactpath[side] = tactpathname!=null ? tactpathname : ti.tactpathname;
			strategy[side][0] = strategy_attack; strategy[side][1] = strategy_longball; strategy[side][2] = strategy_wide;
			if( side==0 ) this.tactpathname = this.tactpath[side];
		}
		public void setTeamData( int side, String teamname ){
			TeamInfo ti = getTeamInfo( teamname );
			setTeamData( side, teamname, 0.5f, estimateTeamStrategyAttack( ti ), 0.5f, ti.tactpathname );
		}
		public void storeScore( int score0, int score1, int addendum0, int addendum1 ){
			storedscore[0] = score0; storedscore[1] = score1; storedscore[2] = addendum0; storedscore[3] = addendum1;
		}
	}

	public MatchInfo matchinfo = new MatchInfo();
	public Array<Team> teams = new Array<Team>();
	public int userteam = 0;
	public int userplayer = -1;
	public int ownerplayer = -1;
	public int ownerteam = -1;
	public boolean coach = false, autopilot = false, autorushing = true;
	public int kickassist = 1;
	public boolean training = false;
	public boolean penaltyshootout = false;
	public int outofplay = 0;
	public int kickoffreason = 1;
	public float outofplay_celemonytick = 0;
	public int outofplay_carded = 0;
	public int startteam_pso = 0;
	public float matchtime = 0;
	public float matchhalf = 120;
	public float extrahalf = 0;
	public int half = 0;
	public boolean swapped = false;
	public float tick_inplay = -1;
	public boolean firsttimeleveling = false;
	public boolean matchend = false;
	public boolean mainstatcanceled = false;
	public float crowdsound = 0;
	public float[] soundvolume_base = new float[]{ 0.5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0.5f };
	public final boolean[] soundrequest = new boolean[11];
	public Color[][] uniform_a;
	public final Vector3 ball = new Vector3();
	public final Vector3 ballvelocity = new Vector3();

	Hud.InputManager inputs;
	Locale locale;
	ObjectMap<String, TeamInfo> teaminfos = new ObjectMap<String, TeamInfo>();
	ObjectMap<String, LeagueInfo> leagueinfos = new ObjectMap<String, LeagueInfo>();
	ObjectMap<String, ClassInfo> classinfos = new ObjectMap<String, ClassInfo>();
	ObjectMap<String, Tact> tacts = new ObjectMap<String, Tact>();
	TeamInfo defaultinfo = new TeamInfo();
	boolean ended = false;

	public Simulation( Hud.InputManager inputs, Locale locale ){
		this.inputs = inputs;
		this.locale = locale;
		uniform_a = new Color[][]{ { new Color(Color.WHITE), new Color(Color.WHITE), new Color(Color.WHITE) } };
		teams.add( new Team() );
		teams.add( new Team() );
	}

	public TeamInfo getTeamInfo( String teamname ){
		TeamInfo ti = teamname==null ? null : teaminfos.get( teamname );
		return ti!=null ? ti : defaultinfo;
	}
	public LeagueInfo getLeagueInfo( String leaguename ){
		LeagueInfo li = leaguename==null ? null : leagueinfos.get( leaguename );
		return li!=null ? li : new LeagueInfo();
	}
	public ClassInfo getClassInfo( String classname ){
		ClassInfo ci = classname==null ? null : classinfos.get( classname );
		return ci!=null ? ci : new ClassInfo();
	}
	public float estimateTeamStrategyAttack( TeamInfo ti ){
		return 0.5f;
	}
	public float getStrategyAdjustY( float strategy_attack, boolean posession, float bally ){
		return bally + ( strategy_attack-0.5f )*30f;
	}
	public Tact getTact( String tactpathname ){
		Tact ta = tacts.get( tactpathname );
		if( ta==null ){
			ta = new Tact();
			ta.loadAuto( tactpathname );
			tacts.put( tactpathname, ta );
		}
		return ta;
	}
	public void reloadTact( Array<String> tactpathnames ){
		tacts.clear();
		for( int i=0; i<tactpathnames.size; i++ ) getTact( tactpathnames.get(i) );
	}
	public void setTactfileDirty( String tactpathname ){
		tacts.remove( tactpathname );
	}
	public void updateMatchinfoStrategy( float attack, float longball, float wide ){
		Team t = teams.get( userteam );
		t.strategy_attack = attack; t.strategy_longball = longball; t.strategy_wide = wide;
		matchinfo.strategy[0][0] = attack; matchinfo.strategy[0][1] = longball; matchinfo.strategy[0][2] = wide;
	}
	public void updateMatchinfoTactics( String tactpathname ){
		matchinfo.tactpathname = tactpathname;
		matchinfo.tactpath[0] = tactpathname;
		teams.get( userteam ).tact = getTact( tactpathname );
	}
	public String GetTeamName( int side ){
		return teams.get( side ).name;
	}
	public int GetTeamScore( int side ){
		return teams.get( side ).score;
	}
	public Vector3[] getTeamColor( int n ){
		return new Vector3[]{ new Vector3(1,1,1), new Vector3(1,1,1), new Vector3(1,1,1) };
	}
	public boolean isSameColorgroup( int htypeA, int htypeB ){
		return htypeA==htypeB;
	}
	public void initMatch(){
	}
	public void update(){
	}
	public boolean checkPlayersReadytorestart(){
		return true;
	}
	public void warpPosition(){
	}
	public void endActing(){
	}
	public boolean isMatchEnded(){
		return ended;
	}
	public void addLoudMax( int level ){
	}
	public void simMatch( int roundtype, String[] names, int[] scores, int[] addendum ){
		scores[0] = 0; scores[1] = 0; addendum[0] = -1; addendum[1] = -1;
	}
}
