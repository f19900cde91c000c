package com.badlogic.gdx.pay.android;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;

/**
 * Stand-in for gdx-pay's Android store (Google Play billing), which can't be had here. PurchaseSystem
 * calls setup() by reflection on Android; the store it registers answers unpaid: install succeeds,
 * restore finds no transaction, a purchase is canceled.
 */
public class IAP implements PurchaseManager {

	PurchaseObserver observer;

	public static void setup(){
		PurchaseSystem.setManager(new IAP());
	}

	@Override
	public String storeName(){
		return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
	}

	@Override
	public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation){
		this.observer = observer;
		observer.handleInstall();
	}

	@Override
	public boolean installed(){
		return observer != null;
	}

	@Override
	public void dispose(){
		observer = null;
	}

	@Override
	public void purchase(String identifier){
		observer.handlePurchaseCanceled();
	}

	@Override
	public void purchaseRestore(){
		observer.handleRestore(new Transaction[0]);
	}

	@Override
	public Information getInformation(String identifier){
		return Information.UNAVAILABLE;
	}

}
