/*
 * Renders a 3D backdrop: a slowly turning stadium, with an optional field and sky, and up to four
 * robot figures placed in front of a fixed camera, tinted in team uniform colors and faded in or
 * out. loadAssets lists the model files. onOpening builds the model instances, recolors the
 * stadium and creates, for each slot, one base figure and one copy of each of the four robot
 * types. render runs every frame. Callers drive the figures through setDollVisibility,
 * setTransanim and setTransanimPos, which set per-slot start and end offsets and a shared fade
 * ratio. render picks the slot's base figure or a type copy from the team's robo value, places it,
 * colors it, animates it and draws.
 */
package com.evnetia.hakoiri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.hud.Hud;
import com.evnetia.hakoiri.simulation.Simulation;

public class Backdrop extends Scene
{

    CatmullRomSpline<Vector2> camPathSpline;
    private ModelInstance mi_stadium;
    private ModelInstance mi_field;
    private ModelInstance mi_sky;
    /**
     * One base figure per slot. Slot 3 uses the ball model and the others use the plain robot
     * model. When render sets a figure's lod field, that type copy is drawn in its place.
     */
    private Array<GameObject> mi_players = new Array<GameObject>();
    /**
     * Animation controllers for mi_players, one per slot in slot order. They are filled only when
     * animation is on.
     */
    private Array<AnimationController> ac_players = new Array<AnimationController>();
    /**
     * Environment used only for the figures; the stadium and field use the inherited lights.
     */
    Environment lights_bd = new Environment();

    float camPos = 0.0f;
    float camZ = 0.0f;
    float camY = 100.0f;
    float pY = 0.0f;

    /**
     * Current offset of each slot (ca0 for slot 0, and so on), added to each visible figure's
     * position in render. setTransanim snaps it to the start point and setTransanimPos moves it
     * toward the end point.
     */
    public Vector3 ca3 = new Vector3();
    public Vector3 ca0 = new Vector3();
    public Vector3 ca1 = new Vector3();
    public Vector3 ca2 = new Vector3();

    /**
     * Start (index 0) and end (index 1) offsets for slot 3; camanim0 to camanim2 hold the same for
     * slots 0 to 2.
     */
    Vector3[] camanim3 = new Vector3[]{new Vector3(), new Vector3()};
    Vector3[] camanim0 = new Vector3[]{new Vector3(), new Vector3()};
    Vector3[] camanim1 = new Vector3[]{new Vector3(), new Vector3()};
    Vector3[] camanim2 = new Vector3[]{new Vector3(), new Vector3()};

    /**
     * Shared fade ratio stored by setTransanimPos and read for every slot; render squares it, or
     * its complement, to get the alpha.
     */
    float caalpha = 0.0f;

    public static final int PLAYERS_NUM = 4;
    /**
     * True for a slot means its figure fades out as caalpha rises, since render then uses 1 -
     * caalpha; false means it fades in.
     */
    boolean[] caalpha_zerostart = new boolean[PLAYERS_NUM];

    /**
     * Indexed [type][slot]: each of the four robot types has one copy per slot, and
     * ac_players_types holds their controllers in the same layout.
     */
    private Array<GameObject>[] mi_players_types;
    private Array<AnimationController>[] ac_players_types;

