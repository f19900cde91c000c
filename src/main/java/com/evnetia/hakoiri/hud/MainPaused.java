/*
 * Runs the pause menu shown over a match. It builds the captions, the two fling selectors (camera
 * type and play mode), the zoom and quit buttons, a back arrow and two image items, and moves them
 * for landscape screens. Choices go both into the Match scene and into the Start hud's status, so
 * the two stay in step. Zoom and quit each open a message, and the answers are handled in
 * onSelectMessage and onCloseMessage. onOpening must run before the handlers, because it caches
 * the simulation they read.
 */
package com.evnetia.hakoiri.hud;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.evnetia.hakoiri.Match;
import com.evnetia.hakoiri.simulation.Simulation;

public class MainPaused extends Hud {

    /**
     * Index constants into items; ITEMSUM sizes the array, and every index below it is filled in
     * the constructor.
     */
    public static final int ITEM_GLASS = 0;
    public static final int ITEM_ZOOM = 1;
    public static final int ITEM_CAMERA_T = 2;
    public static final int ITEM_CAMERA = 3;
    public static final int ITEM_HCPC_E = 4;
    public static final int ITEM_HCPC = 5;
    public static final int ITEM_QUIT = 6;
    public static final int ITEM_LINES_MO = 7;
    public static final int ITEM_BACK = 8;
    public static final int ITEMSUM = 9;

    /**
     * Set from the Match scene in onOpening and read by the fling, select and message handlers, so
     * those handlers depend on onOpening having run first.
     */
    private Simulation simulation;

    public MainPaused(Hud predecessor) {
        super(predecessor);

        groups = new Itemgroup[1];
        groups[0] = new Itemgroup(1.5999999f, 1.5999999f, 0.20f, 0.45f,
                false, false);

        items = new Item[ITEMSUM];
        // Slots are filled by index, not in index order; all nine indices below ITEMSUM get an
        // item here.
        items[ITEM_CAMERA_T] = new Item(myBundle.format("B_Mainpaused_camera"), Item.KIND_CAPTION_NOIMAGE,
                Hud.myBundle.get("F_caption_s0"),
                Float.valueOf(Hud.myBundle.get("FS_caption_s0")).floatValue(),
                COLOR_CAPTION_GB, Item.ALIGN_CENTER, 0.375f, 0.25f, Item.PATTERN_ORDINAL);
        // The choices this fling button offers come from its glossary, which onOpening clears and
        // refills each time the menu opens.
        items[ITEM_CAMERA] = new Item("AAAAAA", Item.KIND_FLINGBUTTON, Hud.myBundle.get("F_menu_s0"),
                Float.valueOf(Hud.myBundle.get("FS_menu_s0")).floatValue(), COLOR_FONTBUTTON,
                Item.ALIGN_CENTER, 0.375f, 0.25f,
                Item.PATTERN_ORDINAL, false, 0.15f);
        items[ITEM_CAMERA].roundercolor.set(COLOR_ROUNDER2);
        items[ITEM_ZOOM] = new Item(myBundle.get("B_Mainpaused_zoom"),
                Item.KIND_BUTTON, Hud.myBundle.get("F_menu_s0"),
                Float.valueOf(Hud.myBundle.get("FS_menu_s0")).floatValue(), COLOR_FONTBUTTON,
                Item.ALIGN_CENTER, 0.375f, 0.35f, Item.PATTERN_ORDINAL);

        items[ITEM_HCPC_E] = new Item(myBundle.format("B_Option_playmode_e"),
                Item.KIND_CAPTION_NOIMAGE, Hud.myBundle.get("F_caption_s0"),
                Float.valueOf(Hud.myBundle.get("FS_caption_s0")).floatValue(),
                Hud.COLOR_CAPTION_GB, Item.ALIGN_CENTER,
                0.375f, 0.45f, Item.PATTERN_ORDINAL);
        items[ITEM_HCPC] = new Item("AAAAAA", Item.KIND_FLINGBUTTON, Hud.myBundle.get("F_menu_s0"),
                Float.valueOf(Hud.myBundle.get("FS_menu_s0")).floatValue(), COLOR_FONTBUTTON,
                Item.ALIGN_CENTER, 0.375f, 0.475f,
                Item.PATTERN_ORDINAL, false, 0.15f);
        items[ITEM_HCPC].roundercolor.set(COLOR_ROUNDER2);

        items[ITEM_QUIT] = new Item(myBundle.get("B_Mainpaused_quit"),
                Item.KIND_BUTTON, Hud.myBundle.get("F_menu_s0"),
                Float.valueOf(Hud.myBundle.get("FS_menu_s0")).floatValue(), COLOR_FONTBUTTON,
                Item.ALIGN_CENTER, 0.375f, 0.575f, Item.PATTERN_ORDINAL);
        items[ITEM_BACK] = new Item("<", Item.KIND_BUTTON, Hud.myBundle.get("F_kigos"),
                Float.valueOf(Hud.myBundle.get("FS_kigos")).floatValue(), Color.WHITE,
                Item.ALIGN_CENTER, 1.005f, 0.5225f, Item.PATTERN_ORDINAL);
        items[ITEM_LINES_MO] = new Item("linesmo", 0,
                0.45f, 0.45f, 1.0f, 0.53f, COLOR_C2, Item.PATTERN_ORDINAL);
        items[ITEM_GLASS] = new Item("cglass_s", 0,
                1.2444444f, 1.2444444f, 0.5f, 0.5f,
                Hud.COLOR_GLASSG, Item.PATTERN_ORDINAL);

        // Makes the "<" arrow the back control for the base hud.
        backitem = MainPaused.ITEM_BACK;
        backdirection = 2;
    }

