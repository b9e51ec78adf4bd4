/*
 * Shows one game's detail page: both the title bar text and the GameDetailView binding come from
 * the launching Intent's extras, read under game_id_key, game_title_key, game_play_num and
 * pager_open_source.
 */
package com.mellatec.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mellatec.game.R;
import com.mellatec.game.views.mainmode.GameDetailView;

/**
 * 游戏详情
 */
public class GameDetailActivity extends Activity {

    GameDetailView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.detail_title_view)).setText(intent.getStringExtra("game_title_key"));

        detailView = (GameDetailView) findViewById(R.id.game_detail_main_view);
        detailView.setShareView(findViewById(R.id.detail_share_view));
        // A missing game_play_num extra reads as 0; missing string extras arrive as null.
        detailView.bind(intent.getStringExtra("game_id_key"), intent.getStringExtra("game_title_key"),
                intent.getIntExtra("game_play_num", 0), intent.getStringExtra("pager_open_source"));
    }
}
