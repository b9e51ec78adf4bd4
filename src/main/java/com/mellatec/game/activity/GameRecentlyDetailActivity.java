/*
 * Lists the recently played games in a four-column GridView and opens a game's detail screen when
 * one is tapped. The games are read once in onCreate through TaskExecutor and handed to the
 * adapter inside a postToMain callback. The screen subscribes to no events, so the grid does not
 * refresh while it stays open.
 */
package com.mellatec.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mellatec.game.R;
import com.mellatec.game.UlikeGameApplication;
import com.mellatec.game.cache2.UserInfoManager;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.task.TaskExecutor;
import com.mellatec.game.views.mainmode.adapter.RecentGameAdapter;

import java.util.List;

/**
 * 全部最近玩过的游戏
 */
public class GameRecentlyDetailActivity extends Activity {

    RecentGameAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.recently_played);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(4);
        adapter = new RecentGameAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes the adapter directly, and the cast expects the adapter
                // to hold GameItemBean items.
                GameItemBean item = (GameItemBean) adapter.getItem(position);
                Intent intent = new Intent(GameRecentlyDetailActivity.this, GameDetailActivity.class);
                intent.putExtra("game_id_key", item.gameId);
                intent.putExtra("game_title_key", item.gameName);
                // Marks this screen as the opener; AccountTest expects recently_played here and
                // account_used from the drawer's row.
                intent.putExtra("pager_open_source", "recently_played");
                startActivity(intent);
            }
        });
        setContentView(gridView);

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<GameItemBean> games = UserInfoManager.getInstance(GameRecentlyDetailActivity.this).getRecentGames();
                // The adapter is only changed inside this callback, never on the loading thread.
                UlikeGameApplication.getInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(games);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
