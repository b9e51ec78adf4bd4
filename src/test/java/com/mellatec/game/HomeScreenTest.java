/*
 * Tests the home screen against the stub game server. The tests cover the first page and the
 * cycling banner, load-more paging and pull-to-refresh, falling back to games saved in the local
 * database when the server is down, taps that open other screens, the drawer and its user header,
 * and the lifecycle of the banner timer and EventBus registration. Static helpers reach the main
 * view, advance the main looper's clock, read which resource a drawable came from, and produce a
 * URL for a stopped server. The tests that point the app at another server through the
 * ulikegame.server system property set it back to the running stub before they end.
 */
package com.mellatec.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellatec.game.activity.EditAccountActivity;
import com.mellatec.game.activity.GameDetailActivity;
import com.mellatec.game.activity.GameFavouriteDetailActivity;
import com.mellatec.game.activity.GameMainActivity;
import com.mellatec.game.activity.GameRecentlyDetailActivity;
import com.mellatec.game.cache.GameDatabase;
import com.mellatec.game.cache.GameListDao;
import com.mellatec.game.cache2.UserInfoManager;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.event.UserUpdateEvent;
import com.mellatec.game.views.component.LoadingView;
import com.mellatec.game.views.mainmode.GameItemHolder;
import com.mellatec.game.views.mainmode.GameMainView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTestBase {

    static GameMainView mainView(GameMainActivity activity) {
        // The content frame holds the GameMainView as its first child.
        return (GameMainView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward and runs whatever falls due, so the banner's timed
        // flips happen without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int drawableRes(ImageView view) {
        // The resource id the drawable was created from tells the highlighted dot image from the
        // normal one.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeScreenShowsTheServersFirstPage() throws Exception {
        GameMainActivity activity = startHome();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // banner, recently played row, 10 games, loading row
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.main_loading_view).getVisibility());
        GameItemHolder first = (GameItemHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("Space Runner", first.nameView.getText().toString());
        // The count is shown with thousands separators, so commas are stripped before parsing; any
        // count from 500 to 2000 passes.
        int players = Integer.parseInt(first.numView.getText().toString().replace(",", ""));
        assertTrue(players >= 500 && players <= 2000);
        // The bottom strip of the card is a plain colour drawable with exactly this ARGB value.
        assertEquals(0xFF3F51B5, ((ColorDrawable) first.bottomLayout.getBackground()).getColor());

        // the banner of the first three cycles with its dots
        ViewPager banner = (ViewPager) activity.findViewById(R.id.banner_cardpager);
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.banner_indicator);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(0, banner.getCurrentItem());
        // The timings fit one step every 3 seconds: after 3100 ms the banner is on card 1, with
        // dot 1 highlighted and dot 0 back to normal. 6100 ms later it has stepped 1 to 2 to 0,
        // wrapping to the first card.
        idle(3100);
        assertEquals(1, banner.getCurrentItem());
        assertEquals(R.mipmap.gamebanner_round_h, drawableRes((ImageView) dots.getChildAt(1)));
        assertEquals(R.mipmap.gamebanner_round_n, drawableRes((ImageView) dots.getChildAt(0)));
        idle(6100);
        assertEquals(0, banner.getCurrentItem());

        // The loading row is the last position, 12; scrolling there, then a manual measure and a
        // layout at 1000x4000, binds it so its holder can be found.
        list.scrollToPosition(12);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertNotNull(list.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.game_main_list_loading_progressBar));

        final GameListDao dao = GameListDao.getInstance(GameDatabase.getInstance(activity));
        // The save into the game database may finish after the screen shows, so the test polls
        // until all ten rows are stored.
        waitFor("the first page saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dao.getAllGames() != null && dao.getAllGames().size() == 10;
            }
        });
    }

    static String deadServer() throws Exception {
        // Returns the URL of a server that has already stopped, so requests sent there fail.
        GameServer gone = GameServer.start(0);
        gone.stop();
        return gone.getUrl();
    }

    static void waitForCount(final RecyclerView list, final int count) throws Exception {
        // Polls until the adapter holds exactly count items.
        waitFor(count + " items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    @Test
    public void loadMoreAppendsThenStopsAtTheEndAndRefreshReloads() throws Exception {
        final GameMainActivity activity = startHome();
        final GameMainView main = mainView(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);

        // a failed page: the toast, and loading stays possible
        System.setProperty("ulikegame.server", deadServer());
        // The far scroll reaches the loading row and asks the dead server for the next page. The
        // failure gives the try-again toast, keeps hasMore true and adds no rows, so the count
        // stays 13.
        list.scrollBy(0, 20000);
        waitFor("the failure toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.tryagain).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(main.hasMore);
        assertEquals(13, list.getAdapter().getItemCount());

        System.setProperty("ulikegame.server", server.getUrl());
        // With the server back, scrolling up and down again triggers another load, and the second
        // page adds two games, 13 to 15.
        list.scrollBy(0, -20000);
        list.scrollBy(0, 20000);
        waitForCount(list, 15);
        // A small scroll up and back asks for a third page, which comes back empty; that clears
        // hasMore and leaves the count at 15.
        list.scrollBy(0, -100);
        list.scrollBy(0, 20000);
        waitFor("the empty page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !main.hasMore;
            }
        });
        assertEquals(15, list.getAdapter().getItemCount());

        // pull to refresh, from the top: the first page again
        list.scrollBy(0, -20000);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from the private mListener field and called directly,
        // standing in for a pull gesture. The list then returns to the first page of 13 items with
        // hasMore set again.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitForCount(list, 13);
        assertTrue(main.hasMore);
    }

    @Test
    public void serverDownShowsSavedGamesElseRetries() throws Exception {
        startHome();
        System.setProperty("ulikegame.server", deadServer());
        // saved by the last successful load
        GameMainActivity again = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        final RecyclerView saved = (RecyclerView) again.findViewById(R.id.recyclerview);
        waitForCount(saved, 13);
        assertEquals("Space Runner", ((TextView) saved.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.game_name)).getText().toString());

        // nothing saved: the retry state, then a tap with the server back
        GameListDao.getInstance(GameDatabase.getInstance(again)).clearAll();
        // With the saved games cleared as well, loading stops but the loading view stays visible
        // as the retry target, and the try-again toast appears.
        final GameMainActivity empty = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        final LoadingView loading = (LoadingView) empty.findViewById(R.id.main_loading_view);
        waitFor("the retry state", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isLoading();
            }
        });
        assertEquals(empty.getString(R.string.tryagain), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, loading.getVisibility());
        System.setProperty("ulikegame.server", server.getUrl());
        // The tap retries at once, so the view reports loading before any answer arrives, and it
        // is hidden once the list fills.
        loading.performClick();
        assertTrue(loading.isLoading());
        waitForCount((RecyclerView) empty.findViewById(R.id.recyclerview), 13);
        assertEquals(View.GONE, loading.getVisibility());

        // an empty first page (the stub pages past its games): the retry state too
        System.setProperty("ulikegame.server", server.getUrl() + "games?offset=99&");
        // A base URL carrying offset=99 makes the first page come back empty, and an empty first
        // page also ends in the retry state.
        final LoadingView none = (LoadingView) Robolectric.buildActivity(GameMainActivity.class).setup().get().findViewById(R.id.main_loading_view);
        waitFor("the retry state on an empty page", () -> !none.isLoading());
        // Restores the running server for the tests that follow.
        System.setProperty("ulikegame.server", server.getUrl());
    }

    static GameItemBean game(String id, String name) {
        // Only the id and name are set, which is all the recently played list is checked for.
        GameItemBean game = new GameItemBean();
        game.gameId = id;
        game.gameName = name;
        return game;
    }

    @Test
    public void tapsOpenTheDetailAndRecentlyPlayedRowShowsOncePlayed() throws Exception {
        GameMainActivity activity = startHome();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        GameItemHolder first = (GameItemHolder) list.findViewHolderForAdapterPosition(2);
        // Tapping a game opens the detail screen with the game's id and title, the source
        // gamelist, and a play count equal to the shown number without commas.
        first.itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("g001", intent.getStringExtra("game_id_key"));
        assertEquals("Space Runner", intent.getStringExtra("game_title_key"));
        assertEquals("gamelist", intent.getStringExtra("pager_open_source"));
        assertEquals(first.numView.getText().toString().replace(",", ""), String.valueOf(intent.getIntExtra("game_play_num", 0)));

        ViewPager banner = (ViewPager) activity.findViewById(R.id.banner_cardpager);
        // Tapping the banner's first child opens the same game, with the source bigcard.
        banner.getChildAt(0).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("g001", intent.getStringExtra("game_id_key"));
        assertEquals("bigcard", intent.getStringExtra("pager_open_source"));

        // the recently played row: hidden until a game is played, then newest first
        final View row = list.findViewHolderForAdapterPosition(1).itemView;
        // Row 1 stays GONE while no game has been played.
        assertEquals(View.GONE, row.getVisibility());
        UserInfoManager users = UserInfoManager.getInstance(activity);
        users.addRecentGame(game("g002", "Candy Match"));
        // The short sleep keeps the two games' timestamps apart, so Bubble Pop, added second,
        // comes first in the list.
        Thread.sleep(20);
        users.addRecentGame(game("g005", "Bubble Pop"));
        final RecyclerView played = (RecyclerView) row.findViewById(R.id.recently_game_view);
        waitFor("two played games", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row.isShown() && played.getAdapter().getItemCount() == 2;
            }
        });
        // The outer list is laid out again so that the inner list places its items and holder 0
        // exists.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        View newest = played.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bubble Pop", ((TextView) newest.findViewById(R.id.recently_item_title)).getText().toString());
        newest.performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("g005", intent.getStringExtra("game_id_key"));
        // Games opened from the recently played row carry home_used, and the row's more button
        // opens the recently played screen.
        assertEquals("home_used", intent.getStringExtra("pager_open_source"));
        row.findViewById(R.id.recently_more_btn).performClick();
        assertEquals(GameRecentlyDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static String startedScreen(GameMainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerOpensFromTheAvatarAndItsEntriesOpenTheirScreens() throws Exception {
        final GameMainActivity activity = startHome();
        GameMainView main = mainView(activity);
        // Tapping the title avatar opens the drawer.
        activity.findViewById(R.id.back_view_title).performClick();
        // the drawer slides in as frames are drawn
        View root = activity.getWindow().getDecorView();
        // Drawing the decor view once per 16 ms of looper time for 60 frames, about a second, lets
        // the drawer's slide run to its end.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            root.draw(canvas);
        }
        assertTrue(main.isDrawerOpen(GravityCompat.START));

        final TextView id = (TextView) activity.findViewById(R.id.game_main_drawerLayout_userid);
        waitFor("the user id the server assigned", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The id appears once the server has assigned the user, and the pattern allows a
                // space on either side of the colon, as in ID: u123 or ID : u123.
                return id.getText().toString().matches("ID ?: ?u\\d+");
            }
        });
        TextView name = (TextView) activity.findViewById(R.id.game_main_drawerLayout_username);
        assertEquals(activity.getString(R.string.default_user_name), name.getText().toString());

        activity.findViewById(R.id.game_main_drawerLayout_usertitle).performClick();
        assertEquals(EditAccountActivity.class.getName(), startedScreen(activity));
        ListView entries = (ListView) activity.findViewById(R.id.drawer_navigation_list);
        String[] screens = {GameRecentlyDetailActivity.class.getName(), GameFavouriteDetailActivity.class.getName(),
                EditAccountActivity.class.getName()};
        for (int i = 0; i < screens.length; i++) {
            // performItemClick is given the list's child at each index. Rows 0 to 2 open the
            // recently played, favourites and edit account screens.
            entries.performItemClick(entries.getChildAt(i), i, i);
            assertEquals(screens[i], startedScreen(activity));
        }

        // a UserUpdateEvent refreshes the header and the title avatar
        UserInfoManager users = UserInfoManager.getInstance(activity);
        // The nickname is changed in place and a new avatar is stored under the user's title path.
        // Posting UserUpdateEvent and idling the looper once delivers the event, after which the
        // header shows Neo.
        users.getUserInfo().setNickname("Neo");
        Bitmap avatar = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        users.updateAvatar(users.getUserInfo().titlePath, avatar);
        EventBus.getDefault().post(new UserUpdateEvent());
        idle(0);
        assertEquals("Neo", name.getText().toString());
        ImageView title = (ImageView) activity.findViewById(R.id.back_view_title);
        // Compared by identity: the title ImageView must hold the very bitmap passed to
        // updateAvatar.
        assertTrue(((BitmapDrawable) title.getDrawable()).getBitmap() == avatar);
    }

    @Test
    public void pauseStopsTheBannerResumeRestartsItDestroyUnregisters() throws Exception {
        startHome();
        // A second home screen with its own controller is built so its lifecycle can be stepped,
        // and the banner is taken from inside its list row 0.
        ActivityController<GameMainActivity> controller = Robolectric.buildActivity(GameMainActivity.class).setup();
        GameMainActivity activity = controller.get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        waitForCount(list, 13);
        ViewPager banner = (ViewPager) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner_cardpager);

        controller.pause();
        // While paused, the banner stays on card 0 even after 4000 ms; after resume, it moves to
        // card 1 within 3100 ms.
        idle(4000);
        assertEquals(0, banner.getCurrentItem());
        controller.resume();
        idle(3100);
        assertEquals(1, banner.getCurrentItem());

        GameMainView main = mainView(activity);
        View recently = activity.findViewById(R.id.drawer_recently_view);
        View favourites = activity.findViewById(R.id.drawer_favourite_view);
        // The main view is registered with the default EventBus while the screen lives. After
        // destroy, none of the activity, the main view or the two drawer views is registered.
        assertTrue(EventBus.getDefault().isRegistered(main));
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
        assertFalse(EventBus.getDefault().isRegistered(main));
        assertFalse(EventBus.getDefault().isRegistered(recently));
        assertFalse(EventBus.getDefault().isRegistered(favourites));
    }
}
