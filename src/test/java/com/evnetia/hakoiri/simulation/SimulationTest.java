/*
 * Drives the match engine directly, with no window and one update per frame, to check its rules:
 * team data, kick-offs, restarts and their takers, goals, breaks, extra time and penalties,
 * offside, fouls and cards, simulated results, the tactic cache, a whole match and the user's
 * controls. match() builds a seeded Simulation around a Pad with a fixed frame time. run() updates
 * until a condition holds or a frame limit is reached, and play() adds the warp to each restart
 * that a screen touch would make. put, spread and loose place players and the ball by hand before
 * a scene is played.
 */
package com.evnetia.hakoiri.simulation;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.hud.Hud;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Rules of the match engine, driven frame by frame without a window. */
public class SimulationTest {
	/**
	 * A fixed frame time, so frame counts map to time: 60 updates add up to 1.
	 */
	static final float DT = 1/60f;
	static final String PRESET = "tacts/preset/4-4-2.tct";

	/** The engine reads its frame time from the input manager. */
	static class Pad extends Hud.InputManager {
		@Override
		public float getDelta(){
			return DT;
		}
	}

	/** An interface whose methods all answer zero, false, the first constant or null. */
	@SuppressWarnings("unchecked")
	static <T> T blank( Class<T> c ){
		// Every call on the proxy is answered from its return type alone: false, 1 for int, zero
		// for the other numbers, the first enum constant, or null.
		return (T)Proxy.newProxyInstance( c.getClassLoader(), new Class<?>[]{ c }, ( o, m, a ) -> {
			Class<?> r = m.getReturnType();
			return r==boolean.class ? false : r==int.class ? 1 : r==float.class ? 0f : r==long.class ? 0L
				: r==double.class ? 0d : r.isEnum() ? r.getEnumConstants()[0] : null;
		} );
	}

	/** The input manager reads the window's size and orientation when built; without a window they are blank. */
	static Pad pad(){
		Graphics g = Gdx.graphics;
		Input i = Gdx.input;
		// Blank objects fill Gdx.graphics and Gdx.input only while Pad is built; finally puts back
		// whatever was there, null included, even if the constructor throws.
		if( g==null ) Gdx.graphics = blank( Graphics.class );
		if( i==null ) Gdx.input = blank( Input.class );
		try {
			return new Pad();
		} finally {
			Gdx.graphics = g;
			Gdx.input = i;
		}
	}

	Pad in;
	Simulation sim;

	@BeforeClass
	public static void files(){
		// Gives real file access for the whole class, since tactic presets are loaded and a slot
		// file is written through Gdx.files.
		Gdx.files = new Lwjgl3Files();
	}

	Simulation match( float half, float extra, boolean autopilot ){
		// The seed comes from the system property simseed, 7 by default, so a run can be repeated
		// with the same random play.
		MathUtils.random.setSeed( Long.getLong( "simseed", 7 ) );
		in = pad();
		sim = new Simulation( in, Locale.ENGLISH );
		sim.matchinfo.setMatchInfo( half, extra, false, autopilot, true, 0, 1 );
		sim.matchinfo.setTeamData( 0, "JAPAN", 0.5f, 0.5f, 0.5f, null );
		sim.matchinfo.setTeamData( 1, "BRAZIL" );
		sim.initMatch();
		return sim;
	}

	/**
	 * The condition is checked before each update and once after the last, so run returns true
	 * without updating when it already holds and makes at most frames updates.
	 */
	boolean run( BooleanSupplier done, int frames ){
		for( int f=0; f<frames; f++ ){
			if( done.getAsBoolean() ) return true;
			sim.update();
		}
		return done.getAsBoolean();
	}

	/** Plays until done, warping to each restart as a touch on the screen does. */
	boolean play( BooleanSupplier done, int frames ){
		return run( () -> {
			// Warps only for restarts (codes 1 to 9), once the ceremony tick has run out and while
			// the players are not yet in place.
			if( sim.outofplay>0 && sim.outofplay<10 && sim.outofplay_celemonytick<=0 && !sim.checkPlayersReadytorestart() ) sim.warpPosition();
			return done.getAsBoolean();
		}, frames );
	}

