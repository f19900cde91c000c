/*
 * Shows a full-screen menu layer of text and image items over a shared 3D scene, and turns raw
 * touches into taps, drags, swipes and picker flings. The root instance builds the shared pieces
 * that every later screen reuses: the asset manager, the input processor, the sprite batch and the
 * font cache. Each frame, update() advances timed actions, messages and pickers, and handles input
 * only when no transition is running. render() then draws the scene, the items and the messages.
 * Screens change through onClosing, which starts the leaving screen's fade-out and the successor's
 * fade-in. Item hit boxes are written during drawing, so input works against the positions of the
 * last frame drawn.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.evnetia.hakoiri.Scene;

/**
 * A screen made of items laid out in groups, drawn over the shared scene. Sizes are in units of
 * the screen's short side; positions are fractions of the group box (or of the screen), y down.
 */
public abstract class Hud {

	public static final Color COLOR_FONTBUTTON = new Color(1f, 1f, 1f, 1f);
	public static final Color COLOR_CAPTION = new Color(0.93f, 0.95f, 0.88f, 1f);
	public static final Color COLOR_CAPTION_GB = new Color(0.78f, 0.94f, 1f, 1f);
	public static final Color COLOR_CAPTION_G = new Color(0.6f, 1f, 0.55f, 1f);
	public static final Color COLOR_CAPTION_R = new Color(1f, 0.55f, 0.5f, 1f);
	public static final Color COLOR_CAPTION_LB = new Color(0.55f, 0.78f, 1f, 1f);
	public static final Color COLOR_CAPTION_LY = new Color(1f, 0.95f, 0.5f, 1f);
	public static final Color COLOR_CAPTION_LR = new Color(1f, 0.7f, 0.7f, 1f);
	public static final Color COLOR_CAPTION_LG = new Color(0.7f, 1f, 0.75f, 1f);
	public static final Color COLOR_CAPTION_OR = new Color(1f, 0.62f, 0.2f, 1f);
	public static final Color COLOR_CAPTION_DB = new Color(0.25f, 0.4f, 0.85f, 1f);
	public static final Color COLOR_GLASS = new Color(0.04f, 0.09f, 0.18f, 0.6f);
	public static final Color COLOR_GLASSS = new Color(0.3f, 0.5f, 0.72f, 0.45f);
	public static final Color COLOR_GLASSC = new Color(0.08f, 0.24f, 0.3f, 0.7f);
	public static final Color COLOR_GLASSG = new Color(0.04f, 0.16f, 0.1f, 0.7f);
	public static final Color COLOR_GLASSGM = new Color(0.12f, 0.22f, 0.16f, 0.55f);
	public static final Color COLOR_TRANSCIRCLE = new Color(0.4f, 0.7f, 0.92f, 0.3f);
	public static final Color COLOR_KAKKO = new Color(0.92f, 0.85f, 0.6f, 0.8f);
	public static final Color COLOR_BACK = new Color(1f, 0.88f, 0.3f, 1f);
	public static final Color COLOR_C3 = new Color(0.95f, 0.72f, 0.32f, 1f);
	public static final Color COLOR_C2 = new Color(0.5f, 0.86f, 0.9f, 1f);
	public static final Color COLOR_BBT = new Color(0.84f, 0.6f, 0.96f, 1f);
	public static final Color COLOR_LINES = new Color(0.7f, 0.76f, 0.82f, 0.7f);
	public static final Color COLOR_SPLASH2 = new Color(0.1f, 0.12f, 0.26f, 1f);
	public static final Color COLOR_TITLE = new Color(1f, 0.84f, 0.42f, 1f);
	public static final Color COLOR_TEAMNAME = new Color(0.9f, 1f, 0.84f, 1f);
	public static final Color COLOR_ATTRTEXT = new Color(0.86f, 0.86f, 1f, 1f);
	public static final Color COLOR_ATTR_B = new Color(0.3f, 0.55f, 1f, 0.8f);
	public static final Color COLOR_ATTR_R = new Color(1f, 0.3f, 0.3f, 0.8f);
	public static final Color COLOR_ATTR_G = new Color(0.3f, 0.9f, 0.4f, 0.8f);
	public static final Color COLOR_INFOTEXT = new Color(0.96f, 0.9f, 0.78f, 1f);
	public static final Color COLOR_MAINSTATTITLE = new Color(0.74f, 0.96f, 0.94f, 1f);
	public static final Color COLOR_ROUNDER2 = new Color(0.95f, 0.55f, 0.15f, 0.6f);
	public static final Color COLOR_CHALLENGE0 = new Color(0.55f, 0.76f, 0.96f, 1f);
	public static final Color COLOR_CHALLENGE1 = new Color(0.96f, 0.45f, 0.45f, 1f);
	public static final Color COLOR_CHALLENGE2 = new Color(0.45f, 0.86f, 0.5f, 1f);
	public static final Color COLOR_CHALLENGE3 = new Color(0.96f, 0.8f, 0.35f, 1f);
	public static final Color COLOR_CHALLENGE4 = new Color(0.96f, 0.6f, 0.86f, 1f);
	public static final Color COLOR_CHALLENGE5 = new Color(0.52f, 0.6f, 1f, 1f);
	public static final Color COLOR_CHALLENGE6 = new Color(0.6f, 0.96f, 0.96f, 1f);
	public static final Color COLOR_CHALLENGE7 = new Color(0.84f, 0.7f, 1f, 1f);
	/**
	 * Default pill colour, used behind text items and behind message buttons.
	 */
	static final Color ROUNDER = new Color(0.16f, 0.38f, 0.66f, 0.6f);

	public static final int HUD_START = 1;
	public static final int HUD_MAIN = 5;
	public static final int SCENE_MATCH = 1;
	public static final int TRANSITION_SWIPERIGHT = 3;
	public static final int TRANSITION_FLIP = 5;
	/**
	 * TRANSTIME is the default transition length in seconds. SLOP, 4% of the short side (43 px on
	 * a 1080 px side), is how far a pointer may wander and still count as unmoved. SPACING is the
	 * distance between neighbouring picker entries, as a fraction of the short side.
	 */
	static final float TRANSTIME = 0.25f, SLOP = 0.04f, SPACING = 0.3f;

	/**
	 * Static and shared by every screen; the root constructor loads it before any font(key) lookup
	 * can run.
	 */
	public static I18NBundle myBundle;
	public static boolean release = true;

	/**
	 * Static resources are created once by the root constructor and released by dispose, so every
	 * screen draws with the same batch and font cache.
	 */
	static SpriteBatch batch;
	static Texture white, round;
	static ObjectMap<String, FreeTypeFontGenerator> generators;
	static ObjectMap<String, BitmapFont> fonts;
	static final GlyphLayout layout = new GlyphLayout();
	static final Rectangle boxrect = new Rectangle(), tmprect = new Rectangle();
	static final Color tmpcolor = new Color();

