/*
 * Shows the information screen: titles, tip and data texts, a logo, a back button and a lock
 * toggle, all built once in the constructor. onOpening resets the dirty flag, shows the lock item
 * only when release is false and makes backdrop doll 3 visible. Tapping the lock clears the Start
 * HUD's unlocked status and sets dirty. The change is written to shared preferences once, in
 * onDone, however many times it was tapped. update sets the backdrop transition animation when
 * arriving from Friendlymatch, and resize moves groups 0 and 1 when the screen is landscape.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.evnetia.hakoiri.Backdrop;

public class Information extends Hud {

	/**
	 * Length of items; each ITEM_ constant below is an index into it, from 0 to 14.
	 */
	public static final int ITEMSUM = 15;

	public static final int ITEM_GLASS = 0;
	public static final int ITEM_MARU0 = 1;
	public static final int ITEM_MARU1 = 2;
	public static final int ITEM_LOGO_E0 = 3;
	public static final int ITEM_CI = 4;
	public static final int ITEM_TITLE0 = 5;
	public static final int ITEM_TITLE1 = 6;
	public static final int ITEM_BACK = 7;
	public static final int ITEM_LOCK = 8;
	public static final int ITEM_TEXT0 = 9;
	public static final int ITEM_TEXT1 = 10;
	public static final int ITEM_TEXT2 = 11;
	public static final int ITEM_TEXT3 = 12;
	public static final int ITEM_TEXT4 = 13;
	public static final int ITEM_CTB5 = 14;

	/**
	 * Set by a lock tap and cleared on each opening; onDone saves the Start status only when it is
	 * true.
	 */
	boolean dirty = false;

	public Information( Hud parent ){
		super(parent);

		float aratio = (this.aratio <= 1.f)?this.aratio : 1f/this.aratio;

		/* アイテムグループ [fixed-x, fixed-y, anchor-x, anchor-y, aspect] */
		groups = new Hud.Itemgroup[4];
		groups[0] = new Hud.Itemgroup(0.5f, 0.25f, 0.75f, 0.63f, false, false);
		groups[1] = new Hud.Itemgroup(0.5f, 0.25f, 0.75f, 0.63f, false, false);
		groups[2] = new Hud.Itemgroup(16f/9f, 1.f, 0.5f, 0.55f, false, false);
		groups[3] = new Hud.Itemgroup(16f/9f, 1.f, 0.5f, 0.8f, false, false);

		/* アイテム [text, grp, font/tex_name, size, color, align/flag, x, y, clip, wrap] */
		items = new Hud.Item[ITEMSUM];
		// ITEM_GLASS:背景
		items[ITEM_GLASS] = new Hud.Item(
				"cgl_ss",
				0,
				(1.1f/aratio), (1.1f/aratio),
				0.5f, 0.5f,
				Hud.COLOR_GLASS );

		// ロゴ
		items[ITEM_LOGO_E0] = new Hud.Item(
				"logo_EN",
				3,
				0.9f, 0.9f, 0.5f, 0.175f,
				new Color(1f,1f,1f,1f),
				false, false );

		// CI
		items[ITEM_CI] = new Hud.Item(
				"ci",
				0,
				0.4f, 0.4f,
				0.15f, 0.815f,
				new Color(1f,1f,1f,1f),
				false, false );

		// タイトル０
		items[ITEM_MARU0] = new Hud.Item(
				"flinger",
				0,
				0.2f, 0.2f,
				0.5f, 0.325f,
				Hud.COLOR_CAPTION_LR,
				2,
				false, false );
		// The title sits at the same position, 0.5 and 0.325, as the ITEM_MARU0 image, and the
		// three tip lines follow below it in steps of 0.05.
		items[ITEM_TITLE0] = new Hud.Item(
				myBundle.get("B_Information_title0"),
				0,
				myBundle.get("F_caption_l2"),
				Float.valueOf(myBundle.get("FS_caption_l2")).floatValue(),
				Hud.COLOR_CAPTION, 1,
				0.5f, 0.325f,
				2,
				false );
		items[ITEM_TEXT0] = new Hud.Item(
				myBundle.get("B_Information_tips0"),
				0,
				myBundle.get("F_caption_s0"),
				Float.valueOf(myBundle.get("FS_caption_s0")).floatValue(),
				Hud.COLOR_INFOTEXT, 1,
				0.5f, 0.425f,
				2 );
		items[ITEM_TEXT1] = new Hud.Item(
				myBundle.get("B_Information_tips1"),
				0,
				myBundle.get("F_caption_s0"),
				Float.valueOf(myBundle.get("FS_caption_s0")).floatValue(),
				Hud.COLOR_INFOTEXT, 1,
				0.5f, 0.475f,
				2 );
		items[ITEM_TEXT2] = new Hud.Item(
				myBundle.get("B_Information_tips2"),
				0,
				myBundle.get("F_caption_s0"),
				Float.valueOf(myBundle.get("FS_caption_s0")).floatValue(),
				Hud.COLOR_INFOTEXT, 1,
				0.5f, 0.525f,
				2 );

		// タイトル１
		items[ITEM_MARU1] = new Hud.Item(
				"flinger",
				0,
				0.2f, 0.2f,
				0.5f, 0.4f,
				Hud.COLOR_CAPTION_LR,
				3,
				false, false );
		items[ITEM_TITLE1] = new Hud.Item(
				myBundle.get("B_Information_title1"),
				0,
				myBundle.get("F_caption_l2"),
				Float.valueOf(myBundle.get("FS_caption_l2")).floatValue(),
				Hud.COLOR_CAPTION, 1,
				0.5f, 0.4f,
				3,
				false );
		// Joins the data0 text and the version string into one line.
		items[ITEM_TEXT3] = new Hud.Item(
				myBundle.get("B_Information_data0") +myBundle.get("B_Information_version"),
				0,
				myBundle.get("F_caption_s0"),
				Float.valueOf(myBundle.get("FS_caption_s0")).floatValue(),
				Hud.COLOR_INFOTEXT, 1,
				0.5f, 0.5f,
				3 );
		items[ITEM_TEXT4] = new Hud.Item(
				myBundle.get("B_Information_data1"),
				0,
				myBundle.get("F_caption_s0"),
				Float.valueOf(myBundle.get("FS_caption_s0")).floatValue(),
				Hud.COLOR_INFOTEXT, 1,
				0.5f, 0.55f,
				3 );

		// 戻る
		items[ITEM_BACK] = new Hud.Item(
				myBundle.get("B_Information_back"),
				3,
				myBundle.get("F_menu_m"),
				Float.valueOf(myBundle.get("FS_menu_m")).floatValue(),
				Hud.COLOR_FONTBUTTON,
				16, 0.6f, 0.7f,
				0, false );
		// ボックス
		items[ITEM_CTB5] = new Hud.Item(
				"naname_r",
				0,
				0.45f, 0.45f,
				0.7f, 0.45f,
				Hud.COLOR_KAKKO,
				0 );
		// ロック
		items[ITEM_LOCK] = new Hud.Item(
				"LOCK",
				3,
				myBundle.get("F_ascii"),
				Float.valueOf(myBundle.get("FS_menu_s0")).floatValue(),
				Hud.COLOR_FONTBUTTON,
				8, 0.4f, 0.7f,
				1, false );

		this.backitem = ITEM_BACK;
	}

	@Override
	public void onOpening( Hud predecessor, int transtyle ){
		super.onOpening(predecessor, transtyle);

		dirty = false;

		// リリース版以外ではロック項目を有効化
		if( !release ){
			// onSelectItem repeats the release check, so in release builds tapping the lock has no
			// effect whatever its state.
			items[ITEM_LOCK].state = 1;
		} else {
			items[ITEM_LOCK].state = -1;
		}

		((Backdrop)scene).setDollVisibility(3, true);
	}

	@Override
	public void update(){
		if( aliveaftertrans ){
			// On every frame after the transition task has finished while predecessor is
			// Friendlymatch, animations 0 and 1 both get the same two vectors, -214.5 on x.
			if( getTransActiontasc() == null ){
				// フレンドリーマッチから来た場合は背景の遷移アニメーション位置を設定
				if( predecessor instanceof Friendlymatch){
					Backdrop ba = (Backdrop)scene;
					ba.setTransanim(0,
							new Vector3( -214.5f, 0f, 0f),
							new Vector3( -214.5f, 0f, 0f) );
					ba.setTransanim(1,
							new Vector3( -214.5f, 0f, 0f),
							new Vector3( -214.5f, 0f, 0f) );
				}
			}
		}
		super.update();
	}

	@Override
	public void onSelectItem( int tappeditem ){
		super.onSelectItem( tappeditem );

		if( tappeditem == ITEM_BACK ){
			onClosing(getHud(HUD_START), TRANSITION_FLIP );
		} else if( tappeditem == ITEM_LOCK ){
			if( !release ){									// リリース版以外のみ
				Start s = (Start)getHud(1);
				// Only the in-memory status changes here; writing it to storage waits for onDone
				// through the dirty flag.
				s.status.unlocked = false;
				dirty = true;
			}
		}
	}

	@Override
	public void onDone(){
		super.onDone();

		if( dirty ){
			Start s = (Start)getHud(1);
			s.status.saveSharedPreference();
		}
	}

	@Override
	public void resize(int width, int height){
		if( items != null ){
			// This ratio is not folded like the constructor's, so the branch runs only when width
			// is at least height.
			float aratio = (float)height / (float)width;

			if( aratio <= 1.f ){
				// x is (16/9)*height/width. On 16:9 it is 1, placing group 0 at 0.9 and group 1 at
				// 0.1, mirrored about the centre; on 4:3 it is about 1.33, giving 0.867 and 0.133.
				float x = (16.f/9.f) / (1f/aratio);
				groups[0].r_pos.set( 1f -(0.1f*x), 0.755f );
				groups[1].r_pos.set( 0.1f*x, 0.755f );
			}

		}

		super.resize(width, height);
	}

}
