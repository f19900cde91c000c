/*
 * Builds the preset-tactics picker: the constructor scans the internal tacts/preset/ folder for
 * .tct files and puts their base names on ten tappable list entries, with "-----" for entries that
 * have no file. Tapping an entry stores its index in slot and closes toward HUD 2, which can read
 * the path back through getSlotFilename. onOpening clears slot to -1 each time. After the opening
 * transition, update saves a dirty Tactics predecessor across two frames.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

public class Imports extends Hud implements Slot {

	private int slot = -1;

	public Imports(Hud parent) {
		super(parent);

		// Folds the ratio into 0 to 1, so 0.5 and 2.0 both give 0.5; sizes divided by it keep the
		// same proportions in either orientation.
		float aratio = (this.aratio <= 1.f)?this.aratio : 1f/this.aratio;

		// アセットフォルダ情報取得
		Array<String> presetnames = new Array<String>();

		FileHandle[] files = Gdx.files.internal("tacts/preset/").list();
		for( int i = 0; i < files.length; i++ ){
			// The name is lowercased before matching, so FOO.TCT also counts; the last four
			// characters, the extension, are then cut off.
			if( files[i].name().toLowerCase().matches(".+\\.tct") ){
				presetnames.add(files[i].name().substring(0, files[i].name().length()-4));
			}
		}

		/* アイテムグループ [fixed-x, fixed-y, anchor-x, anchor-y, aspect] */
		groups = new Hud.Itemgroup[4];
		groups[0] = new Hud.Itemgroup(0.8f/aratio, 0.8f, 0.5f, 0.5f, false, true);		// グリッド
		groups[1] = new Hud.Itemgroup(1.f/aratio, 1.f, 0.5f, 0.5f);						// スプライト
		groups[2] = new Hud.Itemgroup(0.9f/aratio, 0.9f, 0.5f, 0.5f, false, true);		// ボール
		groups[3] = new Hud.Itemgroup(0.6f, 0.55f, 0.6f, 0.48f, false, false);

		/* アイテム */
		items = new Hud.Item[19];
		items[1] = new Hud.Item(
				myBundle.get("B_Userslots_preset"),
				0,
				myBundle.get("F_caption_l2"),
				Float.valueOf(myBundle.get("FS_caption_l2")).floatValue(),
				Hud.COLOR_CAPTION, 1,
				0.5f, 0.15f,
				false );

		// ユーザースロットへ
		items[14] = new Hud.Item(
				myBundle.get("B_Userslots_custom"),
				3,
				myBundle.get("F_menu_s1"),
				Float.valueOf(myBundle.get("FS_menu_s1")).floatValue(),
				Hud.COLOR_FONTBUTTON,
				8, 0.72f, 0.49f,
				3 );

		// ボール
		items[17] = new Hud.Item(
				"bbball",
				0,
				0.17f, 0.17f,
				0.5f, 0.5f,
				Color.WHITE,
				3,
				false, false );
		// フットボール
		items[18] = new Hud.Item(
				"t1",
				0,
				0.24f, 0.24f,
				0.5f, 0.5f,
				Hud.COLOR_BBT,
				3,
				false, false );

		// タクティクス
		for( int i =2; i<12; i++ ){
			// Items 2 to 11 take presets 0 to 9 in list order, so only the first ten files appear.
			// Entry num sits at y = (num+1)/11, about 0.09 for num 0 and 0.91 for num 9.
			int num = i -2;
			String tactname = "-----";
			if( presetnames.size > num ){
				tactname = presetnames.get(num);
			}
			items[i] = new Hud.Item(
					tactname,
					3,
					myBundle.get("F_ascii"),
					0.06f,
					Hud.COLOR_FONTBUTTON, 1,
					0.5f, 0.09090909f *(num+1),
					0 );
			if( presetnames.size <= num ){
				items[i].state = 0;
			}
			items[i].taparea = 1f;
		}

		items[16]  = new Hud.Item(
				"linesu",				// image
				0,						// kind
				0.4f/aratio, 0.65f,			// w, h
				0.5f, 0.5f,				// x, y
				Hud.COLOR_LINES,		// color
				0,						// group
				false, false );
		items[15]  = new Hud.Item(
				"v",
				3,
				myBundle.get("F_kigo"),
				Float.valueOf(myBundle.get("FS_kigo")).floatValue(),
				Hud.COLOR_BACK,
				1, 0.5f, 0.95f,
				false);

		items[12] = new Hud.Item(
				"c2_down",
				0,
				0.3f, 0.3f,
				0.5f, 1.05f,
				Hud.COLOR_C3,
				false, false );
		items[13] = new Hud.Item(
				"c2_up",
				0,
				0.13f, 0.3353f,
				0.66499996f, 0.f,
				new Color( 1.f, 1.f, 1.f, 0.15f ),
				2,
				false, false );
		items[13].state = -1;

		// 背景
		items[0] = new Hud.Item(
				"cgl_ss",
				0,
				(1.1f/aratio), (1.1f/aratio),
				0.5f, 0.5f,
				Hud.COLOR_GLASS );

		backitem = 15;
		backdirection = 1;
	}

	@Override
	public int getSlot(){
		return this.slot;
	}

	@Override
	public void update(){
		if( aliveaftertrans ){
			// On the first frame after the transition with a dirty Tactics, the autosave message
			// is shown. Later frames, once it is shown, save, clear the flag and mark the
			// Userslots HUD at index 3 for reload, so the message is up before the save runs.
			if( getTransActiontasc() == null ){
				// バックに戻ったら保存
				Hud pre = predecessor;
				if( pre instanceof Tactics ){
					Tactics t = (Tactics)pre;
					if( !this.isMessageShown("MSG_SAVING") && t.dirty ){
						doMessage( "MSG_SAVING", myBundle.get("B_Message_autosaving"), null, 6 );
					} else {
						if( t.dirty ){
							t.save();
							t.setClean();
							((Userslots)huds.get(3)).needReload = true;
						}
					}
				}

			}
		}


		super.update();
	}

	@Override
	public void onOpening( Hud predecessor, int transtyle ){
		super.onOpening(predecessor, transtyle);

		slot = -1;				// 無選択に

		// フリック遷移を入れ替え
		neighbors[2] = 3;
		neighbors[3] = 2;
	}

	@Override
	public String getSlotFilename(){
		// Slot n maps to the text of item n+2, so slot 3 reads item 5. With slot -1 the 4-4-2
		// preset path is returned.
		if( slot >=0 && slot <= 10 ){
			return new String("tacts/preset/" + items[slot+2].text +".tct");
		}
		return "tacts/preset/4-4-2.tct";	// デフォルト
	}

	@Override
	public void onSelectItem( int tappeditem ){
		super.onSelectItem(tappeditem);

		if( tappeditem == 14 ){				// ユーザースロットへ
			onClosing(getHud(3), TRANSITION_SWIPERIGHT);
		} else if( tappeditem == 15 ){		// 戻る
			onClosing(getHud(2), 4);
		} else if( tappeditem >=2 && tappeditem < 12 ){
			// Item 2 is slot 0, so tapping item 7 stores slot 5.
			slot = Math.max(0, tappeditem-2);
			onClosing(getHud(2), 4);
		} else {
			onClosing(getHud(2), 4);
		}
	}

	@Override
	public void resize(int width, int height){
		if( items != null ){
			float aratio = (float)height / (float)width;

			if( aratio <= 1.f ){
				groups[0].r_pos.set(0.5f, 0.52f );

				// x is (16/9)*height/width: 1.0 on 16:9 puts group 3 at 0.82, and about 1.33 on
				// 4:3 puts it at 0.76.
				float x = (16.f/9.f) / (1f/aratio);
				groups[3].r_pos.set( 1f-(0.18f*x), 0.5f );

				items[1].r_pos.set(0.5f, 0.07f );
				items[15].r_pos.set(0.5f, 0.97f );
				items[12].r_pos.set(0.5f, 1.05f);
				items[16].state = 1;			// リストボックスの描画
			}

		}

		super.resize(width, height);
	}

}
