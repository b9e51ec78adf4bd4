/*
 * Wraps a BridgeWebView in a full-size frame as an in-app browser. init builds the web view,
 * applies its settings and clients and adds it as a child. Callers then use loadUrl, forward
 * resume and pause from their lifecycle, use goBackIfPossible for back navigation and finally call
 * destroyWebView. Page-start events reach the registered listener, Play Store and market links are
 * handed to AppStoreUtils instead of loading, and SSL errors cancel the load.
 */
package com.mellatec.game.views.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mellatec.game.support.AppStoreUtils;
import com.mellatec.game.support.Logger;
import com.mellatec.game.webbridge.BridgeWebView;
import com.mellatec.game.webbridge.BrowserWebViewClient;

public class WebBrowserView extends FrameLayout {

    private final static String TAG = "BrowserView";
    private BridgeWebView webView;


    /**
     * Set to each URL whose load starts.
     */
    private String currentUrl;
    /**
     * Optional, and null is allowed; only its onPageStarted is called from this class.
     */
    private BrowserListener listener;


    public WebBrowserView(Context context) {
        super(context);
        init();
    }

    public WebBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setListener(BrowserListener listener) {
        this.listener = listener;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Order matters, because initLayoutParams creates the web view that addWebView then adds. Both
     * constructors run this.
     */
    public void init() {
        initLayoutParams();
        addWebView();
    }

    public interface BrowserListener {
        public void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onReset();

        boolean shouldOverrideUrl(WebView webView, String url);
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    private void addWebView() {
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 初始化控件布局
     */
    private void initLayoutParams() {
        // Creates the web view only when none exists, and any error here is printed and swallowed.
        try {
            if (webView == null) {
                webView = getWebView();
            }

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private BridgeWebView getWebView() {
        BridgeWebView view = new BridgeWebView(getContext());

        WebSettings webviewSettings = view.getSettings();
        if (webviewSettings != null) {

            // JavaScript, DOM storage, file and content access and automatic window opening are
            // all turned on for pages loaded here.
            webviewSettings.setJavaScriptEnabled(true);
            webviewSettings.setDomStorageEnabled(true);
            webviewSettings.setPluginState(WebSettings.PluginState.ON);
            webviewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            webviewSettings.setUseWideViewPort(true);//设置webview推荐使用的窗口。使用html的viewport标签或者使用wideviewport属性设置窗口大小
            webviewSettings.setLoadWithOverviewMode(true);  //是否使用overview mode加载页面
            webviewSettings.setSupportZoom(true);//设置是否支持变焦
            webviewSettings.setBuiltInZoomControls(true);
            webviewSettings.setDisplayZoomControls(false);


            webviewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


            webviewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webviewSettings.setAllowFileAccess(true);
            webviewSettings.setNeedInitialFocus(true);
            webviewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webviewSettings.setLoadsImagesAutomatically(true);
            // 5242880 bytes is 5 MiB.
            webviewSettings.setAppCacheMaxSize(5242880L);  //设置最大 app caching
            webviewSettings.setAppCacheEnabled(true);  //设置是否使用 app caching
            webviewSettings.setDatabaseEnabled(true);

            webviewSettings.setAllowContentAccess(true);
        }

        view.setWebViewClient(new BrowserWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentUrl = url;
                if (listener != null) {
                    listener.onPageStarted(view, url, favicon);
                }
                Logger.info(TAG, "Webview load start....");

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A Play Store or market URL is opened through AppStoreUtils, and true is returned
                // so the web view does not load it. Other URLs fall back to BrowserWebViewClient.
                boolean isPlayStore = AppStoreUtils.isPlayStoreUrl(url) || AppStoreUtils.isMarketUrl(url);
                if (isPlayStore) {
                    AppStoreUtils.openInPlayStore(WebBrowserView.this.getContext(), url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels on every SSL error, so a page with a certificate problem is not loaded.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.info(TAG, "Webview load finish....");

            }


        });
        view.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //do nothing
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);

            }
        });

        return view;
    }


    /**
     * Removes the web view from this frame before destroying it, and nulls the field so resume and
     * pause do nothing afterwards. Exceptions are printed, not thrown.
     */
    public void destroyWebView() {
        try {
            removeAllViews();
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs a live web view, so call it before destroyWebView. It returns false when there is no
     * history to go back to, which lets the caller handle back itself.
     */
    public boolean goBackIfPossible() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }



}
