/*
 * Home screen that builds a GameMainView in code as its content. That view holds the game list and
 * a side drawer with a user header, recently played and favourite lists, and a navigation list.
 * Tapping the title opens the drawer, and drawer rows start the matching activity. The activity
 * refreshes the header and title image on UserUpdateEvent, refreshes the list adapter on resume
 * and releases child views on pause. On destroy it unregisters itself and the two drawer lists
 * from EventBus, then destroys the main view.
 */
package com.mellatec.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellatec.game.R;
import com.mellatec.game.model.Size;
import com.mellatec.game.support.event.UserUpdateEvent;
import com.mellatec.game.views.mainmode.DrawerHeaderView;
import com.mellatec.game.views.mainmode.GameFavouriteView;
import com.mellatec.game.views.mainmode.GameMainRecentlyPlayView;
import com.mellatec.game.views.mainmode.GameMainView;
import com.mellatec.game.views.mainmode.adapter.NavigationAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 启动页: 游戏首页和侧边栏
 */
public class GameMainActivity extends Activity {

    GameMainView mainView;
    DrawerHeaderView headerView;
    GameMainRecentlyPlayView recentlyView;
    GameFavouriteView favouriteView;

    // 侧边栏导航项及其打开的页面
    final Size[] navigationItems = new Size[]{
            new Size(R.mipmap.star, R.string.recently_played),
            new Size(R.mipmap.collection_icon_h, R.string.favourites),
            new Size(R.drawable.game_def_title, R.string.edit_account)};
    /**
     * Parallel to navigationItems: the row at position i opens navigationScreens[i], so both
     * arrays must keep the same order and length.
     */
    final Class<?>[] navigationScreens = new Class<?>[]{
            GameRecentlyDetailActivity.class, GameFavouriteDetailActivity.class, EditAccountActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        mainView = new GameMainView(this);
        setContentView(mainView);

        // These drawer views live inside mainView, so findViewById finds them only after
        // setContentView above.
        headerView = (DrawerHeaderView) findViewById(R.id.drawer_header_view);
        recentlyView = (GameMainRecentlyPlayView) findViewById(R.id.drawer_recently_view);
        recentlyView.setSource("account_used");
        favouriteView = (GameFavouriteView) findViewById(R.id.drawer_favourite_view);

        ListView navigationList = (ListView) findViewById(R.id.drawer_navigation_list);
        navigationList.setAdapter(new NavigationAdapter(this, navigationItems));
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(GameMainActivity.this, navigationScreens[position]));
            }
        });

        mainView.setTitleOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainView.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Delivered on the main thread because it touches views, even when the event is posted from
     * another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUpdate(UserUpdateEvent event) {
        headerView.updateUserInfo();
        mainView.updateTitleImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainView.refreshAdapter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainView.releaseChildViews();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before mainView.destroy so no event reaches views that are being torn down.
        EventBus.getDefault().unregister(this);
        recentlyView.unregisterEventBus();
        favouriteView.unregisterEventBus();
        mainView.destroy();
        super.onDestroy();
    }
}
