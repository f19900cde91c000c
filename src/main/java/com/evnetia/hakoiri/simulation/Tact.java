/*
 * Holds a team formation: for each of 35 reference ball positions on a 5 by 7 grid, and for each
 * possession block, a target x,y for each of 11 players, plus a list of player index pairs. getPos
 * turns any ball position into a player target by inverse-distance blending of the formation at
 * the surrounding grid centers, using areas to pick the centers and areacenter for their
 * coordinates. load and save read and write the same data as a tactics XML document. loadAuto,
 * saveExternal and getNameLocal choose the file store from the path and the uselocal flag.
 */
package com.evnetia.hakoiri.simulation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.io.OutputStream;

public class Tact {
	/**
	 * Forty area rows per possession block, but only the first 35 have centers and are accepted by
	 * load; save still writes all 40.
	 */
	public static final int TACTAREANUM = 40;
	public String name = new String("untitled");
	public String ver = new String();
	// [posession * TACTAREANUM + area][player * 2 + (0: x, 1: y)]
	public float[][] coords = new float[TACTAREANUM * 2][11 * 2];
	/**
	 * Each entry is a {left, right} pair of player indices 0 to 10, as load accepts them.
	 */
	public Array<int[]> pair = new Array<int[]>();
	// for each grid cell of the field, the indices of the surrounding area centers
	public int[][] areas = new int[][]{
		{0}, {0, 1}, {1, 2}, {2, 3}, {3, 4}, {4},
		{0, 5}, {0, 1, 5, 6}, {1, 2, 6, 7}, {2, 3, 7, 8}, {3, 4, 8, 9}, {4, 9},
		{5, 10}, {5, 6, 10, 11}, {6, 7, 11, 12}, {7, 8, 12, 13}, {8, 9, 13, 14}, {9, 14},
		{10, 15}, {10, 11, 15, 16}, {11, 12, 16, 17}, {12, 13, 17, 18}, {13, 14, 18, 19}, {14, 19},
		{15, 20}, {15, 16, 20, 21}, {16, 17, 21, 22}, {17, 18, 22, 23}, {18, 19, 23, 24}, {19, 24},
		{20, 25}, {20, 21, 25, 26}, {21, 22, 26, 27}, {22, 23, 27, 28}, {23, 24, 28, 29}, {24, 29},
		{25, 30}, {25, 26, 30, 31}, {26, 27, 31, 32}, {27, 28, 32, 33}, {28, 29, 33, 34}, {29, 34}, 
		{30}, {30, 31}, {31, 32}, {32, 33}, {33, 34}, {34}
			};
	public float[][] areacenter = new float[TACTAREANUM - 5][2];
	
	/**
	 * Selects the local store over external storage for non-preset loads, saves and getNameLocal.
	 */
	boolean uselocal = true;
	
	public Tact() {
		float width = 14;
		float height = 15;
		// Centers sit 14 apart in x and 15 apart in y, so area 0 is at (-28, -45) and area 34 at
		// (28, 45).
		for(int i = 0; i < TACTAREANUM - 5; i++) {
			areacenter[i][0] = ((i%5) - 2) * width;
			areacenter[i][1] = ((i/5) - 3) * height;
		}
	}
	
	/**
	 * Zeroes every coordinate and drops all pairs; name, ver and areacenter are kept.
	 */
	public void clear() {
		for(int i = 0; i < TACTAREANUM * 2; i++) {
			for(int j = 0; j < 22; j++) {
				coords[i][j] = 0;
			}
		}
		pair.clear();
	}
	
	/**
	 * Deep-copies coords and each pair array; the name and ver strings are shared.
	 */
	public void clone(Tact ta) {
		clear();
		name = ta.name;
		ver = ta.ver;
		for(int i = 0; i < TACTAREANUM * 2; i++) {
			for(int j = 0; j < 22; j++) {
				coords[i][j] = ta.coords[i][j];
			}
		}
		for(int i = 0; i < ta.pair.size; i++) {
			int p[] = ta.pair.get(i);
			pair.add(new int[]{p[0], p[1]});
		}
	}
	
