/*
 * Empty event handlers for ad results; subclasses override only the events they need, each getting
 * the WebView and request.
 */
package com.mellatec.game.webbridge;

import android.webkit.WebView;

public class BridgeCallback {
    public void onLoaded(WebView view, AdRequest req) {}
    public void onError(WebView view, AdRequest req, String err) {}
    public void onRewarded(WebView view, AdRequest req) {}
    public void onClosed(WebView view, AdRequest req) {}
    public void onVideoEnded(WebView view, AdRequest req) {}
}
