/*
 * Runs a web game in a WebBrowserView covered by a white GameLoadingView, which shows the game's
 * icon and title until a LoadingCompleteEvent arrives. The icon URL, title and page URL come from
 * the intent extras game_icon_url, game_title_key and game_play_url. Resume, pause and destroy are
 * passed on to the browser view, and the back key walks the browser's history before it leaves the
 * screen.
 */
package com.mellatec.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.mellatec.game.support.event.LoadingCompleteEvent;
import com.mellatec.game.views.component.GameLoadingView;
import com.mellatec.game.views.component.WebBrowserView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 游戏页: 网页游戏, 加载完成前显示游戏图标和名字
 */
public class GamePlayActivity extends Activity {

    WebBrowserView browserView;
    GameLoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        FrameLayout root = new FrameLayout(this);
        browserView = new WebBrowserView(this);
        root.addView(browserView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadingView = new GameLoadingView(this);
        loadingView.setBackgroundColor(Color.WHITE);
        // Added after the browser in the same FrameLayout, so it is drawn on top, and the white
        // background hides the page while it loads.
        root.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        loadingView.bind(intent.getStringExtra("game_icon_url"), intent.getStringExtra("game_title_key"));
        // Registered before loadUrl, so a completion event posted during the load still reaches
        // onLoadingComplete.
        EventBus.getDefault().register(this);
        browserView.loadUrl(intent.getStringExtra("game_play_url"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadingComplete(LoadingCompleteEvent event) {
        loadingView.clearViews();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only when the browser has no earlier page to return to.
        if (!browserView.goBackIfPossible()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        browserView.resume();
    }

    @Override
    protected void onPause() {
        browserView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        browserView.destroyWebView();
        super.onDestroy();
    }
}