    @Override
    public void resize(int width, int height) {
        if (items != null) {
            float mainw;
            float groupspos = 0;
            // The ratio is height over width, so landscape is at most 1. At 1920x1080 the ratio is
            // 0.5625, mainw is about 1.778 and groupspos is 1, so the group x is 0.125. At
            // 1024x768 the ratio is 0.75, mainw is about 1.333, groupspos is about 1.333 and the
            // group x is about 0.167. Portrait screens keep the constructor positions.
            float aratio = (float) height / width;
            if (aratio <= 1) {//Landscape
                mainw = 1 / aratio;
                groupspos = (16f / 9f) / mainw;
                groups[0].r_pos.set(0.125f * groupspos, 0.4f);
                items[MainPaused.ITEM_CAMERA_T].r_pos.set(0.55f, 0.38f);
                items[MainPaused.ITEM_CAMERA].r_pos.set(0.55f, 0.42f);
                items[MainPaused.ITEM_ZOOM].r_pos.set(0.55f, 0.5f);
                items[MainPaused.ITEM_HCPC_E].r_pos.set(0.55f,0.58f);
                items[MainPaused.ITEM_HCPC].r_pos.set(0.55f,0.62f);
                items[MainPaused.ITEM_QUIT].r_pos.set(0.55f, 0.72f);
                items[MainPaused.ITEM_BACK].r_pos.set(1.015f, 0.538f);
                items[MainPaused.ITEM_LINES_MO].r_pos.set(1.010f, 0.540f);
            }
        }
        super.resize(width, height);
    }

    @Override
    public void onOpening(Hud predecessor, int transtyle) {
        super.onOpening(predecessor, transtyle);
        // The scene must be a Match, or this cast throws ClassCastException.
        Match m = (Match) this.scene;
        this.simulation = m.simulation;
        neighbors[2] = 6;

        items[MainPaused.ITEM_CAMERA].glossary.clear();
        // Entries are added in the order top-down, fixed, floating. This matches the camtype
        // values 0, 1 and 2 that onStopFlinging passes to setCamtype, and lets camtype index the
        // glossary directly, so the order must stay as it is.
        items[MainPaused.ITEM_CAMERA].glossary.add(myBundle.format("B_Mainhud_cam_topdown"));
        items[MainPaused.ITEM_CAMERA].glossary.add(myBundle.format("B_Mainhud_cam_fixed"));
        items[MainPaused.ITEM_CAMERA].glossary.add(myBundle.format("B_Mainhud_cam_floating"));
        items[MainPaused.ITEM_CAMERA].stopFlingactionAtGlossary(m.camtype);
        Start s = (Start) getHud(Hud.HUD_START);
        items[MainPaused.ITEM_HCPC].glossary.clear();
        items[MainPaused.ITEM_HCPC].glossary.add(myBundle.get("B_Challengenew_modeplayer"));
        items[MainPaused.ITEM_HCPC].glossary.add(myBundle.get("B_Challengenew_modeautopilot"));
        // Only non-release builds add the coach entry, at index 2. Coach is checked before
        // autopilot, so if both flags are set the selector shows coach. In release builds the
        // coach flag is ignored and the selector shows autopilot or player.
        if (!Hud.release) {
            items[MainPaused.ITEM_HCPC].glossary.add(myBundle.get("B_Challengenew_modecoach"));
            items[MainPaused.ITEM_HCPC].stopFlingactionAtGlossary((s.status.coach) ? 2 : ((s.status.autopilot) ? 1 : 0));
        } else {
            items[MainPaused.ITEM_HCPC].stopFlingactionAtGlossary((s.status.autopilot) ? 1 : 0);
        }
        // Saves the camera on every opening; restoreCamera in onCloseMessage rolls back to the
        // latest backup.
        m.backupCamera();
    }