	/** Warps to the pending restart and plays until it has been taken. */
	void restartNow(){
		sim.warpPosition();
		assertTrue( sim.checkPlayersReadytorestart() );
		// Allows up to 600 frames, ten seconds at DT, for the taker to play the ball.
		assertTrue( run( () -> sim.outofplay==Simulation.OP_INPLAY, 600 ) );
	}

	void put( int t, int i, float x, float y ){
		Player p = sim.pl( t, i );
		// Clears velocity and any hold as well, so the placed player starts from rest at (x, y).
		p.fixPosition( x, y );
		p.velocity.setZero();
		p.cancelHolding();
	}

	/** Everyone of team t but the keeper out wide at depth y. */
	void spread( int t, float y ){
		// Odd players go right and even ones left, beyond 28 and staggered: player 1 stands at
		// (28.6, y+0.3), player 2 at (-29.2, y+0.6), and the keeper is not moved.
		for( int i=1; i<11; i++ ) put( t, i, ( i%2==0 ? -1 : 1 )*( 28f+i*0.6f ), y+i*0.3f );
	}

	void loose( int team, int player, float x, float y, float z, float vx, float vy ){
		// No one owns the ball, and the given player is recorded as the last to touch it, without
		// a shot.
		sim.ownerteam = -1; sim.ownerplayer = -1;
		sim.lastteam = team; sim.lastplayer = player; sim.lastshot = false;
		sim.ball.set( x, y, z );
		sim.ballvelocity.set( vx, vy, 0 );
	}

	@Test
	public void teamTableLeaguesAndUnknownNames(){
		Simulation s = new Simulation( pad(), Locale.ENGLISH );
		// There are 91 table rows; the first national league lists 71 teams, and every other
		// national league draws only from them.
		assertEquals( 91, Simulation.TEAMDATA.length );
		String[] all = s.getLeagueInfo( s.getClassInfo( "national" ).leaguenames[0] ).teamnames;
		assertEquals( 71, all.length );
		List<String> earth = Arrays.asList( all );
		assertTrue( earth.containsAll( Arrays.asList( "CHILE", "HONDURAS", "ROMANIA", "JAPAN", "YEMEN" ) ) );
		assertFalse( earth.contains( "MARS" ) );
		for( String l : s.getClassInfo( "national" ).leaguenames ){
			assertTrue( l.matches( "[A-Z]+" ) );
			assertTrue( s.getLeagueInfo( l ).teamnames.length>=2 );
			assertTrue( earth.containsAll( Arrays.asList( s.getLeagueInfo( l ).teamnames ) ) );
		}
		for( String row : Simulation.TEAMDATA ){
			Simulation.TeamInfo ti = s.getTeamInfo( row.split( " " )[0] );
			assertNotSame( s.getTeamInfo( "MYTEAM" ), ti );
			for( float a : new float[]{ ti.atr_speed, ti.atr_power, ti.atr_technique } ) assertTrue( a>0 && a<=1 );
			assertEquals( 3, ti.uniform.length );
			assertEquals( PRESET, ti.tactpathname );
			assertTrue( ti.robo>=0 && ti.robo<=4 && ti.atype<s.uniform_a.length );
			//	the alternate kit never falls in the home kit's colour group
			assertNotEquals( ti.uniform[1], s.uniform_a[ti.atype][1] );
		}
		assertTrue( s.getTeamInfo( "CHARON" ).robo>0 );
		// MYTEAM, an unknown name, the empty name and null all get a usable entry: three kit
		// colours, the preset tactic and robo 0.
		for( String name : new String[]{ "MYTEAM", "noname", "", null } ){
			Simulation.TeamInfo ti = s.getTeamInfo( name );
			assertEquals( 3, ti.uniform.length );
			assertEquals( PRESET, ti.tactpathname );
			assertEquals( 0, ti.robo );
		}
		assertTrue( s.getLeagueInfo( "nowhere" ).teamnames.length>=2 );
		//	a kit clash puts the away side in its alternate kit
		s.matchinfo.setTeamData( 0, "CHILE", .5f, .5f, .5f, null );
		s.matchinfo.setTeamData( 1, "SPAIN" );
		s.initMatch();
		// Colour slot 3 holds row 4 of the alternate kits, while slot 1 keeps SPAIN's own kit.
		assertEquals( s.uniform_a[4][1].r, s.getTeamColor( 3 )[1].x, 1e-6f );
		assertEquals( s.getTeamInfo( "SPAIN" ).uniform[1].r, s.getTeamColor( 1 )[1].x, 1e-6f );
		assertEquals( 0.75f, s.matchinfo.strategy[1][0], 0 );
	}

