/*
 * Shows a horizontal strip of recently played games, with a button that opens the full
 * recent-games screen and reports a click event chosen by the source string. Recent games are
 * loaded on TaskExecutor's thread and posted back to the main thread, and every CacheChangedEvent
 * from the EventBus reloads them. As in the favourites strip, the setVisibility override keeps the
 * view GONE while there are no games, and setVisibilityForSuper skips that rule.
 * unregisterEventBus must be called to undo the registration made at construction. The top and
 * bottom padding views keep their layout visibility until showPaddingViews is called.
 */
package com.mellatec.game.views.mainmode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mellatec.game.R;
import com.mellatec.game.UlikeGameApplication;
import com.mellatec.game.activity.GameRecentlyDetailActivity;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.DisplayUtil;
import com.mellatec.game.support.event.CacheChangedEvent;
import com.mellatec.game.cache2.EventReporter;
import com.mellatec.game.cache2.UserInfoManager;
import com.mellatec.game.support.task.TaskExecutor;
import com.mellatec.game.views.mainmode.adapter.SourceGameAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameMainRecentlyPlayView extends RelativeLayout {
    RecyclerView recyclerView;
    View moreButton;
    List<GameItemBean> games;
    SourceGameAdapter adapter;
    View topPaddingView;
    View bottomPaddingView;
    /**
     * Only "home_used" and "account_used" lead to a click event from the more button.
     */
    String source;

    public GameMainRecentlyPlayView(Context context) {
        this(context, null);
    }

    public GameMainRecentlyPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameMainRecentlyPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Stores the source for the more-button click and passes it on to the adapter.
     */
    public void setSource(String source) {
        this.source = source;
        if(adapter!=null) {
            adapter.setSource(this.source);
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.game_main_recently_view, this);

        recyclerView = (RecyclerView) findViewById(R.id.recently_game_view);
        moreButton = findViewById(R.id.recently_more_btn);
        // games is still null here, so the view always starts collapsed. Existing LayoutParams get
        // height 0; otherwise new match-parent by 0 params are set. The view is then hidden.
        if(games==null||games.size()==0){
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if(layoutParams!=null) {
                layoutParams.height = 0;
            } else {
                setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0));
            }
            setVisibility(GONE);
        }
        adapter = new SourceGameAdapter(getContext());
        // The adapter starts with the null list; loadRecentlyPlayed supplies the real one.
        adapter.setItems(games);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A 20dp left gap goes before every item except the first.
        final int spacing = DisplayUtil.dpToPx(getContext(),20);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position != 0) {
                    outRect.left = spacing;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GameRecentlyDetailActivity.class);
                getContext().startActivity(intent);
                // Each of the two known sources sends its own event. Any other source, including
                // null, sends none, but the screen still opens.
                if ("home_used".equals(source)) {
                    EventReporter.getInstance().sendEvent("home_enter_main_usedplay_click", "", "");
                }
                if ("account_used".equals(source)) {
                    EventReporter.getInstance().sendEvent("account_main_usedplay_click", "", "");
                }
            }
        });

        EventBus.getDefault().register(this);

        loadRecentlyPlayed();
        // The padding views are looked up here, and showPaddingViews relies on these fields being
        // set.
        topPaddingView = findViewById(R.id.top_padding_view);
        bottomPaddingView = findViewById(R.id.bottom_padding_view);
    }

    public void loadRecentlyPlayed() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. The field is replaced before the main-thread update is
                // posted.
                games = UserInfoManager.getInstance(getContext()).getRecentGames();
                UlikeGameApplication.getInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Zero height means the view is still collapsed from initView, so with
                        // games present it gets match-parent width and wrap-content height and is
                        // asked to show. Unlike the favourites strip, an empty result does not
                        // call setVisibility here.
                        if (games != null && games.size() > 0&& (getHeight()==0)) {
                            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            setVisibility(VISIBLE);
                        }
                        adapter.setItems(games);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefresh(CacheChangedEvent event) {
         loadRecentlyPlayed();
     }


     /**
      * Forces GONE whenever the list is null or empty, whatever was requested. Showing the view
      * also refreshes the adapter.
      */
     @Override
     public void setVisibility(int visibility) {
         if(games ==null||games.size()==0){
             super.setVisibility(GONE);
             return;
         }

         if(visibility==VISIBLE)
            adapter.notifyDataSetChanged();

         super.setVisibility(visibility);
     }

    /**
     * GameMainView calls this when the strip attaches to its RecyclerView, so a reattached row
     * redraws the current data.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void setVisibilityForSuper(int visibility){
        super.setVisibility(visibility);
     }

    /**
     * Shows both padding views. The constructor's initView has already found them.
     */
    public void showPaddingViews() {
        topPaddingView.setVisibility(VISIBLE);
        bottomPaddingView.setVisibility(VISIBLE);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
