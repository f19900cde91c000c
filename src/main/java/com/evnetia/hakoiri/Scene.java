/*
 * Base for 3D scenes: it owns the model batches for normal and depth (shadow) rendering, a
 * perspective camera, an environment with a directional shadow light, and optionally a framebuffer
 * to render into. Assets come from a shared AssetManager, or from one the scene creates and later
 * disposes. The expected lifecycle is constructor, onOpening (resize, then synchronous loading of
 * the queued model, sound and music names), render and resize per frame or event, then dispose.
 * Scripted camera moves are shottask objects in the shots queue: render advances them, they write
 * the cam_* fields, and updateCamera copies those fields into the camera.
 */
package com.evnetia.hakoiri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.evnetia.hakoiri.hud.Hud;
import com.evnetia.hakoiri.simulation.Simulation;

import java.nio.IntBuffer;
import java.util.Random;

public abstract class Scene {
	
	//COLOR_CLEAR is default clear color 
	static public final Color COLOR_CLEAR = new Color(0.44921875f, 0.71875f, 0.73828125f, 1f);

		
	public static class GameObject extends ModelInstance {

		/**
		 * One static box reused by every constructor; only the center and dimensions copied out of
		 * it are kept per object.
		 */
		private final static BoundingBox bounds = new BoundingBox();
	  	
		/**
		 * Center of the model's own bounds, added to the transform's translation in isVisible for
		 * the frustum test.
		 */
		public final Vector3 center = new Vector3();
	    public final Vector3 dimensions = new Vector3();
	    
	    public boolean visible=true;
	    public int lodlevel = 0;
	      
		public ModelInstance lod = null;
	    public ModelInstance lod_shadow = null;
	    
		public GameObject(Model model) {
			super(model);
			calculateBoundingBox(bounds);
			bounds.getCenter(center);
			bounds.getDimensions(dimensions);
		}
		
		public GameObject(Model model, String rootNode, boolean mergeTransform) {
			super(model, rootNode, mergeTransform);
			calculateBoundingBox(bounds);
			bounds.getCenter(center);
			bounds.getDimensions(dimensions);
		}
		

	  }
	
	/**
	 * A camera move: a Bezier curve through the control positions and a second one through
	 * field-of-view values, each sampled at a parameter that runs from 0 to 1 and wraps.
	 */
	public class shot{
		
		Vector2[] fovs;
		Vector3[] positions;
		
		Bezier<Vector3> camPath = null;
	 	Array<Vector3> positionsa =  new Array<Vector3>();
		
		Bezier<Vector2> camFov = null; //x:fov(deg) y: ignored for now
		Array<Vector2> fovsa =  new Array<Vector2>();//x:fov(deg) y: ignored
		
		
		
		Vector3 up = new Vector3(0,0,1);
		
		Vector3 camTarget = new Vector3(0, 0, 0);

		float cp_near = 1;
		float cp_far = 600;
	
		float duration = 0;
		float current = 0;
		float current_fov = 0;
		
		Vector3 nv = new Vector3();
		
		void setUp(Vector3 up_){
			up.set(up_);
		}
		
		void addPoint(Vector3 xyz){
			positionsa.add(xyz);
		}
		void addPoint(float fov){
			fovsa.add(new Vector2(fov, 0));
		}
		
		void setTarget(Vector3 pos){
			camTarget.set(pos);
		}
		
		void setClipplane(float near, float far){
			cp_near = near;
			cp_far = far;
		}
		