	@Test
	public void kickOffStartsTheMatchFromOwnHalves(){
		match( 120, 0, true );
		assertEquals( Simulation.OP_KICKOFF, sim.outofplay );
		// Kick-off reason 1 marks the start; the pattern in the extra-time test shows 2 for the
		// second half, 3 and 4 for the extra halves, and 0 follows a goal.
		assertEquals( 1, sim.kickoffreason );
		assertEquals( 0, sim.matchtime, 0 );
		assertEquals( 11, sim.teams.get( 0 ).players.size );
		assertEquals( 11, sim.teams.get( 1 ).players.size );
		assertFalse( sim.checkPlayersReadytorestart() );
		int k = sim.restartteam;
		//	the players walk to their places on their own
		assertTrue( run( () -> sim.checkPlayersReadytorestart(), 1200 ) );
		assertEquals( 0, sim.ball.len(), 1e-4f );
		for( int t=0; t<2; t++ ){
			for( int i=0; i<11; i++ ){
				Player p = sim.pl( t, i );
				// dir(t) gives each side's sign along y, so a product under 0.5 means the player
				// stands in its own half, with half a unit of slack.
				assertTrue( p.position.y*sim.dir( t )<0.5f );
				// Players of the side not kicking off stay outside the centre circle, again with
				// half a unit to spare.
				if( t!=k ) assertTrue( p.position.len()>Simulation.CIRCLE-0.5f );
			}
		}
		assertTrue( run( () -> sim.outofplay==0, 120 ) );
		assertEquals( k, sim.lastteam );
		assertEquals( sim.restartplayer, sim.lastplayer );
	}

	@Test
	public void outOfPlayRestartsAndTheirTakers(){
		match( 120, 0, true );
		restartNow();
		//	over the touch line: throw-in for the other side, by its nearest player
		loose( 1, 5, 34f, 10f, 0f, 0, 0 );
		// x = 36 is past the touch line; the throw-in spot is set at x = 35.
		sim.ball.x = 36f;
		sim.checkOut();
		assertEquals( Simulation.OP_THROWIN, sim.outofplay );
		assertEquals( 0, sim.restartteam );
		assertEquals( 35f, sim.restartspot.x, 0 );
		int near = 1;
		// The taker must be team 0's outfield player nearest to (35, 10); the keeper is not
		// considered.
		for( int i=1; i<11; i++ ) if( sim.pl( 0, i ).position.dst( 35, 10, 0 )<sim.pl( 0, near ).position.dst( 35, 10, 0 ) ) near = i;
		assertEquals( near, sim.restartplayer );
		restartNow();
		assertEquals( 0, sim.lastteam );
		assertEquals( near, sim.lastplayer );
		assertTrue( sim.ball.z>1f );
		//	over the end line team 1 defends: goal kick by its keeper, or a corner when it touched last
		loose( 0, 9, 10f, 53f, 0f, 0, 0 );
		sim.checkOut();
		assertEquals( Simulation.OP_GOALKICK, sim.outofplay );
		assertEquals( 1, sim.restartteam );
		assertEquals( 0, sim.restartplayer );
		restartNow();
		assertEquals( 1, sim.lastteam );
		loose( 1, 3, -10f, 53f, 0f, 0, 0 );
		sim.checkOut();
		assertEquals( Simulation.OP_CORNER, sim.outofplay );
		assertEquals( 0, sim.restartteam );
		assertEquals( 1, sim.teams.get( 0 ).record_corners );
		// The ball went out at x = -10, so the corner spot is at x = -34.5, and team 0's corner
		// count becomes 1.
		assertEquals( -34.5f, sim.restartspot.x, 0 );
		restartNow();
		assertEquals( 0, sim.lastteam );
		//	a slow shot the keeper catches: he holds it (5) and plays it out himself
		spread( 0, -20 ); spread( 1, -25 );
		put( 1, 0, 0, 51f );
		// A slow ball, 10 per second from y = 44 toward the keeper at 51, is marked as a shot
		// while everyone else stands wide.
		loose( 0, 9, 0f, 44f, 0f, 0, 10f );
		sim.lastshot = true;
		assertTrue( run( () -> sim.outofplay!=0, 60 ) );
		assertEquals( Simulation.OP_KEEPER, sim.outofplay );
		assertEquals( 1, sim.ownerteam );
		assertEquals( 0, sim.ownerplayer );
		assertTrue( run( () -> sim.outofplay==0, 400 ) );
		assertEquals( 1, sim.lastteam );
		assertEquals( 0, sim.lastplayer );
	}

