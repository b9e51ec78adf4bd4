/*
 * Loads and shows ads per placement for a WebView bridge, passing each ad event to a
 * BridgeCallback along with the view and request. load keeps a successfully loaded ad in
 * sessionData keyed by placement ID, and show takes it out again. So load must finish for a
 * placement before show can work, and each load allows one show.
 */
package com.mellatec.game.webbridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mellatec.game.UlikeGameApplication;

import java.util.HashMap;

import stub.ads.StubAd;

public class AdController {
    private final int initialCount;
    private final int maxRetries;
    private final int pollIntervalMs;
    private final String configKeyA;
    private final String configKeyB;
    /**
     * Holds the installer package name under the key "installer", filled once by the constructor.
     */
    HashMap<String, String> installerInfo;
    /**
     * Maps placement ID to its loaded StubAd; a second load for the same placement overwrites the
     * earlier entry.
     */
    HashMap<String, Object> sessionData;

    public AdController() {
        this.initialCount = 1;
        this.maxRetries = 3;
        this.pollIntervalMs = 100;
        this.configKeyA = "YOUR_PLACEMENT_ID_1";
        this.configKeyB = "YOUR_PLACEMENT_ID_2";
        this.installerInfo = new HashMap<String, String>();
        this.sessionData = new HashMap<String, Object>();
        Context ctx = UlikeGameApplication.getInstance();
        PackageManager pm = ctx.getPackageManager();
        String installer = pm.getInstallerPackageName(ctx.getPackageName());
        // The installer lookup can return null, so both null and empty are stored as an empty
        // string instead.
        if (TextUtils.isEmpty(installer)) {
            installer = "";
        }
        this.installerInfo.put("installer", installer);
    }

    public void load(final AdRequest req, final WebView view, final BridgeCallback listener) {
        StubAd ad = new StubAd(req.placementId);
        ad.setListener(new StubAd.Listener() {
            @Override
            public void onLoaded(StubAd ad) {
                // The ad is stored only once loading succeeds, so a show for this placement before
                // then reports an error.
                sessionData.put(req.placementId, ad);
                listener.onLoaded(view, req);
            }

            @Override
            public void onError(StubAd ad, String err) {
                listener.onError(view, req, err);
            }
        });
        ad.load();
    }

    public void show(final AdRequest req, final WebView view, final BridgeCallback listener) {
        // Removing instead of reading means a second show without a new load reports an error.
        Object loaded = sessionData.remove(req.placementId);
        // instanceof is also false for null, which covers placements that were never loaded.
        if (!(loaded instanceof StubAd)) {
            listener.onError(view, req, "no ad loaded for placement " + req.placementId);
            return;
        }
        StubAd ad = (StubAd) loaded;
        ad.setListener(new StubAd.Listener() {
            @Override
            public void onRewarded(StubAd ad) {
                listener.onRewarded(view, req);
            }

            @Override
            public void onClosed(StubAd ad) {
                listener.onClosed(view, req);
            }
        });
        ad.show();
    }
}
