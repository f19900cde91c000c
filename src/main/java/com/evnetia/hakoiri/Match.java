package com.evnetia.hakoiri;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.hud.Hud;
import com.evnetia.hakoiri.simulation.Player;
import com.evnetia.hakoiri.simulation.Simulation;

public class Match extends Scene {

	// One automatic replay pass: camera type, its zoom parameter and the playback speed.
	public static class Camerawork {
		public int camtype = 1;
		public float camparam = 20f;
		public float replay_speed = 1f;
	}

	// A frame holds the ball (x,y,z), the frame time, then per player slot (team*11+index):
	// x, y, z, angle, pose (-1 absent, 0 stand, 1 run) and animation time.
	static final int SLOTS = 22, PSTRIDE = 6, STRIDE = 4 + SLOTS * PSTRIDE, CAP = 600;
	static final float REPLAYSEC = 5f, RUNSPEED = 0.5f, CAMFOV = 30f;

	public int camtype = 1;
	public float[] camparam = {25, 20, 20, 10, 10};
	public Camerawork[] cameraworks = {new Camerawork(), new Camerawork(), new Camerawork()};
	public boolean replaying = false;
	public int replaying_auto = 0;
	public float replay_speed = 1f;
	public int frontframe = 0;
	public int framenum_primary = 0;
	public int framenum_secondary = 0;
	public boolean swappingframes = false;
	public boolean pauseanim = true;
	public boolean sound = true;
	public Array<Sound> sounds = new Array<Sound>();
	public int gfxquality = 1;
	public float fboratio = 1f;
	// Smoothed camera y along the pitch; a value of -100 or less re-seeds it from the target.
	public float ctp_ybar = -100f;

	ModelInstance mi_stadium, mi_field;
	GameObject mi_ball, mi_marker;
	Array<GameObject>[] mi_players = new Array[]{new Array<GameObject>(), new Array<GameObject>()};
	Array<AnimationController>[] ac_players = new Array[]{new Array<AnimationController>(), new Array<AnimationController>()};

	float[][] frames;
	int[] head = new int[2];
	float[] cur = new float[STRIDE];
	float[] saved = new float[STRIDE];
	int replaybuffer = 0, replayframe = 0;
	float replayacc = 0;

	Vector3 cpt = new Vector3();
	float cptz = 0;
	boolean cptnew = true, cptznew = true;
	long crowdid = -1;
	int bk_camtype = 1;
	float[] bk_camparam = new float[5];