	@Test
	public void goalThenKickOffByTheConcedingSide(){
		match( 120, 0, true );
		restartNow();
		put( 1, 0, 30f, 0f );
		// With the keeper moved aside to x = 30, a ball at y = 50 moving at 20 per second crosses
		// the line within 10 frames.
		loose( 0, 9, 0.5f, 50f, 0.5f, 0, 20f );
		assertTrue( run( () -> sim.outofplay!=0, 10 ) );
		assertEquals( Simulation.OP_KICKOFF, sim.outofplay );
		assertEquals( 0, sim.kickoffreason );
		assertTrue( sim.outofplay_celemonytick>3 );
		assertEquals( 1, sim.GetTeamScore( 0 ) );
		assertEquals( 0, sim.GetTeamScore( 1 ) );
		assertTrue( sim.soundrequest[4] );
		//	the ball stays in the net during the ceremony; then the screen's warp and the kick-off
		assertTrue( run( () -> sim.outofplay_celemonytick<1f, 400 ) );
		assertTrue( sim.ball.y>Simulation.FH && sim.ball.y<=Simulation.FH+Simulation.NET_D );
		assertTrue( run( () -> sim.outofplay_celemonytick<=0, 400 ) );
		// Does by hand what the screen does after the ceremony: warp, set the tick to -2 and end
		// the acting; then the conceding side kicks off.
		sim.warpPosition();
		sim.outofplay_celemonytick = -2;
		sim.endActing();
		assertTrue( run( () -> sim.outofplay==0, 120 ) );
		assertEquals( 1, sim.lastteam );
		assertEquals( 1, sim.GetTeamScore( 0 ) );
	}

	@Test
	public void halfTimeWaitsForTheStatsScreen(){
		match( 2, 0, true );
		int first = sim.restartteam;
		restartNow();
		assertTrue( play( () -> sim.outofplay>=10, 2000 ) );
		assertEquals( Simulation.OP_HALFTIME, sim.outofplay );
		assertEquals( 2f, sim.matchtime, 0 );
		assertTrue( sim.swapped );
		assertFalse( sim.isMatchEnded() );
		assertTrue( sim.soundrequest[3] );
		//	the break lasts until the stats screen is closed; meanwhile the players change ends
		assertTrue( run( () -> sim.checkPlayersReadytorestart(), 2000 ) );
		// 300 more frames with the players in place show that the break does not end by itself.
		run( () -> false, 300 );
		assertEquals( Simulation.OP_HALFTIME, sim.outofplay );
		for( int i=1; i<11; i++ ) assertTrue( sim.pl( 0, i ).position.y>0 );
		// Set as a closing stats screen would set it; the next update clears it and starts the
		// second half.
		sim.mainstatcanceled = true;
		sim.update();
		assertFalse( sim.mainstatcanceled );
		assertEquals( Simulation.OP_KICKOFF, sim.outofplay );
		assertEquals( 2, sim.kickoffreason );
		assertEquals( 1, sim.half );
		// The side that did not kick off first kicks off the second half.
		assertEquals( 1-first, sim.restartteam );
		assertTrue( play( () -> sim.outofplay>=10, 2000 ) );
		assertEquals( Simulation.OP_FULLTIME, sim.outofplay );
		assertTrue( sim.isMatchEnded() );
	}

