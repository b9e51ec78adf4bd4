/*
 * Robolectric tests of the game detail screen: what it shows for the tapped game, star rounding,
 * hidden screenshots and the fallback player count, retrying when the server is down or the game
 * unknown, blocking play of a removed game, favourites mirrored in the drawer, starting play with
 * the next interstitial ad, and share reporting. Details are mostly opened with the intent that a
 * tap on the home list produces, so the extras match what the app passes. The helpers read texts,
 * the resource ids behind drawables and the titles in a drawer row.
 */
package com.mellatec.game;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatec.game.activity.GameDetailActivity;
import com.mellatec.game.activity.GameMainActivity;
import com.mellatec.game.activity.GamePlayActivity;
import com.mellatec.game.cache2.AdManager;
import com.mellatec.game.cache2.UserInfoManager;
import com.mellatec.game.support.Logger;
import com.mellatec.game.views.component.ClickableTextSpan;
import com.mellatec.game.views.mainmode.GameItemHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.ads.StubAd;
import stub.analytics.Analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// NATIVE: real text widths, for ExpandTextView
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDetailTest extends AppTestBase {

    /**
     * Builds and sets up the detail without waiting, unlike showDetail, so loading and retry
     * states can be observed.
     */
    static ActivityController<GameDetailActivity> start(Intent intent) {
        return Robolectric.buildActivity(GameDetailActivity.class, intent).setup();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int image(View view) {
        // The resource id the drawable was created from, for comparison with R.mipmap ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static List<Integer> stars(Activity detail) {
        // One id per rating child, in order, so five full stars read as five R.mipmap.star
        // entries.
        ViewGroup rating = (ViewGroup) detail.findViewById(R.id.game_detail_rating_view);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rating.getChildCount(); i++) {
            ids.add(image(rating.getChildAt(i)));
        }
        return ids;
    }

    /** Titles of a game row of the drawer. */
    static List<String> titles(GameMainActivity home, int rowId, int listId) {
        RecyclerView row = (RecyclerView) home.findViewById(rowId).findViewById(listId);
        row.measure(0, 0);
        // Laying the row out makes it create its item views; an empty row gives an empty list,
        // which the removal check relies on.
        row.layout(0, 0, 4000, 400);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(((TextView) row.getChildAt(i).findViewById(R.id.recently_item_title)).getText().toString());
        }
        return titles;
    }

    static boolean retryShown(View loading) {
        ArrayList<View> found = new ArrayList<>();
        loading.findViewsWithText(found, loading.getContext().getString(R.string.tryagain), View.FIND_VIEWS_WITH_TEXT);
        // True only when exactly one view has the try-again text and that view is shown.
        return found.size() == 1 && found.get(0).isShown();
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void showsTheTappedGame() throws Exception {
        GameMainActivity home = startHome();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview);
        // The player count is read from the home list first, and the detail must show the same
        // text, passed along in the tap's extras.
        String players = ((GameItemHolder) list.findViewHolderForAdapterPosition(2)).numView.getText().toString();
        GameDetailActivity detail = showDetail(tapGame(home, 2));

        assertEquals("Space Runner", text(detail, R.id.game_detail_title_view));
        Object icon = detail.findViewById(R.id.game_detail_image_view).getTag(); // Glide's request
        // Reads the request's private model field, the icon URL Glide was asked to load.
        assertEquals("http://localhost:8360/static/g001/icon.png", field(icon.getClass(), "model").get(icon));
        assertEquals(players, text(detail, R.id.game_detail_user_text));
        assertEquals(Collections.nCopies(5, R.mipmap.star), stars(detail));
        RecyclerView shots = (RecyclerView) detail.findViewById(R.id.game_detail_screenshot_view);
        // The strip is visible with items laid out, and its adapter holds three screenshots.
        assertTrue(shots.isShown() && shots.getChildCount() > 0);
        assertEquals(3, shots.getAdapter().getItemCount());

        TextView desc = (TextView) detail.findViewById(R.id.detail_desc_view);
        String collapsed = desc.getText().toString();
        // Collapsed, the description fits two lines and ends with the More link.
        assertTrue(collapsed, collapsed.startsWith("Dash through an endless") && collapsed.endsWith("... More"));
        assertEquals(2, desc.getLineCount());
        ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableTextSpan.class)[0].onClick(desc);
        // After the span's onClick, called directly as a tap on the link would, the description
        // shows its full text.
        assertTrue(desc.getText().toString().endsWith("mastering the boost timing takes a while."));
    }

    @Test
    public void starsRoundUpNoScreenshotsHideTheStripOwnPlayerCount() throws Exception {
        Intent wordGarden = tapGame(startHome(), 7);
        // Without this extra the detail has to find the player count itself.
        wordGarden.removeExtra("game_play_num");
        GameDetailActivity detail = showDetail(wordGarden);

        // Word Garden: rating 44, ceil(4.4) = 5 stars; no screenshots
        assertEquals(Collections.nCopies(5, R.mipmap.star), stars(detail));
        assertEquals(View.GONE, detail.findViewById(R.id.game_detail_screenshot_view).getVisibility());
        // no player count passed in: the game's own, between its min and max
        int players = Integer.parseInt(text(detail, R.id.game_detail_user_text).replace(",", ""));
        assertTrue(String.valueOf(players), players >= 100 && players <= 600);
    }

    @Test
    public void serverDownShowsRetryAndATapRetries() throws Exception {
        GameMainActivity home = startHome();
        // Switched only after home has loaded, so just the detail's request fails; restored in
        // finally so the retry and later tests reach the server.
        System.setProperty("ulikegame.server", "http://127.0.0.1:1/");
        final GameDetailActivity detail;
        final View loading;
        try {
            // start, not showDetail, because the detail never appears while the server is down.
            detail = start(tapGame(home, 2)).get();
            loading = detail.findViewById(R.id.detail_loading_view);
            waitFor("the retry state", () -> retryShown(loading));
            assertFalse(detail.findViewById(R.id.game_detail_view).isShown());
        } finally {
            System.setProperty("ulikegame.server", server.getUrl());
        }
        // A tap on the loading view retries the request.
        loading.performClick();
        waitFor("the game after a retry", () -> detail.findViewById(R.id.game_detail_view).isShown());
        assertEquals("Space Runner", text(detail, R.id.game_detail_title_view));
    }

    @Test
    public void unknownGameRetriesAndRemovedGameDoesNotPlay() throws Exception {
        GameMainActivity home = startHome();
        // The Space Runner intent, carrying an id the server does not know.
        final View loading = start(tapGame(home, 2).putExtra("game_id_key", "g999")).get()
                .findViewById(R.id.detail_loading_view);
        waitFor("the retry state", () -> retryShown(loading));

        // g007 is removed (state 1)
        GameDetailActivity removed = showDetail(tapGame(home, 8));
        assertEquals("Retro Racer", text(removed, R.id.game_detail_title_view));
        assertEquals(4, Collections.frequency(stars(removed), R.mipmap.star)); // rating 31: ceil(3.1) of 5
        removed.findViewById(R.id.game_detail_play_view).performClick();
        assertEquals("This game has been removed", ShadowToast.getTextOfLatestToast());
        // Only the toast: no activity is started.
        assertNull(shadowOf(removed).getNextStartedActivity());
    }

    @Test
    public void favouriteIsAddedRemovedAndKept() throws Exception {
        GameMainActivity home = startHome();
        Intent spaceRunner = tapGame(home, 2);
        ActivityController<GameDetailActivity> first = start(spaceRunner);
        final ImageView heart = (ImageView) first.get().findViewById(R.id.game_favour_btn);
        waitFor("the game's detail", () -> heart.isShown());
        // A game that is not a favourite starts with the empty heart.
        assertEquals(R.mipmap.collection_icon_n, image(heart));

        heart.performClick();
        // The heart switches at once, before the drawer catches up.
        assertEquals(R.mipmap.collection_icon_h, image(heart));
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        // stored, and the CollectionEvent refreshes the drawer's favourites
        waitFor("the drawer's favourite", () -> titles(home, R.id.drawer_favourite_view, R.id.favourite_game_view)
                .equals(Arrays.asList("Space Runner")));
        // The first detail is destroyed before the same game is opened again, so the filled heart
        // must come from what was stored.
        first.pause().stop().destroy();

        final ImageView again = (ImageView) showDetail(spaceRunner).findViewById(R.id.game_favour_btn);
        waitFor("the heart of a favourite", () -> image(again) == R.mipmap.collection_icon_h);
        again.performClick();
        assertEquals(R.mipmap.collection_icon_n, image(again));
        // Removing it empties the drawer's favourites row again.
        waitFor("the favourite removed", () -> titles(home, R.id.drawer_favourite_view, R.id.favourite_game_view)
                .isEmpty());
    }

    @Test
    public void playOpensTheGameRecordsItAndShowsAnAd() throws Exception {
        GameMainActivity home = startHome();
        Field interstitial = field(AdManager.class, "interstitial");
        // AdManager's private interstitial holds the ad loaded at startup.
        StubAd loaded = (StubAd) interstitial.get(AdManager.getInstance(home));
        assertTrue(loaded.isLoaded());
        GameDetailActivity detail = showDetail(tapGame(home, 2));
        detail.findViewById(R.id.game_detail_play_view).performClick();

        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(GamePlayActivity.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra("game_play_url");
        // [^&]* lets gaid, dev_id and uid be empty, while site_id needs at least one character and
        // native_client must be 1.
        assertTrue(url, url.matches("http://localhost:8360/static/g001/index.html"
                + "\\?gaid=[^&]*&dev_id=[^&]*&uid=[^&]*&site_id=[^&]+&native_client=1"));
        // Id, title and icon URL travel as extras, which the play screen's loading view reads.
        assertEquals("g001 Space Runner http://localhost:8360/static/g001/icon.png", play.getStringExtra("game_id_key")
                + " " + play.getStringExtra("game_title_key") + " " + play.getStringExtra("game_icon_url"));

        waitFor("the drawer's recently played", () -> titles(home, R.id.drawer_recently_view, R.id.recently_game_view)
                .equals(Arrays.asList("Space Runner")));
        // the loaded interstitial was shown, the next one is loaded
        assertFalse(loaded.isLoaded());
        // The shown ad is used up, and AdManager now holds a new instance that is already loaded.
        StubAd next = (StubAd) interstitial.get(AdManager.getInstance(home));
        assertTrue(next != loaded && next.isLoaded());
    }

    @Test
    public void shareAnswersTheListenerAndReportsTheClick() throws Exception {
        Field debug = field(Logger.class, "debugEnabled");
        // Turns Logger output on so the listener's log reaches ShadowLog; finally turns it off
        // again for the other tests.
        debug.set(null, true);
        try {
            GameDetailActivity detail = showDetail(tapGame(startHome(), 2));
            View share = detail.findViewById(R.id.detail_share_view);
            assertTrue(share.isShown());
            // Cleared so the last UserInfoManager entry comes from this click.
            ShadowLog.clear();
            share.performClick();
            // the ShareSDK stand-in answers UserInfoManager's shareListener, which logs it
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UserInfoManager");
            assertEquals("onComplete", logs.get(logs.size() - 1).msg);
            Analytics.Event last = Analytics.getEvents().get(Analytics.getEvents().size() - 1);
            assertEquals("detail_share_click", last.name);
            // keyevent joins the game id and name with an underscore.
            assertEquals("g001_Space Runner", last.params.getString("keyevent"));
        } finally {
            debug.set(null, false);
        }
    }
}