    public Backdrop(AssetManager assets_, Hud.InputManager inputs_, Simulation simulation_)
    {
        super(assets_, inputs_, simulation_);

        // The two environments share one ambient tint but differ in directional light strength and
        // direction: lights serves the stadium and field, lights_bd the figures.
        lights.add(new DirectionalLight().set(0.65f, 0.65f, 0.65f, new Vector3(-1500f, 0.0f, -500f)));
        lights.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.95f, 0.975f, 1f, 1.f));

        lights_bd.add(new DirectionalLight().set(0.5f, 0.5f, 0.5f, new Vector3(-1500f, -500f, -1500f)));
        lights_bd.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.95f, 0.975f, 1f, 1.f));

        // render overwrites these camera values on every frame with far 2000 and fov 45.
        cam_far = 100.0f;
        cam_near = 1.0f;

        cam_fov = 35.0f;

        // Java cannot create an array of a generic type directly, so a raw Array[] is allocated
        // and each element is filled in below.
        mi_players_types = new Array[PLAYERS_NUM];
        ac_players_types = new Array[PLAYERS_NUM];
        for (int i=0; i<PLAYERS_NUM; i++)
        {
            mi_players_types[i] = new Array<GameObject>();
            ac_players_types[i] = new Array<AnimationController>();
        }
    }

    @Override
    public void onOpening()
    {
        super.onOpening();

        // Turns off the shadow pass in render.
        dynamicshadow = false;

        String path = "model/std_circle.g3db";
        // assets.get throws if the model is not loaded, so every path fetched here must also be
        // queued in loadAssets.
        Model m = assets.get(path, Model.class);
        mi_stadium = new ModelInstance(m);

        ColorAttribute[] at = new ColorAttribute[4];
        Color stand0 = new Color(130f/256f,138f/256f,138f/256f,1.0f);
        Color stand1 = new Color(117f/256f,90f/256f,96f/256f,1.0f);
        Color stand3 = new Color(60f/256f,105f/256f,115f/256f,1.0f);

        at[0] = ColorAttribute.createDiffuse(stand0);
        at[1] = ColorAttribute.createDiffuse(stand0);
        at[2] = ColorAttribute.createDiffuse(stand1);
        at[3] = ColorAttribute.createDiffuse(stand3);
        // Materials with ids standard and stairs share one tint, while unique and unique1 each get
        // their own; any other material keeps the model's color.
        for (int ii=0; ii<mi_stadium.materials.size; ii++)
        {
            Material mat = mi_stadium.materials.get(ii);
            if (mat.id.equals("standard"))
                mat.set(at[0]);
            else if (mat.id.equals("stairs"))
                mat.set(at[1]);
            else if (mat.id.equals("unique"))
                mat.set(at[2]);
            else if (mat.id.equals("unique1"))
                mat.set(at[3]);
        }

        // mi_field and mi_sky stay null when their flag is off, and render checks the same flags
        // before using them.
        if (this.renderfield)
        {
            path = "model/field.g3db";
            Model m1 = assets.get(path, Model.class);
            mi_field = new ModelInstance(m1);
        }

        if (this.rendersky)
        {
            path = "model/sky.g3db";
            Model m1 = assets.get(path, Model.class);
            mi_sky = new ModelInstance(m1);
        }

        clearcolor.set(new Color(COLOR_CLEAR));

        int num_players = PLAYERS_NUM;

        path = "model/robo.g3db";
        Model m1 = assets.get(path, Model.class);
        Model m_b = assets.get("model/robo_ball.g3db", Model.class);
        // Clearing first makes a repeated onOpening rebuild the slot lists instead of appending to
        // them.
        mi_players.clear();
        ac_players.clear();


        Model[] m_types = new Model[PLAYERS_NUM];
        for (int i=0; i<PLAYERS_NUM; i++)
        {
            // Builds robo_a to robo_d for i = 0 to 3, matching the names queued in loadAssets.
            String robo_h = "model/robo_" + (char)(i+'a');

            m_types[i] = assets.get(robo_h + ".g3db", Model.class);

            // Cleared for the same reason as mi_players, so each type list ends with exactly one
            // copy per slot.
            mi_players_types[i].clear();
            ac_players_types[i].clear();
        }
        // Every slot holds one copy of each type, so mi_players_types[j].get(i) is type j for slot i.
        for (int i=0;i<num_players;i++)
        {
            GameObject instance;
            // Slot 3 gets the ball model and, below, idle_lift_rl played three times. Slots 0 to 2
            // run with loop count -1, which loops without end.
            if (i==3)
                instance = new GameObject(m_b);
            else
                instance = new GameObject(m1);

            mi_players.add(instance);

            for (int j=0;j<PLAYERS_NUM;j++)
            {
                mi_players_types[j].add(new GameObject(m_types[j]));
            }

            if (this.animation)
            {
                AnimationController controller = new AnimationController(instance);
                ac_players.add(controller);
                if (i==3)
                    controller.setAnimation("idle_lift_rl", 3);
                else
                    controller.setAnimation("run", -1);

                // Each type copy of this slot gets its own controller, stored at the same index i
                // as the copy.
                for (int j=0; j<PLAYERS_NUM; j++)
                {
                    AnimationController c = new AnimationController(mi_players_types[j].get(i));
                    ac_players_types[j].add(c);
                    c.setAnimation("run", -1);
                }
            }
            // Alpha blending on every material lets render fade the figures through the diffuse
            // alpha. The type copies need it too, because render may draw one of them in place of
            // the base figure.
            for (int ii=0; ii<instance.materials.size; ii++)
            {
                Material mat = instance.materials.get(ii);
                mat.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
            }
            for (int j=0; j<PLAYERS_NUM; j++)
            {
                for (int ii=0; ii<mi_players_types[j].get(i).materials.size; ii++)
                {
                    Material mat = mi_players_types[j].get(i).materials.get(ii);
                    mat.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
                }
            }
        }
        // A negative id hides all four slots, so no figure is drawn until a caller shows one.
        setDollVisibility(-2, false);

        // Makes z the up axis, matching the z-axis turn that render applies to the stadium.
        cam_up.set(0f, 0f, 1f);
    }

    @Override
    public void loadAssets()
    {
        // The list is rebuilt on every call. The field model is queued only when renderfield is
        // set, while the sky model is queued in either case.
        modelnames.clear();
        modelnames.add("model/std_circle.g3db");
        modelnames.add("model/sky.g3db");
        if (this.renderfield)
            modelnames.add("model/field.g3db");
        modelnames.add("model/robo.g3db");
        modelnames.add("model/robo_a.g3db");
        modelnames.add("model/robo_b.g3db");
        modelnames.add("model/robo_c.g3db");
        modelnames.add("model/robo_d.g3db");
        modelnames.add("model/robo_ball.g3db");

        super.loadAssets();
    }

    /**
     * Linearly blends each slot's offset as start*(1-ratio) + end*ratio. For example, start
     * (0,0,0), end (0,2,0) and ratio 0.25 give (0,0.5,0). The ratio is also kept as the shared
     * fade value; it is not clamped, so values outside 0 to 1 extrapolate.
     */
    @Override
    public void setTransanimPos(float ratio)
    {
        ca3.set(camanim3[0]);
        ca3.scl(1.0f - ratio).add(new Vector3(camanim3[1]).scl(ratio));
        ca0.set(camanim0[0]);
        ca0.scl(1.0f - ratio).add(new Vector3(camanim0[1]).scl(ratio));
        ca1.set(camanim1[0]);
        ca1.scl(1.0f - ratio).add(new Vector3(camanim1[1]).scl(ratio));
        ca2.set(camanim2[0]);
        ca2.scl(1.0f - ratio).add(new Vector3(camanim2[1]).scl(ratio));

        caalpha = ratio;
    }

    /**
     * Switches a slot's base-figure animation. It does nothing when animation is off or i is 4 or
     * more. render later replaces any non-stand animation on slots 0 to 2, and any non-idle_
     * animation on slot 3, with its own cycle.
     */
    public void setAnimation(int i, String id, int loopCount)
    {
        if (this.animation && i < PLAYERS_NUM)
        {
            ac_players.get(i).setAnimation(id, loopCount);
        }
    }

    /**
     * Stores a slot's start and end offsets and snaps its current offset to the start. A start of
     * exactly zero length marks the slot to fade out, and any other start marks it to fade in.
     * Index values other than 0 to 3 are ignored.
     */
    public void setTransanim(int index, Vector3 start, Vector3 end)
    {
        if (index == 0)
        {
            ca0.set(start);
            camanim0[0].set(start);
            camanim0[1].set(end);
            if (start.len2() == 0.0f)
                caalpha_zerostart[0] = true;
            else
                caalpha_zerostart[0] = false;

        }
        else if (index == 1)
        {
            ca1.set(start);
            camanim1[0].set(start);
            camanim1[1].set(end);
            if (start.len2() == 0.0f)
                caalpha_zerostart[1] = true;
            else
                caalpha_zerostart[1] = false;
        }
        else if (index == 2)
        {
            ca2.set(start);
            camanim2[0].set(start);
            camanim2[1].set(end);
            if (start.len2() == 0.0f)
                caalpha_zerostart[2] = true;
            else
                caalpha_zerostart[2] = false;
        }
        else if (index == 3)
        {
            ca3.set(start);
            camanim3[0].set(start);
            camanim3[1].set(end);
            if (start.len2() == 0.0f)
                caalpha_zerostart[3] = true;
            else
                caalpha_zerostart[3] = false;
        }
    }

    /**
     * Resets the slot to zero start and end offsets, so it stays at its layout position, then sets
     * the fade direction: opening true fades it in as caalpha goes from 0 to 1, and false fades it
     * out. The array write needs index 0 to 3; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setTransanim(int index, boolean opening)
    {
        Vector3 start = new Vector3(0f, 0f, 0f);
        Vector3 end = new Vector3(0f, 0f, 0f);
        setTransanim(index, start, end);

        if (!opening)
            caalpha_zerostart[index] = true;
        else
            caalpha_zerostart[index] = false;
    }

    /**
     * Stadium turn angle in degrees, advanced every frame in render.
     */
    float angle_object = 0.0f;
    /**
     * Both flags must be set before loadAssets and onOpening, which load and create the models
     * that render later draws under the same flags.
     */
    boolean renderfield = true;
    boolean rendersky = false;

    /**
     * Names of the two sides. render uses teamname[i % 2], so slots 0 and 2 show team 0 and slots
     * 1 and 3 show team 1.
     */
    public String teamname[] = {"noname", "noname"};

    /**
     * Converts c from RGB to HSV, multiplies saturation and value by the given factors, converts
     * back, and writes r, g and b into c itself; alpha is untouched and c is returned after clamp.
     * For example, (1, 0.5, 0) with factors 0.7 and 0.85 has hue 30, becomes s 0.7 and v 0.85, and
     * comes back as (0.85, 0.5525, 0.255).
     */
    public Color adjustSaturation(Color c, float saturation, float value)
    {

        float hsv[] = new float[3];

        float max = Math.max(Math.max(c.r, c.g), c.b);
        float min = Math.min(Math.min(c.r, c.g), c.b);
        float range = max - min;
        // A grey has no hue, so hue 0 is used. Its saturation is then 0, so the result stays grey
        // at the scaled value.
        if (range == 0)
        {
            hsv[0] = 0;
        }
        else
        {
            // The red branch adds 360 and takes the remainder so that a negative g - b still lands
            // in 0 to 360. The green and blue branches are offset by 120 and 240.
            if (max == c.r)
                hsv[0] = ((60f * (c.g - c.b) / range + 360f) % 360f);
            else if (max == c.g)
                hsv[0] = (60f * (c.b - c.r) / range + 120f);
            else
                hsv[0] = (60f * (c.r - c.g) / range + 240f);

        }
        if (max > 0)
            hsv[1] = 1 - min / max;
        else
            hsv[1] = 0;
        hsv[2] = max;
        float h = hsv[0];
        float s = hsv[1];
        float v = hsv[2];
        s = s * saturation;
        v = v * value;

        // For hues in 0 to 360, the sector index i is 0 to 5. Adding 6 before the remainder keeps
        // hi non-negative, and f is the position within the sector.
        float hi = ((h / 60) + 6) % 6;
        int i = (int)hi;
        float f = hi - i;

        float p = v * (1 - s);
        float q = v * (1 - s * f);
        float t = v * (1 - (1 - f) * s);

        // Each sector assigns v, p, q and t to the channels in its own order; default covers
        // sector 5.
        switch (i)
        {
            case 0:
                c.r = v;
                c.g = t;
                c.b = p;
                break;
            case 1:
                c.r = q;
                c.g = v;
                c.b = p;
                break;
            case 2:
                c.r = p;
                c.g = v;
                c.b = t;
                break;
            case 3:
                c.r = p;
                c.g = q;
                c.b = v;
                break;
            case 4:
                c.r = t;
                c.g = p;
                c.b = v;
                break;
            default:
                c.r = v;
                c.g = p;
                c.b = q;
                break;
        }

        // clamp keeps the channels in 0 to 1 when a factor above 1 pushes the value past 1.
        return c.clamp();
    }

    @Override
    public void render()
    {
        super.render();

        // Height over width, so a value above 1 means a portrait screen.
        float aratio = (float)Gdx.app.getGraphics().getHeight()/(float)Gdx.app.getGraphics().getWidth();

        cam_target.set(0f, 0f, 0.0f);

        cam_fov = 45;
        if (aratio > 1.0f)
        {
            // widen the field of view for portrait screens
            float cv = (float)Math.toRadians(cam_fov);

            // Scales the tangent of the half angle by the height/width ratio. For a 1080x1920
            // portrait screen, aratio is about 1.78; tan(22.5°) is 0.414, newh is 1.47, and the
            // new angle is 2·atan(0.736), about 72.7 degrees.
            float newh = (float)(Math.tan(0.5f*cv) * 2.0 * aratio);
            cam_fov = (float)(Math.atan2(0.5f * newh, 1.0) * 2.0);
            cam_fov = (float)Math.toDegrees(cam_fov);
        }

        cam_far = 2000.0f;
        cam_near = 1.0f;

        // The camera sits at the fixed point (36, 0, 5), looking at the origin, and the figure
        // positions below are derived from it.
        cam_position.z = 5.0f;
        cam_position.x = 36.0f;
        cam_position.y = 0.0f;
        updateCamera();

        // Each setToRotation replaces the whole matrix, so these lines leave the stadium transform
        // at identity before this frame's rotations are applied. Without this reset, the rotate
        // calls below would build up across frames.
        mi_stadium.transform.setToTranslation(0.0f, 0.0f, 0.0f);
        mi_stadium.transform.setToRotation(new Vector3(1.0f, 0.0f, 0.0f), 0.0f);
        mi_stadium.transform.setToRotation(new Vector3(0.0f, 1.0f, 0.0f), 0.0f);
        mi_stadium.transform.setToRotation(new Vector3(0.0f, 0.0f, 1.0f), 0.0f);

        if (this.renderfield)
        {
            mi_field.transform.setToRotation(new Vector3(1.0f, 0.0f, 0.0f), 0.0f);
            mi_field.transform.setToRotation(new Vector3(0.0f, 1.0f, 0.0f), 0.0f);
            mi_field.transform.setToRotation(new Vector3(0.0f, 0.0f, 1.0f), 0.0f);
        }
        // Adds 5 degrees per unit of inputs.getDelta(), and subtracting 360 keeps the angle
        // bounded.
        angle_object += 5.0f*inputs.getDelta();
        if (angle_object > 360.0f) angle_object -= 360;

        float offset_a = 0.0f;
        // When the initial orientation is landscape, the turn is offset by 90 degrees.
        if (inputs.initialOrientation == Input.Orientation.Landscape)
            offset_a = 90;

        float deg = 0.0f;
        float deg2 = angle_object+offset_a;

        boolean floating = false;
        if (floating)
        {
            if (inputs.orientation == 0.0f) {
                deg = inputs.getPitch();
            } else if (inputs.orientation == 90.0f) {
                deg = inputs.getRoll();
            } else if (inputs.orientation == 180.0f) {
                deg = -inputs.getPitch();
            } else if (inputs.orientation == 270.0f) {
                deg = -inputs.getRoll();
            }
            deg2 += inputs.getAzimuth();
        }
        // deg stays 0 here, so the effective motion is the turn about the z up axis by deg2,
        // applied alike to the stadium and field.
        mi_stadium.transform.rotate(1.0f, 0.0f, 0.0f, deg);
        mi_stadium.transform.rotate(0.0f, 0.0f, 1.0f, deg2);

        if (this.renderfield)
        {
            mi_field.transform.rotate(1.0f, 0.0f, 0.0f, deg);
            mi_field.transform.rotate(0.0f, 0.0f, 1.0f, deg2);
        }

        // Entries stay null for hidden slots; only visible slots read them below.
        Vector3[] pos_player = new Vector3[PLAYERS_NUM];
        float[] anglex_player = {0,0,0,0};
        float[] anglez_player = {0,0,0,0};

        // With slots 0 and 1 both shown, they stand side by side. cam_position (36,0,5) scaled by
        // 0.8 is (28.8,0,4), and z minus 1.25 gives 2.75. y is then moved by ∓1.4222223, giving
        // (28.8, -1.42, 2.75) and (28.8, 1.42, 2.75). Both are tilted and turned toward each other
        // by amounts scaled with width over height.
        if (mi_players.get(0).visible && mi_players.get(1).visible)
        {
            float c = 0.0f;
            float aspect = 1.0f / aratio;
            float x = 1.4222223f;
            float y = -1.25f;
            pos_player[0] = new Vector3(cam_position).scl(0.80f).add(0.0f, 0.0f, y).add(0, c-x, 0.0f);
            pos_player[1] = new Vector3(cam_position).scl(0.80f).add(0.0f, 0.0f, y).add(0, c+x, 0.0f);
            anglez_player[0] = 7.0f*aspect;
            anglez_player[1] = -aspect*7.0f;
            anglex_player[0] = -aspect;
            anglex_player[1] = +aspect;

            // On portrait screens the offsets are added before the scaling, so slot 0 ends at (36,
            // -1.25, 3.1) × 0.8 = (28.8, -1.0, 2.48).
            if (aratio > 1.0f)
            {
                pos_player[0] = new Vector3(cam_position).add(0.0f, -1.25f, -1.9f).scl(0.80f);
                pos_player[1] = new Vector3(cam_position).add(0.0f, +1.25f, -1.9f).scl(0.80f);
            }
        }
        else
        {
            // A single shown figure stays centered in y. Slot 0 lands at (28.8, 0, 2.9), while
            // slot 1 sits closer to the camera and lower, at (29.7, 0, 2.375).
            if (mi_players.get(0).visible)
            {
                float y = -1.1f;
                pos_player[0] = new Vector3(cam_position).scl(0.80f).add(0.0f, 0.0f, y);

                if (aratio > 1.0f)
                    pos_player[0] = new Vector3(cam_position).add(0.0f, 0.8f, -3.0f).scl(0.80f);
            }
            if (mi_players.get(1).visible)
            {
                float y = -1.75f;
                pos_player[1] = new Vector3(cam_position).scl(0.825f).add(0.0f, 0.0f, y);

                if (aratio > 1.0f)
                {
                    pos_player[1] = new Vector3(cam_position).add(0.0f, +1.1f, -4.5f).scl(0.77f);
                }
            }
        }

        if (mi_players.get(2).visible)
        {
            float y = -1.1f;
            pos_player[2] = new Vector3(cam_position).scl(0.80f).add(0.0f, 0.0f, y);

            if (aratio > 1.0f)
                pos_player[2] = new Vector3(cam_position).add(0.0f, 0.8f, -3.0f).scl(0.80f);
        }
        // x is aspect times zero, so slot 3 stays centered; in landscape it lands at (29.7, 0,
        // 2.625).
        if (mi_players.get(3).visible)
        {
            float c = 0.0f;
            float aspect = 1.0f / aratio;
            float x = aspect*0.0f;
            float y = -1.5f;
            pos_player[3] = new Vector3(cam_position).scl(0.825f).add(0.0f, 0.0f, y).add(0.0f, c+x, 0.0f);
            if (aratio > 1.0f)
                pos_player[3] = new Vector3(cam_position).add(0.0f, +1.1f, -4.5f).scl(0.77f);
            anglez_player[3] = -aspect*0.0f;
            anglex_player[3] = 0.0f;
        }

        float delta = inputs.getDelta();

        int num_players = PLAYERS_NUM;
        for (int i=0;i<num_players;i++)
        {
            for (int j=0;j<PLAYERS_NUM;j++)
            {
                // Every type copy of this slot is reset to the origin each frame, before at most
                // one of them is placed below.
                mi_players_types[j].get(i).transform.setToTranslation(0f, 0f, 0f);
            }

            GameObject mp = mi_players.get(i);

            if (mp.visible)
            {
                // The result is dereferenced directly, so each teamname entry must resolve to team
                // info.
                Simulation.TeamInfo ti = simulation.getTeamInfo(this.teamname[i%2]);

                // lod is cleared first, so a team with robo 0 or less draws the base figure. robo
                // 1 to 4 selects type copy robo - 1, which is then drawn in place of the base
                // figure; larger values would index past mi_players_types.
                mp.lod = null;
                GameObject mi_player;
                if (ti.robo-1 < 0)
                    mi_player = mi_players.get(i);
                else
                {
                    mi_player = mi_players_types[ti.robo-1].get(i);
                    mp.lod = mi_player;
                }

                // The slot's transition offset shifts the figure from its layout position.
                // pos_player holds fresh vectors each frame, so adding in place does not build up.
                if (i == 0)
                    pos_player[i].add(ca0);
                else if (i == 1)
                    pos_player[i].add(ca1);
                else if (i == 2)
                    pos_player[i].add(ca2);
                else if (i == 3)
                    pos_player[i].add(ca3);
                // The matrix is reset, then translated and rotated, so the figure is placed first
                // and then tilted about x and turned about z in its own frame.
                mi_player.transform.setToTranslation(0f, 0f, 0f);
                mi_player.transform.translate(pos_player[i].x, pos_player[i].y, pos_player[i].z);
                mi_player.transform.rotate(new Vector3(1.0f, 0.0f, 0.0f), anglex_player[i]);
                mi_player.transform.rotate(new Vector3(0.0f, 0.0f, 1.0f), anglez_player[i]);

                Vector3[] tcol = new Vector3[3];
                tcol[0] = new Vector3(ti.uniform[0].r, ti.uniform[0].g, ti.uniform[0].b);
                tcol[1] = new Vector3(ti.uniform[1].r, ti.uniform[1].g, ti.uniform[1].b);
                tcol[2] = new Vector3(ti.uniform[2].r, ti.uniform[2].g, ti.uniform[2].b);
                // When the second side's htype is in the same color group as the first side's,
                // slot 1 uses the alternate uniform set uniform_a[atype] so the two sides differ.
                // Only slot 1 takes this path; slot 3 keeps team 1's main colors.
                if (i == 1)
                {
                    if (simulation.isSameColorgroup(simulation.getTeamInfo(this.teamname[0]).htype, ti.htype))
                    {
                        tcol[0].set(simulation.uniform_a[ti.atype][0].r, simulation.uniform_a[ti.atype][0].g, simulation.uniform_a[ti.atype][0].b);
                        tcol[1].set(simulation.uniform_a[ti.atype][1].r, simulation.uniform_a[ti.atype][1].g, simulation.uniform_a[ti.atype][1].b);
                        tcol[2].set(simulation.uniform_a[ti.atype][2].r, simulation.uniform_a[ti.atype][2].g, simulation.uniform_a[ti.atype][2].b);
                    }
                }
                ColorAttribute[] attr = new ColorAttribute[3];
                float ca;
                if (caalpha_zerostart[i])
                    ca = 1.0f - caalpha;
                else
                    ca = caalpha;
                // Squaring eases the fade: at caalpha 0.5 the alpha is 0.25 in either direction.
                ca = ca*ca;

                boolean saturation = true;
                if (saturation)
                {
                    // Each uniform color is muted to 70% saturation and 85% value, with the fade
                    // alpha carried in the color.
                    float s = 0.7f;
                    float v = 0.85f;
                    Color c0 = new Color(tcol[1].x, tcol[1].y, tcol[1].z, ca);
                    adjustSaturation(c0, s, v);
                    attr[1] = ColorAttribute.createDiffuse(c0);
                    c0.set(tcol[0].x, tcol[0].y, tcol[0].z, ca);
                    adjustSaturation(c0, s, v);
                    attr[0] = ColorAttribute.createDiffuse(c0);
                    c0.set(tcol[2].x, tcol[2].y, tcol[2].z, ca);
                    adjustSaturation(c0, s, v);
                    attr[2] = ColorAttribute.createDiffuse(c0);
                }
                else
                {
                    attr[1] = ColorAttribute.createDiffuse(tcol[1].x, tcol[1].y, tcol[1].z, ca);
                    attr[0] = ColorAttribute.createDiffuse(tcol[0].x, tcol[0].y, tcol[0].z, ca);
                    attr[2] = ColorAttribute.createDiffuse(tcol[2].x, tcol[2].y, tcol[2].z, ca);
                }
                for (int ii=0; ii<mi_player.materials.size; ii++)
                {
                    Material mat = mi_player.materials.get(ii);
                    // The shirt takes uniform[1], the pants uniform[0] and the socks uniform[2].
                    // Every other material keeps its diffuse color and takes only the fade alpha,
                    // which requires each such material to carry a diffuse ColorAttribute.
                    if (mat.id.equals("shirt"))
                        mat.set(attr[1]);
                    else if (mat.id.equals("pants"))
                        mat.set(attr[0]);
                    else if (mat.id.equals("socks"))
                        mat.set(attr[2]);
                    else
                    {
                        ColorAttribute cat = (ColorAttribute)mat.get(ColorAttribute.Diffuse);
                        cat.color.a = ca;
                        mat.set(cat);
                    }
                }

                if (this.animation)
                {
                    float ratio = 1.0f;

                    AnimationController controller = ac_players.get(i);
                    // Slot 3 plays idle_lift_rl three times, then idle_lift_r once, then
                    // idle_lift_rise once, then starts over. Each step waits until the current
                    // time reaches its duration, and any animation whose id does not start with
                    // idle_ restarts the cycle.
                    if (i == 3)
                    {
                        if (!controller.current.animation.id.startsWith("idle_"))
                        {
                            controller.animate("idle_lift_rl", 3, null, 0.0f);
                        }
                        else if (controller.current.animation.id.contentEquals("idle_lift_rl") &&
                                controller.current.time >= controller.current.duration)
                        {
                            controller.animate("idle_lift_r", 1, null, 0.0f);
                        }
                        else if (controller.current.animation.id.contentEquals("idle_lift_r") &&
                                controller.current.time >= controller.current.duration)
                        {
                            controller.animate("idle_lift_rise", 1, null, 0.0f);
                        }
                        else if (controller.current.animation.id.contentEquals("idle_lift_rise") &&
                                controller.current.time >= controller.current.duration)
                        {
                            controller.animate("idle_lift_rl", 3, null, 0.0f);
                        }
                    }
                    else
                    {
                        // Slots 0 to 2 are forced into a looping stand, so an animation set
                        // through setAnimation lasts only until this check on the next frame.
                        if (!controller.current.animation.id.startsWith("stand"))
                        {
                            controller.animate("stand", -1, null, 0.0f);
                        }
                    }
                    controller.update(delta*ratio);

                    // Type copies advance with the same delta as the base controller and are
                    // likewise held on stand.
                    for (int j=0;j<PLAYERS_NUM;j++)
                    {
                        AnimationController c = ac_players_types[j].get(i);
                        c.update(delta*ratio);
                        if (!c.current.animation.id.startsWith("stand"))
                        {
                            c.animate("stand", -1, null, 0.0f);
                        }
                    }
                }
            }
        }

        if (dynamicshadow)
        {
            shadowLight.begin(Vector3.Zero, camera.direction);
            shadowBatch.begin(shadowLight.getCamera());
            shadowBatch.end();
            shadowLight.end();
        }

        // The sky is drawn without an environment, the figures with lights_bd, and the stadium and
        // field with lights. Hidden slots are skipped, and a slot with lod set draws that type
        // copy instead.
        modelBatch.begin(camera);

        if (rendersky)
            this.modelBatch.render(mi_sky);
        for (GameObject i: mi_players)
        {
            if (!i.visible) continue;
            this.modelBatch.render(i.lod != null ? i.lod : i, lights_bd);
        }
        this.modelBatch.render(mi_stadium, lights);

        if (this.renderfield)
            this.modelBatch.render(mi_field, lights);

        modelBatch.end();
    }

    /**
     * An id outside 0 to 3, such as the -2 used in onOpening, applies to all four slots.
     */
    public void setDollVisibility(int id, boolean visible)
    {
        int num_players = PLAYERS_NUM;
        if (id < 0 || id >= num_players)
        {
            for (int i = 0; i < num_players; i++)
                mi_players.get(i).visible = visible;
        }
        else
            mi_players.get(id).visible = visible;
    }

    @Override
    public void dispose()
    {
        super.dispose();
    }

    @Override
    public void resize(int width, int height)
    {
        super.resize(width, height);
        inputs.resetStore();
    }
}
