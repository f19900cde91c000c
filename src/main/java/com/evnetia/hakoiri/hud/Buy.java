/*
 * Shows the purchase screen: a title, four coloured pictures with captions, a buy button with its
 * price, and Restore and Back buttons. The constructor fills the items array by ITEM index and
 * places them in three groups. Buy and Restore set requestpurchase to 1 or 2 in release
 * non-desktop builds. Otherwise Buy unlocks the Start screen's status directly and marks the
 * screen dirty, and onDone saves that status. When the screen was entered from Friendlymatch,
 * update pins two backdrop animations.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.evnetia.hakoiri.Backdrop;

public class Buy extends Hud {

	static public final int ITEM_GLASS  = 0;
	static public final int ITEM_TITLE  = 1;
	static public final int ITEM_PLATE  = 2;
	static public final int ITEM_BUY   = 3;
	static public final int ITEM_PRICE  = 4;
	static public final int ITEM_BACK  = 5;
	static public final int ITEM_RESTORE= 6;
	static public final int ITEM_PICY   = 7;
	static public final int ITEM_PICB   = 8;
	static public final int ITEM_PICR   = 9;
	static public final int ITEM_PICG   = 10;
	static public final int ITEM_TEXTY   = 11;
	static public final int ITEM_TEXTB   = 12;
	static public final int ITEM_TEXTR   = 13;
	static public final int ITEM_TEXTG   = 14;
	static public final int ITEM_CTB4   = 15;
	static public final int ITEM_CTB5   = 16;

	/**
	 * Sizes the items array, so every ITEM index must be below it.
	 */
	static public final int ITEMSUM = 17;		// ***IMPORTANT*** this number should be max item number plus one

	/**
	 * Set only by a local unlock, cleared on each opening, and read in onDone to decide whether to
	 * save.
	 */
	boolean dirty = false;

	public Buy(Hud pre){
		super(pre);

		float aratio = this.aratio;
		// Folds the ratio to 1 or less: a stored 16/9 becomes 0.5625, so the glass below is
		// 1.1/0.5625, about 1.96, wide.
		if (aratio <= 1f) {
		} else {
			aratio = 1f / aratio;
		}

		groups = new Hud.Itemgroup[3];
		// Groups 1 and 2 start identical; resize later places them mirrored about the horizontal
		// centre.
		groups[0] = new Hud.Itemgroup(16f/9f, 1f, .5f, .48f, false, false);
		groups[1] = new Hud.Itemgroup(0.5f, 0.25f, 0.75f, 0.63f, false, false);
		groups[2] = new Hud.Itemgroup(0.5f, 0.25f, 0.75f, 0.63f, false, false);

		items = new Hud.Item[ITEMSUM];

		items[ITEM_BUY] = new Hud.Item(myBundle.get("B_Buy_buy"), 3,
			myBundle.get("F_menu_l"), Float.valueOf(myBundle.get("FS_menu_l")),
			COLOR_FONTBUTTON, Align.center, .5f, .83f, 0);
		items[ITEM_PRICE] = new Hud.Item(myBundle.get("B_Buy_price"), 3,
			myBundle.get("F_caption_s0"), Float.valueOf(myBundle.get("FS_caption_s0")),
			COLOR_FONTBUTTON, Align.center, .5f, 0.875f, 0);

		items[ITEM_PLATE]  = new Hud.Item("buypro", 0, .4f , .4f, .5f, .83f, COLOR_CAPTION_OR, 0, false, false);

		items[ITEM_GLASS] = new Hud.Item("cgl_ss", 0, 1.1f/aratio, 1.1f/aratio, .5f, .5f, COLOR_GLASS);

		items[ITEM_TITLE] = new Hud.Item(myBundle.get("B_Buy_title"), 0,
			myBundle.get("F_caption_l2"), Float.valueOf(myBundle.get("FS_caption_l2")), new Color(1f, 158f/255f, 115f/255f, 1.f), Align.center, .5f, .15f, false);

		float left = 0.225f;
		float right = 0.775f;
		float y = 0.435f;

		items[ITEM_PICY] = new Hud.Item("buycircle_y", 0, .3f, .3f, left, y, Color.WHITE, 0, false, false);
		// The four pictures are evenly spaced: the step is (0.775-0.225)/3 ≈ 0.183, giving x at
		// 0.225, 0.408, 0.592 and 0.775. Their captions reuse the same x.
		items[ITEM_PICB] = new Hud.Item("buycircle_b", 0, .3f, .3f, (right-left)/3f*1f+left, y, Color.WHITE, 0, false, false);
		items[ITEM_PICR] = new Hud.Item("buycircle_r", 0, .3f, .3f, (right-left)/3f*2f+left, y, Color.WHITE, 0, false, false);
		items[ITEM_PICG] = new Hud.Item("buycircle_g", 0, .3f, .3f, right, y, Color.WHITE, 0, false, false);

		items[ITEM_TEXTY] = new Hud.Item(myBundle.get("B_Buy_texty"), 0,
			myBundle.get("F_caption_s0"), Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION_LY, Align.center, left, 0.635f, 0);
		items[ITEM_TEXTB] = new Hud.Item(myBundle.get("B_Buy_textb"), 0,
			myBundle.get("F_caption_s0"), Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION_LB, Align.center, (right-left)/3f*1f+left, 0.635f, 0);
		items[ITEM_TEXTR] = new Hud.Item(myBundle.get("B_Buy_textr"), 0,
			myBundle.get("F_caption_s0"), Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION_LR, Align.center, (right-left)/3f*2f+left, 0.635f, 0);
		items[ITEM_TEXTG] = new Hud.Item(myBundle.get("B_Buy_textg"), 0,
			myBundle.get("F_caption_s0"), Float.valueOf(myBundle.get("FS_caption_s0")), COLOR_CAPTION_LG, Align.center, right, 0.635f, 0);

		items[ITEM_RESTORE] = new Hud.Item(myBundle.get("B_Buy_restore"), 3,
			myBundle.get("F_menu_s0"), Float.valueOf(myBundle.get("FS_menu_s0")), COLOR_FONTBUTTON, Align.left, 0.4f, 0.7f, 1, false);
		items[ITEM_CTB4] = new Hud.Item("naname_l", 0, 0.45f, 0.45f, 0.3f, 0.45f, COLOR_KAKKO, 1);

		items[ITEM_BACK] = new Hud.Item(myBundle.get("B_Buy_back"), 3, myBundle.get("F_menu_m"), Float.valueOf(myBundle.get("FS_menu_m")),
			COLOR_FONTBUTTON, Align.right, 0.6f, 0.7f, 2, false);
		items[ITEM_CTB5] = new Hud.Item("naname_r", 0, 0.45f, 0.45f, 0.7f, 0.45f, COLOR_KAKKO, 2);

		backitem = ITEM_BACK;

	}

	@Override
	public void onOpening(Hud predecessor, int transtyle){
		super.onOpening(predecessor, transtyle);
		((Backdrop)scene).setDollVisibility(3, true);
		// The price item's state is reset on every opening. dirty is cleared so only an unlock
		// made during this visit triggers a save.
		items[ITEM_PRICE].state = -1;
		dirty = false;
	}

	@Override
	public void update(){

		// Once the opening transition has finished, a Friendlymatch predecessor gets backdrop
		// animations 0 and 1 set to equal start and end points at x -214.5. This runs before the
		// base update.
		if (aliveaftertrans && getTransActiontasc() == null) {
			if (predecessor instanceof Friendlymatch) {
				((Backdrop)scene).setTransanim(0, new Vector3(-214.5f, 0f, 0f), new Vector3(-214.5f, 0f, 0f));
				((Backdrop)scene).setTransanim(1, new Vector3(-214.5f, 0f, 0f), new Vector3(-214.5f, 0f, 0f));
			}
		}
		super.update();
	}

	@Override
	public void onSelectItem(int tappeditem){
		super.onSelectItem(tappeditem);

		if (tappeditem == ITEM_BUY) {
			// In a release build off desktop the purchase is only requested. Elsewhere the unlock
			// is applied at once to the Start screen (hud 1) and saved later in onDone.
			if (release && Gdx.app.getType() != Application.ApplicationType.Desktop) {
				requestpurchase = 1;
			} else {
				Start start = (Start) getHud(1);
				start.status.unlocked = true;
				dirty = true;
			}
		} else if (tappeditem == ITEM_RESTORE) {
			// Restore has no local fallback, so outside release non-desktop builds it does
			// nothing.
			if (release && Gdx.app.getType() != Application.ApplicationType.Desktop) {
				requestpurchase = 2;
			}
		} else if (tappeditem == ITEM_BACK) {
			onClosing(getHud(1), 5);
		}
	}



	@Override
	public void onDone(){
		super.onDone();
		// Persists the Start status only if Buy unlocked it locally during this visit.
		if (dirty) {
			Start start = (Start) getHud(1);
			start.status.saveSharedPreference();
		}
	}

	@Override
	public void resize(int width, int height) {
		if (items != null) {

			// Only landscape or square sizes move groups 1 and 2. For example, 1920x1080 gives
			// ratio 0.5625 and x = 1.0, so the groups sit at 0.1 and 0.9. A 2400x1080 screen gives
			// x = 0.8, so they sit at 0.08 and 0.92. Portrait sizes keep the previous positions.
			float aratio = (float)height / (float)width;
			if (aratio <= 1f) {
				float x = 16f/9f/(1f/aratio);
				groups[1].r_pos.set(0.1f*x, 0.755f);
				groups[2].r_pos.set(1f-0.1f*x, 0.755f);
			}
		}
		super.resize(width, height);
	}

}
