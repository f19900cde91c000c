package com.evnetia.hakoiri.android;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseSystem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;

/** The start on the phone: AndroidLauncher under Robolectric, with the billing stand-in as the store. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = AndroidLauncherTest.ShadowAndroidGraphics.class)
public class AndroidLauncherTest {

	/** Stands in for the phone's GLES 2 check; there is no GL here, so no frame renders. */
	@Implements(AndroidGraphics.class)
	public static class ShadowAndroidGraphics {
		@Implementation
		protected boolean checkGL20(){
			return true;
		}
	}

	@Test
	public void startInstallsTheStoreStaysLockedAndDisposes() throws Exception {
		// the activity that the manifest declares as the launcher
		Context context = RuntimeEnvironment.getApplication();
		Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(AndroidLauncher.class.getName(), start.getComponent().getClassName());
		ActivityInfo info = context.getPackageManager().getActivityInfo(start.getComponent(), 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);

		ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class, start).setup();
		AndroidLauncher launcher = controller.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launcher.getRequestedOrientation());
		assertTrue(launcher.game.getPlatformResolver() instanceof GooglePlayResolver);
		assertTrue(PurchaseSystem.installed());
		assertEquals(PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE, PurchaseSystem.storeName());

		// Hakoiri.create needs a frame; its restore at start, as create calls it
		launcher.game.getPlatformResolver().requestPurchaseRestore();
		assertFalse(launcher.getSharedPreferences("status", Context.MODE_PRIVATE).getBoolean("unlocked", false));

		controller.pause().stop().destroy();
		Field manager = PurchaseSystem.class.getDeclaredField("manager");
		manager.setAccessible(true);
		assertNull(manager.get(null));
	}
}
