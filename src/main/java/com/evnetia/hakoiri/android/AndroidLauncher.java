/*
 * Starts the game on Android. It picks the screen orientation and builds the libGDX configuration,
 * then creates and initializes the game. It then chooses the purchase resolver from the game's
 * store code and installs in-app purchasing through it. onDestroy disposes whichever resolver the
 * game holds.
 */
package com.evnetia.hakoiri.android;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.evnetia.hakoiri.Hakoiri;

public class AndroidLauncher extends AndroidApplication {

	private final static int ORIENTATION_SENSOR = 0;
	private final static int ORIENTATION_LANDSCAPE = 1;

	Hakoiri game;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mypref = this.getSharedPreferences("status", MODE_PRIVATE);
		mypref.getInt("orientation", ORIENTATION_LANDSCAPE);
		// the stored preference is read but the orientation is fixed to landscape
		int orientation = ORIENTATION_LANDSCAPE;
		// Sensor selects full-sensor rotation, landscape locks landscape, and any other value
		// falls through to portrait.
		if (orientation == ORIENTATION_SENSOR) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		} else if (orientation == ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// These settings keep the screen awake, request a stencil buffer and 2 multisample
		// samples, and hide the system bars.
		config.useWakelock = true;
		config.stencil = 1;
		config.numSamples = 2;
		config.useImmersiveMode = true;

		game = new Hakoiri();
		initialize(game, config);

		// store 1 is Google Play
		if (game.getAppStore() == 1) {
			// For any other store code, the resolver the game already holds is left in place, and
			// that one receives installIAP below.
			Hakoiri.setPlatformResolver(new GooglePlayResolver(game));
		}
		game.getPlatformResolver().installIAP();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the Android teardown so the purchase resolver releases its resources last.
		game.getPlatformResolver().dispose();
	}	

}
