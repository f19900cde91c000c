package com.evnetia.hakoiri;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.evnetia.hakoiri.hud.Hud;
import com.evnetia.hakoiri.simulation.Simulation;

public class Match extends Scene {

	public static class Camerawork {
		public int camtype = 1;
		public float camparam = 20f;
		public float replay_speed = 1f;
	}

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
	public float ctp_ybar = -100f;

	public Match(AssetManager assets, Hud.InputManager inputs, Simulation simulation) {
		super(assets, inputs, simulation);
	}

	public void setCamtype(int type) {
		camtype = type;
	}

	public void backupCamera() {
	}

	public void restoreCamera() {
	}

	public void startReplay() {
		replaying = true;
		replaying_auto = 0;
	}

	public void stopReplay() {
		replaying = false;
	}

	public void restoreAnims() {
	}

	public void startReplayAuto(int passes) {
		replaying = true;
		replaying_auto = passes;
	}

	public void stopReplayAuto() {
		replaying = false;
		replaying_auto = 0;
	}

	public void warpPosition() {
	}

	public void warpRestartPosition() {
	}

	public void swapFrame() {
		frontframe ^= 1;
	}

	public void renewCpt() {
	}

	public void renewCptz() {
	}

	public void setCameraShot() {
	}

	public void setCameraShot2() {
	}
}
