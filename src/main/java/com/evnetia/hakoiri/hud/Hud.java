package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.evnetia.hakoiri.Scene;

public abstract class Hud {

	public static final Color COLOR_FONTBUTTON = new Color(1f, 1f, 1f, 1f);
	public static final Color COLOR_CAPTION = new Color(0.95f, 0.95f, 0.9f, 1f);
	public static final Color COLOR_CAPTION_GB = new Color(0.8f, 0.95f, 1f, 1f);
	public static final Color COLOR_CAPTION_G = new Color(0.6f, 1f, 0.6f, 1f);
	public static final Color COLOR_CAPTION_R = new Color(1f, 0.55f, 0.5f, 1f);
	public static final Color COLOR_CAPTION_LB = new Color(0.55f, 0.8f, 1f, 1f);
	public static final Color COLOR_CAPTION_LY = new Color(1f, 0.95f, 0.5f, 1f);
	public static final Color COLOR_CAPTION_LR = new Color(1f, 0.65f, 0.65f, 1f);
	public static final Color COLOR_CAPTION_LG = new Color(0.65f, 1f, 0.7f, 1f);
	public static final Color COLOR_CAPTION_OR = new Color(1f, 0.6f, 0.2f, 1f);
	public static final Color COLOR_CAPTION_DB = new Color(0.2f, 0.35f, 0.8f, 1f);
	public static final Color COLOR_GLASS = new Color(0.05f, 0.1f, 0.2f, 0.55f);
	public static final Color COLOR_GLASSS = new Color(0.3f, 0.5f, 0.7f, 0.45f);
	public static final Color COLOR_GLASSC = new Color(0.1f, 0.25f, 0.3f, 0.6f);
	public static final Color COLOR_GLASSG = new Color(0.05f, 0.15f, 0.1f, 0.65f);
	public static final Color COLOR_GLASSGM = new Color(0.1f, 0.2f, 0.15f, 0.5f);
	public static final Color COLOR_TRANSCIRCLE = new Color(0.4f, 0.7f, 0.9f, 0.35f);
	public static final Color COLOR_KAKKO = new Color(0.9f, 0.85f, 0.6f, 0.8f);
	public static final Color COLOR_BACK = new Color(1f, 0.9f, 0.3f, 1f);
	public static final Color COLOR_C3 = new Color(0.95f, 0.75f, 0.3f, 1f);
	public static final Color COLOR_C2 = new Color(0.5f, 0.85f, 0.9f, 1f);
	public static final Color COLOR_BBT = new Color(0.85f, 0.6f, 0.95f, 1f);
	public static final Color COLOR_LINES = new Color(0.7f, 0.75f, 0.8f, 0.7f);
	public static final Color COLOR_SPLASH2 = new Color(0.1f, 0.12f, 0.25f, 1f);
	public static final Color COLOR_TITLE = new Color(1f, 0.85f, 0.4f, 1f);
	public static final Color COLOR_TEAMNAME = new Color(0.9f, 1f, 0.85f, 1f);
	public static final Color COLOR_ATTRTEXT = new Color(0.85f, 0.85f, 1f, 1f);
	public static final Color COLOR_ATTR_B = new Color(0.3f, 0.55f, 1f, 0.8f);
	public static final Color COLOR_ATTR_R = new Color(1f, 0.3f, 0.3f, 0.8f);
	public static final Color COLOR_ATTR_G = new Color(0.3f, 0.9f, 0.4f, 0.8f);
	public static final Color COLOR_INFOTEXT = new Color(0.95f, 0.9f, 0.8f, 1f);
	public static final Color COLOR_MAINSTATTITLE = new Color(0.75f, 0.95f, 0.95f, 1f);
	public static final Color COLOR_ROUNDER2 = new Color(0.95f, 0.55f, 0.15f, 0.6f);
	public static final Color COLOR_CHALLENGE0 = new Color(0.55f, 0.75f, 0.95f, 1f);
	public static final Color COLOR_CHALLENGE1 = new Color(0.95f, 0.45f, 0.45f, 1f);
	public static final Color COLOR_CHALLENGE2 = new Color(0.45f, 0.85f, 0.5f, 1f);
	public static final Color COLOR_CHALLENGE3 = new Color(0.95f, 0.8f, 0.35f, 1f);
	public static final Color COLOR_CHALLENGE4 = new Color(0.95f, 0.6f, 0.85f, 1f);
	public static final Color COLOR_CHALLENGE5 = new Color(0.5f, 0.6f, 1f, 1f);
	public static final Color COLOR_CHALLENGE6 = new Color(0.6f, 0.95f, 0.95f, 1f);
	public static final Color COLOR_CHALLENGE7 = new Color(0.85f, 0.7f, 1f, 1f);

	public static final int HUD_START = 1;
	public static final int HUD_MAIN = 5;
	public static final int SCENE_MATCH = 1;
	public static final int TRANSITION_SWIPERIGHT = 3;
	public static final int TRANSITION_FLIP = 5;

	public static I18NBundle myBundle;
	public static boolean release = true;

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
	public int[] neighbors = {-1, -1, -1, -1};
	public int backitem = -1;
	public int backdirection = 0;
	public Hud predecessor, successor;
	public int preloading = 0;
	public boolean aliveaftertrans;
	public float hudtransmove = 1f;
	public boolean onewaytrans;
	public boolean openingresize;
	public int longtappeditem = -1;
	public float transtick;
	public int requestpurchase;
	public boolean fps = false;
	public boolean uselocal = true;
	public boolean useAtlas = false;
	public boolean unlocked = false;
	boolean done;

