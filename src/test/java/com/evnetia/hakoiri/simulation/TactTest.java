/*
 * Tests a Tact formation table: 80 rows of per-player coordinates, indexed by possession times 40
 * plus one of 35 areas, five columns across by seven rows. Each test builds a Tact from the
 * bundled 4-4-2 preset, from the synthetic linear() grid, or from a temporary XML file, then
 * checks positions from getPos, save and load round trips, or what load leaves unchanged.
 */
package com.evnetia.hakoiri.simulation;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;

public class TactTest {
	static final String PRESET = "tacts/preset/4-4-2.tct";

	@BeforeClass
	public static void files(){
		// Tact resolves its paths through Gdx.files, so a files backend must be set before any
		// test, even though no application is running.
		Gdx.files = new Lwjgl3Files();
	}

	static Tact preset(){
		Tact t = new Tact();
		t.loadAuto(PRESET);
		return t;
	}

	// every player at a linear function of the area centre, different for each possession
	static Tact linear(){
		Tact t = new Tact();
		for (int s = 0; s < 2; s++) {
			for (int a = 0; a < 35; a++) {
				for (int p = 0; p < 11; p++) {
					// Because every coordinate is linear in the area centre, correct interpolation
					// reproduces the same formula at any ball point; for example s=1, p=3 at
					// centre (14,15) gives x=7+3+10=20 and y=3.75-3=0.75.
					t.coords[s*40+a][p*2] = t.areacenter[a][0]*0.5f + p + s*10;
					t.coords[s*40+a][p*2+1] = t.areacenter[a][1]*0.25f - p;
				}
			}
		}
		return t;
	}

	static void assertPos(float x, float y, Vector2 v){
		assertEquals(x, v.x, 1e-4f);
		assertEquals(y, v.y, 1e-4f);
	}

	static void assertLinear(Tact t, float bx, float by, float cx, float cy){
		for (int s = 0; s < 2; s++) {
			for (int p = 0; p < 11; p++) {
				assertPos(cx*0.5f + p + s*10, cy*0.25f - p, t.getPos(s, p, new Vector2(bx, by)));
			}
		}
	}

	static float mean(float[] c, int axis){
		float m = 0;
		// Starts at player 1, so the keeper is left out of the mean.
		for (int p = 1; p < 11; p++) m += c[p*2+axis];
		return m / 10;
	}

	@Test
	public void presetIsAMirrored442ThatFollowsTheBall(){
		Tact t = preset();
		assertEquals("4-4-2", t.name);
		assertEquals(5, t.pair.size);
		for (int s = 0; s < 2; s++) {
			for (int a = 0; a < 35; a++) {
				float[] c = t.coords[s*40+a];
				float lo = 99, hi = -99;
				for (int p = 0; p < 11; p++) {
					assertTrue(Math.abs(c[p*2]) <= 35 && Math.abs(c[p*2+1]) <= 52.5f);
					if (p > 0) {
						assertTrue("keeper deepest", c[1] < c[p*2+1] && c[1] < -40);
						lo = Math.min(lo, c[p*2+1]);
						hi = Math.max(hi, c[p*2+1]);
					}
				}
				assertTrue("compact", hi - lo < 45);
				// lines: defenders 1-4 behind midfielders 5-8 behind forwards 9-10
				for (int d = 1; d <= 4; d++) {
					for (int m = 5; m <= 8; m++) {
						// Indexes 19 and 21 are the y values of forwards 9 and 10.
						assertTrue(c[d*2+1] < c[m*2+1] && c[m*2+1] < c[19] && c[m*2+1] < c[21]);
					}
				}
				// A column to the right (a+1, same row unless a%5 is 4) must shift the outfield
				// mean x up; the next row (a+5) must shift the mean y up.
				if (a % 5 < 4) assertTrue(mean(t.coords[s*40+a+1], 0) > mean(c, 0));
				if (a < 30) assertTrue(mean(t.coords[s*40+a+5], 1) > mean(c, 1));
				// Area of the mirrored column in the same row: a=6 gives 5+4-1=8, and the centre
				// column a=7 maps to itself.
				float[] m = t.coords[s*40 + a/5*5 + 4 - a%5];
				assertEquals(-c[0], m[0], 0);
				assertEquals(c[1], m[1], 0);
				for (int[] p : t.pair) {
					// Each pair is a left player and a right player, whose mirror-area position is
					// the partner's with x negated.
					assertTrue(c[p[0]*2] < c[p[1]*2]);
					assertEquals(-c[p[0]*2], m[p[1]*2], 0);
					assertEquals(c[p[0]*2+1], m[p[1]*2+1], 0);
				}
			}
		}
	}