	public Item[] items;
	public Itemgroup[] groups;
	public float aratio;
	public int current_width, current_height;
	public Array<Hud> huds;
	public Array<Scene> scenes;
	public AssetManager assets;
	public InputManager inputs;
	public HudSound hudsound;
	public Scene scene;
	/**
	 * Slot numbers in huds for the swipe directions 0 right, 1 down, 2 left, 3 up. A value of -1
	 * means no screen lies in that direction. onOpening resets all four.
	 */
	public int[] neighbors = {-1, -1, -1, -1};
	public int backitem = -1;
	public int backdirection = 0;
	public Hud predecessor, successor;
	public int preloading = 0;
	public boolean aliveaftertrans;
	/**
	 * Fraction of the screen width or height that a sliding transition travels.
	 */
	public float hudtransmove = 1f;
	public boolean onewaytrans;
	/**
	 * True only during the resize call made from onOpening, so a subclass can tell that resize
	 * apart from a real window change.
	 */
	public boolean openingresize;
	public int longtappeditem = -1;
	public float transtick;
	public int requestpurchase;
	public boolean fps = false;
	public boolean uselocal = true;
	public boolean useAtlas = false;
	public boolean unlocked = false;

	/**
	 * Set when the closing transition ends, and cleared again by onOpening, onClosing and
	 * cancelSuccessor.
	 */
	boolean done;
	actiontasc opening, closing;
	final Array<actiontasc> tasks = new Array<actiontasc>();
	final Array<message> messages = new Array<message>();
	// the gesture of pointer 0: mode 0 none, 1 screen swipe, 2 item drag, 3 button, 4 picker
	int gmode, gitem = -1;
	/**
	 * gtime is the age of the gesture in seconds. gvel is the smoothed horizontal pointer speed in
	 * px/s. gbase is the picker position when the press began.
	 */
	float gtime, gvel, gbase;
	boolean gmoved;
	/**
	 * ggrab is the offset from the touch point to a dragged item's centre, so the item does not
	 * jump to the finger.
	 */
	final Vector2 gstart = new Vector2(), glast = new Vector2(), ggrab = new Vector2();

