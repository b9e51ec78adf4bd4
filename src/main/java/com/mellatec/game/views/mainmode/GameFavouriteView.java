/*
 * Shows a horizontal strip of the user's collected games, with a button that opens the full
 * favourites screen. The list is loaded on TaskExecutor's thread and posted back to the main
 * thread to update the adapter. Every CollectionEvent from the EventBus runs the same load again.
 * The setVisibility override keeps the view GONE while the list is null or empty, and
 * setVisibilityForSuper bypasses that rule. The view registers with the EventBus when built, so
 * its owner must call unregisterEventBus.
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
import com.mellatec.game.activity.GameFavouriteDetailActivity;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.DisplayUtil;
import com.mellatec.game.support.event.CollectionEvent;
import com.mellatec.game.cache2.EventReporter;
import com.mellatec.game.cache2.UserInfoManager;
import com.mellatec.game.support.task.TaskExecutor;
import com.mellatec.game.views.mainmode.adapter.FavoriteGameAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameFavouriteView extends RelativeLayout {
    RecyclerView recyclerView;
    View moreButton;
    /**
     * Null until the first load finishes. It is written by the background task and read on the
     * main thread.
     */
    List<GameItemBean> games;
    FavoriteGameAdapter adapter;

    public GameFavouriteView(Context context) {
        this(context, null);
    }

    public GameFavouriteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameFavouriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.game_favourite_view, this);

        recyclerView = (RecyclerView) findViewById(R.id.favourite_game_view);
        moreButton = findViewById(R.id.favourite_more_btn);
        // games is still null during construction, so this branch always runs and the view starts
        // with zero height and GONE.
        if(games==null||games.size()==0){
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0));
            setVisibility(GONE);
        }
        adapter = new FavoriteGameAdapter(getContext());
        // The adapter receives the null list at first; the real list arrives from loadFavourites.
        adapter.setItems(games);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Every item except the first gets a 20dp left gap, so there is space between items but
        // none before the first one.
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
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GameFavouriteDetailActivity.class);
                getContext().startActivity(intent);
                EventReporter.getInstance().sendEvent("enter_main_favoritegames_click","","");
            }
        });

        // EventBus keeps a reference to this view until unregisterEventBus is called.
        EventBus.getDefault().register(this);

        loadFavourites();
    }

    public void loadFavourites() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's thread. The field is replaced before the main-thread
                // update is posted, so that update reads the new list.
                games = UserInfoManager.getInstance(getContext()).getCollectedGames(null,20);
                UlikeGameApplication.getInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Zero height means the view is still collapsed from initView. Once games
                        // exist, the view gets match-parent width and wrap-content height so it
                        // can measure again.
                        if(games !=null && games.size()>0 && (getHeight()==0)){
                            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            setVisibility(VISIBLE);
                        }
                        adapter.setItems(games);
                        adapter.notifyDataSetChanged();
                        setVisibility(VISIBLE); // GONE while there are none
                    }
                });

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefresh(CollectionEvent event) {
        loadFavourites();
     }


     /**
      * Any request becomes GONE while the list is null or empty; for example,
      * setVisibility(VISIBLE) with zero games still hides the view. Becoming visible also
      * refreshes the adapter.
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
     * Sets visibility directly on the base view, skipping the empty-list rule above.
     */
    public void setVisibilityForSuper(int visibility){
        super.setVisibility(visibility);

     }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
