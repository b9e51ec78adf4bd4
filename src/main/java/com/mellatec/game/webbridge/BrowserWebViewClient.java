/*
 * Lets the JsBridge singleton claim the URLs it handles, and falls back to the default
 * WebViewClient behaviour for any it declines.
 */
package com.mellatec.game.webbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowserWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (JsBridge.getInstance().handleUrl(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