	/**
	 * Returns a zero vector for an out-of-range player or possession index.
	 */
	public Vector2 getPos(int posession, int player, Vector2 ballpos) {
		Vector2 p_b = new Vector2();
		if(player > 10 || player < 0 ||
				posession > 1  || posession < 0) {
			return p_b;
		}
		Vector2 bpos = new Vector2(ballpos);
		// Clamping to 35 by 52.5 keeps the cell index within the 48 entries of areas.
		bpos.x = Math.max(-35, Math.min(35, bpos.x));
		bpos.y = Math.max(-52.5f, Math.min(52.5f, bpos.y));
		float width = 14 * 3;
		float height = 15 * 4;
		
		// The cast applies before the division, e.g. x = 7 gives (int)49/14 = 3 and y = 0 gives
		// (int)60/15 = 4, cell 27 with centers 17, 18, 22, 23.
		int w = (int) (bpos.x + width)/14;
		int h = (int) (bpos.y + height)/15;
		int warea = h*6 + w;

		if(areas[warea].length == 1) {	// 1 point
			int area0 = posession*TACTAREANUM+areas[warea][0];
			p_b.set(coords[area0][player*2], coords[area0][player*2+1]);
		} else {
			if(areas[warea].length == 2) {
				int y = warea/6;
				int x = warea%6;
				int area0 = posession*TACTAREANUM+areas[warea][0];
				int area1 = posession*TACTAREANUM+areas[warea][1];
				// Top and bottom rows blend two horizontal neighbours by x distance; left and
				// right columns blend two vertical neighbours by y.
				if(y == 0 || y == 7){	//top  bottom
					float l = Math.abs(areacenter[area0-posession*TACTAREANUM][0] - bpos.x);
					// A ball exactly on a center would divide by zero below, so that center's
					// coords are returned directly.
					if(l == 0) {
						p_b.set(coords[area0][player*2], coords[area0][player*2+1]);
						return p_b;
					}
					float r = Math.abs(areacenter[area1-posession*TACTAREANUM][0] - bpos.x);
					if(r == 0) {
						p_b.set(coords[area1][player*2], coords[area1][player*2+1]);
						return p_b;
					}
					// Weights are inverse distances normalised by their sum, so the 14 cancels: 4
					// from the left center and 10 from the right gives 0.714 and 0.286.
					l = 14/l;
					r = 14/r;
					float sum = l + r;
					Vector2 p_l = new Vector2(coords[area0][player*2], coords[area0][player*2+1]);
					Vector2 p_r = new Vector2(coords[area1][player*2], coords[area1][player*2+1]);
					p_b = p_l.scl(l/sum).add(p_r.scl(r/sum));
					return p_b;
				} else if(x == 0 || x == 5) {	//left  right
					// E.g. a ball at (-35, 0) falls in cell 24 with centers 15 and 20; center 15
					// has y 0, so its coords come back unchanged.
					float b = Math.abs(areacenter[area0-posession*TACTAREANUM][1] - bpos.y);
					if(b == 0) {
						p_b.set(coords[area0][player*2], coords[area0][player*2+1]);
						return p_b;
					}
					float t = Math.abs(areacenter[area1-posession*TACTAREANUM][1] - bpos.y);
					if(t == 0) {
						p_b.set(coords[area1][player*2], coords[area1][player*2+1]);
						return p_b;
					}
					b = 14/b;
					t = 14/t;
					float sum = b + t;
					Vector2 p_b1 = new Vector2(coords[area0][player*2], coords[area0][player*2+1]);
					Vector2 p_t = new Vector2(coords[area1][player*2], coords[area1][player*2+1]);
					p_b = p_b1.scl(b/sum).add(p_t.scl(t/sum));
					return p_b;
				}
			}
			int area0 = posession*TACTAREANUM+areas[warea][0];
			int area1 = posession*TACTAREANUM+areas[warea][1];
			int area2 = posession*TACTAREANUM+areas[warea][2];
			int area3 = posession*TACTAREANUM+areas[warea][3];
			
			// Inner cells blend bilinearly: the lower pair and the upper pair by x with the same
			// weights, then those two results by y.
			float l = Math.abs(areacenter[area0-posession*TACTAREANUM][0] - bpos.x);
			float r = Math.abs(areacenter[area1-posession*TACTAREANUM][0] - bpos.x);
			// A zero distance puts all weight on that column instead of dividing by zero.
			if(l == 0) {
				l = 1;
				r = 0;
			} else if(r == 0) {
				l = 0;
				r = 1;
			} else {
				l = 14/l;
				r = 14/r;
			}
			float sum = l + r;
			Vector2 p_bl = new Vector2(coords[area0][player*2], coords[area0][player*2+1]);
			Vector2 p_br = new Vector2(coords[area1][player*2], coords[area1][player*2+1]);
			p_b = new Vector2(p_bl.scl(l/sum).add(p_br.scl(r/sum)));
			Vector2 p_tl = new Vector2(coords[area2][player*2], coords[area2][player*2+1]);
			Vector2 p_tr = new Vector2(coords[area3][player*2], coords[area3][player*2+1]);
			Vector2 p_t = new Vector2(p_tl.scl(l/sum).add(p_tr.scl(r/sum)));
			float b = Math.abs(areacenter[area0-posession*TACTAREANUM][1] - bpos.y);
			// With the ball on the lower row of centers, the lower blend already in p_b is the
			// result; in the cell 27 example l and r are both 7 and b is 0, giving the mean of
			// areas 17 and 18.
			if(b == 0) {
				
			} else {
				float t = Math.abs(areacenter[area2-posession*TACTAREANUM][1] - bpos.y);
				if(t == 0) {
					p_b = p_t;
				} else {
					b = 14/b;
					t = 14/t;
					float sum1 = b + t;
					p_b = p_b.scl(b/sum1).add(p_t.scl(t/sum1));
				}
			}
		}
		
		return p_b;
	}
	
