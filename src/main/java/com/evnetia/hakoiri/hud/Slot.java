/*
 * Item index constants for screens that pick one of ten slots, plus getters for the chosen slot's
 * number and file name.
 */
package com.evnetia.hakoiri.hud;

public interface Slot {
	
    public static final int ITEM_GLASS = 0;	
    public static final int ITEM_TITLE = 1;	
    public static final int ITEM_SLOTS = 2;	
    /**
     * Ten item indices, 2 to 11, are reserved for slots to match MAX_SLOTS. ITEM_B0 is therefore
     * 12, and ITEMSUM is 19.
     */
    public static final int ITEM_B0 = ITEM_SLOTS + 10;	
    public static final int ITEM_B1 = ITEM_B0 + 1;	
    public static final int ITEM_TOGGLER = ITEM_B1 + 1;	
    public static final int ITEM_BACK = ITEM_TOGGLER + 1;	
    public static final int ITEM_LINESU = ITEM_BACK + 1;
    public static final int ITEM_BB = ITEM_LINESU + 1;
    public static final int ITEM_T1 = ITEM_BB + 1;
	
    public static final int ITEMSUM = ITEM_T1 + 1;
    public static final float SLOTFONTSIZE = 0.06f;
    public static final int MAX_SLOTS = 10;

    public String getSlotFilename();
    public int getSlot();

}