	@Test
	public void drawnKnockoutGoesToExtraTimeThenShootout(){
		match( 2, 2/3f, true );
		StringBuilder codes = new StringBuilder();
		int last = -1;
		for( int f=0; f<60000 && !sim.isMatchEnded(); f++ ){
			// Levelling the score on every in-play frame forces a draw, so the match goes on to
			// extra time and penalties.
			if( sim.outofplay==0 && !sim.penaltyshootout ) sim.teams.get( 1 ).score = sim.teams.get( 0 ).score;
			if( sim.outofplay>=10 && sim.outofplay_celemonytick<=0 ) sim.mainstatcanceled = true;
			if( sim.outofplay>0 && sim.outofplay<10 && !sim.checkPlayersReadytorestart() ) sim.warpPosition();
			sim.update();
			if( sim.outofplay!=last && sim.outofplay!=0 ){
				// Records each new stoppage code, with the kick-off reason after code 1, for
				// example 1r1 ... 10 1r2 ... 12 1r3 ... 10 1r4 ... 13 7 7 ... 14.
				codes.append( sim.outofplay ).append( sim.outofplay==1 ? "r"+sim.kickoffreason : "" ).append( ' ' );
				if( sim.outofplay==Simulation.OP_SHOOTOUT ){
					assertTrue( sim.penaltyshootout );
					// Two halves of 2 plus two extra halves of 2/3 give 4 + 4/3 when the shootout
					// starts.
					assertEquals( 4+4/3f, sim.matchtime, 1e-4f );
				}
			}
			last = sim.outofplay;
		}
		assertTrue( sim.isMatchEnded() );
		assertTrue( codes.toString(), codes.toString().matches( "1r1 (.* )?10 1r2 (.* )?12 1r3 (.* )?10 1r4 (.* )?13 (7 )+14 " ) );
		Simulation.Team a = sim.teams.get( 0 ), b = sim.teams.get( 1 );
		assertNotEquals( a.addendum, b.addendum );
		// Kick counts differ by at most one, each side takes at least three, and addendum equals
		// the number of penalties scored.
		assertTrue( Math.abs( a.pso.size()-b.pso.size() )<=1 );
		assertTrue( a.pso.size()>=3 );
		assertEquals( a.addendum, a.pso.stream().filter( x -> x ).count() );
		assertEquals( b.addendum, b.pso.stream().filter( x -> x ).count() );
		//	the result goes to the challenge as it was stored at the final whistle
		int[] sc = { -9, -9 }, ad = { -9, -9 };
		// BRAZIL, team 1, is named first, so the stored result comes back with b's numbers first.
		sim.simMatch( 1, new String[]{ "BRAZIL", "JAPAN" }, sc, ad );
		assertArrayEquals( new int[]{ b.score, a.score }, sc );
		assertArrayEquals( new int[]{ b.addendum, a.addendum }, ad );
	}

	@Test
	public void offsideAtTheMomentOfThePass(){
		match( 120, 0, true );
		restartNow();
		spread( 1, 5 );
		put( 1, 0, 0, 50f );
		spread( 0, -30 );
		put( 0, 5, 0, 0 );
		// Team 1's outfield line ends at y = 8 (5 + 10 × 0.3), so the receiver at 30 is beyond it
		// when the pass is made.
		put( 0, 9, 0, 30f );
		sim.ownerteam = 0; sim.ownerplayer = 5;
		sim.ball.set( 0, 0.8f, 0 );
		sim.pass( 0, 5, 9, Simulation.OP_INPLAY );
		assertFalse( sim.pl( 0, 9 ).onside );
		assertTrue( sim.pl( 0, 1 ).onside );
		assertTrue( run( () -> sim.outofplay!=0, 300 ) );
		assertEquals( Simulation.OP_OFFSIDE, sim.outofplay );
		assertEquals( 1, sim.restartteam );
		assertTrue( sim.restartspot.y>15f );
		assertTrue( sim.outofplay_celemonytick>0 );
		//	level with the second-last defender is onside
		restartNow();
		spread( 1, 20 );
		put( 1, 0, 0, 50f );
		spread( 0, -30 );
		put( 0, 5, 0, 0 );
		// Now the defenders span 20.3 to 23, so the receiver at 19.5 is not beyond them.
		put( 0, 9, 0, 19.5f );
		sim.ownerteam = 0; sim.ownerplayer = 5;
		sim.ball.set( 0, 0.8f, 0 );
		sim.pass( 0, 5, 9, Simulation.OP_INPLAY );
		assertTrue( sim.pl( 0, 9 ).onside );
		assertTrue( run( () -> sim.ownerplayer>=0 || sim.outofplay!=0, 300 ) );
		assertEquals( 0, sim.outofplay );
		assertEquals( 0, sim.ownerteam );
	}

