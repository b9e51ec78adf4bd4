/*
 * Connects a WebView page to native ad handling through "ulikegame" URLs. handleUrl takes the
 * action from the URL host and a Base64 JSON payload from the "p" query parameter, then turns the
 * payload into an AdRequest. It answers init itself and hands load and show to one shared
 * AdController along with one shared callback object. Every reply loads a javascript: URL that
 * calls the page function named in the request, passing the track id, a status word and a Base64
 * JSON message, so the page matches replies to requests by track id.
 */
package com.mellatec.game.webbridge;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.mellatec.game.support.DeviceInfo;
import com.mellatec.game.support.Logger;
import com.mellatec.game.cache2.AdStrategyManager;
import com.mellatec.game.support.event.LoadingCompleteEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JsBridge {
    /**
     * Created on the first getInstance call and reused afterwards, so all pages share one
     * controller and one callback object.
     */
    private static JsBridge instance;

    public static JsBridge getInstance() {
        if (JsBridge.instance == null) {
            JsBridge.instance = new JsBridge();
        }
        return JsBridge.instance;
    }

    /**
     * Sent as "version" in every reply payload.
     */
    private final int version;
    private final String scheme;
    private final String actionInit;
    private final String actionLoad;
    private final String actionShow;
    private final String eventLoadingComplete;
    private final String statusInited;
    private final String statusLoaded;
    private final String statusRewarded;
    private final String statusClosed;
    private final String statusVideoEnded;
    private final String statusError;
    /**
     * Keys read from request JSON and written into reply JSON. paramPlacement and paramPlacementId
     * hold the same key, so a reply carries the placement under the name the page sent it.
     */
    private final String paramP;
    private final String paramTrackId;
    private final String paramCallback;
    private final String paramAppId;
    private final String paramPlacementId;
    private final String paramApiKey;
    private final String paramFormat;
    private final String paramFirmId;
    private final String paramPlacement;
    private final String paramMessage;
    private final String paramVersion;
    private final String paramSwitch;
    private final String paramGaid;
    private final String paramDevId;
    private final String paramIdfa;
    private final String tag;
    private AdController adController;
    /**
     * One instance serves all requests, so routing each reply relies only on the trackId and
     * callbackName carried in its AdRequest.
     */
    BridgeCallback listener;

    private JsBridge() {
        this.tag = JsBridge.class.getSimpleName();
        this.version = 1;
        this.scheme = "ulikegame";
        this.actionInit = "init";
        this.actionLoad = "load";
        this.actionShow = "show";
        this.eventLoadingComplete = "loading-complete";
        this.statusInited = "inited";
        this.statusLoaded = "loaded";
        this.statusRewarded = "rewarded";
        this.statusClosed = "closed";
        this.statusVideoEnded = "video_ended";
        this.statusError = "error";
        this.paramP = "p";
        this.paramTrackId = "track_id";
        this.paramCallback = "callback";
        this.paramAppId = "app_id";
        this.paramPlacementId = "placement_id";
        this.paramApiKey = "api_key";
        this.paramFormat = "format";
        this.paramFirmId = "firm_id";
        this.paramPlacement = "placement_id";
        this.paramMessage = "message";
        this.paramVersion = "version";
        this.paramSwitch = "switch";
        this.paramGaid = "gaid";
        this.paramDevId = "dev_id";
        this.paramIdfa = "idfa";
        this.listener = new BridgeCallback() {
            @Override
            public void onLoaded(final WebView view, final AdRequest req) {
                // Loaded, rewarded and closed replies carry an empty message; only onError passes
                // text.
                this.sendCallback(view, req, JsBridge.this.statusLoaded, "");
            }

            @Override
            public void onError(final WebView view, final AdRequest req, final String err) {
                this.sendCallback(view, req, JsBridge.this.statusError, err);
            }

            @Override
            public void onRewarded(final WebView view, final AdRequest req) {
                this.sendCallback(view, req, JsBridge.this.statusRewarded, "");
            }

            @Override
            public void onClosed(final WebView view, final AdRequest req) {
                this.sendCallback(view, req, JsBridge.this.statusClosed, "");
            }

            // Invokes the page's JS callback with the track id, status and a Base64 JSON payload.
            private void sendCallback(final WebView view, final AdRequest req, final String status, final String message) {
                try {
                    // A null request or view throws here or below and is caught, so the page gets
                    // no reply.
                    final String trackId = req.trackId;
                    final String callbackName = req.callbackName;
                    JSONObject msg = new JSONObject();
                    try {
                        msg.put(JsBridge.this.paramPlacement, req.placementId);
                        msg.put(JsBridge.this.paramMessage, message);
                        msg.put(JsBridge.this.paramVersion, JsBridge.this.version);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For callback "cb", track "t1" and status "loaded", this yields
                    // javascript:cb('t1','loaded','<Base64 of the placement_id, message and
                    // version JSON>').
                    String callbackFull = "javascript:" + callbackName + "(" + "'" + trackId + "'," + "'" + status + "'," + "'" + Base64.encodeToString(msg.toString().getBytes(), Base64.DEFAULT) + "'" + ")";
                    Logger.info(JsBridge.this.tag, "Native call js:" + callbackFull);
                    view.loadUrl(callbackFull);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        };
        this.adController = new AdController();
    }

    // Returns false for URLs outside the bridge scheme; bridge URLs are consumed.
    public boolean handleUrl(final WebView view, final String url) {
        Uri uri = Uri.parse(url);
        if (!this.scheme.equals(uri.getScheme())) {
            return false;
        }
        final String action = uri.getHost();
        final JSONObject params = this.decodeParams(uri.getQueryParameter(this.paramP));
        // Handled before the payload check, so it posts state 1 whether or not "p" decodes.
        if (this.eventLoadingComplete.equals(action)) {
            LoadingCompleteEvent event = new LoadingCompleteEvent();
            event.state = 1;
            EventBus.getDefault().post(event);
            return true;
        }
        // A missing or undecodable payload still returns true, consuming the URL, but triggers
        // nothing.
        if (params == null) {
            return true;
        }
        final AdRequest req = this.parseRequest(params);
        // The case labels equal the values of actionInit, actionLoad and actionShow. Any other
        // host is consumed with no reply.
        switch (action) {
            case "init": {
                this.sendInited(view, req);
                break;
            }
            case "load": {
                this.loadAd(view, req);
                break;
            }
            case "show": {
                this.showAd(view, req);
                break;
            }
        }
        return true;
    }

    /**
     * Answers synchronously without the AdController. The payload has an empty placement and
     * message, plus the switch value from AdStrategyManager's params, DeviceInfo's advertising id
     * and Android id, and an empty idfa. If a put throws, the later fields are skipped but the
     * reply is still sent.
     */
    private void sendInited(final WebView view, final AdRequest req) {
        final String trackId = req.trackId;
        final String callbackName = req.callbackName;
        final JSONObject msg = new JSONObject();
        try {
            msg.put(this.paramPlacement, "");
            msg.put(this.paramMessage, "");
            msg.put(this.paramVersion, this.version);
            msg.put(this.paramSwitch, AdStrategyManager.peekInstance().getParams().getSwitchValue());
            msg.put(this.paramGaid, DeviceInfo.getInstance().getAdId());
            msg.put(this.paramDevId, DeviceInfo.getInstance().getAndroidId());
            msg.put(this.paramIdfa, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String callbackFull = "javascript:" + callbackName + "(" + "'" + trackId + "'," + "'" + this.statusInited + "'," + "'" + Base64.encodeToString(msg.toString().getBytes(), Base64.DEFAULT) + "'" + ")";
        Logger.info(this.tag, "Native call js:" + callbackFull);
        view.loadUrl(callbackFull);
    }

    private void loadAd(final WebView view, final AdRequest req) {
        // The outcome reaches the page only through listener, which turns it into a callback call.
        this.adController.load(req, view, this.listener);
    }

    private void showAd(final WebView view, final AdRequest req) {
        this.adController.show(req, view, this.listener);
    }

    private AdRequest parseRequest(final JSONObject params) {
        final AdRequest req = new AdRequest();
        // Missing keys become "" for strings and 0 for format and firm_id, so
        // {"track_id":"t1","callback":"cb"} yields an empty placement id and format 0.
        req.trackId = params.optString(this.paramTrackId);
        req.callbackName = params.optString(this.paramCallback);
        req.appId = params.optString(this.paramAppId);
        req.placementId = params.optString(this.paramPlacementId);
        req.apiKey = params.optString(this.paramApiKey);
        req.format = params.optInt(this.paramFormat);
        req.firmId = params.optInt(this.paramFirmId);
        return req;
    }

    // Decodes the Base64 "p" parameter into JSON; null when missing or malformed.
    private JSONObject decodeParams(final String param) {
        try {
            String json = new String(Base64.decode(param, Base64.DEFAULT));
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