		/**
		 * The duration is clamped above zero because the update methods divide by it; an empty
		 * position list gets the origin and an empty fov list gets 50 degrees, so both curves
		 * always have a point.
		 */
		void makePath(boolean loop, float duration){
		//construct bezier path
		this.duration = Math.max(duration, 0.00001f);
		
		if (positionsa.size==0) addPoint(new Vector3(0, 0, 0));
		if (fovsa.size==0) addPoint(50.f);
		// Copies are handed to Bezier, so points added later do not change the built path.
		positions = new Vector3[positionsa.size]; 
			for(int i =0; i<positionsa.size; i++) positions[i] = new Vector3(positionsa.get(i));
		
		
		fovs = new Vector2[fovsa.size]; 
			for(int i =0; i<fovsa.size; i++) fovs[i] = new Vector2(fovsa.get(i));

			camPath  = new Bezier<Vector3>(positions);
			camFov  = new Bezier<Vector2>(fovs);
			
		}
		
		//calculate camera position for current (s)
		Vector3 updatePos(float s){
			Vector3 out = new  Vector3();
			if (camPath != null){
				camPath.derivativeAt(nv, current);
				// The fraction of the path covered this frame: with duration 4 and delta 0.5, t is
				// 0.125, and current 0.95 becomes 1.075 and wraps to 0.075.
				float t = s / duration;
				current += t; 
				if (current >=1 ) current -= 1;
				camPath.valueAt(out , current);
			}
			
			return out;

		}
		
		//calculate fov for current (s)
		float updateFov(float s){
			// Without a curve (makePath not yet called) the fov stays 50 degrees.
			float out_fov = 50;
			
			if (camFov == null ){
				out_fov = 50;
			} else {	
				Vector2 out = new  Vector2();
				camFov.derivativeAt(out, current_fov);
				float t = s / duration;
				current_fov += t; 
				if (current_fov >=1 ) current_fov -= 1;
				camFov.valueAt(out , current_fov);
				// Only x carries the fov; y is ignored.
				out_fov = out.x;
			}
			return out_fov;

		}
	}
	
	
	
	/**
	 * A shot scheduled by countdown timers, in seconds, measured from when the task starts being
	 * updated.
	 */
	public class shottask extends shot{
		float start = 0;// start time for running task;
		float stop=0;//stop time for running task;
		boolean endless = false;//do not stop for making endless loop
		
		shottask(float start, float stop){
			super();
			this.start = start;
			
			// A negative stop, or one before start, makes the shot endless.
			if (stop < 0 || stop < start) {
				this.endless = true;
				stop = this.duration;
			}else{
				this.stop = stop;
			}
		}
		
		boolean update(float delta){
			 // Both timers count down together: with start 2 and stop 5, the camera is driven from
			 // 2 s on and the task ends after 5 s.
			 start -= delta;
			 stop -= delta;
			
			 float d = stop-start;
			//start transform operation?
			if (start <0){
				//stop operation and delete it?
				if (stop<0){
					// Endless shots push stop forward by the old gap, e.g. start -3 and stop -0.5
					// give d 2.5 and stop becomes 2.0.
					if (endless) stop+=d; else return false;
				}
				
				
				// Writes the enclosing scene's camera fields; shotassigned marks that a shot drove
				// the camera this frame.
				Vector3 out = updatePos(delta);
				//assign camera values
				cam_position.set(out);
				cam_fov = updateFov(delta);
				cam_target.set(camTarget);
				cam_near = cp_near;
				cam_far = cp_far;
				shotassigned = true;
				
			}
			
			 
			// True while waiting or running; false only when a finished, non-endless shot should
			// be removed.
			return true;
		}
		
		
		
	}
	

	
	SpriteBatch fboBatch;
	FrameBuffer fbo;
	
	public int owner = -1;//player who owns this scene

	
	boolean dynamicshadow = true;
	boolean animation = true;
	int lodlevel_shadow = 0;

	public float cam_fov = 25;
	public float cam_far = 300;
	public float cam_near = 1;
	Vector3 cam_position = new Vector3();
	Vector3 cam_target = new Vector3();
	Vector3 cam_up = new Vector3(0,1,0);
	
	public Array<shottask> shots = new Array<shottask>();
	public boolean shotassigned = false;

	
	public Color clearcolor = new Color(Scene.COLOR_CLEAR);
	