	@Test
	public void slideFromBehindIsAFoulAndCardsAddUp(){
		match( 120, 0, false );
		restartNow();
		spread( 0, -40 ); spread( 1, -40 );
		put( 0, 9, 0, 20f );
		// The defender starts 1.8 behind the attacker, who faces +y, and slides the same way,
		// which is a tackle from behind.
		put( 1, 4, 0, 18.2f );
		Player v = sim.pl( 0, 9 );
		v.vec = new Vector2( 0, 1 ); v.angle = 90;
		sim.ownerteam = 0; sim.ownerplayer = 9; sim.possessionteam = 0;
		sim.ball.set( 0, 20.8f, 0 );
		sim.userplayer = 9;
		sim.pl( 1, 4 ).setVelocity( 0, new Vector2(), new Vector2() );
		sim.slide( 1, 4, new Vector2( 0, 1 ) );
		assertTrue( run( () -> sim.outofplay!=0, 60 ) );
		assertEquals( Simulation.OP_FOUL, sim.outofplay );
		assertEquals( 0, sim.restartteam );
		assertEquals( 20f, sim.restartspot.y, 1.5f );
		assertEquals( Player.HR_AFTERSLIDE, v.getHoldingReason() );
		assertTrue( sim.soundrequest[2] && sim.outofplay_celemonytick>0 );
		//	the defending wall stands 9.15 from the ball when it is near the goal
		restartNow();
		put( 0, 9, 0, 25f );
		sim.foul( 1, 6, v, true, 1f );
		assertEquals( Simulation.OP_FOUL, sim.outofplay );
		int wall = 0;
		for( int i=0; i<11; i++ ) if( sim.pl( 1, i ).restartwall ) wall++;
		// With the foul at y = 25, three of team 1 form the wall.
		assertEquals( 3, wall );
		assertEquals( 1, sim.outofplay_carded );
		//	a second yellow card sends the player off; a foul in the box gives a penalty
		restartNow();
		put( 0, 9, 2f, 47f );
		sim.foul( 1, 6, v, true, 1f );
		assertEquals( 2, sim.outofplay_carded );
		assertEquals( Simulation.OP_PENALTY, sim.outofplay );
		// At (2, 47) the foul is in the box, so a penalty is given from 52.5 - 11, and the second
		// card removes player 6.
		assertEquals( 52.5f-11f, sim.restartspot.y, 0 );
		assertTrue( sim.pl( 1, 6 ).absent );
		restartNow();
		assertTrue( sim.lastshot );
		assertEquals( 1, sim.teams.get( 0 ).record_shoots );
	}

	@Test
	public void simMatchWritesAllFourAndKeepsTheUsersResult(){
		Simulation s = new Simulation( pad(), Locale.ENGLISH );
		s.matchinfo.setMatchInfo( 120, 40, false, false, true, 1, 1 );
		s.matchinfo.setTeamData( 0, "JAPAN", .5f, .5f, .5f, null );
		s.matchinfo.setTeamData( 1, "BRAZIL" );
		// Stores the user's own result: 2 for team 0, 1 for team 1, and no shootout (-1, -1).
		s.matchinfo.storeScore( 2, 1, -1, -1 );
		int[] sc = { -9, -9 }, ad = { -9, -9 };
		s.simMatch( 0, new String[]{ "BRAZIL", "JAPAN" }, sc, ad );
		// With BRAZIL named first, the stored result is written in that order: 1 for BRAZIL, 2 for
		// JAPAN.
		assertArrayEquals( new int[]{ 1, 2 }, sc );
		assertArrayEquals( new int[]{ -1, -1 }, ad );
		MathUtils.random.setSeed( 3 );
		int wins = 0, losses = 0;
		for( int n=0; n<300; n++ ){
			int r = n%2;
			sc[0] = sc[1] = ad[0] = ad[1] = -9;
			s.simMatch( r, new String[]{ "BRAZIL", "INDIA" }, sc, ad );
			assertTrue( sc[0]>=0 && sc[1]>=0 );
			// A drawn result goes to penalties only when the first argument is 1, giving unequal
			// non-negative shootout scores; otherwise the shootout slots stay -1.
			if( r==1 && sc[0]==sc[1] ) assertTrue( ad[0]>=0 && ad[1]>=0 && ad[0]!=ad[1] );
			else assertArrayEquals( new int[]{ -1, -1 }, ad );
			if( sc[0]>sc[1] ) wins++;
			if( sc[0]<sc[1] ) losses++;
		}
		// With seed 3, BRAZIL must win more than three times as often as it loses against INDIA
		// over these 300 results.
		assertTrue( wins>3*losses );
	}

