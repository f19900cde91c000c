/*
 * Connects the game's purchases to Google Play: it adds the license key under the Android Google
 * store name to the game's shared config, then initializes purchasing with the game's observer.
 */
package com.evnetia.hakoiri.android;

import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.evnetia.hakoiri.Hakoiri;
import com.evnetia.hakoiri.PlatformResolver;

public class GooglePlayResolver extends PlatformResolver {

    private static final String GOOGLEKEY =
        "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    static final int RC_REQUEST = 10001;

	public GooglePlayResolver(Hakoiri game){
		super(game);

		PurchaseManagerConfig config = game.purchaseManagerConfig;
        config.addStoreParam(PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE, GOOGLEKEY);

		initializeIAP(null, game.purchaseObserver, config);
	}

}