	Array<String> modelnames = new Array<String>();
	Array<String> soundnames = new Array<String>();
	Array<String> musicnames = new Array<String>();
	

	public boolean useFBO = false;
	public boolean enablezoom = false;

	Random random = new Random();
	

	boolean unlocked = false;
	public void unlock(){
		this.unlocked = true;
	}
	
	protected boolean isVisible(final Camera cam, final GameObject instance) {
			   Vector3 position = new Vector3();
			   instance.transform.getTranslation(position);
			   position.add(instance.center);
			   return cam.frustum.boundsInFrustum(position, instance.dimensions);
	}
	
	public void setTransanimPos(float ratio){}
	
	/**
	 * Candidate framebuffer lengths, largest first, for initFBO_old.
	 */
	int[] reso = {3840, 2560, 2048, 1920, 1600, 1280, 1024,  960, 800, 640, 480};
	public void initFBO_old(){
		
		if(fbo != null ) fbo.dispose();
		int w = Gdx.app.getGraphics().getWidth();
		int h = Gdx.app.getGraphics().getHeight();
		
		//find short side
		int wh = w;
		// After the swap, aratio is short side over long side (at most 1) and wh holds the longer
		// side.
		float aratio = (float) h / w;
		if (aratio > 1 ) {
			aratio = (float) w / h;
			wh = h;
		}
		
		//fixed aspect ratio
		if (aratio == .5625f || aratio == .625f || aratio == .75f){
			
		} else {aratio = .5625f;}
		
		//get available width
		int[] bw = {480, (480*3/4), 240};
			
		// Picks the largest length not above wh, falling back to 480; e.g. 1080x1920 gives aratio
		// 0.5625 (after the check below forces any ratio other than 0.5625, 0.625 or 0.75 to
		// 0.5625), wh 1920 and bw[0] 1920.
		for(int i=0; i< 11;i++){
			if (reso[i] <= wh){
				bw[0] = reso[i];
				bw[1] = reso[i] * 3 / 4;
				bw[2] = reso[i] / 2;

				break;
			}
		}
		
		int index = 0;
		// Only bw[0] is used; the long length goes to the longer axis, so 1080x1920 gets a
		// 1080x1920 buffer and 1920x1080 gets 1920x1080.
		if (wh == w)  			fbo = new FrameBuffer(Pixmap.Format.RGB888, bw[index], (int) (bw[index] * aratio), true);
		else	fbo = new FrameBuffer(Pixmap.Format.RGB888, (int) (bw[index] * aratio) ,bw[index], true);
		
		
		// Linear filtering smooths the texture when it is scaled to the screen.
		fbo.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);  