	public Match(AssetManager assets, Hud.InputManager inputs, Simulation simulation) {
		super(assets, inputs, simulation);
		// The shadow light is also the scene's sun, so the shadows agree with the shading.
		lights.add(shadowLight.set(0.6f, 0.6f, 0.6f, -0.4f, 0.3f, -1f));
		lights.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.6f, 0.6f, 0.62f, 1f));
		cam_fov = CAMFOV;
		cam_near = 1f;
		cam_far = 400f;
	}

	@Override
	public void loadAssets() {
		modelnames.clear();
		soundnames.clear();
		modelnames.add("model/std_circle.g3db");
		modelnames.add("model/field.g3db");
		modelnames.add("model/ball.g3db");
		modelnames.add("model/robo.g3db");
		for (int i = 0; i < 4; i++) modelnames.add("model/robo_" + (char)('a' + i) + ".g3db");
		for (int i = 0; i < 11; i++) soundnames.add("sound/match" + i + ".ogg");
		super.loadAssets();
	}

	@Override
	public void onOpening() {
		super.onOpening();
		simulation.initMatch();

		animation = gfxquality >= 1;
		dynamicshadow = gfxquality >= 2;
		lights.shadowMap = dynamicshadow ? shadowLight : null;

		mi_stadium = new ModelInstance(assets.get("model/std_circle.g3db", Model.class));
		mi_field = new ModelInstance(assets.get("model/field.g3db", Model.class));
		mi_ball = new GameObject(assets.get("model/ball.g3db", Model.class));
		// The user's player carries a yellow marker, 0.6 m wide, over its head.
		mi_marker = new GameObject(assets.get("model/ball.g3db", Model.class));
		for (int i = 0; i < mi_marker.materials.size; i++) mi_marker.materials.get(i).set(ColorAttribute.createDiffuse(1f, 0.9f, 0.1f, 1f));
		for (int t = 0; t < 2; t++) buildTeam(t);

		sounds.clear();
		for (int i = 0; i < soundnames.size; i++) sounds.add(assets.get(soundnames.get(i), Sound.class));
		for (int i = 0; i < simulation.soundrequest.length; i++) simulation.soundrequest[i] = false;

		if (frames == null) frames = new float[2][CAP * STRIDE];
		head[0] = head[1] = 0;
		framenum_primary = framenum_secondary = 0;
		frontframe = 0;
		swappingframes = false;
		replaying = false;
		replaying_auto = 0;
		replay_speed = 1f;
		pauseanim = true;
		crowdid = -1;
		enablezoom = false;
		shots.clear();
		shotassigned = false;
		ctp_ybar = -100f;
		renewCpt();
		renewCptz();
		clearcolor.set(COLOR_CLEAR);
		cam_up.set(0f, 0f, 1f);
	}

	// Builds one doll per player of team t: the model by TeamInfo.robo, the kit from getTeamColor(t+2).
	void buildTeam(int t) {
		Simulation.Team team = simulation.teams.get(t);
		int robo = simulation.getTeamInfo(team.name).robo;
		Model m = assets.get(robo <= 0 ? "model/robo.g3db" : "model/robo_" + (char)('a' + robo - 1) + ".g3db", Model.class);
		Vector3[] col = simulation.getTeamColor(t + 2);
		mi_players[t].clear();
		ac_players[t].clear();
		for (int i = 0; i < Math.min(team.players.size, 11); i++) {
			GameObject o = new GameObject(m);
			for (int ii = 0; ii < o.materials.size; ii++) {
				Material mat = o.materials.get(ii);
				int k = mat.id.equals("pants") ? 0 : mat.id.equals("shirt") ? 1 : mat.id.equals("socks") ? 2 : -1;
				if (k >= 0) mat.set(ColorAttribute.createDiffuse(col[k].x, col[k].y, col[k].z, 1f));
			}
			mi_players[t].add(o);
			if (animation) {
				AnimationController c = new AnimationController(o);
				c.setAnimation("stand", -1);
				ac_players[t].add(c);
			}
		}
	}

	@Override
	public void onClosing() {
		for (int i = 0; i < sounds.size; i++) sounds.get(i).stop();
		crowdid = -1;
		shots.clear();
		replaying = false;
		replaying_auto = 0;
		enablezoom = false;
		pauseanim = true;
	}

	@Override
	public void render() {
		super.render();
		float delta = inputs.getDelta();

		for (int t = 0; t < 2; t++) if (mi_players[t].size != Math.min(simulation.teams.get(t).players.size, 11)) buildTeam(t);

		if (replaying) playReplay(delta);
		if (!replaying) capture(delta);
		pose(replaying, delta);
		if (!replaying && !pauseanim && simulation.outofplay == 0) record();

		if (enablezoom && inputs.zoomratio > 0f && inputs.zoomratio != 1f)
			camparam[camtype] = MathUtils.clamp(camparam[camtype] / inputs.zoomratio, 12.5f, camtype == 0 ? 40f : 35f);
		followCamera(delta);
		updateCamera();
		playSounds();

		if (dynamicshadow) {
			shadowLight.begin(cpt, shadowLight.direction);
			shadowBatch.begin(shadowLight.getCamera());
			for (int t = 0; t < 2; t++) for (GameObject o : mi_players[t]) if (o.visible) shadowBatch.render(o);
			shadowBatch.render(mi_ball);
			shadowBatch.end();
			shadowLight.end();
		}

		modelBatch.begin(camera);
		// The stand is left out at the lowest quality.
		if (gfxquality >= 1) modelBatch.render(mi_stadium, lights);
		modelBatch.render(mi_field, lights);
		for (int t = 0; t < 2; t++) for (GameObject o : mi_players[t]) if (o.visible && isVisible(camera, o)) modelBatch.render(o, lights);
		modelBatch.render(mi_ball, lights);
		if (mi_marker.visible) modelBatch.render(mi_marker, lights);
		modelBatch.end();
	}

	// Copies the live simulation into cur; the animation times are filled in by pose.
	void capture(float delta) {
		cur[0] = simulation.ball.x;
		cur[1] = simulation.ball.y;
		cur[2] = simulation.ball.z;
		cur[3] = delta;
		for (int t = 0; t < 2; t++) {
			Array<Player> ps = simulation.teams.get(t).players;
			for (int i = 0; i < mi_players[t].size; i++) {
				Player p = ps.get(i);
				int k = 4 + (t * 11 + i) * PSTRIDE;
				cur[k] = p.position.x;
				cur[k + 1] = p.position.y;
				cur[k + 2] = p.position.z;
				cur[k + 3] = p.angle;
				cur[k + 4] = p.absent ? -1 : p.velocity.len() > RUNSPEED ? 1 : 0;
			}
		}
	}

	// Places the models from cur. Live, the controllers blend to the pose and run on unless
	// pauseanim; in a replay (or restoreAnims) they are set to the recorded animation and time.
	void pose(boolean replay, float delta) {
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < mi_players[t].size; i++) {
				GameObject o = mi_players[t].get(i);
				int k = 4 + (t * 11 + i) * PSTRIDE;
				o.visible = cur[k + 4] >= 0;
				o.transform.setToTranslation(cur[k], cur[k + 1], cur[k + 2]).rotate(Vector3.Z, cur[k + 3]);
				if (!animation) continue;
				AnimationController c = ac_players[t].get(i);
				String id = cur[k + 4] > 0 ? "run" : "stand";
				if (replay) {
					if (!c.current.animation.id.equals(id)) c.setAnimation(id, -1);
					c.current.time = Math.min(cur[k + 5], c.current.duration);
					c.update(0f);
				} else {
					if (!c.current.animation.id.equals(id)) c.animate(id, -1, null, 0.15f);
					if (!pauseanim) c.update(delta);
					cur[k + 5] = c.current.time;
				}
			}
		}
		mi_ball.transform.setToTranslation(cur[0], cur[1], cur[2] + mi_ball.dimensions.z / 2f - mi_ball.center.z);
		int u = simulation.userplayer;
		mi_marker.visible = u >= 0 && u < mi_players[0].size && mi_players[0].get(u).visible;
		if (mi_marker.visible) {
			int k = 4 + u * PSTRIDE;
			float sc = 0.6f / mi_marker.dimensions.x;
			mi_marker.transform.setToTranslation(cur[k], cur[k + 1], cur[k + 2] + 2.6f).scale(sc, sc, sc);
		}
	}

	// Appends cur to the front buffer, a ring of CAP frames; only play is recorded, so a replay ends where play stopped.
	void record() {
		int b = frontframe;
		System.arraycopy(cur, 0, frames[b], head[b] * STRIDE, STRIDE);
		head[b] = (head[b] + 1) % CAP;
		if (b == 0) framenum_primary = Math.min(framenum_primary + 1, CAP);
		else framenum_secondary = Math.min(framenum_secondary + 1, CAP);
	}

	int framenum(int b) {
		return b == 0 ? framenum_primary : framenum_secondary;
	}

	// The buffer MainHud offers for a replay: the front one, or the other while frames are swapping.
	int pickBuffer() {
		boolean primary = frontframe != 1;
		if (swappingframes) primary = !primary;
		return primary ? 0 : 1;
	}

	// Offset in buffer b of its i-th frame, counted from the oldest.
	int at(int b, int i) {
		return ((head[b] - framenum(b) + i + CAP) % CAP) * STRIDE;
	}

	// A pass starts at the frame that leaves the last REPLAYSEC seconds of the buffer.
	int firstFrame(int b) {
		int i = framenum(b);
		float sec = 0;
		while (i > 0 && sec < REPLAYSEC) sec += frames[b][at(b, --i) + 3];
		return i;
	}

	void playReplay(float delta) {
		int b = replaybuffer, n = framenum(b);
		if (replayframe >= n) {
			endPass();
			if (!replaying) return;
			n = framenum(b);
		}
		if (n == 0) return;
		System.arraycopy(frames[b], at(b, replayframe), cur, 0, STRIDE);
		replayacc += delta * (replaying_auto > 0 ? cameraworks[replaying_auto - 1].replay_speed : replay_speed);
		while (replayframe < n && replayacc >= frames[b][at(b, replayframe) + 3]) replayacc -= frames[b][at(b, replayframe++) + 3];
	}

	// The manual replay loops; the automatic one counts its passes down and ends itself.
	void endPass() {
		replayacc = 0;
		if (replaying_auto > 0) {
			replaying_auto--;
			if (replaying_auto > 0) {
				applyCamerawork();
			} else {
				replaying = false;
				restoreCamera();
				warpPosition();
				return;
			}
		}
		replayframe = firstFrame(replaybuffer);
	}

	void applyCamerawork() {
		Camerawork cw = cameraworks[replaying_auto - 1];
		setCamtype(cw.camtype);
		camparam[cw.camtype] = cw.camparam;
		renewCptz();
	}

	// The target point follows the ball; the distance follows camparam. Both are smoothed and
	// kept up during shots, so the game camera is ready when a shot ends.
	void followCamera(float delta) {
		float k = 1f - (float)Math.exp(-3f * delta);
		Vector3 b = new Vector3(MathUtils.clamp(cur[0], -40f, 40f), MathUtils.clamp(cur[1], -57f, 57f), 0f);
		if (cptnew) cpt.set(b);
		else cpt.lerp(b, k);
		cptnew = false;
		if (ctp_ybar <= -100f) ctp_ybar = cpt.y;
		else ctp_ybar += (cpt.y - ctp_ybar) * k * 0.5f;
		float dist = camparam[camtype] * (camtype == 2 ? 1.6f : 2f);
		if (cptznew) cptz = dist;
		else cptz += (dist - cptz) * k;
		cptznew = false;
		if (shotassigned) return;

		// The user's team attacks up the screen, as the engine reads the tilt: screen up is d*y
		// and screen right d*x.
		float d = attackSign();
		cam_fov = CAMFOV;
		cam_near = 1f;
		cam_far = 400f;
		cam_target.set(cpt);
		cam_up.set(0f, 0f, 1f);
		if (camtype == 0) {
			cam_position.set(cpt.x, cpt.y - d * cptz * 0.2f, cptz);
			cam_up.set(0f, d, 0f);
		} else if (camtype == 1) {
			cam_position.set(cpt.x, ctp_ybar - d * cptz * 0.87f, cptz * 0.5f);
		} else {
			// The floating camera swings with the tilt of the phone and looks where the user runs.
			float a = -inputs.tilt.x * 15f, e = 22f + inputs.tilt.y * 8f;
			cam_position.set(d * MathUtils.cosDeg(e) * MathUtils.sinDeg(a), -d * MathUtils.cosDeg(e) * MathUtils.cosDeg(a), MathUtils.sinDeg(e)).scl(cptz).add(cpt);
		}
	}

	// 1 while team 0 attacks +y, else -1. In a shootout the kicking side attacks +y; the kicks
	// alternate from startteam_pso.
	float attackSign() {
		return simulation.dir(0);
	}

	// Plays what the engine asked for. Over the crowd loop Loading started, a second crowd layer
	// swells with crowdsound, the engine's crowd level (2 at its loudest).
	void playSounds() {
		boolean[] rq = simulation.soundrequest;
		for (int i = 0; i < rq.length && i < sounds.size; i++) {
			if (!rq[i]) continue;
			rq[i] = false;
			if (!sound) continue;
			if (i == 0 || i == 10) sounds.get(i).loop(simulation.soundvolume_base[i]);
			else sounds.get(i).play(simulation.soundvolume_base[i]);
		}
		if (!sound || simulation.training || pauseanim && crowdid < 0) return;
		float v = simulation.soundvolume_base[0] * MathUtils.clamp(simulation.crowdsound / 2f, 0f, 1f);
		if (crowdid >= 0) sounds.get(0).setVolume(crowdid, v);
		else if (v > 0f) crowdid = sounds.get(0).loop(v);
	}

	public void setCamtype(int type) {
		camtype = type;
		renewCpt();
		renewCptz();
	}

	public void backupCamera() {
		bk_camtype = camtype;
		System.arraycopy(camparam, 0, bk_camparam, 0, camparam.length);
	}

	public void restoreCamera() {
		System.arraycopy(bk_camparam, 0, camparam, 0, camparam.length);
		setCamtype(bk_camtype);
	}

	public void startReplay() {
		startReplayAuto(0);
	}

	public void stopReplay() {
		replaying = false;
		replaying_auto = 0;
	}

	// Puts the dolls back to the animation state saved when the replay started.
	public void restoreAnims() {
		System.arraycopy(saved, 0, cur, 0, STRIDE);
		pose(true, 0f);
	}

	public void startReplayAuto(int passes) {
		System.arraycopy(cur, 0, saved, 0, STRIDE);
		replaybuffer = pickBuffer();
		replayframe = firstFrame(replaybuffer);
		replayacc = 0;
		replaying = true;
		replaying_auto = passes;
		if (passes > 0) applyCamerawork();
	}

	public void stopReplayAuto() {
		replaying = false;
		replaying_auto = 0;
	}

	// Shows the simulation as it is now: the dolls stand where the engine put them and the
	// camera jumps to the ball.
	public void warpPosition() {
		replayframe = 0;
		replayacc = 0;
		capture(0f);
		for (int t = 0; t < 2; t++) for (int i = 0; i < ac_players[t].size; i++) ac_players[t].get(i).setAnimation("stand", -1);
		pose(false, 0f);
		renewCpt();
	}

	public void warpRestartPosition() {
		warpPosition();
		ctp_ybar = -100f;
	}

	// The old front keeps the frames up to the stoppage; recording goes on in the other buffer.
	public void swapFrame() {
		frontframe ^= 1;
		head[frontframe] = 0;
		if (frontframe == 0) framenum_primary = 0;
		else framenum_secondary = 0;
	}

	public void renewCpt() {
		cptnew = true;
	}

	public void renewCptz() {
		cptznew = true;
	}

	// Kick-off: a three-second sweep from high over the corner down behind the user's team.
	public void setCameraShot() {
		float d = attackSign();
		shottask s = new shottask(0f, 3f);
		s.addPoint(new Vector3(70f, -d * 80f, 60f));
		s.addPoint(new Vector3(40f, -d * 60f, 40f));
		s.addPoint(new Vector3(0f, -d * 35f, 20f));
		s.addPoint(45f);
		s.addPoint(CAMFOV);
		s.setTarget(Vector3.Zero);
		s.setClipplane(1f, 400f);
		s.makePath(false, 3f);
		shots.add(s);
		cam_up.set(0f, 0f, 1f);
	}

	// Half or full time: an endless loop round the pitch until the shots are cleared.
	public void setCameraShot2() {
		shottask s = new shottask(0f, -1f);
		s.addPoint(new Vector3(60f, 0f, 30f));
		s.addPoint(new Vector3(-40f, 120f, 45f));
		s.addPoint(new Vector3(-40f, -120f, 45f));
		s.addPoint(new Vector3(60f, 0f, 30f));
		s.addPoint(40f);
		s.addPoint(40f);
		s.setTarget(Vector3.Zero);
		s.setClipplane(1f, 400f);
		s.makePath(true, 20f);
		shots.add(s);
		cam_up.set(0f, 0f, 1f);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		inputs.resetStore();
	}
}