	/**
	 * Root constructor. It claims slot 0 of a 22-slot screen table and a 2-slot scene table, and
	 * installs the shared input manager as the input processor. It also catches Back so the
	 * platform does not close the app on that key.
	 */
	public Hud(Array<Hud> huds, Array<Scene> scenes) {
		this.huds = huds;
		this.scenes = scenes;
		huds.setSize(22);
		huds.set(0, this);
		scenes.setSize(2);
		assets = new AssetManager();
		inputs = new InputManager();
		Gdx.input.setInputProcessor(inputs);
		Gdx.input.setCatchKey(Keys.BACK, true);
		hudsound = new HudSound();
		myBundle = I18NBundle.createBundle(Gdx.files.internal("i18n/bundle"));
		batch = new SpriteBatch();
		Pixmap p = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
		// With blending off, filling with CLEAR overwrites the white pixels instead of blending
		// over them, so the second texture is a white disc of radius 31 on a transparent 64 px
		// square.
		p.setBlending(Pixmap.Blending.None);
		p.setColor(Color.WHITE);
		p.fill();
		white = new Texture(p);
		p.setColor(Color.CLEAR);
		p.fill();
		p.setColor(Color.WHITE);
		p.fillCircle(32, 32, 31);
		round = new Texture(p);
		round.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		p.dispose();
		generators = new ObjectMap<String, FreeTypeFontGenerator>();
		fonts = new ObjectMap<String, BitmapFont>();
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	/**
	 * A child screen shares every resource of its parent; it only measures the screen size for
	 * itself.
	 */
	public Hud(Hud parent) {
		huds = parent.huds;
		scenes = parent.scenes;
		assets = parent.assets;
		inputs = parent.inputs;
		hudsound = parent.hudsound;
		useAtlas = parent.useAtlas;
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	void setSize(int w, int h) {
		current_width = w;
		current_height = h;
		// Height over width: 1920/1080 is about 1.78 in portrait, and below 1 in landscape.
		aratio = (float) h / w;
	}

	/**
	 * The short side of the screen in pixels. All item sizes, font sizes and gesture thresholds
	 * scale with it.
	 */
	float unit() {
		return Math.min(current_width, current_height);
	}

	/** The box of group g in screen pixels, y down; the whole screen for no group. */
	Rectangle box(int g) {
		// Returns the shared boxrect, so a caller must use the result before the next call to box
		// overwrites it.
		if (groups == null || g < 0 || g >= groups.length || groups[g] == null) return boxrect.set(0, 0, current_width, current_height);
		Itemgroup gr = groups[g];
		// Size is in short-side units and position in screen fractions. On 1080x1920, r_size (0.5,
		// 0.2) and r_pos (0.5, 0.5) give 540x216 px, and the top-left corner lands at (270, 852).
		float w = gr.r_size.x * unit(), h = gr.r_size.y * unit();
		return boxrect.set(gr.r_pos.x * current_width - w / 2, gr.r_pos.y * current_height - h / 2, w, h);
	}

	TextureRegion image(String name) {
		// In atlas mode the region comes from the packed atlas, which must already be loaded.
		// Otherwise each name's PNG is loaded synchronously on first use and then reused from the
		// asset manager.
		if (useAtlas) return assets.get("image/hud.atlas", TextureAtlas.class).findRegion(name);
		String path = "image/hud/" + name + ".png";
		if (!assets.isLoaded(path)) {
			assets.load(path, Texture.class);
			assets.finishLoadingAsset(path);
		}
		Texture t = assets.get(path, Texture.class);
		t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		return new TextureRegion(t);
	}

	/** The font file font/name at size (pixels), one BitmapFont per file and size. */
	static BitmapFont font(String name, float size) {
		// Sizes are rounded and never go below 6 px. Each file and pixel size pair becomes its own
		// cache entry: "x.ttf" at 37.6 becomes key "x.ttf38". The generator for a file is created
		// once and kept for later sizes.
		int px = Math.max(6, Math.round(size));
		BitmapFont f = fonts.get(name + px);
		if (f == null) {
			FreeTypeFontGenerator g = generators.get(name);
			if (g == null) generators.put(name, g = new FreeTypeFontGenerator(Gdx.files.internal("font/" + name)));
			FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
			p.size = px;
			// Incremental fonts rasterise glyphs when they are first drawn rather than all at once
			// up front.
			p.incremental = true;
			p.minFilter = p.magFilter = TextureFilter.Linear;
			fonts.put(name + px, f = g.generateFont(p));
		}
		return f;
	}

	BitmapFont font(String key) {
		// Looks up the font file under F_key and its size under FS_key in the bundle. The size is
		// a fraction of the short side, so FS 0.05 on a 1080 px side asks for a 54 px font.
		return font(myBundle.get("F_" + key), Float.valueOf(myBundle.get("FS_" + key)) * unit());
	}

	/** Draws s anchored at (x, y) (y up) by align, wrapped at wrap pixels if wrap > 0; returns its box in r (y down). */
	void text(BitmapFont f, String s, Color c, float x, float y, int align, float wrap, Rectangle r) {
		// Without a wrap width, the layout is left-aligned and the horizontal anchor is applied by
		// hand through x0. With a wrap width, the layout aligns within that width.
		layout.setText(f, s, c, wrap, wrap > 0 ? align : Align.left, wrap > 0);
		float w = wrap > 0 ? wrap : layout.width, x0 = Align.isLeft(align) ? x : Align.isRight(align) ? x - w : x - w / 2;
		// BitmapFont draws down from its top edge, so adding half the height centres the text
		// vertically on y.
		f.draw(batch, layout, x0, y + layout.height / 2);
		// The batch works y-up while hit boxes are y-down, so the top edge is flipped against the
		// screen height.
		r.set(x0, current_height - y - layout.height / 2, w, layout.height);
	}

	public void onOpening(Hud predecessor, int transtyle) {
		this.predecessor = predecessor;
		// A screen inherits the scene of the screen it opens from; the first screen has to set its
		// own.
		if (predecessor != null) scene = predecessor.scene;
		successor = null;
		done = false;
		aliveaftertrans = true;
		closing = null;
		gmode = 0;
		longtappeditem = -1;
		messages.clear();
		for (int i = 0; i < 4; i++) neighbors[i] = -1;
		openingresize = true;
		// Recomputes item positions for the current screen size before the first frame of the
		// transition is drawn.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		openingresize = false;
		// The incoming transition uses the leaving screen's move distance and duration, so both
		// halves of the change stay in step.
		Hud p = predecessor != null ? predecessor : this;
		opening = trans(transtyle, false, p.hudtransmove, p.transtime(), onewaytrans || p.onewaytrans);
	}

	public void onClosing(Hud successor, int transtyle) {
		this.successor = successor;
		aliveaftertrans = false;
		done = false;
		opening = null;
		gmode = 0;
		longtappeditem = -1;
		// The closing screen is built first and then opens the successor, which reads this
		// screen's transition settings in its onOpening.
		closing = trans(transtyle, true, hudtransmove, transtime(), onewaytrans || successor != null && successor.onewaytrans);
		if (successor != null) successor.onOpening(this, transtyle);
	}

	float transtime() {
		// A positive transtick overrides the default 0.25 s for both halves of a transition this
		// screen leads.
		return transtick > 0 ? transtick : TRANSTIME;
	}

	/**
	 * A transition: styles 1 to 4 slide toward the neighbour in direction style-1 (the leaving
	 * screen moves away from it, the coming one comes from it) by move of the screen; style 5
	 * folds vertically; every style fades.
	 */
	actiontasc trans(int style, boolean out, float move, float time, boolean oneway) {
		action a = new action(false);
		float dx = 0, dy = 0;
		// A one-way change only fades; it has no slide.
		if (style >= 1 && style <= 4 && !oneway) {
			dx = (style == 1 ? 1 : style == 3 ? -1 : 0) * move * current_width;
			dy = (style == 2 ? 1 : style == 4 ? -1 : 0) * move * current_height;
		}
		// Keys are laid so that the leaving screen runs from rest to offset over time, and the
		// coming one from the negated offset back to rest. For style 1 on a 1080 px wide screen,
		// the leaving items slide from 0 to +1080 px while the coming ones slide from -1080 px to
		// 0.
		float t0 = out ? 0 : time, t1 = out ? time : 0;
		a.key(4, t0, 0, 0);
		a.key(4, t1, out ? dx : -dx, out ? dy : -dy);
		// Property 1 multiplies colour, so alpha goes from 1 to 0 when leaving and from 0 to 1
		// when coming.
		a.key(1, t0, 1, 1, 1, 1);
		a.key(1, t1, 1, 1, 1, 0);
		if (style == TRANSITION_FLIP) {
			// Vertical scale from 1 to 0 folds the screen flat; the same keys read in reverse
			// unfold the incoming one.
			a.key(3, t0, 1, 1);
			a.key(3, t1, 1, 0);
		}
		// A null item list means the transition applies to every item, and the action length
		// equals time.
		return new actiontasc(a, null, 0);
	}

	public void onDone() {
	}

	public boolean isDone() {
		return done;
	}

	public Hud getSuccessor() {
		return successor;
	}

	public void cancelSuccessor() {
		// Undoes onClosing, so this screen stays live and will take input again on the next frame.
		successor = null;
		closing = null;
		done = false;
		aliveaftertrans = true;
	}

	public void update() {
		float dt = inputs.getDelta();
		// Delayed tasks start with negative time and only begin to apply once it reaches zero.
		for (int i = 0; i < tasks.size; i++) tasks.get(i).time += dt;
		// Walks backward so that removing a kind 6 notice after 1.5 s does not skip the next one.
		for (int i = messages.size - 1; i >= 0; i--) {
			message m = messages.get(i);
			m.time += dt;
			if (m.kind == 6 && m.time > 1.5f) messages.removeIndex(i);
		}
		if (items != null) for (int i = 0; i < items.length; i++) {
			Item it = items[i];
			// A picker held by the current gesture is left to drag. A picker still marked as held
			// but no longer under the gesture falls through and settles on its nearest entry.
			if (it == null || it.fmode == 0 || it.fmode == 1 && gmode == 4 && gitem == i) continue;
			if (it.fmode == 1) {
				it.fmode = 3;
				it.ftarget = Math.round(it.fpos);
			} else if (it.fmode == 2) {
				it.fpos += it.fvel * dt;
				// Friction: at 60 frames per second the speed keeps about 93% each frame. Below 2
				// entries per second the fling stops and settles on the nearest whole entry.
				it.fvel *= Math.max(0, 1 - 4 * dt);
				if (Math.abs(it.fvel) < 2f) {
					it.fmode = 3;
					it.ftarget = Math.round(it.fpos);
				}
			} else {
				// Moves 12*dt of the remaining gap each frame, which gives an exponential ease.
				// Within 0.01 of the target the picker snaps to the entry and the subclass is
				// told.
				it.fpos += (it.ftarget - it.fpos) * Math.min(1, 12 * dt);
				if (Math.abs(it.ftarget - it.fpos) < 0.01f) {
					it.stopFlingactionAtGlossary(it.ftarget);
					onStopFlinging(i);
				}
			}
		}
		if (closing != null) {
			closing.time += dt;
			// Progress from 0 to 1. The scene gets 0 to 0.5 while closing and 0.5 to 1 while
			// opening, so the two halves form one sweep.
			float r = Math.min(1, closing.time / closing.a.length);
			if (scene != null) scene.setTransanimPos(0.5f * r);
			if (r >= 1) {
				onDone();
				closing = null;
				done = true;
			}
			// Input is ignored for the whole of a transition.
			return;
		}
		if (opening != null) {
			opening.time += dt;
			float r = Math.min(1, opening.time / opening.a.length);
			if (scene != null) scene.setTransanimPos(0.5f + 0.5f * r);
			if (r >= 1) opening = null;
			return;
		}
		if (successor != null || items == null) return;
		InputManager in = inputs;
		for (int i = messages.size - 1; i >= 0; i--) {
			message m = messages.get(i);
			// The topmost dialog with buttons takes all input, and the return after it stops the
			// loop from reaching older dialogs. Back picks its last button. A tap counts only if
			// both the press and the release fall inside the same button.
			if (m.kind != 5 || m.buttons == null || m.buttons.length == 0) continue;
			if (in.back) selectMessage(m, m.buttons.length - 1);
			else if (in.justup) for (int b = 0; b < m.buttons.length; b++)
				if (m.hits[b].contains(in.uppos) && m.hits[b].contains(in.downpos)) selectMessage(m, b);
			gmode = 0;
			return;
		}
		// Back acts as a tap on backitem, but only while that item is enabled. If it started a
		// screen change, the rest of the input is dropped.
		if (in.back && backitem >= 0 && backitem < items.length && items[backitem] != null && items[backitem].state == 1) {
			onSelectItem(backitem);
			if (successor != null) return;
		}
		if (in.justdown) press(in.downpos.x, in.downpos.y);
		// On the press frame the drag gets dt 0, so no speed is computed from the jump between the
		// old and new pointer positions.
		if (gmode != 0 && (in.down || in.justup)) drag(in.down ? in.touch : in.uppos, in.justdown ? 0 : dt);
		if (in.justup && gmode != 0) release(in.uppos.x, in.uppos.y);
	}

	int hitItem(float x, float y) {
		// Items are searched from the last to the first, so an item listed later (drawn on top)
		// wins. Disabled items and kind 0 captions never take a hit.
		float pad = 0.02f * unit();
		for (int i = items.length - 1; i >= 0; i--) {
			Item it = items[i];
			if (it == null || it.state != 1 || it.kind == 0) continue;
			// taparea widens the target horizontally to at least that many short-side units. A
			// margin of 2% of the short side is added on every edge, which is about 22 px on a
			// 1080 px side.
			float w = Math.max(it.hit.width, it.taparea * unit());
			if (Math.abs(x - it.hit.x - it.hit.width / 2) <= w / 2 + pad && y >= it.hit.y - pad && y <= it.hit.y + it.hit.height + pad) return i;
		}
		return -1;
	}

	void press(float x, float y) {
		gstart.set(x, y);
		glast.set(x, y);
		gtime = gvel = 0;
		gmoved = false;
		gitem = hitItem(x, y);
		// The subclass hears about every press, including -1 for a press on empty space.
		onTapItem(gitem);
		// A press starts as a screen swipe; the branches below narrow it to an item drag (2), a
		// picker (4) or a button (3).
		gmode = 1;
		if (gitem < 0) return;
		Item it = items[gitem];
		if (isItemMoveable(gitem)) {
			gmode = 2;
			ggrab.set(it.pos).sub(x, y);
		} else if (it.kind == Item.KIND_FLINGBUTTON) {
			gmode = 0;
			// A picker with an empty glossary starts no gesture at all.
			if (it.glossary.size == 0) return;
			gmode = 4;
			it.fmode = 1;
			gbase = it.fpos;
		} else gmode = 3;
	}

	void drag(Vector2 p, float dt) {
		gtime += dt;
		if (p.dst(gstart) > SLOP * unit()) gmoved = true;
		if (gmode == 2) {
			Item it = items[gitem];
			Rectangle b = box(it.group);
			// The item's centre follows the finger as a fraction of its group box, clamped to the
			// box.
			it.r_pos.set(MathUtils.clamp((p.x + ggrab.x - b.x) / b.width, 0, 1), MathUtils.clamp((p.y + ggrab.y - b.y) / b.height, 0, 1));
			it.actualize();
			onMoveItem(gitem, (int) p.x, (int) p.y);
		} else if (gmode == 4) {
			// Dragging left by SPACING of the short side moves the picker one entry forward: on a
			// 1080 px side that is 324 px per entry.
			items[gitem].fpos = gbase - (p.x - gstart.x) / (SPACING * unit());
			// Speed in px/s, averaged half and half with the previous value so a single jittery
			// frame cannot dominate the fling.
			if (dt > 0) gvel = gvel * 0.5f + (p.x - glast.x) / dt * 0.5f;
		} else if (gmode == 3 && gmoved) gmode = 1;
		// A long tap is a press held 0.5 s without moving; releasing after it does not select the
		// button.
		longtappeditem = gitem >= 0 && !gmoved && gtime >= 0.5f ? gitem : -1;
		glast.set(p);
	}

	void release(float x, float y) {
		if (gmode == 2) onReleaseItem(gitem);
		else if (gmode == 4) {
			Item it = items[gitem];
			if (!gmoved) {
				it.fmode = 3;
				// A tap on a picker without movement steps to the next entry.
				it.ftarget = Math.round(it.fpos) + 1;
			} else {
				it.fmode = 2;
				// Converts the finger's speed into entries per second, clamped to ±10. The sign is
				// flipped because dragging left raises fpos.
				it.fvel = MathUtils.clamp(-gvel / (SPACING * unit()), -10, 10);
			}
		} else if (gmode == 3 && longtappeditem == -1) onSelectItem(gitem);
		else if (gmode == 1) {
			float dx = x - gstart.x, dy = y - gstart.y, d = Math.max(Math.abs(dx), Math.abs(dy));
			boolean free = true;
			if (groups != null) for (int g = 0; g < groups.length; g++)
				if (groups[g] != null && groups[g].unflingablearea && box(g).contains(gstart)) free = false;
			// A swipe needs a travel over 25% of the short side, or over 10% if done within 0.4 s.
			// It must also not start inside a group that blocks swipes. On 1080 px, dx -150 and dy
			// 20 in 0.3 s clears 108 px, so it counts as a left swipe, dir 2 and transition style
			// 3.
			if (free && (d > 0.25f * unit() || d > 0.1f * unit() && gtime < 0.4f)) {
				int dir = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 2 : 0) : (dy < 0 ? 3 : 1);
				if (neighbors[dir] >= 0) onClosing(getHud(neighbors[dir]), dir + 1);
			}
		}
		gmode = 0;
		gitem = -1;
		longtappeditem = -1;
	}

	void selectMessage(message m, int b) {
		onSelectMessage(m.name, b);
		// The dialog stays open only when flags marks that button. Otherwise it is removed before
		// onCloseMessage runs.
		if (m.flags == null || b >= m.flags.length || !m.flags[b]) {
			messages.removeValue(m, true);
			onCloseMessage(m.name, b);
		}
	}

	public void render() {
		Color c = scene != null ? scene.clearcolor : Scene.COLOR_CLEAR;
		Gdx.gl.glClearColor(c.r, c.g, c.b, c.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		if (scene != null) scene.render();
		// The scene needs depth testing and the flat layer does not, so the test is turned off
		// after the scene has drawn.
		Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
		batch.getProjectionMatrix().setToOrtho2D(0, 0, current_width, current_height);
		batch.begin();
		// Plates (items with a link) are skipped here because their owner draws them first, behind
		// itself.
		if (items != null) for (Item it : items) if (it != null && it.link < 0) draw(it);
		for (int i = 0; i < messages.size; i++) draw(messages.get(i));
		batch.end();
	}

	void draw(Item it) {
		if (it.state == -1) return;
		if (it.plate != null) draw(it.plate);
		Color c = it.dcolor.set(it.color);
		// The draw values are rebuilt every frame from the base colour and rotation, then the
		// item's tasks and finally the running transition layer their effects on top.
		it.dsx = it.dsy = 1;
		it.drot = it.rotation;
		it.dx = it.dy = 0;
		for (int i = 0; i < tasks.size; i++) if (tasks.get(i).items.contains(it, true)) tasks.get(i).apply(it);
		if (getTransActiontasc() != null) getTransActiontasc().apply(it);
		// State 0 is drawn faded to 35% alpha and state 2 darkened to 30% brightness; neither
		// takes taps, since hitItem needs state 1.
		if (it.state == 0) c.a *= 0.35f;
		else if (it.state == 2) c.set(c.r * 0.3f, c.g * 0.3f, c.b * 0.3f, c.a);
		// Item positions are y-down and the batch is y-up, so y is flipped here. Action offsets
		// are added before the flip.
		float u = unit(), x = it.pos.x + it.dx, y = current_height - it.pos.y - it.dy;
		if (it.image != null) {
			float w = it.size.x * it.dsx, h = it.size.y * it.dsy;
			batch.setColor(c);
			batch.draw(it.image, x - w / 2, y - h / 2, w / 2, h / 2, w, h, 1, 1, it.drot);
			// The hit box follows the image as drawn, including action offsets. Absolute sizes
			// keep it valid when a negative scale mirrors the image.
			it.hit.set(x - Math.abs(w) / 2, current_height - y - Math.abs(h) / 2, Math.abs(w), Math.abs(h));
			return;
		}
		// A text item whose scale reaches 0 during a flip is not drawn, because the font cannot be
		// scaled to zero.
		if (it.text == null || it.dsx <= 0 || it.dsy <= 0) return;
		BitmapFont f = font(it.fontname, it.fontsize * u);
		// The font object is shared through the cache, so its scale is set to 1 again after
		// drawing.
		f.getData().setScale(it.dsx, it.dsy);
		float d = it.fontsize * u * 1.7f * it.roundersscale, w = 0;
		if (it.rounder > 0) {
			layout.setText(f, it.text);
			// The pill is 1.7 font sizes tall, and wide enough for the text plus 0.6 of its
			// height, never narrower than rounder units.
			w = Math.max(it.rounder * it.roundersscale * u, layout.width + d * 0.6f);
			batch.setColor(it.roundercolor.r, it.roundercolor.g, it.roundercolor.b, it.roundercolor.a * c.a);
			batch.draw(round, x - w / 2, y - d / 2, w, d);
		}
		if (it.fmode != 0 && it.glossary.size > 0) {
			// Shows the entry just below fpos and the one after it, each offset by its distance
			// from fpos and faded by that distance. At fpos 2.3, entry 2 is drawn 0.3 spacings to
			// the left at 70% alpha and entry 3 is drawn 0.7 to the right at 30%.
			int k0 = MathUtils.floor(it.fpos);
			for (int k = 0; k < 2; k++) {
				float fr = k0 + k - it.fpos;
				tmpcolor.set(c).a *= Math.max(0, 1 - Math.abs(fr));
				// The double modulo wraps negative positions too: -1 in a five-entry glossary
				// shows entry 4.
				text(f, it.glossary.get(((k0 + k) % it.glossary.size + it.glossary.size) % it.glossary.size), tmpcolor, x + fr * SPACING * u, y, Align.center, 0, it.hit);
			}
		} else text(f, it.text, c, x, y, it.fontalign, it.fontwrap ? it.fontwrapwidth : 0, it.hit);
		f.getData().setScale(1);
		// The hit box grows to take in the pill, so a tap on the pill's rim also counts.
		if (it.rounder > 0) it.hit.merge(tmprect.set(x - w / 2, current_height - y - d / 2, w, d));
	}

	void draw(message m) {
		// The panel is 1.4 short-side units wide, but never more than 90% of the screen width.
		float u = unit(), pw = Math.min(current_width * 0.9f, 1.4f * u);
		int n = m.buttons == null ? 0 : m.buttons.length;
		if (m.kind == 5) {
			batch.setColor(0, 0, 0, 0.5f);
			batch.draw(white, 0, 0, current_width, current_height);
		}
		BitmapFont f = font("caption_s0");
		layout.setText(f, m.text, COLOR_CAPTION, pw - 0.1f * u, Align.center, true);
		// Buttons add 0.3 units of height below the text, against 0.14 for a plain notice; the
		// panel is centred on the screen.
		float ph = layout.height + (n > 0 ? 0.3f : 0.14f) * u, px = (current_width - pw) / 2, py = (current_height - ph) / 2;
		batch.setColor(0.03f, 0.07f, 0.15f, 0.92f);
		batch.draw(white, px, py, pw, ph);
		f.draw(batch, layout, px + 0.05f * u, py + ph - 0.07f * u);
		f = font("menu_s0");
		for (int b = 0; b < n; b++) {
			// Buttons share the panel width evenly, each centred in its slot 0.11 units above the
			// panel's bottom edge.
			float cx = px + pw * (b + 0.5f) / n, cy = py + 0.11f * u;
			layout.setText(f, m.buttons[b]);
			float w = Math.max(0.24f * u, layout.width + 0.08f * u), h = 0.11f * u;
			batch.setColor(ROUNDER.r, ROUNDER.g, ROUNDER.b, 0.95f);
			batch.draw(round, cx - w / 2, cy - h / 2, w, h);
			text(f, m.buttons[b], COLOR_FONTBUTTON, cx, cy, Align.center, 0, m.hits[b]);
			// Set after the text call so that the whole pill, rather than just its label, is the
			// tap target.
			m.hits[b].set(cx - w / 2, current_height - cy - h / 2, w, h);
		}
	}

	public void resize(int width, int height) {
		setSize(width, height);
		// Items keep unit-relative values, so pixel sizes and positions must be recomputed
		// whenever the screen size changes.
		if (items != null) for (Item it : items) if (it != null) it.actualize();
	}

	/**
	 * Frees the static batch, textures and font cache that every screen shares, so it is meant to
	 * run once for the whole layer.
	 */
	public void dispose() {
		batch.dispose();
		white.dispose();
		round.dispose();
		for (BitmapFont f : fonts.values()) f.dispose();
		for (FreeTypeFontGenerator g : generators.values()) g.dispose();
		fonts.clear();
		generators.clear();
	}

	public void unlock() {
		unlocked = true;
	}

	public Hud getHud(int index) {
		return huds.get(index);
	}

	public Scene getScene(int index) {
		return scenes.get(index);
	}

	public void onSelectItem(int tappeditem) {
	}

	public void onTapItem(int tappeditem) {
	}

	public boolean isItemMoveable(int item) {
		// Only enabled items of kind 1 can be dragged.
		return item >= 0 && items[item].kind == 1 && items[item].state == 1;
	}

	public void onMoveItem(int movingitem, int posx, int posy) {
	}

	public void onReleaseItem(int movingitem) {
	}

	public void onStopFlinging(int flingingitem) {
	}

	public void doMessage(String msgname, String text, String[] buttons, int kind) {
		doMessage(msgname, text, buttons, kind, null);
	}

	/** kind 5: a dialog with buttons, flags[i] true keeps it open on button i; kind 6: a notice that goes by itself. */
	public void doMessage(String msgname, String text, String[] buttons, int kind, boolean[] flags) {
		// Messages are drawn in the order added and the last one is on top; update gives input to
		// the newest dialog with buttons.
		messages.add(new message(msgname, text, buttons, kind, flags));
	}

	public boolean isMessageShown(String msgname) {
		for (int i = 0; i < messages.size; i++) if (messages.get(i).name.equals(msgname)) return true;
		return false;
	}

	public void onSelectMessage(String msgname, int ret) {
	}

	public void onCloseMessage(String msgname, int ret) {
	}

	public void registAction(action a, Array<Item> items) {
		registAction(a, 0f, items);
	}

	/** Runs a on the items after delay seconds; it replaces an action registered earlier on the same items. */
	public void registAction(action a, float delay, Array<Item> items) {
		// Removes any earlier task whose items array equals this one, so a new action replaces the
		// old one on the same items rather than stacking.
		for (int i = tasks.size - 1; i >= 0; i--) if (tasks.get(i).items.equals(items)) tasks.removeIndex(i);
		// The negative start time holds the action off until delay seconds have passed.
		tasks.add(new actiontasc(a, items, -delay));
	}

	public void removeActiontasc(action a) {
		// Matched by identity, so every task running this same action object is removed.
		for (int i = tasks.size - 1; i >= 0; i--) if (tasks.get(i).a == a) tasks.removeIndex(i);
	}

	public actiontasc getTransActiontasc() {
		// While a change is running, at most one of the two is set: onOpening clears closing and
		// onClosing clears opening.
		return closing != null ? closing : opening;
	}

	public void playMusic(int index) {
		// Plays only when both sound and music are on and the index is loaded. A track already
		// playing is left alone rather than restarted.
		if (!hudsound.sound || !hudsound.music || index >= hudsound.musics.size) return;
		Music m = hudsound.musics.get(index);
		m.setLooping(true);
		if (!m.isPlaying()) m.play();
	}

	public void stopMusics() {
		for (Music m : hudsound.musics) m.stop();
	}

	public class Item {
		public static final int KIND_CAPTION_NOIMAGE = 0;
		public static final int KIND_BUTTON = 3;
		public static final int KIND_FLINGBUTTON = 4;
		public static final int ALIGN_CENTER = Align.center;
		public static final int PATTERN_ORDINAL = 0;

		public int state = 1;
		public String text;
		public Color color = new Color();
		public Color roundercolor = new Color(ROUNDER);
		public float roundersscale = 1f;
		public Vector2 r_pos = new Vector2();
		public Vector2 r_size = new Vector2();
		public Vector2 pos = new Vector2();
		public float rotation;
		public Array<String> glossary = new Array<String>();
		public String picked, lastpicked;
		public int pickedindex;
		public int fontalign;
		public boolean fontwrap;
		public int fontwrapwidth;
		public float taparea;

		int kind, group = -1, link = -1;
		String fontname;
		float fontsize, rounder;
		TextureRegion image;
		Item plate;
		final Vector2 size = new Vector2();
		final Rectangle hit = new Rectangle();
		// picker: fmode 0 at rest, 1 held, 2 flung, 3 settling on ftarget; fpos is the glossary position
		int fmode;
		float fpos, fvel, ftarget;
		final Color dcolor = new Color();
		float dsx, dsy, drot, dx, dy;

		public Item(String text, int kind, String fontname, float fontsize, Color color, int align, float x, float y) {
			this(text, kind, fontname, fontsize, color, align, x, y, -1, false, 0f);
		}

		public Item(String text, int kind, String fontname, float fontsize, Color color, int align, float x, float y, boolean tapeffect) {
			this(text, kind, fontname, fontsize, color, align, x, y, -1, tapeffect, 0f);
		}

		public Item(String text, int kind, String fontname, float fontsize, Color color, int align, float x, float y, boolean tapeffect, float roundersize) {
			this(text, kind, fontname, fontsize, color, align, x, y, -1, tapeffect, roundersize);
		}

		public Item(String text, int kind, String fontname, float fontsize, Color color, int align, float x, float y, int group) {
			this(text, kind, fontname, fontsize, color, align, x, y, group, false, 0f);
		}

		public Item(String text, int kind, String fontname, float fontsize, Color color, int align, float x, float y, int group, boolean tapeffect) {
			this(text, kind, fontname, fontsize, color, align, x, y, group, tapeffect, 0f);
		}

		public Item(String text, int kind, String fontname, float fontsize, Color color, int align, float x, float y, int group, boolean tapeffect, float roundersize) {
			// A text item starts with its text as both the current and the last pick, and gets no
			// size of its own; its hit box comes from the drawn text.
			this.text = picked = lastpicked = text;
			this.kind = kind;
			this.fontname = fontname;
			this.fontsize = fontsize;
			this.color.set(color);
			fontalign = align;
			r_pos.set(x, y);
			this.group = group;
			rounder = roundersize;
			actualize();
		}

		public Item(String image, int kind, float w, float h, float x, float y, Color color) {
			this(image, kind, w, h, x, y, color, -1, false, false);
		}

		public Item(String image, int kind, float w, float h, float x, float y, Color color, boolean f1, boolean f2) {
			this(image, kind, w, h, x, y, color, -1, f1, f2);
		}

		public Item(String image, int kind, float w, float h, float x, float y, Color color, int group) {
			this(image, kind, w, h, x, y, color, group, false, false);
		}

		public Item(String image, int kind, float w, float h, float x, float y, Color color, int group, boolean f1, boolean f2) {
			// The image is resolved at construction, which may load its texture synchronously.
			this.image = image(image);
			this.kind = kind;
			r_size.set(w, h);
			r_pos.set(x, y);
			this.color.set(color);
			this.group = group;
			actualize();
		}

		/** A plate drawn behind item linkeditem: w by h units, dy units below its centre. */
		public Item(int linkeditem, String image, Color color, float w, float h, float dy) {
			this.image = image(image);
			this.color.set(color);
			r_size.set(w, h);
			r_pos.set(0, dy);
			link = linkeditem;
			// The plate registers itself on its owner, so the owner must already be in items at
			// its index.
			items[link].plate = this;
			actualize();
		}

		public void setText(String text) {
			this.text = text;
		}

		/** Puts the picker at rest on glossary entry index, without onStopFlinging. */
		public void stopFlingactionAtGlossary(float index) {
			fmode = 0;
			// fpos snaps to the whole entry, while pickedindex wraps into the glossary range: with
			// 5 entries, index 7 picks 2 and -1 picks 4. The previous pick is kept in lastpicked.
			fpos = Math.round(index);
			if (glossary.size == 0) return;
			lastpicked = picked;
			pickedindex = ((Math.round(index) % glossary.size) + glossary.size) % glossary.size;
			text = picked = glossary.get(pickedindex);
		}

		public void actualize() {
			float u = unit();
			size.set(r_size.x * u, r_size.y * u);
			// A plate sits on its owner's x and r_pos.y short-side units below its centre, so the
			// owner must be actualized first.
			if (link >= 0) {
				pos.set(items[link].pos.x, items[link].pos.y + r_pos.y * u);
				return;
			}
			Rectangle b = box(group);
			// Group -1 or an unknown group places the item by fractions of the whole screen.
			pos.set(b.x + r_pos.x * b.width, b.y + r_pos.y * b.height);
		}
	}

	public class Itemgroup {
		public Vector2 r_pos = new Vector2();
		public Vector2 r_size = new Vector2();
		public boolean unflingablearea;

		public Itemgroup(float w, float h, float x, float y) {
			this(w, h, x, y, false, false);
		}

		public Itemgroup(float w, float h, float x, float y, boolean f5, boolean f6) {
			r_size.set(w, h);
			r_pos.set(x, y);
		}

		public void setGroupState(int s) {
			if (items == null) return;
			// Applies the state to every item whose group index points at this very group object.
			for (Item it : items) if (it != null && it.group >= 0 && it.group < groups.length && groups[it.group] == this) it.state = s;
		}
	}

	/** Keyframes (time in seconds, linear) on colour, colour multiplier, rotation, scale, played once or looping. */
	public static class action {
		final boolean loop;
		final Array<float[]> keys = new Array<float[]>();
		float length;

		public action(boolean loop) {
			this.loop = loop;
		}

		/** keys are {property, time, values...}, kept in time order; property 4 is a move in pixels, used by transitions. */
		void key(int p, float t, float... v) {
			float[] k = new float[v.length + 2];
			k[0] = p;
			k[1] = t;
			System.arraycopy(v, 0, k, 2, v.length);
			int i = 0;
			while (i < keys.size && keys.get(i)[1] <= t) i++;
			keys.insert(i, k);
			length = Math.max(length, t);
		}

		boolean sample(int p, float t, float[] out) {
			// a becomes the last key of property p at or before t, and b the first one after it.
			float[] a = null, b = null;
			for (int i = 0; i < keys.size; i++) {
				float[] k = keys.get(i);
				if (k[0] != p) continue;
				if (k[1] <= t) a = k;
				else {
					b = k;
					break;
				}
			}
			// Before the first key the first key's values hold, and after the last key the last
			// key's values hold. With no key for p, nothing is applied.
			if (a == null) a = b;
			if (b == null) b = a;
			if (a == null) return false;
			// Linear blend: with alpha keys 1 at 0 s and 0 at 0.25 s, t 0.1 gives f 0.4 and alpha
			// 0.6.
			float f = b[1] > a[1] ? (t - a[1]) / (b[1] - a[1]) : 0;
			for (int j = 2; j < a.length; j++) out[j - 2] = a[j] + (b[j] - a[j]) * f;
			return true;
		}

		public void setColor(Color c, float t) {
			key(0, t, c.r, c.g, c.b, c.a);
		}

		public void setColorMultiplier(Color c, float t) {
			key(1, t, c.r, c.g, c.b, c.a);
		}

		public void setRotation(float degrees, float t) {
			key(2, t, degrees);
		}

		public void setScale(Vector2 scale, float t) {
			key(3, t, scale.x, scale.y);
		}
	}

	/** An action running on items (all items when null), time counted from its start. */
	public static class actiontasc {
		/**
		 * Shared scratch for sampled values; four floats cover the largest key, which is a colour.
		 */
		static final float[] v = new float[4];
		final action a;
		final Array<Item> items;
		float time;

		actiontasc(action a, Array<Item> items, float time) {
			this.a = a;
			this.items = items;
			this.time = time;
		}

		void apply(Item it) {
			if (time < 0) return;
			// A looping action wraps its time by its length; a one-shot action holds its final
			// keys once time passes its length.
			float t = a.loop && a.length > 0 ? time % a.length : time;
			// Colour keys replace the item colour while multiplier keys scale it, so both can be
			// combined. Rotation and offset add to the item's own values, and scale multiplies.
			if (a.sample(0, t, v)) it.dcolor.set(v[0], v[1], v[2], v[3]);
			if (a.sample(1, t, v)) it.dcolor.mul(v[0], v[1], v[2], v[3]);
			if (a.sample(2, t, v)) it.drot += v[0];
			if (a.sample(3, t, v)) {
				it.dsx *= v[0];
				it.dsy *= v[1];
			}
			if (a.sample(4, t, v)) {
				it.dx += v[0];
				it.dy += v[1];
			}
		}
	}

	static class message {
		final String name, text;
		final String[] buttons;
		final int kind;
		final boolean[] flags;
		final Rectangle[] hits;
		float time;

		message(String name, String text, String[] buttons, int kind, boolean[] flags) {
			this.name = name;
			this.text = text;
			this.buttons = buttons;
			this.kind = kind;
			this.flags = flags;
			// One hit box per button; they are filled in while the message is drawn.
			hits = new Rectangle[buttons == null ? 0 : buttons.length];
			for (int i = 0; i < hits.length; i++) hits[i] = new Rectangle();
		}
	}

	/**
	 * Input from the installed processor, latched once a frame by update(): pointer 0 for taps,
	 * drags and flicks (screen pixels, y down), a second pointer or the wheel for pinch, the
	 * accelerometer for tilt, Back or Escape for back.
	 */
	public static class InputManager extends InputAdapter {
		public float orientation;
		public Input.Orientation initialOrientation = Gdx.input.getNativeOrientation();
		public final Vector2 tilt = new Vector2();
		public final Vector2 flick = new Vector2();
		public boolean flicked;
		public boolean longpressed;
		public float zoomratio = 1f;

		/**
		 * The e-prefixed fields collect events as they arrive; update() copies them into the plain
		 * fields and clears them. Each press, release or Back is therefore seen for exactly one
		 * update.
		 */
		boolean down, justdown, justup, back, moved;
		final Vector2 touch = new Vector2(), downpos = new Vector2(), uppos = new Vector2(), start = new Vector2();
		boolean edown, eup, eback, down1;
		final Vector2 edownpos = new Vector2(), euppos = new Vector2(), touch1 = new Vector2();
		float delta, held, wheel, pinch, unit = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		boolean forced;
		float zoom = 1, zoommin, zoommax = Float.MAX_VALUE;
		float smooth = 0.25f, degree = 7.5f;
		int calib, calibn;
		final Vector2 ref = new Vector2(), sum = new Vector2();

		public boolean touchDown(int x, int y, int pointer, int button) {
			if (pointer == 0) {
				edown = down = true;
				edownpos.set(x, y);
				touch.set(x, y);
			} else if (pointer == 1) {
				down1 = true;
				touch1.set(x, y);
				// Zeroing the pinch base makes the first frame with two fingers only record a
				// distance, not a zoom.
				pinch = 0;
			}
			return true;
		}

		public boolean touchDragged(int x, int y, int pointer) {
			if (pointer == 0) touch.set(x, y);
			else if (pointer == 1) touch1.set(x, y);
			return true;
		}

		public boolean touchUp(int x, int y, int pointer, int button) {
			if (pointer == 0) {
				eup = true;
				down = false;
				euppos.set(x, y);
				touch.set(x, y);
			} else if (pointer == 1) down1 = false;
			return true;
		}

		public boolean keyDown(int keycode) {
			if (keycode == Keys.BACK || keycode == Keys.ESCAPE) eback = true;
			return true;
		}

		public boolean scrolled(float amountX, float amountY) {
			wheel += amountY;
			return true;
		}

		public void update() {
			delta = Gdx.graphics.getDeltaTime();
			justdown = edown;
			justup = eup;
			back = eback;
			// Events arriving after this point are kept for the next update.
			edown = eup = eback = false;
			downpos.set(edownpos);
			uppos.set(euppos);
			if (justdown) {
				start.set(downpos);
				held = 0;
				moved = false;
			} else held += delta;
			// Movement counts against the press point, using the release point on the frame the
			// finger lifts.
			if ((down || justup) && (justup ? uppos : touch).dst(start) > SLOP * unit) moved = true;
			longpressed = down && !moved && held >= 0.5f;
			flicked = justup && held <= 0.5f && uppos.dst(start) >= 0.05f * unit;
			// The flick is in short-side units per second with y up. A 300 px rightward release
			// after 0.2 s on a 1080 px side gives about 1.39 across. held has a floor of 0.02 s so
			// a very quick tap cannot blow up the value.
			if (flicked) flick.set(uppos.x - start.x, start.y - uppos.y).scl(1f / unit / Math.max(held, 0.02f));
			zoomratio = 1;
			if (down && down1) {
				float d = touch.dst(touch1);
				// The ratio of finger spacing between frames: fingers moving from 200 px to 220 px
				// apart give 1.1.
				if (pinch > 0 && d > 0) zoomratio = d / pinch;
				pinch = d;
			}
			if (wheel != 0) {
				// Each wheel step scales the zoom by 0.9 one way and 1.1 the other: two steps
				// forward give 0.81. While forced, the zoom is kept within the limits, and only
				// the change actually made reaches zoomratio.
				float z = zoom * (float) Math.pow(wheel > 0 ? 0.9 : 1.1, Math.abs(wheel));
				if (forced) z = MathUtils.clamp(z, zoommin, zoommax);
				zoomratio *= z / zoom;
				zoom = z;
				wheel = 0;
			}
			float ax = Gdx.input.getAccelerometerX(), ay = Gdx.input.getAccelerometerY(), az = Gdx.input.getAccelerometerZ();
			// Tilt angles in degrees are taken from the direction of gravity, so they do not
			// depend on how hard the device is shaken.
			float rx = MathUtils.atan2(ay, (float) Math.sqrt(ax * ax + az * az)) * MathUtils.radDeg;
			float ry = MathUtils.atan2(-ax, (float) Math.sqrt(ay * ay + az * az)) * MathUtils.radDeg;
			if (calib > 0) {
				sum.add(rx, ry);
				// After the last calibration frame, the mean of the collected angles becomes the
				// level reference.
				if (--calib == 0) ref.set(sum).scl(1f / calibn);
			}
			// Each axis maps degree degrees of tilt to full scale, clamped to ±1: with 7.5, a
			// 3.75° tilt targets 0.5. The value moves toward its target by 1 - smooth of the gap
			// each frame.
			tilt.x = tilt.x * smooth + MathUtils.clamp((rx - ref.x) / degree, -1, 1) * (1 - smooth);
			tilt.y = tilt.y * smooth + MathUtils.clamp((ry - ref.y) / degree, -1, 1) * (1 - smooth);
			orientation = Gdx.input.getRotation();
		}

		public void resize(int w, int h) {
			unit = Math.min(w, h);
		}

		public boolean justTouched() {
			return justdown;
		}

		public float getDelta() {
			return delta;
		}

		/** Takes the mean pose of the next n frames as level. */
		public void calibrate(int n) {
			// At least one frame is always sampled, so the mean never divides by zero.
			calib = calibn = Math.max(1, n);
			sum.setZero();
		}

		public void setTiltSmooth(float s) {
			smooth = s;
		}

		public void setTiltDegree(float d) {
			degree = d;
		}

		/** Starts (true) or ends a wheel pinch held between the limits of setDtZoomMinMax. */
		public void forceJustPinched(boolean b) {
			forced = b;
			// The zoom restarts from 1 whenever forcing is switched on or off.
			zoom = 1;
		}

		public void setDtZoomMinMax(float min, float max) {
			zoommin = min;
			zoommax = max;
			zoom = 1;
		}

		public float getPitch() {
			return Gdx.input.getPitch();
		}

		public float getRoll() {
			return Gdx.input.getRoll();
		}

		public float getAzimuth() {
			return Gdx.input.getAzimuth();
		}

		/**
		 * Drops pending presses, releases, Back, wheel and pinch state, so no stale gesture
		 * survives a resize.
		 */
		public void resetStore() {
			edown = eup = eback = false;
			wheel = pinch = 0;
			flicked = false;
			zoomratio = 1;
		}
	}

	public class HudSound {
		public boolean sound = true;
		public boolean music = true;
		final Array<Music> musics = new Array<Music>();

		public void loadAssets() {
			// Only queues the track; registAssets must come after the asset manager has finished
			// loading it.
			assets.load("music/menu0.ogg", Music.class);
		}

		public void registAssets() {
			musics.add(assets.get("music/menu0.ogg", Music.class));
		}
	}
}