	@Test
	public void tacticCacheReloadsOnlyWhenDirty(){
		Simulation s = new Simulation( pad(), Locale.ENGLISH );
		String slot = "/tacts/userslot/userslot09.tct";
		Tact t = new Tact();
		t.loadAuto( PRESET );
		t.name = "first";
		// Writes a real slot file, which is deleted in finally whatever the outcome.
		t.saveExternal( slot );
		try {
			s.reloadTact( new Array<String>( new String[]{ PRESET, slot } ) );
			Tact a = s.getTact( slot );
			assertEquals( "first", a.name );
			assertSame( a, s.getTact( slot ) );
			assertEquals( "4-4-2", s.getTact( PRESET ).name );
			t.name = "second";
			t.saveExternal( slot );
			// Saving the file again leaves the cached copy in place until setTactfileDirty marks
			// it stale.
			assertEquals( "first", s.getTact( slot ).name );
			s.setTactfileDirty( slot );
			assertEquals( "second", s.getTact( slot ).name );
			Tact p = s.getTact( PRESET );
			s.reloadTact( new Array<String>( new String[]{ PRESET } ) );
			// reloadTact loads afresh, replacing even an unchanged preset with a new object.
			assertNotSame( p, s.getTact( PRESET ) );
			//	the bench's choice reaches the user's side at once
			s.updateMatchinfoTactics( slot );
			assertEquals( slot, s.matchinfo.tactpathname );
			// Team 0 holds the cached object itself.
			assertSame( s.getTact( slot ), s.teams.get( 0 ).tact );
		} finally {
			Gdx.files.local( slot ).delete();
		}
	}

	@Test
	public void wholeMatchDrivenByUpdate(){
		// Plays a match with halves of 2 and one with halves of 45, each to the final whistle,
		// closing each stats screen as it appears.
		for( float half : new float[]{ 2f, 45f } ){
			match( half, 0, true );
			int[] goals = new int[2], corners = new int[2];
			float inplay = 0;
			int last = sim.outofplay, lastreason = -1;
			int f = 0;
			for( ; f<200000 && !sim.isMatchEnded(); f++ ){
				if( sim.outofplay>=10 && sim.outofplay_celemonytick<=0 ) sim.mainstatcanceled = true;
				int s0 = sim.GetTeamScore( 0 ), s1 = sim.GetTeamScore( 1 );
				boolean was = sim.outofplay==0;
				sim.update();
				// Counts time spent in play before the update, the span in which possession can be
				// recorded.
				if( was ) inplay += DT;
				if( sim.outofplay!=last ){
					// A kick-off with reason 0 follows a goal; the side whose score rose is
					// credited, and the check two lines below requires exactly one goal.
					if( sim.outofplay==Simulation.OP_KICKOFF && sim.kickoffreason==0 ) goals[sim.GetTeamScore( 0 )>s0 ? 0 : 1]++;
					if( sim.outofplay==Simulation.OP_CORNER ) corners[sim.restartteam]++;
					if( sim.outofplay==Simulation.OP_KICKOFF && sim.kickoffreason==0 ) assertEquals( 1, sim.GetTeamScore( 0 )-s0+sim.GetTeamScore( 1 )-s1 );
					last = sim.outofplay;
				}
				lastreason = sim.kickoffreason;
			}
			assertTrue( sim.isMatchEnded() );
			assertEquals( Simulation.OP_FULLTIME, sim.outofplay );
			assertEquals( 2*half, sim.matchtime, 1e-4f );
			assertEquals( goals[0], sim.GetTeamScore( 0 ) );
			assertEquals( goals[1], sim.GetTeamScore( 1 ) );
			assertArrayEquals( new int[]{ sim.GetTeamScore( 0 ), sim.GetTeamScore( 1 ), -1, -1 }, sim.matchinfo.storedscore );
			float poss = sim.teams.get( 0 ).record_possesiontick+sim.teams.get( 1 ).record_possesiontick;
			// Total possession may not exceed the time in play and must exceed 90 percent of it,
			// less 0.2.
			assertTrue( poss<=inplay+1e-3f && poss>0.9f*inplay-0.2f );
			for( int t=0; t<2; t++ ){
				assertEquals( corners[t], sim.teams.get( t ).record_corners );
				assertEquals( -1, sim.teams.get( t ).addendum );
			}
			// Both sides must have had the ball, checked in the 45 match only.
			if( half>2 ) assertTrue( sim.teams.get( 0 ).record_possesiontick>0 && sim.teams.get( 1 ).record_possesiontick>0 );
		}
	}

