package com.evnetia.hakoiri;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3FileHandle;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;
import com.evnetia.hakoiri.hud.Hud;
import com.evnetia.hakoiri.hud.Splash;
import com.evnetia.hakoiri.phone.PhoneLauncher;

/**
 * Test helper: runs the game in the phone stand-in (under Xvfb) with fresh settings and user files, and
 * drives it through the input processor that Hud installs, reading state back on the render thread.
 */
public class Phone {

	public static Hakoiri game;
	static Thread thread;

	/** Starts the game with 2-second halves; a non-null store replaces the billing stand-in. */
	public static void start(PurchaseManager store) throws Exception {
		start(store, true);
	}

	/** As start(store); with loaded false it returns as soon as the game runs, while the splash may still load. */
	public static void start(PurchaseManager store, boolean loaded) throws Exception {
		File prefs = Files.createTempDirectory("hakoiri-prefs").toFile();
		Lwjgl3Preferences status = new Lwjgl3Preferences(new Lwjgl3FileHandle(new File(prefs, "status"), FileType.Absolute));
		status.putFloat("matchhalf", 2f);
		status.flush();
		delete(new File("tacts/userslot"));
		if (store != null) PurchaseSystem.setManager(store);
		thread = new Thread(() -> PhoneLauncher.main(new String[] {prefs.getPath()}), "phone");
		thread.setDaemon(true);
		thread.start();
		long end = System.currentTimeMillis() + 60000;
		while (game == null) {
			if (System.currentTimeMillis() > end) fail("the phone stand-in did not start");
			Thread.sleep(50);
			try {
				game = (Hakoiri) Gdx.app.getApplicationListener();
			} catch (NullPointerException notyet) {
			}
		}
		if (loaded) waitFor("the splash has loaded", () -> hud() instanceof Splash && hud().preloading == 2, 60);
	}

	public static void stop() throws Exception {
		Gdx.app.postRunnable(() -> Gdx.app.exit());
		thread.join(20000);
		Gdx.app = null;
		game = null;
		PurchaseSystem.setManager(null);
	}

	static void delete(File f) {
		File[] in = f.listFiles();
		if (in != null) for (File c : in) delete(c);
		f.delete();
	}

	/** Runs code on the render thread, after the current frame, and returns its result. */
	public static <T> T onRender(Callable<T> c) throws Exception {
		CompletableFuture<T> r = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			try {
				r.complete(c.call());
			} catch (Throwable t) {
				r.completeExceptionally(t);
			}
		});
		return r.get(20, TimeUnit.SECONDS);
	}

	/** The screen Hakoiri renders now (read on the render thread). */
	public static Hud hud() throws Exception {
		Field f = Hakoiri.class.getDeclaredField("hud");
		f.setAccessible(true);
		return (Hud) f.get(game);
	}

	public static void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) onRender(() -> null);
	}

	public static void waitFor(String what, Callable<Boolean> condition, float seconds) throws Exception {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!onRender(condition)) {
			if (System.currentTimeMillis() > end) fail("timed out waiting: " + what + " (screen " + onRender(() -> hud().getClass().getSimpleName()) + ")");
		}
	}

	/** Waits until the given screen is current and its opening transition is over. */
	public static <T extends Hud> T waitForHud(Class<T> type) throws Exception {
		waitFor(type.getSimpleName(), () -> type.isInstance(hud()) && hud().getTransActiontasc() == null && hud().getSuccessor() == null, 30);
		frames(2);
		return type.cast(onRender(Phone::hud));
	}

	static InputProcessor input() {
		return Gdx.input.getInputProcessor();
	}

	/** A finger down and up (in one frame) on the drawn centre of an item of the current screen. */
	public static void tap(int item) throws Exception {
		float[] p = onRender(() -> new float[] {hud().items[item].pos.x, hud().items[item].pos.y});
		tapAt(p[0], p[1]);
	}

	public static void tapAt(float x, float y) throws Exception {
		// in one frame: a slow frame between down and up would make the tap a long press
		onRender(() -> input().touchDown((int) x, (int) y, 0, 0) && input().touchUp((int) x, (int) y, 0, 0));
		frames(2);
	}

	/** A quick swipe of the finger by (dx, dy) pixels, y down, from the screen's centre. */
	public static void swipe(int dx, int dy) throws Exception {
		int x = Gdx.graphics.getWidth() / 2, y = Gdx.graphics.getHeight() / 2;
		onRender(() -> input().touchDown(x, y, 0, 0));
		onRender(() -> input().touchDragged(x + dx / 2, y + dy / 2, 0));
		onRender(() -> input().touchUp(x + dx, y + dy, 0, 0));
		frames(2);
	}

	public static void key(int keycode) throws Exception {
		onRender(() -> input().keyDown(keycode));
		onRender(() -> input().keyUp(keycode));
		frames(2);
	}

	/** A store of the tests alone that answers paid: a purchase completes; a restore finds the full version if owned. */
	public static class PaidStore implements PurchaseManager {
		final boolean owned;
		PurchaseObserver observer;

		public PaidStore(boolean owned) {
			this.owned = owned;
		}

		static Transaction bought() {
			Transaction t = new Transaction();
			t.setIdentifier(Hakoiri.productID_fullVersion);
			return t;
		}

		public String storeName() {
			return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
		}

		public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
			this.observer = observer;
			observer.handleInstall();
		}

		public boolean installed() {
			return observer != null;
		}

		public void dispose() {
			observer = null;
		}

		public void purchase(String identifier) {
			observer.handlePurchase(bought());
		}

		public void purchaseRestore() {
			observer.handleRestore(owned ? new Transaction[] {bought()} : new Transaction[0]);
		}

		public Information getInformation(String identifier) {
			return Information.UNAVAILABLE;
		}
	}
}