    @Override
    public void onClosing(Hud successor, int transtyle) {
        // Picks the transition distance from the orientation and the successor type before the
        // base closing runs. For any other successor, hudtransmove keeps its previous value.
        // aratio here is the inherited field, not the local in resize.
        if (successor != null) {
            if (aratio <= 1) {
                if (successor instanceof MainHud) {
                    hudtransmove = 0.65f;
                } else if (successor instanceof Information) {
                    hudtransmove = 1.15f;
                }
            } else {
                if (successor instanceof MainHud) {
                    hudtransmove = 0.85f;
                } else if (successor instanceof Information) {
                    hudtransmove = 0.80f;
                }
            }
        }
        super.onClosing(successor, transtyle);
    }

    @Override
    public void onStopFlinging(int flingingitem) {
        super.onStopFlinging(flingingitem);
        if (flingingitem == MainPaused.ITEM_CAMERA) {
            Match m = (Match) this.scene;
            // Maps the picked label back to a camtype by comparing it with the same bundle strings
            // used to fill the glossary. If nothing matches, camtype stays as it was but is still
            // copied into the status.
            if (items[MainPaused.ITEM_CAMERA].picked.equals(myBundle.format("B_Mainhud_cam_topdown"))) {
                m.setCamtype(0);
            } else if (items[MainPaused.ITEM_CAMERA].picked.equals(myBundle.format("B_Mainhud_cam_fixed"))) {
                m.setCamtype(1);
            } else if (items[MainPaused.ITEM_CAMERA].picked.equals(myBundle.format("B_Mainhud_cam_floating"))) {
                m.setCamtype(2);
            }
            Start s = (Start) this.getHud(Hud.HUD_START);
            s.status.camtype = m.camtype;
        } else if (flingingitem == MainPaused.ITEM_HCPC) {
            Start s = (Start) this.getHud(Hud.HUD_START);
            // Each branch writes the same flags to the status and to the simulation so they agree.
            // Only player mode calls calibrate(4), and only coach mode sets userplayer to -1;
            // autopilot leaves userplayer alone.
            if (items[MainPaused.ITEM_HCPC].picked.contentEquals(myBundle.get("B_Challengenew_modeplayer"))) {
                s.status.coach = false;
                s.status.autopilot = false;
                this.simulation.coach = false;
                this.simulation.autopilot = false;
                inputs.calibrate(4);
            } else if (items[MainPaused.ITEM_HCPC].picked.contentEquals(myBundle.get("B_Challengenew_modeautopilot"))) {
                s.status.coach = false;
                s.status.autopilot = true;
                this.simulation.coach = false;
                this.simulation.autopilot = true;
            } else if (items[MainPaused.ITEM_HCPC].picked.contentEquals(myBundle.get("B_Challengenew_modecoach"))) {
                s.status.coach = true;
                s.status.autopilot = false;
                this.simulation.coach = true;
                this.simulation.autopilot = false;
                this.simulation.userplayer = -1;
            }
        }
    }

