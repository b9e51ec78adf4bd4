package com.mellatec.game;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mellatec.game.activity.GameDetailActivity;
import com.mellatec.game.activity.GamePlayActivity;
import com.mellatec.game.support.DeviceInfo;
import com.mellatec.game.support.SpUtils;
import com.mellatec.game.webbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSslErrorHandler;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GamePlayTest extends AppTestBase {

    /**
     * Set by openFirstGame; null until it has run.
     */
    private ActivityController<GamePlayActivity> controller;
    private GamePlayActivity play;
    private BridgeWebView web;
    private WebViewClient client;

    /** Home, tap the first game, its detail, Play: the play screen as the user reaches it. */
    private void openFirstGame() throws Exception {
        // Position 2 is the first game, after the banner at 0 and the recently played row at 1.
        GameDetailActivity detail = showDetail(tapGame(startHome(), 2));
        detail.findViewById(R.id.game_detail_play_view).performClick();
        // Robolectric only records the intent the Play click started, so that intent is replayed
        // into a new controller taken through setup.
        controller = Robolectric.buildActivity(GamePlayActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        play = controller.get();
        web = find(play.getWindow().getDecorView());
        client = shadowOf(web).getWebViewClient();
    }

    /**
     * Depth-first search in child index order that returns the first BridgeWebView, the root
     * included, or null. For a non-ViewGroup the instanceof check fails before the cast, so the
     * loop never runs.
     */
    private static BridgeWebView find(View view) {
        if (view instanceof BridgeWebView) {
            return (BridgeWebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BridgeWebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String bridge(String action, String json) {
        return "ulikegame://" + action + "?p=" + Uri.encode(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
    }

    /**
     * The values are pasted in without escaping, so they must not contain quotes; req("t1", "")
     * gives {"track_id":"t1","callback":"onBridge","placement_id":""}.
     */
    private static String req(String trackId, String placement) {
        return "{\"track_id\":\"" + trackId + "\",\"callback\":\"onBridge\",\"placement_id\":\"" + placement + "\"}";
    }

    /** The page's part: opens a URL; answers whether the app took it, and what it loaded back. */
    private List<String> page(String url, boolean consumed) {
        final List<String> loads = new ArrayList<>();
        // loadUrl is overridden to record instead of load, so every answer the client sends
        // through the view it was handed is captured in order.
        WebView recorder = new WebView(play) {
            @Override
            public void loadUrl(String loaded) {
                loads.add(loaded);
            }
        };
        // The URL serves as the assertion message; true means the client consumed the URL.
        assertEquals(url, consumed, client.shouldOverrideUrlLoading(recorder, url));
        return loads;
    }

    /**
     * Checks only the prefix up to the third argument, which is the Base64 payload, and leaves
     * decoding that payload to callers.
     */
    private static void assertCallback(String url, String trackId, String status) {
        assertTrue(url, url.startsWith("javascript:onBridge('" + trackId + "','" + status + "','"));
    }

    @Test
    public void playOpensTheGameUnderItsLoadingViewUntilThePageIsLoaded() throws Exception {
        openFirstGame();
        String url = shadowOf(web).getLastLoadedUrl();
        // The game page URL takes gaid as its first query parameter and native_client=1 as its
        // last.
        assertTrue(url, url.startsWith("http://localhost:8360/static/g001/index.html?gaid="));
        assertTrue(url, url.endsWith("&native_client=1"));
        TextView name = (TextView) play.findViewById(R.id.game_name_view);
        assertEquals("Space Runner", name.getText().toString());
        // The name sits on the loading view that covers the game until the page reports it is
        // done.
        assertTrue(name.isShown());
        View icon = play.findViewById(R.id.game_icon_view);
        // The icon view's tag holds its image request, and that request's model field, read by
        // reflection, is the URL being loaded.
        assertEquals("http://localhost:8360/static/g001/icon.png", ReflectionHelpers.getField(icon.getTag(), "model"));
        assertTrue(shadowOf(web).wasOnResumeCalled());

        // A bare loading-complete URL is consumed. After it the loading view leaves the tree,
        // hence the null lookup, while the page URL stays the last one loaded.
        assertTrue(client.shouldOverrideUrlLoading(web, "ulikegame://loading-complete"));
        waitFor("the loading view to go", () -> play.findViewById(R.id.game_name_view) == null);
        assertTrue(web.isShown());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // With history, back steps the WebView back and the screen stays open; without history,
        // the activity finishes.
        shadowOf(web).setCanGoBack(true);
        play.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(play.isFinishing());
        shadowOf(web).setCanGoBack(false);
        play.onBackPressed();
        assertTrue(play.isFinishing());

        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        ShadowWebView shadow = shadowOf(web);
        controller.stop().destroy();
        assertTrue(shadow.wasDestroyCalled());
    }

    @Test
    public void initAnswersWithTrackIdAndDeviceParams() throws Exception {
        UlikeGameApplication app = UlikeGameApplication.getInstance();
        // ANDROID_ID and the stored gaid are set, and DeviceInfo is initialised, before the game
        // opens; the init reply must echo both values.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        SpUtils.put(app, "ulike_game_data", "gaid", "gaid-42");
        DeviceInfo.getInstance().init(app);
        openFirstGame();
        assertTrue(client.shouldOverrideUrlLoading(web, bridge("init", req("t1", ""))));
        String url = shadowOf(web).getLastLoadedUrl();
        assertCallback(url, "t1", "inited");
        // The payload is the third argument, taken from after the last ,' and with the closing ')
        // cut off; for "...','QUJD')" this gives QUJD.
        String payload = url.substring(url.lastIndexOf(",'") + 2, url.length() - 2);
        JSONObject msg = new JSONObject(new String(Base64.decode(payload, Base64.DEFAULT)));
        assertEquals(0, msg.getInt("switch"));
        assertEquals("gaid-42", msg.getString("gaid"));
        assertEquals("a1b2c3", msg.getString("dev_id"));
    }

    @Test
    public void pageLoadsThenShowsAnAd() throws Exception {
        openFirstGame();
        // load is sent with the real WebView, so its loaded answer is the last URL that view
        // loaded.
        assertTrue(client.shouldOverrideUrlLoading(web, bridge("load", req("t2", "reward_1"))));
        assertCallback(shadowOf(web).getLastLoadedUrl(), "t2", "loaded");
        List<String> shown = page(bridge("show", req("t3", "reward_1")), true);
        // A shown ad answers twice under one track id: rewarded, then closed.
        assertEquals(2, shown.size());
        assertCallback(shown.get(0), "t3", "rewarded");
        assertCallback(shown.get(1), "t3", "closed");
    }

    @Test
    public void adsAnswerErrorWhenNothingLoads() throws Exception {
        openFirstGame();
        // An empty placement loads nothing and gets a single error answer.
        List<String> loads = page(bridge("load", req("t4", "")), true);
        assertEquals(1, loads.size());
        assertCallback(loads.get(0), "t4", "error");
        assertCallback(page(bridge("show", req("t5", "")), true).get(0), "t5", "error");
        // nothing loaded for this placement, then an ad shown once is gone
        assertCallback(page(bridge("show", req("t6", "reward_2")), true).get(0), "t6", "error");
        // After a load, reward_2 shows once with both answers, and the next show gets error again.
        page(bridge("load", req("t7", "reward_2")), true);
        assertEquals(2, page(bridge("show", req("t8", "reward_2")), true).size());
        assertCallback(page(bridge("show", req("t9", "reward_2")), true).get(0), "t9", "error");
    }

    @Test
    public void bridgeUrlsWithoutParamsAreConsumedWithoutCallback() throws Exception {
        openFirstGame();
        // Each of these is consumed with no answer: a URL with no p, a p that is not Base64, a
        // JSON array instead of an object, and an unknown action.
        assertTrue(page("ulikegame://init", true).isEmpty());
        assertTrue(page("ulikegame://load?p=not*base64", true).isEmpty());
        assertTrue(page("ulikegame://show?p=" + Base64.encodeToString("[1]".getBytes(), Base64.NO_WRAP), true).isEmpty());
        assertTrue(page("ulikegame://unknown?p=" + Base64.encodeToString("{}".getBytes(), Base64.NO_WRAP), true).isEmpty());
    }

    @Test
    public void storeLinksOpenTheStoreAppOtherLinksLoadAndSslErrorsCancel() throws Exception {
        openFirstGame();
        // A plain http link is not consumed, so the WebView loads it itself and nothing is sent
        // back.
        assertTrue(page("http://localhost:8360/static/g001/level2.html", false).isEmpty());

        // no store app: consumed, nothing opened
        page("market://details?id=com.other.game", true);
        assertNull(shadowOf(play).getNextStartedActivity());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(play.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.package.name")), store);
        page("https://play.google.com/store/apps/details?id=com.other.game", true);
        Intent opened = shadowOf(play).getNextStartedActivity();
        assertEquals("market://details?id=com.other.game", opened.getDataString());
        assertEquals("com.android.vending", opened.getPackage());
        page("market://details?id=com.third.game", true);
        assertEquals("market://details?id=com.third.game", shadowOf(play).getNextStartedActivity().getDataString());

        // The client cancels on an SSL error, and it handles the call with a null SslError.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(web, handler, null);
        assertTrue(((ShadowSslErrorHandler) Shadow.extract(handler)).wasCancelCalled());
    }
}