	@Test
	public void getPosInterpolatesBetweenCentres(){
		Tact t = linear();
		assertLinear(t, 14, 15, 14, 15);
		assertLinear(t, -21, -37.5f, -21, -37.5f);
		assertLinear(t, 5, -20, 5, -20);
		assertLinear(t, 27.9f, 44.9f, 27.9f, 44.9f);
		// beyond the outer centres only the other axis interpolates
		assertLinear(t, -31, 7.5f, -28, 7.5f);
		assertLinear(t, 10, 50, 10, 45);
		assertLinear(t, 30, -50, 28, -45);
		// the preset at an area centre gives that area's coords
		Tact p = preset();
		for (int a = 0; a < 35; a++) {
			float[] c = p.coords[40+a];
			// Player 3 of possession 1 sits at offsets 6 and 7 of row 40+a.
			assertPos(c[6], c[7], p.getPos(1, 3, new Vector2(p.areacenter[a][0], p.areacenter[a][1])));
		}
	}

	@Test
	public void getPosClampsTheBallToTheField(){
		Tact t = linear();
		assertLinear(t, 100, -100, 28, -45);
		assertLinear(t, -100, 7.5f, -28, 7.5f);
		assertLinear(t, 10, 60, 10, 45);
		assertLinear(t, -35, 52.5f, -28, 45);
		// a player or possession out of range gives (0, 0)
		assertPos(0, 0, t.getPos(0, 11, new Vector2()));
		assertPos(0, 0, t.getPos(2, 1, new Vector2()));
		assertPos(0, 0, t.getPos(-1, 1, new Vector2()));
	}

	@Test
	public void userSlotRoundTrip(){
		String path = "/tacts/userslot/userslot09.tct";
		Tact t = preset();
		t.name = "My \"tact\" & <co>";
		// The name's quotes, ampersand and angle brackets test escaping on save, and 1/3 tests
		// that a float with no short decimal form is read back exactly.
		t.coords[57][3] = 1/3f;
		FileHandle f = Gdx.files.local(path);
		try {
			t.saveExternal(path);
			Tact u = new Tact();
			u.loadAuto(path);
			assertEquals(t.name, u.name);
			assertEquals("1.0", u.ver);
			for (int i = 0; i < 80; i++) assertArrayEquals(t.coords[i], u.coords[i], 0);
			assertEquals(5, u.pair.size);
			for (int i = 0; i < 5; i++) assertArrayEquals(t.pair.get(i), u.pair.get(i));
			assertEquals(t.name, new Tact().getNameLocal(path));
		} finally {
			// Deleting the file and then its folder leaves no user slot behind.
			f.delete();
			f.parent().delete();
		}
	}

	static Tact load(String xml) throws Exception {
		java.nio.file.Path p = Files.createTempFile("tact", ".tct");
		Files.write(p, xml.getBytes());
		// Starting from the linear grid with the name "old" shows which values a load replaces and
		// which it keeps.
		Tact t = linear();
		t.name = "old";
		t.load(Gdx.files.absolute(p.toString()));
		Files.delete(p);
		return t;
	}

	@Test
	public void loadIgnoresAreasAndPlayersOutOfRange() throws Exception {
		Tact old = linear();
		// Possession "false" fills rows 40 and up, and the player attribute is the index itself,
		// so the player 2 coordinate in area 34 lands in row 74 at offsets 4 and 5.
		Tact t = load("<tactics name=\"n\" version=\"1.0\"><pair left=\"1\" right=\"11\"/>"
				+ "<positioning posession=\"true\" area=\"35\"><coord player=\"1\" x=\"5\" y=\"5\"/></positioning>"
				+ "<positioning posession=\"true\" area=\"40\"><coord player=\"1\" x=\"5\" y=\"5\"/></positioning>"
				+ "<positioning posession=\"false\" area=\"-1\"><coord player=\"1\" x=\"5\" y=\"5\"/></positioning>"
				+ "<positioning posession=\"false\" area=\"34\"><coord player=\"11\" x=\"5\" y=\"5\"/>"
				+ "<coord player=\"2\" x=\"6\" y=\"7\"/></positioning></tactics>");
		assertEquals("n", t.name);
		// The file's only pair names player 11, so no pair is kept.
		assertEquals(0, t.pair.size);
		assertEquals(6, t.coords[74][4], 0);
		assertEquals(7, t.coords[74][5], 0);
		t.coords[74][4] = old.coords[74][4];
		t.coords[74][5] = old.coords[74][5];
		for (int i = 0; i < 80; i++) assertArrayEquals(old.coords[i], t.coords[i], 0);
	}

	@Test
	public void loadKeepsValuesWhenTheFileIsBad() throws Exception {
		Tact old = linear();
		String body = "<positioning posession=\"true\" area=\"0\"><coord player=\"1\" x=\"5\" y=\"5\"/></positioning></tactics>";
		// A missing name, a wrong root element and a truncated document must each leave the name
		// and coordinates unchanged.
		for (String xml : new String[]{"<tactics version=\"1.0\">" + body, "<other name=\"n\" version=\"1.0\">" + body, "<tactics name=\"n\" version=\"1.0\"><positioning"}) {
			Tact t = load(xml);
			assertEquals("old", t.name);
			for (int i = 0; i < 80; i++) assertArrayEquals(old.coords[i], t.coords[i], 0);
		}
		Tact t = linear();
		// A missing file leaves row 0 unchanged but sets the name to "untitled".
		t.loadAuto("/tacts/userslot/missing.tct");
		assertEquals("untitled", t.name);
		assertArrayEquals(old.coords[0], t.coords[0], 0);
	}
}