		// The old batch is disposed before a new one replaces it on every call.
		if (fboBatch != null) fboBatch.dispose();
		fboBatch = new SpriteBatch();

	}
	
	/**
	 * Square framebuffer with depth: 2048 when the GL maximum texture size is above 2048,
	 * otherwise half the maximum (2048 gives 1024); reducevram would halve it again.
	 */
	public void initFBO(){
		boolean reducevram=false;
		
		if(fbo != null ) fbo.dispose();
		
		int size=2048;
		 IntBuffer maxsize = BufferUtils.newIntBuffer(16);
		Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, maxsize); 
		if (maxsize.get(0)<=2048) size = maxsize.get(0)/2;

		if (reducevram) size /=2;
		
		fbo = new FrameBuffer(Pixmap.Format.RGB888, size, size, true);
		fbo.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);  

		if (fboBatch != null) fboBatch.dispose();
		fboBatch = new SpriteBatch();
		
	}
	
	

	AssetManager assets;
	/**
	 * Only a manager created by this scene is disposed in dispose().
	 */
	boolean ownassets = false;
	public ModelBatch modelBatch;

	public ModelBatch shadowBatch ;
	
	Hud.InputManager inputs;
	public Simulation simulation;
	protected PerspectiveCamera camera;
	Environment lights;
	public DirectionalShadowLight shadowLight;



	/**
	 * A null asset manager makes the scene create and own one; the field of view is widened for
	 * portrait screens, e.g. 1080x1920 gives 25*1920/1080, about 44.4 degrees, while landscape
	 * keeps 25.
	 */
	public Scene(AssetManager assets, Hud.InputManager inputs, Simulation simulation_) {
	try{
		if (assets == null){
			this.assets = new AssetManager();
			ownassets = true;
		}else{
			this.assets = assets;
		}
		
		modelBatch = new ModelBatch();
		shadowBatch = new ModelBatch(new DepthShaderProvider());
		
		
		
		this.inputs = inputs;
		this.simulation = simulation_;

		int vw = Gdx.graphics.getWidth();
		int vh = Gdx.graphics.getHeight();
		float cam_shorter;
		if (vw>vh) cam_shorter =vh; else cam_shorter =vw;
		float fov = cam_fov * vh/cam_shorter ;
		camera=new PerspectiveCamera(fov, vw, vh);
		
		lights = new Environment();
		// 2048x2048 shadow map covering a 300x300 area from near 0 to far 250.
		shadowLight = new DirectionalShadowLight(2048, 2048, 300f , 300f, 0f, 250f) ; 
	} catch (Exception ex) {
		ex.printStackTrace();
	}


	}

	
	
	/**
	 * Only queues the loads; nothing is loaded until the manager is updated or finishLoading runs.
	 */
	public void loadAssets(){
	    for (int i = 0; i < modelnames.size; i++) assets.load(modelnames.get(i), Model.class);
	    for (int i = 0; i < soundnames.size; i++) assets.load(soundnames.get(i), Sound.class);	
	    for (int i = 0; i < musicnames.size; i++) assets.load(musicnames.get(i), Music.class);	
	}
	
	public void onOpening() {

		// Resizing first matches the camera, and the framebuffer if used, to the current screen
		// before loading.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

	    loadAssets();
		assets.finishLoading();
		
		
		
	}
	
	public void onClosing() {
		
	}
	
	public void render() {
		
	    // Reset every frame, so it is true only if a shot wrote the camera fields during this
	    // call.
	    shotassigned = false;
	    //for camera shots 
	    for(int i = 0; i< shots.size; i++){
	    	shottask s = shots.get(i);
	    	boolean running = s.update(Gdx.app.getGraphics().getDeltaTime());
	    	if (!running){
	    		shots.removeIndex(i);
	    		i--;
	    		
	    	}else break;

	    	
	    }
	    
	    // Depth testing with LEQUAL is left enabled for the subclass's drawing.
	    Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
	    Gdx.gl20.glDepthFunc(GL20.GL_LEQUAL);   
	}

	
	public void updateCamera() {
		// Uses cam_fov unchanged, without the portrait widening the constructor applied.
		camera.fieldOfView = this.cam_fov;
		camera.far = this.cam_far;
		camera.near = this.cam_near;
		camera.position.set(cam_position);
		
		camera.up.set(cam_up);
		camera.lookAt(cam_target);
  	    camera.update();
		
	}


	public void resize(int width, int height) {

		// The framebuffer is rebuilt on each resize when useFBO is set.
		if (useFBO)  initFBO();
		
		camera.fieldOfView = this.cam_fov;
		camera.viewportWidth = width;
		camera.viewportHeight = height;
		camera.update();

	
	
		
	}



	public void dispose() {
		// The framebuffer and its batch exist only if initFBO or initFBO_old ran, hence the null
		// checks.
		modelBatch.dispose();modelBatch = null;

		
		shadowBatch.dispose();shadowBatch=null;
	
		shadowLight.dispose();shadowLight=null;
		if(fbo != null) fbo.dispose();
		if(fboBatch != null) fboBatch.dispose();
		if(ownassets) assets.dispose();

	}


}