	public Hud(Array<Hud> huds, Array<Scene> scenes) {
		this.huds = huds;
		this.scenes = scenes;
		huds.setSize(22);
		huds.set(0, this);
		scenes.setSize(2);
		assets = new AssetManager();
		inputs = new InputManager();
		hudsound = new HudSound();
		myBundle = I18NBundle.createBundle(Gdx.files.internal("i18n/bundle"));
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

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
		aratio = (float) h / w;
	}

	public void onOpening(Hud predecessor, int transtyle) {
		this.predecessor = predecessor;
		if (predecessor != null) scene = predecessor.scene;
		successor = null;
		done = false;
		aliveaftertrans = true;
		for (int i = 0; i < 4; i++) neighbors[i] = -1;
		openingresize = true;
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		openingresize = false;
	}

	public void onClosing(Hud successor, int transtyle) {
		this.successor = successor;
		aliveaftertrans = false;
		if (successor != null) successor.onOpening(this, transtyle);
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
		successor = null;
		aliveaftertrans = true;
	}

	public void update() {
	}

	public void render() {
	}

	public void resize(int width, int height) {
		setSize(width, height);
	}

	public void dispose() {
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
		return item >= 0 && items[item].kind == 1;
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

	public void doMessage(String msgname, String text, String[] buttons, int kind, boolean[] flags) {
	}

	public boolean isMessageShown(String msgname) {
		return false;
	}

	public void onSelectMessage(String msgname, int ret) {
	}

	public void onCloseMessage(String msgname, int ret) {
	}

	public void registAction(action a, Array<Item> items) {
		registAction(a, 0f, items);
	}

	public void registAction(action a, float delay, Array<Item> items) {
	}

	public void removeActiontasc(action a) {
	}

	public actiontasc getTransActiontasc() {
		return null;
	}

	public void playMusic(int index) {
	}

	public void stopMusics() {
	}

	public class Item {
		public static final int KIND_CAPTION_NOIMAGE = 0;
		public static final int KIND_BUTTON = 3;
		public static final int KIND_FLINGBUTTON = 4;
		public static final int ALIGN_CENTER = 1;
		public static final int PATTERN_ORDINAL = 0;

		public int kind;
		public int state = 1;
		public int group = -1;
		public String text;
		public String fontname;
		public float fontsize;
		public Color color = new Color(Color.WHITE);
		public Color roundercolor = new Color(Color.WHITE);
		public float roundersscale = 1f;
		public float roundersize;
		public Vector2 r_pos = new Vector2();
		public Vector2 r_size = new Vector2();
		public Vector2 pos = new Vector2();
		public Vector2 size = new Vector2();
		public float rotation;
		public Array<String> glossary = new Array<String>();
		public String picked, lastpicked;
		public int pickedindex;
		public int fontalign = 1;
		public boolean fontwrap;
		public int fontwrapwidth;
		public float taparea;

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
			this.text = text;
			this.kind = kind;
			this.fontname = fontname;
			this.fontsize = fontsize;
			this.color.set(color);
			fontalign = align;
			r_pos.set(x, y);
			this.group = group;
			this.roundersize = roundersize;
			picked = lastpicked = text;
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
			this.kind = kind;
			r_size.set(w, h);
			r_pos.set(x, y);
			this.color.set(color);
			this.group = group;
		}

		public Item(int linkeditem, String image, Color color, float w, float h, float dy) {
			this.color.set(color);
			r_size.set(w, h);
		}

		public void setText(String text) {
			this.text = text;
		}

		public void stopFlingactionAtGlossary(float index) {
			if (glossary.size == 0) return;
			pickedindex = ((Math.round(index) % glossary.size) + glossary.size) % glossary.size;
			picked = glossary.get(pickedindex);
			text = picked;
		}

		public void actualize() {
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
			if (items == null || groups == null) return;
			for (Item it : items) if (it != null && it.group >= 0 && it.group < groups.length && groups[it.group] == this) it.state = s;
		}
	}

	public class action {
		public boolean loop;

		public action(boolean loop) {
			this.loop = loop;
		}

		public void setColor(Color c, float t) {
		}

		public void setColorMultiplier(Color c, float t) {
		}

		public void setRotation(float degrees, float t) {
		}

		public void setScale(Vector2 scale, float t) {
		}
	}

	public class actiontasc {
	}

	public static class InputManager extends InputAdapter {
		public float orientation;
		public Input.Orientation initialOrientation = Input.Orientation.Landscape;
		public final Vector2 tilt = new Vector2();
		public final Vector2 flick = new Vector2();
		public boolean flicked;
		public boolean longpressed;
		public float zoomratio = 1f;

		public void update() {
		}

		public void resize(int w, int h) {
		}

		public boolean justTouched() {
			return false;
		}

		public float getDelta() {
			return Gdx.graphics.getDeltaTime();
		}

		public void calibrate(int n) {
		}

		public void setTiltSmooth(float s) {
		}

		public void setTiltDegree(float d) {
		}

		public void forceJustPinched(boolean b) {
		}

		public void setDtZoomMinMax(float min, float max) {
		}

		public float getPitch() {
			return 0f;
		}

		public float getRoll() {
			return 0f;
		}

		public float getAzimuth() {
			return 0f;
		}

		public void resetStore() {
		}
	}

	public class HudSound {
		public boolean sound = true;
		public boolean music = true;

		public void loadAssets() {
		}

		public void registAssets() {
		}
	}
}