    @Override
    public void onSelectItem(int tappeditem) {
        super.onSelectItem(tappeditem);
        if (tappeditem == MainPaused.ITEM_ZOOM) {
            // Zoom is enabled and the camera backed up, so Cancel can return to the state from
            // before zooming.
            scene.enablezoom = true;
            Match m = (Match) this.scene;
            m.backupCamera();
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                inputs.forceJustPinched(true);
                // On desktop the zoom limits are 12.5 and 40 divided by the active camera's
                // current parameter, with 35 in place of 40 for camtypes 1 and 2. For camtype 0
                // with camparam[0] = 25 the range is 0.5 to 1.6; for camtype 1 with 20 it is 0.625
                // to 1.75.
                float min = 12.5f / m.camparam[0], max = 40f / m.camparam[0];
                if (m.camtype == 1) {
                    min = 12.5f / m.camparam[1];
                    max = 35f / m.camparam[1];
                } else if (m.camtype == 2) {
                    min = 12.5f / m.camparam[2];
                    max = 35f / m.camparam[2];
                }
                inputs.setDtZoomMinMax(min, max);
            }
            // The buttons are done, default and cancel, giving ret 0, 1 and 2. onSelectMessage
            // resets on 1 and onCloseMessage restores on 2. The boolean array is true only for the
            // default button.
            doMessage("MSG_ZOOM", myBundle.format("B_Message_Mainpaused_zoom"),
                    new String[]{myBundle.format("B_Message_Mainpaused_done"), myBundle.format("B_Message_Mainpaused_default"), myBundle.format("B_Message_Mainpaused_cancel")}, 5,
                    new boolean[]{false, true, false});
        } else if (tappeditem == MainPaused.ITEM_QUIT) {
            // Training gets its own text. Both variants put OK first, so ret 0 in onCloseMessage
            // means the quit was confirmed.
            if (!this.simulation.training) {
                doMessage("MSG_QUIT", myBundle.format("B_Message_Mainpaused_quit"),
                        new String[]{myBundle.format("B_Message_ok"), myBundle.format("B_Message_cancel")}, 5);
            } else {
                doMessage("MSG_QUIT", myBundle.format("B_Message_Mainpaused_quit_training"),
                        new String[]{myBundle.format("B_Message_ok"), myBundle.format("B_Message_cancel")}, 5);
            }
        } else if (tappeditem == MainPaused.ITEM_BACK) {
            onClosing(getHud(6), Hud.TRANSITION_SWIPERIGHT);
        }
    }

    @Override
    public void onSelectMessage(String msgname, int ret) {
        super.onSelectMessage(msgname, ret);
        if (msgname == "MSG_ZOOM") {
            Match m = (Match) scene;
            // On desktop, forced pinching is switched off while the camera is renewed and possibly
            // reset, then switched on again, so the zoom session carries on after a choice.
            m.renewCptz();
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                inputs.forceJustPinched(false);
            }
            // Default puts only the active camera type's parameter back to 25 for top-down or 20
            // for the other two.
            if (ret == 1) {
                if (m.camtype == 0) m.camparam[0] = 25.0f;
                else if (m.camtype == 1) m.camparam[1] = 20.0f;
                else if (m.camtype == 2) m.camparam[2] = 20.0f;
            }
            // During a penalty shootout the parameters are not saved to the status, so zoom
            // changes stay in this Match only.
            if (!this.simulation.penaltyshootout) {
                Start s = (Start) getHud(Hud.HUD_START);
                s.status.camparam[0] = m.camparam[0];
                s.status.camparam[1] = m.camparam[1];
                s.status.camparam[2] = m.camparam[2];
            }
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                inputs.forceJustPinched(true);
            }
        }
    }

    @Override
    public void onCloseMessage(String msgname, int ret) {
        super.onCloseMessage(msgname, ret);
        if (msgname == "MSG_QUIT") {
            if (ret == 0) {
                onClosing(getHud(Hud.HUD_MAIN), Hud.TRANSITION_FLIP);
            }
        } else if (msgname == "MSG_ZOOM") {
            // Closing the message always ends the zoom. Only Cancel (ret 2) restores the backup,
            // while done and default keep the current parameters. The status copy comes after the
            // restore, so it saves the restored values.
            scene.enablezoom = false;
            Match m = (Match) scene;
            m.renewCptz();
            if (ret == 2) {
                m.restoreCamera();
            }
            if (!this.simulation.penaltyshootout) {
                Start s = (Start) getHud(Hud.HUD_START);
                s.status.camparam[0] = m.camparam[0];
                s.status.camparam[1] = m.camparam[1];
                s.status.camparam[2] = m.camparam[2];
            }
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                inputs.forceJustPinched(false);
            }
        }
    }

    @Override
    public void onDone() {
        super.onDone();
        ((Match) this.scene).pauseanim = false;
    }
}
