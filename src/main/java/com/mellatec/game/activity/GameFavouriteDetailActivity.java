/*
 * Shows every favourite game in a four-column grid and keeps it current. onCreate builds the
 * RecyclerView and adapter, registers with the default EventBus and makes the first load, and each
 * CollectionEvent then triggers a full reload. A load reads the list through TaskExecutor and
 * hands it to the adapter inside a postToMain callback. The EventBus registration made in onCreate
 * is undone in onDestroy.
 */
package com.mellatec.game.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mellatec.game.R;
import com.mellatec.game.UlikeGameApplication;
import com.mellatec.game.cache2.UserInfoManager;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.event.CollectionEvent;
import com.mellatec.game.support.task.TaskExecutor;
import com.mellatec.game.views.mainmode.adapter.FavoriteGameAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 全部收藏的游戏
 */
public class GameFavouriteDetailActivity extends Activity {

    /**
     * Set in onCreate before any load or registration, so the posted callback and the event
     * handler never find it null.
     */
    FavoriteGameAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.favourites);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new FavoriteGameAdapter(this);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);

        EventBus.getDefault().register(this);
        loadFavourites();
    }

    void loadFavourites() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // AccountTest expects this call to return every favourite, newest first.
                final List<GameItemBean> games = UserInfoManager.getInstance(GameFavouriteDetailActivity.this).getCollectedGames(null, 0);
                UlikeGameApplication.getInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Runs in the postToMain callback, and the whole list is replaced on each
                        // load rather than patched.
                        adapter.setItems(games);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefresh(CollectionEvent event) {
        loadFavourites();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
