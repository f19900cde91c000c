package com.evnetia.hakoiri;

import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;

/**
 * In-app purchase access for a store; a subclass fills the config and calls initializeIAP. A null
 * manager lets PurchaseSystem find the platform's store itself.
 */
public class PlatformResolver {

	protected Hakoiri game;
	protected PurchaseObserver observer;
	protected PurchaseManagerConfig config;

	public PlatformResolver(Hakoiri game){
		this.game = game;
	}

	protected void initializeIAP(PurchaseManager mgr, PurchaseObserver observer, PurchaseManagerConfig config){
		if (mgr != null) PurchaseSystem.setManager(mgr);
		this.observer = observer;
		this.config = config;
	}

	public void installIAP(){
		PurchaseSystem.install(observer, config);
	}

	public void requestPurchase(String productId){
		PurchaseSystem.purchase(productId);
	}

	public void requestPurchaseRestore(){
		PurchaseSystem.purchaseRestore();
	}

	public void dispose(){
		PurchaseSystem.dispose();
	}

}
