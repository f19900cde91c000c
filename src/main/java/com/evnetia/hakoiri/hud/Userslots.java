/*
 * Shows a menu of ten user tactic slots backed by files named userslotNN.tct under
 * /tacts/userslot/. reloadFile scans that folder and caches one tactic name per slot, and
 * onOpening copies those names into the ten slot rows. The rows look different depending on
 * whether the screen was opened from Start or from Imports, and each opening clears the selection.
 * Tapping a row stores its slot index, which getSlotName and getSlotFilename turn into a file
 * path. Setting needReload makes the next opening scan the folder again.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.simulation.Tact;

public class Userslots extends Hud implements Slot {
	/**
	 * Selected slot index, or -1 for none; onOpening resets it to -1, and getSlotName treats
	 * values outside 0..10 as 00.
	 */
	private int slot = -1;
	/**
	 * reloadFile clears this, and onOpening scans the folder again only while it is true.
	 */
	public boolean needReload = true;

	/**
	 * Slot file names found on disk, kept in their original case and sorted; later lookups compare
	 * them with equals.
	 */
	Array<String> filenames = new Array<>();
	/**
	 * After reloadFile it always holds ten entries, indexed by slot number, with an empty string
	 * for each slot that has no file.
	 */
	Array<String> tactnames = new Array<>();

	public Userslots(Hud pa){
		//	親引継ぎ
		super(pa);

		//		共通パラメータ
		float aratio = ( this.aratio<=1.0f )? this.aratio : 1.0f/this.aratio;

		//	アイテムのグループ
		groups = new Hud.Itemgroup[4];
		groups[0] = new Hud.Itemgroup( 0.8f/aratio, 0.8f, 0.5f, 0.5f, false, true );
		groups[1] = new Hud.Itemgroup( 1.0f/aratio, 1.0f, 0.5f, 0.5f );
		groups[2] = new Hud.Itemgroup( 0.9f/aratio, 0.9f, 0.5f, 0.5f, false, true );
		groups[3] = new Hud.Itemgroup( 0.6f, 0.55f, 0.6f, 0.48f, false, false );

		//	アイテムを生成
		items = new Hud.Item[19];

		//	タイトル
		items[1] = new Hud.Item(
				"SELECT SLOT", 0,					//	文字列, 状態
				myBundle.get("F_caption_l2"),	//	フォント名
				Float.valueOf(myBundle.get("FS_caption_l2")),	//	フォントサイズ
				Hud.COLOR_CAPTION,				//	色
				Align.center, 0.5f, 0.5f,		//	アライメント, x, y
				false);							//	タップエフェクト

		//	プリセットへ
		items[14] = new Hud.Item(
				myBundle.get("B_Userslots_preset"), 3,	//	文字列, 状態
				myBundle.get("F_menu_s1"),		//	フォント名
				Float.valueOf(myBundle.get("FS_menu_s1")),	//	フォントサイズ
				Hud.COLOR_FONTBUTTON,			//	色
				Align.right, 0.27999997f, 0.49f,	//	アライメント, x, y
				3 );

		items[17] = new Hud.Item(
				"bbball", 0,					//	画像名, 状態
				0.17f, 0.17f, 0.5f, 0.5f,		//	x.yの倍率, pivot x, pivot y
				Color.WHITE,					//	色
				3, false, false );

		items[18] = new Hud.Item(
				"t11", 0,						//	画像名, 状態
				0.24f, 0.24f, 0.5f, 0.5f,		//	x.yの倍率, pivot x, pivot y
				Hud.COLOR_BBT,					//	色
				3, false, false );

		//	スロット一覧
		for( int i=2 ; i<12 ; i++ ){
			int num = i-2;
			items[i] = new Hud.Item(
					"-----", 3,						//	文字列, 状態
					myBundle.get("F_ascii"),	//	フォント名
					0.06f,						//	フォントサイズ
					Hud.COLOR_FONTBUTTON,		//	色
					Align.center, 0.5f, 0.09090909f*(num+1),	//	アライメント, x, y
					0 );
			items[i].taparea = 1.0f;
		}

		//	戻る・本体
		items[15] = new Hud.Item(
				"^", 3,							//	文字列, 状態
				myBundle.get("F_kigo"),			//	フォント名
				Float.valueOf(myBundle.get("FS_kigo")),	//	フォントサイズ
				Hud.COLOR_BACK,					//	色
				Align.center, 0.5f, 0.045f,		//	アライメント, x, y
				false);							//	タップエフェクト

		//	上へ
		items[13] = new Hud.Item(
				"c2_up", 0,						//	画像名, 状態
				0.3f, 0.3f, 0.5f, -0.05f,		//	x.yの倍率, pivot x, pivot y
				Hud.COLOR_C3,					//	色
				false, false );

		items[15].taparea = 1.0f;	//	戻るのタッチ領域は広め

		items[16] = new Hud.Item(
				"linesu", 0,					//	画像名, 状態
				0.4f/aratio, 0.65f, 0.5f, 0.5f,	//	x.yの倍率, pivot x, pivot y
				Hud.COLOR_LINES,				//	色
				0, false, false );

		//	下へ
		items[12] = new Hud.Item(
				"c2_down", 0,					//	画像名, 状態
				0.3f, 0.3f, 0.5f, 1.05f,		//	x.yの倍率, pivot x, pivot y
				Hud.COLOR_C3,					//	色
				false, false );

		//	背景
		items[0] = new Hud.Item(
				"cgl_ss", 0,					//	画像名, 状態
				1.1f/aratio, 1.1f/aratio, 0.5f, 0.5f,	//	x.yの倍率, pivot x, pivot y
				Hud.COLOR_GLASS );

		//	ファイルを読み込み
		reloadFile();

		//	BACK
		backitem = 15;
		backdirection = 1;

	}

	@Override
	public int getSlot(){
		return this.slot;
	}

	@Override
	public String getSlotFilename(){
		// Slot 3 gives "/tacts/userslot/userslot03.tct"; with no slot selected the path falls back
		// to userslot00.
		return "/tacts/userslot/"+this.getSlotName()+".tct";
	}

	public String getSlotName(){
		int num = this.slot;
		if( this.slot<0 || this.slot>10 )
			num = 0;
		return "userslot"+String.format("%1$02d", num);
	}

	public boolean isSlotEmpty(){
		// A slot counts as empty only when none is selected or its row reads "(empty)", which
		// onOpening writes only when opened from Start; rows opened from Imports read "-----"
		// instead.
		return ( this.slot<0 || this.slot>10 || this.items[this.slot+2].text.equals( "(empty)" ) );
	}

	//	選択肢をタップした時の反応
	@Override
	public void onSelectItem( int tappeditem ){
		super.onSelectItem( tappeditem );

		//	プリセットへ
		if( tappeditem == 14 ){
			// Leads to hud 4 using transition style 1.
			this.onClosing( this.getHud( 4 ) , 1 );
		}

		//	戻る
		else if( tappeditem == 15 ){
			// Back returns to whichever screen opened this one; any other predecessor leaves the
			// tap with no effect here.
			if( this.predecessor instanceof Start )
				this.onClosing( this.getHud( HUD_START ) , 2 );
			else if( this.predecessor instanceof Imports )
				this.onClosing( this.getHud( 2 ) , 4 );
		}

		//	スロットを選択
		else{
			// Only rows 2..11 change the slot, but every other tap that reaches this branch still
			// closes toward hud 2.
			if( tappeditem>=2 && tappeditem<12 )
				this.slot = Math.max( 0, tappeditem-2 );
			this.onClosing( this.getHud( 2 ) , 4 );
		}

	}

	//	ファイルをリロードする
	public void reloadFile(){
		//		ユーザースロットのタクティクスファイルを確認し、ファイルリストにファイル一覧を書き込む
		this.filenames.clear();
		// If anything in the scan throws, the error is printed and the loop below still runs, so
		// every slot without a listed file shows as empty.
		try{
			String path = new String( "/tacts/userslot/" );	//	親ディレクトリ
			FileHandle dir;	//	親ディレクトリ
			if( this.uselocal )
				dir = Gdx.files.local( path );	//	こっちはローカルフォルダ
			else
				dir = Gdx.files.external( path );	//	こっちは内部ストレージのルートフォルダ
			// Creates the folder when it does not exist yet, so listing it works on first use.
			if( dir==null || !(dir.isDirectory()) )
				dir.mkdirs();

			FileHandle[] files = dir.list();
			for( int i=0 ; i<files.length ; i++ ){
				// The name is lowercased before matching, but the name stored is the one on disk.
				if( files[i].name().toLowerCase().matches( "userslot[0-9][0-9].tct" ) )
					this.filenames.add( files[i].name() );
			}
			// Sorting puts the names in slot order.
			this.filenames.sort();
		} catch( Exception ex ){
			System.out.println( ex );
		}

		//		各スロットのタクティクス名を読み込む
		this.tactnames.clear();
		// Always appends exactly ten entries so that list index equals slot number, which
		// onOpening and updatePreloadedTactname rely on.
		for( int i=0 ; i<10 ; i++ ){
			String sfn = "userslot"+String.format("%1$02d", i )+".tct";
			if( this.filenames.contains( sfn, false ) ){
				//	タクティクス名をロード
				Tact ta = new Tact();
				// The file name is replaced by the tactic name that a fresh Tact returns for that
				// path.
				sfn = ta.getNameLocal( "/tacts/userslot/"+sfn );
				this.tactnames.add( sfn );
			}else
				this.tactnames.add( "" );
		}

		this.needReload = false;
	}

	//	各スロットのタクティクス名を変更する
	public void updatePreloadedTactname( String tactfilename, String newtactname ){
		// Expects the full path from getSlotFilename: "/tacts/userslot/userslot" is 24 characters,
		// so "/tacts/userslot/userslot07.tct" yields "07" and updates index 7.
		String num = tactfilename.substring( 24, 26 );
		int index = Integer.parseInt( num );
		this.tactnames.set( index, newtactname );
	}

	//	表示開始
	@Override
	public void onOpening( Hud predecessor, int transtyle ){

		//	まだリロードしていないなら
		if( this.needReload )
			this.reloadFile();

		//	保存値がある項目は文字列をタクティクス名にして状態を1に
		for( int i=2 ; i<12 ; i++ ){
			int num = i-2;
			String sfn = "userslot"+String.format("%1$02d", num )+".tct";
			// A filled slot shows its cached tactic name and is enabled.
			if( this.filenames.contains( sfn, false ) ){
				sfn = this.tactnames.get( num );
				this.items[i].setText( sfn );
				this.items[i].state = 1;
			}else{
				// An empty slot is a tappable "(empty)" when opened from Start and a disabled
				// "-----" when opened from Imports.
				if( predecessor instanceof Start )
					sfn = "(empty)";
				else if( predecessor instanceof Imports )
					sfn = "-----";
				this.items[i].setText( sfn );
				if( predecessor instanceof Start )
					this.items[i].state = 1;
				else if( predecessor instanceof Imports )
					this.items[i].state = 0;
			}
		}

		// Clears the previous choice so a new one must be tapped.
		this.slot = -1;
		if( predecessor instanceof Start ){
			//	項目の有効化・無効化、一時消去
			this.items[1].setText( myBundle.get("B_Userslots_selectslot") );
			// Opened from Start: the preset link and its two images are hidden, back becomes "^"
			// near the bottom, and only the up arrow shows. The Imports branch mirrors this.
			this.items[14].state = -1;
			this.items[17].state = -1;
			this.items[18].state = -1;
			this.items[15].r_pos.y = 0.045f;
			this.items[15].setText( "^" );
			this.items[12].state = -1;
			this.items[13].state = 1;

		}

		else if( predecessor instanceof Imports ){
			//	項目の有効化・無効化、一時消去
			this.items[1].setText( myBundle.get("B_Userslots_custom") );
			this.items[14].state = 1;
			this.items[17].state = 1;
			this.items[18].state = 1;
			this.items[15].r_pos.y = 0.95f;
			this.items[15].setText( "v" );
			this.items[12].state = 1;
			this.items[13].state = -1;
		}
		// neighbors is adjusted only after super.onOpening has run.
		super.onOpening( predecessor, transtyle );

		//		親モジュールに応じて移動可能先を制限
		if( predecessor instanceof Start ){
			this.neighbors[1] = 1;
		}
		else if( predecessor instanceof Imports ){
			this.neighbors[0] = 4;
			this.neighbors[3] = 2;
		}
	}

	//	リサイズ時の変更
	@Override
	public void resize( int width, int height ){
		if( this.items!=null ){
			// Height over width, so 1 or less means landscape; the divider item is turned on then
			// and is not turned off again in this method.
			float aratio = (float)height/(float)width;
			if( aratio<=1.0f )
				this.items[16].state = 1;
			if( this.predecessor instanceof Start ){
				if( aratio<=1.0f ){
					this.groups[0].r_pos.set( 0.5f, 0.475f );
					this.items[1].r_pos.set( 0.5f, 0.930f );
					this.items[15].r_pos.set( 0.5f, 0.03f );	//	戻るボタンは下側へ移動
					this.items[13].r_pos.set( 0.5f, -0.05f );
				}
			}
			else if( this.predecessor instanceof Imports ){
				if( aratio<=1.0f ){
					this.groups[0].r_pos.set( 0.5f, 0.520f );
					// Reduces to 0.18*(16/9)*aratio: at 16:9 (0.5625) it gives 0.18, and at 4:3
					// (0.75) it gives 0.24.
					this.groups[3].r_pos.set( 0.18f*((16.f/9.f)/(1.f/aratio)), 0.5f );	//	importセンサーは常に場に対して0.18の位置に
					this.items[1].r_pos.set( 0.5f, 0.070f );
					this.items[15].r_pos.set( 0.5f, 0.970f );	//	戻るボタンはかなり端へ
					this.items[12].r_pos.set( 0.5f, 1.050f );
				}
			}
		}
		// Runs after the positions above are set.
		super.resize( width, height );
	}

}
