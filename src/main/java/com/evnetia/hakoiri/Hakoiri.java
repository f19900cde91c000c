/*
 * Runs the game as a libGDX application and connects its screens to in-app purchases of one
 * full-version entitlement. The constructor selects the Google store and registers that
 * entitlement in the purchase config. create() builds a Splash screen that shares the huds and
 * scenes arrays, and on Android it asks the platform resolver to restore purchases. Each render()
 * frame advances the current hud, forwards any purchase request the hud flagged, draws it and
 * moves on to its successor. Purchases and restores reach checkTransaction through the observer,
 * which unlocks every hud and scene and saves the unlocked flag.
 */
package com.evnetia.hakoiri;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.evnetia.hakoiri.hud.Buy;
import com.evnetia.hakoiri.hud.Hud;
import com.evnetia.hakoiri.hud.Splash;

public class Hakoiri implements ApplicationListener {

	public static final int APPSTORE_UNDEFINED = 0;
	public static final int APPSTORE_GOOGLE = 1;
	public static final int APPSTORE_OUYA = 2;
	public static final int APPSTORE_AMAZON = 3;
	public static final int APPSTORE_DESKTOP = 4;
	
	static PlatformResolver m_platformResolver;
	public static final boolean UNLOCKED_INITIAL = false;
	public static final String productID_fullVersion = "fullversion";
	
	private int isAppStore = APPSTORE_UNDEFINED;
	
	/**
	 * Store callbacks: purchases and restores both go through checkTransaction, an install failure
	 * aborts with a runtime exception, and the other errors and cancellations are ignored.
	 */
	public PurchaseObserver purchaseObserver = new PurchaseObserver() {
		
		@Override
		public void handleRestore (final Transaction[] transactions) { 
			int i=0;
			//looking for restorable transactions
			while (i < transactions.length) {
				Transaction transaction = transactions[i];
				if (checkTransaction(transaction.getIdentifier(),true)) break;
				i++;
			}
		}
		
		@Override
		public void handleRestoreError(Throwable e) {
		}	

		@Override
		public void handleInstall() {
	    }
	    
		@Override
	    public void handleInstallError(Throwable e) {	
	    	Gdx.app.log("ERROR", "PurchaseObserver: handleInstallError!: "+e.getMessage());
	    	throw new GdxRuntimeException(e);
	    }
	    
		@Override
	    public void handlePurchase(Transaction transaction) {
	    	checkTransaction(transaction.getIdentifier(),false);
	    }
	    
		@Override
	    public void handlePurchaseError(Throwable e) { 
	    }
	    
		@Override
	    public void handlePurchaseCanceled() {
	    }
	};
	
	/**
	 * Makes a repeated create() call keep the existing hud instead of building a second splash.
	 */
	private boolean isInitialized = false;
	private Hud hud;
	/**
	 * Passed to Splash, which fills them; unlock() and checkTransaction read them by index.
	 */
	Array<Hud> huds = new Array<Hud>();
	Array<Scene> scenes = new Array<Scene>();

	public com.badlogic.gdx.pay.PurchaseManagerConfig purchaseManagerConfig;
	
	public Hakoiri() {
		this.setAppStore(Hakoiri.APPSTORE_GOOGLE);
		
		purchaseManagerConfig = new PurchaseManagerConfig();
		purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(Hakoiri.productID_fullVersion));
		
		
	}

	
	
	/**
	 * Returns true only for the full-version ID, and then unlocks in memory, persists
	 * "unlocked"=true in the "status" preferences and closes the buy screen; any other ID does
	 * nothing and returns false.
	 */
	protected boolean checkTransaction(final String ID, final boolean isRestore) {
		boolean returnbool=false;
		if (productID_fullVersion.equals(ID)){
			Gdx.app.log("checkTransaction", "full version found!");
			unlock();
    		Preferences prefs = Gdx.app.getPreferences("status");
    		prefs.putBoolean("unlocked", true);
    		prefs.flush();
    		
    		// Expects slot 11 to hold the Buy screen and slot 1 the screen it closes to; 5 is
    		// passed through as given.
    		Buy b = (Buy) huds.get(11);
			if (b!=null) b.onClosing(huds.get(1), 5);
    		
    		returnbool = true;
		}
		
		return returnbool;
	}
	
	public PlatformResolver getPlatformResolver() {
		return m_platformResolver;
	}

	public static void setPlatformResolver (PlatformResolver platformResolver) {
		m_platformResolver = platformResolver;
	}
	
	
	public  int getAppStore() {
		return isAppStore;
	}

	
	public void setAppStore(int i) {
		this.isAppStore = i;
			
	}
	public void unlock(){
		// Empty (null) slots are skipped.
		for(int i=0;i<huds.size;i++) if (huds.get(i) != null) huds.get(i).unlock(); 
		for(int i=0;i<scenes.size;i++) if (scenes.get(i) != null) scenes.get(i).unlock(); 
	}

	@Override
	public void create() {
		if (!isInitialized) {
			hud = new Splash(huds, scenes);
			isInitialized = true;

			// The resolver must be set through setPlatformResolver before create() runs on
			// Android.
			if (Gdx.app.getType()== Application.ApplicationType.Android) {
				getPlatformResolver().requestPurchaseRestore();
			}

		}
		
	}

	@Override
	public void resume() {
	}

	@Override
	public void render() {
		// Update
		hud.inputs.update();		
		hud.update();	
		
		// 1 means buy and then restore, 2 means restore only; resetting to 0 afterwards makes each
		// flag trigger once.
		if (hud.requestpurchase==1){	
			getPlatformResolver().requestPurchase(Hakoiri.productID_fullVersion);
			getPlatformResolver().requestPurchaseRestore();
		}else if (hud.requestpurchase==2){
			getPlatformResolver().requestPurchaseRestore();
		}
		hud.requestpurchase = 0;
		// Draw
		hud.render();
	
		if (hud.isDone()) {
			Hud successor = hud.getSuccessor();
			
			// A finished hud with no successor ends the application.
			if (successor == null) {
				Gdx.app.exit();
			} else {
				hud = successor;
			}
		}
	}

	@Override
	public void resize(int width, int height) {
		hud.inputs.resize( width, height);
		hud.resize( width, height);
		// Not every hud has a scene, so the scene is resized only when present.
		if (hud.scene!=null)hud.scene.resize(width, height);
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void dispose() {
	}
	
}