	@Test
	public void userPlayerFollowsTiltAndFlick(){
		match( 120, 0, false );
		restartNow();
		spread( 0, -40 ); spread( 1, -45 );
		put( 1, 0, 0, 50f );
		put( 0, 7, 0, -10f );
		sim.ownerteam = 0; sim.ownerplayer = 7; sim.possessionteam = 0;
		Player u = sim.pl( 0, 7 );
		//	tilt right: team 0 attacks up the screen, so right is +x
		in.tilt.set( 1f, 0f );
		// One second of tilt with the ball at his feet.
		run( () -> false, 60 );
		assertEquals( 7, sim.userplayer );
		assertTrue( u.seperated );
		assertTrue( u.position.x>3f );
		// He moves right by more than 3 while keeping his depth within 1.5 and keeping the ball.
		assertEquals( -10f, u.position.y, 1.5f );
		assertEquals( 7, sim.ownerplayer );
		//	a flick up the screen kicks toward the goal team 0 attacks
		in.tilt.setZero();
		in.flick.set( 0f, 3f );
		// flicked is raised for a single update, the one that reads the flick.
		in.flicked = true;
		sim.update();
		in.flicked = false;
		assertEquals( -1, sim.ownerplayer );
		assertEquals( 7, sim.lastplayer );
		// The ball heads up the field at over 5 and stays within 30 percent of straight.
		assertTrue( sim.ballvelocity.y>5f && Math.abs( sim.ballvelocity.x )<0.3f*sim.ballvelocity.y );
		//	after the change of ends the same tilt moves the other way
		sim.swapped = true;
		put( 0, 7, 0, -10f );
		sim.ownerteam = 0; sim.ownerplayer = 7;
		in.tilt.set( 1f, 0f );
		run( () -> false, 60 );
		// With swapped set, the same right tilt moves him left of -3.
		assertTrue( u.position.x<-3f );
		//	without auto-rushing the user's player presses only on a long press
		sim.swapped = false;
		sim.autorushing = false;
		in.tilt.setZero();
		put( 0, 7, 0, -10f );
		put( 1, 9, 0, 20f );
		sim.ownerteam = 1; sim.ownerplayer = 9; sim.possessionteam = 1;
		run( () -> false, 30 );
		assertEquals( 7, sim.userplayer );
		// With no long press, 30 frames leave the user's player where he was and nearly still.
		assertEquals( -10f, u.position.y, 0.5f );
		assertEquals( 0f, u.velocity.len(), 0.5f );
		in.longpressed = true;
		run( () -> false, 20 );
		// A long press held for 20 frames sets him pressing at a speed above 3.
		assertTrue( u.pressing );
		assertTrue( u.velocity.len()>3f );
		//	in coach mode nobody is under the user's control
		sim.coach = true;
		sim.update();
		assertEquals( -1, sim.userplayer );
	}
}