	public void OLD_loadExternal(String filename) {
		load(Gdx.files.external(filename));
	}

	/**
	 * Paths under tacts/preset/ come from bundled internal files.
	 */
	public void loadAuto(String pathname) {
		if(pathname.startsWith("tacts/preset/"))
			load(Gdx.files.internal(pathname));
		else if(uselocal)
			load(Gdx.files.local(pathname));
		else
			load(Gdx.files.external(pathname));
	}
	
	/**
	 * Read or parse failures are printed and change nothing. Values overwrite current ones and
	 * pairs are appended, so anything the file lacks keeps its old value unless clear ran first.
	 */
	public void load(FileHandle file) {
		XmlReader xml = new XmlReader();
		XmlReader.Element element = null;
		try {
			String in = file.readString();
			element =  xml.parse(in);
		} catch (Exception ex) {
			System.out.println(ex);
		}
		try {
			if(element != null) {
				if(element.getName().equals("tactics")) {
					name = element.getAttribute("name");
					ver = element.getAttribute("version");
					Array<XmlReader.Element> children = element.getChildrenByName("positioning");
					for(int i = 0; i < children.size; i++) {
						XmlReader.Element ele = children.get(i);
						int area = ele.getInt("area");
						// "true" maps to block 0 and anything else to block 1, matching how save
						// writes the blocks.
						int posession = ele.getBoolean("posession") ? 0 : 1;
						// Only areas with a center are kept, so the rows 35 to 39 that save writes
						// are dropped on load.
						if(area >= 0 && area < TACTAREANUM - 5){
							Array<XmlReader.Element> grandchildren = ele.getChildrenByName("coord");
							for(int j = 0; j < grandchildren.size; j++) {
								XmlReader.Element e = grandchildren.get(j);
								int pla = e.getInt("player");
								if(pla >= 0 && pla < 11) {
									coords[posession*TACTAREANUM+area][pla*2] = e.getFloat("x");
									coords[posession*TACTAREANUM+area][pla*2+1] = e.getFloat("y");
								}
							}
						}
					}
					children = element.getChildrenByName("pair");
					for(int i = 0; i < children.size; i++) {
						XmlReader.Element ele = children.get(i);
						int left = ele.getInt("left");
						int right = ele.getInt("right");
						if(left >= 0 && left < 11  && right >= 0 && right < 11) {
							pair.add(new int[]{left, right});	
						}
					}
				}
			}
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}
	
	/**
	 * Reads only the name attribute and stores it in name; on any failure it returns the name
	 * already held.
	 */
	public String getNameLocal(String filename) {
		FileHandle file;
		if(uselocal)
			file = Gdx.files.local(filename);
		else
			file = Gdx.files.external(filename);
		XmlReader xml = new XmlReader();
		XmlReader.Element element = null;
		try {
			String in = file.readString();
			element =  xml.parse(in);
		} catch (Exception ex) {
			System.out.println(ex);
		}
		try {
			if(element != null) {
				if(element.getName().equals("tactics")) {
					name = element.getAttribute("name");
				}
			}
		} catch (Exception ex) {
			System.out.println(ex);
		}
		return name;
	}
	
	public void OLD_saveExternal(String filename) {
		save(Gdx.files.external(filename));
	}
	
	public void saveExternal(String filename) {
		if(uselocal)
			save(Gdx.files.local(filename));
		else
			save(Gdx.files.external(filename));
	}
	
	/**
	 * Writes pairs, then all 40 areas of block 0 and of block 1 with 11 coords each, overwriting
	 * the file; the version is always 1.0.
	 */
	public void save(FileHandle file) {
		String saveversion = new String("1.0");
		String str = new String("");
		// The name is escaped so that quotes, ampersands and angle brackets load back as written.
		str += "<tactics name=\"" + name.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;") + "\" version=\"" + saveversion + "\">";
		for(int i = 0; i < pair.size; i++) {
			int p[] = pair.get(i);
			str += "\n\t<pair left=\"" + p[0] + "\" right=\"" + p[1] + "\"/>";
		}
		for(int i = 0; i < 2; i++) {
			for(int j = 0; j < TACTAREANUM; j++) {
				str += "\n\t<positioning posession=" + (i == 0 ? "\"true\"" : "\"false\"") + " area=\"" + j + "\">";
				for(int k = 0; k < 11; k++) {
					str += "\n\t\t<coord player=\"" + k + "\" x=\"" + coords[i*TACTAREANUM+j][k*2] + "\" y=\"" + coords[i*TACTAREANUM+j][k*2+1] + "\"/>";
				}
				str += "\n\t</positioning>";
			}
		}
		str += "\n</tactics>";
		byte b[] = str.getBytes();
		OutputStream out = null;
		try {
			out = file.write(false);
			out.write(b, 0, b.length);
		} catch (Exception ex) {
			System.out.println(ex);
		} finally {
			try {
				if(out != null) {
					out.close();
				}
			} catch (Exception e) { }
		}
	}
}
