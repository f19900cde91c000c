/*
 * Builds the exit screen: a logo, three layered circle images, a wrapped thank-you caption, a back
 * item and a quit item. On each opening a color action is registered on the caption only, taking
 * its alpha from 1.0 to 0.85 and back at keyframes 0, 0.5 and 1.0. Back closes towards the
 * HUD_START hud with a right swipe. Quit asks libGDX to end the application through
 * Gdx.app.exit().
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class Exit extends Hud{

	public final static int ITEM_LOGO = 0;
	public final static int ITEM_B0 = 1;
	public final static int ITEM_BACK = 2;
	public final static int ITEM_QUIT = 3;
	public final static int ITEM_TITLE0 = 4;
	public final static int ITEM_ART = 5;
	public final static int ITEM_ART2 = 6;
	public final static int ITEM_ART3 = 7;

	public final static int ITEMSUM = ITEM_ART3 + 1;

	public Exit(Hud parent){
		super(parent);

		float aratio;
		if(this.aratio <= 1){
			aratio = this.aratio;
		}else{
			aratio = 1/this.aratio;
		}
		groups = new Itemgroup[3];
		groups[0] = new Itemgroup(1.7777778f,1.0f,0.5f, 0.475f,false,false);
		groups[1] = new Itemgroup(0.5f,0.25f,0.75f, 0.63f,false,false);
		groups[2] = new Itemgroup(0.5f,0.35f,0.65f, 0.5f,true,false);

		items = new Item[ITEMSUM];

		//right menu
		items[ITEM_BACK] = new Item(">",3,myBundle.get("F_kigo"),Float.valueOf(myBundle.get("FS_kigo")),COLOR_BACK,Align.center,0.625f,0.5f,1,false);
		//cowboy
		items[ITEM_B0] = new Item("c2_right",0,0.3f,0.3f,0.775f,0.5f,COLOR_C3, 1, false, false);
		items[ITEM_TITLE0] = new Item(myBundle.get("B_Exit_thankyou"),0,myBundle.get("F_caption_s0"),Float.valueOf(myBundle.get("FS_caption_s0")),COLOR_CAPTION_GB,Align.left,0.745f,0.775f,0,false);
		items[ITEM_TITLE0].fontwrap = true;
		// The wrap width is 20% of current_width when the ratio field is at most 1, otherwise of
		// current_height; a width of 1080 gives 216.
		items[ITEM_TITLE0].fontwrapwidth = (int)(0.20f * (this.aratio <=1? current_width:current_height));
		items[ITEM_ART] = new Item("maru",0,0.7f,0.7f,0.5f,0.5f,COLOR_GLASSS, 0,false,false);
		items[ITEM_ART2] = new Item("maruone",0,0.7f,0.7f,0.5f,0.5f, COLOR_KAKKO, 0, false, false);
		items[ITEM_ART3] = new Item("maruone2",0,0.7f,0.7f,0.5f,0.5f, COLOR_GLASSS, 0, false, false);
		items[ITEM_LOGO] = new Item("logo_b", 0, 0.375f, 0.375f, 0.5f,0.50f, new Color(1.0f,1.0f,1.0f,1.0f), 0, false, false);

		items[ITEM_QUIT] = new Item(myBundle.get("B_Exit_quit"),3,myBundle.get("F_menu_l"),Float.valueOf(myBundle.get("FS_menu_l")),COLOR_FONTBUTTON,Align.right,0.320f,0.685f,0,false);
		backitem = ITEM_BACK;
		backdirection = 2;
	}

	@Override public void onOpening(Hud predecessor,int transtyle){
		super.onOpening(predecessor,transtyle);
		neighbors[2] = 1;
		action iav = new action(true);
		iav.setColor(new Color(COLOR_CAPTION_GB.r,COLOR_CAPTION_GB.g,COLOR_CAPTION_GB.b,1.0f),0f);
		iav.setColor(new Color(COLOR_CAPTION_GB.r,COLOR_CAPTION_GB.g,COLOR_CAPTION_GB.b,0.85f),0.5f);
		iav.setColor(new Color(COLOR_CAPTION_GB.r,COLOR_CAPTION_GB.g,COLOR_CAPTION_GB.b,1.0f),1.0f);
		Array<Item> itemarray = new Array<Item>();
		itemarray.add(items[ITEM_TITLE0]);
		registAction(iav,0.50f,itemarray);
	}

	@Override
	public void onSelectItem(int tappeditem){
		super.onSelectItem(tappeditem);

		if(tappeditem == ITEM_BACK){
			onClosing(getHud(HUD_START),TRANSITION_SWIPERIGHT);
		}else if(tappeditem == ITEM_QUIT){
			Gdx.app.exit();
		}
	}

	
	@Override public void resize(int width,int height){
		if(items != null){
			float lrratio = (float)height / width;
			if(lrratio <= 1){
				// a equals 1.7777778*height/width. A 1920x1080 window gives a = 1 and group 1 at x
				// 0.825, while 1024x768 gives a ≈ 1.333 and x ≈ 0.767.
				float a = (1.7777778f) / (1/lrratio);
				groups[1].r_pos.set(1.0f - 0.17500001f * a, 0.5f);
			}
		}
		super.resize(width,height);
	}
}
