package com.evnetia.hakoiri.phone;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.JOptionPane;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWScrollCallback;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.math.MathUtils;
import com.evnetia.hakoiri.Hakoiri;
import com.evnetia.hakoiri.android.GooglePlayResolver;

/**
 * Stand-in for the Android phone: a landscape desktop window that runs Hakoiri as the phone does. It reports
 * ApplicationType.Android, does AndroidLauncher's part (the Google Play resolver, installIAP), and supplies
 * what the phone's hardware and dialogs supply: the accelerometer from the arrow keys, Back from Esc, a
 * two-finger pinch from the mouse wheel, and the text-input dialog.
 * Start: java com.evnetia.hakoiri.phone.PhoneLauncher [preferences folder], in a copy of the assets.
 */
public class PhoneLauncher extends Lwjgl3Application {

	public PhoneLauncher(Hakoiri game, Lwjgl3ApplicationConfiguration config){
		super(game, config);
	}

	@Override
	public ApplicationType getType(){
		return ApplicationType.Android;
	}

	@Override
	public Lwjgl3Input createInput(Lwjgl3Window window){
		return new PhoneInput(window);
	}

	public static void main(String[] arg){
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Hakoiri");
		config.setWindowedMode(1280, 720);
		config.setResizable(false);
		// AndroidLauncher asks for 1 stencil bit and 2x multisampling
		config.setBackBufferConfig(8, 8, 8, 8, 16, 1, 2);
		config.setPreferencesConfig(new File(arg.length > 0 ? arg[0] : ".prefs").getAbsolutePath() + "/", FileType.Absolute);
		new PhoneLauncher(new Hakoiri(){
			@Override
			public void create(){
				// AndroidLauncher.onCreate after initialize(game, config); create follows on the GL thread
				if (getAppStore() == 1) {
					Hakoiri.setPlatformResolver(new GooglePlayResolver(this));
				}
				getPlatformResolver().installIAP();
				super.create();
			}

			@Override
			public void dispose(){
				super.dispose();
				// AndroidLauncher.onDestroy
				getPlatformResolver().dispose();
			}
		}, config);
	}

	static class PhoneInput extends DefaultLwjgl3Input {
		static final float G = 9.81f, TILT = G * MathUtils.sinDeg(20);
		float wheel, spread, idle;
		int cx, cy;
		boolean pinching;

		PhoneInput(Lwjgl3Window window){
			super(window);
		}

		@Override
		public void windowHandleChanged(long handle){
			super.windowHandleChanged(handle);
			// the wheel is a pinch here, not a scroll
			GLFW.glfwSetScrollCallback(handle, new GLFWScrollCallback(){
				@Override
				public void invoke(long window, double x, double y){
					wheel += y;
				}
			});
		}

		@Override
		public void update(){
			super.update();
			InputProcessor p = getInputProcessor();
			if (p == null) return;
			if (!pinching) {
				// both fingers go down, they move on the next frame
				if (wheel != 0 && !super.isTouched()) {
					cx = Gdx.graphics.getWidth() / 2;
					cy = Gdx.graphics.getHeight() / 2;
					spread = Math.min(cx, cy) / 3f;
					pinching = true;
					idle = 0;
					p.touchDown(getX(0), cy, 0, Buttons.LEFT);
					p.touchDown(getX(1), cy, 1, Buttons.LEFT);
				} else {
					wheel = 0;
				}
			} else if (wheel != 0) {
				// each notch away from the user spreads the fingers by 1.1, toward the user 0.9
				spread = MathUtils.clamp(spread * (wheel > 0 ? 1.1f : 0.9f), 8, Math.min(cx, cy) - 1);
				p.touchDragged(getX(0), cy, 0);
				p.touchDragged(getX(1), cy, 1);
				wheel = 0;
				idle = 0;
			} else if ((idle += Gdx.graphics.getDeltaTime()) > 0.3f) {
				p.touchUp(getX(0), cy, 0, Buttons.LEFT);
				p.touchUp(getX(1), cy, 1, Buttons.LEFT);
				pinching = false;
			}
		}

		@Override
		public int getMaxPointers(){
			return 20;
		}

		@Override
		public boolean isTouched(){
			return pinching || super.isTouched();
		}

		@Override
		public boolean isTouched(int pointer){
			return pinching ? pointer < 2 : super.isTouched(pointer);
		}

		@Override
		public int getX(int pointer){
			return pinching && pointer < 2 ? cx + (pointer * 2 - 1) * (int)spread : super.getX(pointer);
		}

		@Override
		public int getY(int pointer){
			return pinching && pointer < 2 ? cy : super.getY(pointer);
		}

		@Override
		public int getGdxKeyCode(int key){
			return key == GLFW.GLFW_KEY_ESCAPE ? Keys.BACK : super.getGdxKeyCode(key);
		}

		// landscape phone: right side down gives Y > 0, top edge away from the user gives X < 0
		@Override
		public float getAccelerometerX(){
			return isKeyPressed(Keys.UP) ? -TILT : isKeyPressed(Keys.DOWN) ? TILT : 0;
		}

		@Override
		public float getAccelerometerY(){
			return isKeyPressed(Keys.RIGHT) ? TILT : isKeyPressed(Keys.LEFT) ? -TILT : 0;
		}

		@Override
		public float getAccelerometerZ(){
			float x = getAccelerometerX(), y = getAccelerometerY();
			return (float)Math.sqrt(G * G - x * x - y * y);
		}

		@Override
		public boolean isPeripheralAvailable(Peripheral peripheral){
			return peripheral == Peripheral.Accelerometer || peripheral == Peripheral.MultitouchScreen || super.isPeripheralAvailable(peripheral);
		}

		@Override
		public void getTextInput(final TextInputListener listener, final String title, final String text, final String hint, OnscreenKeyboardType type){
			EventQueue.invokeLater(new Runnable(){
				@Override
				public void run(){
					final Object s = JOptionPane.showInputDialog(null, hint, title, JOptionPane.PLAIN_MESSAGE, null, null, text);
					Gdx.app.postRunnable(new Runnable(){
						@Override
						public void run(){
							if (s == null) listener.canceled();
							else listener.input((String)s);
						}
					});
				}
			});
		}
	}
}
