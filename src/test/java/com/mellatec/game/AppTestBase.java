package com.mellatec.game;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.mellatec.game.activity.GameDetailActivity;
import com.mellatec.game.activity.GameMainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stub.server.GameServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub game server on a free port and points the app at it before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port.
        server = GameServer.start(0);
        // Tests that point the app elsewhere must restore this URL afterwards.
        System.setProperty("ulikegame.server", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts the app as its launcher does and waits until the home screen lists games. */
    protected static GameMainActivity startHome() throws Exception {
        final GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        waitFor("the home screen's list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Visible and non-empty means the server's list has arrived and been bound.
                return list.isShown() && list.getAdapter().getItemCount() > 0;
            }
        });
        return activity;
    }

    /** Taps the game at the home list's adapter position; returns the started intent. */
    protected static Intent tapGame(GameMainActivity home, int position) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview);
        // Scrolling and laying out make sure a view holder exists for the position; without them
        // the lookup returns null.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Starts the game's detail with the tap's intent and waits until the game is shown. */
    protected static GameDetailActivity showDetail(Intent intent) throws Exception {
        final GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
        waitFor("the game's detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.game_detail_view).isShown();
            }
        });
        return detail;
    }

    /** Runs the main looper until the condition holds (background threads are real). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Gives background work up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs main-thread work that background threads have posted, such as postToMain
            // results, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Fails with the name of what never happened.
        assertTrue("timed out waiting for " + what, false);
    }
}
