/*
 * Holds at most one interstitial ad in its field: preloadAds creates and loads it, and
 * onGameStarted shows it once it has loaded and starts loading a replacement. A non-null field
 * means an ad is loading or loaded, which is what stops duplicate loads.
 */
package com.mellatec.game.cache2;

import android.content.Context;

import com.mellatec.game.support.Logger;

import stub.ads.StubAd;

public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();
    private static final String PLACEMENT_ID = "YOUR_PLACEMENT_ID_1";
    private static AdManager instance;
    private StubAd interstitial;

    private AdManager() {
    }

    public static AdManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    // Loads an interstitial unless one is already loaded or loading.
    public void preloadAds() {
        if (interstitial != null) {
            return;
        }
        interstitial = new StubAd(PLACEMENT_ID);
        interstitial.setListener(new StubAd.Listener() {
            @Override
            public void onLoaded(StubAd ad) {
                Logger.debug(TAG, "interstitial loaded");
            }

            @Override
            public void onError(StubAd ad, String err) {
                Logger.error(TAG, "interstitial error: " + err);
                // Clearing the field lets the next preloadAds call start over.
                interstitial = null;
            }

            @Override
            public void onClosed(StubAd ad) {
                Logger.debug(TAG, "interstitial closed");
            }
        });
        interstitial.load();
    }

    // Shows the loaded interstitial, then loads the next one.
    public void onGameStarted() {
        if (interstitial != null && interstitial.isLoaded()) {
            StubAd ad = interstitial;
            // Detached before show so the preloadAds call below builds a fresh ad instead of
            // returning early; if the current ad is still loading, that call does nothing.
            interstitial = null;
            ad.show();
        }
        preloadAds();
    }
}
