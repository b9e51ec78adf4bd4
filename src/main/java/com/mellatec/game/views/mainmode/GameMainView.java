/*
 * Hosts the main game list inside a drawer layout: a two-column grid in a pull-to-refresh
 * container, a title bar with logo and avatar, and a loading view shown until the first page
 * arrives. loadData and loadNextPage ask GameInfoLoader for a first or next page. The result comes
 * back as a GameListEvent, which receiveData handles on the main thread by replacing or appending
 * the adapter's items. requestData uses the adapter's loading flag to prevent overlapping loads
 * and stops paging once hasMore is false. destroy undoes init's EventBus registration and
 * ButterKnife binding.
 */
package com.mellatec.game.views.mainmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mellatec.game.R;
import com.mellatec.game.model.BaseItem;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.DisplayUtil;
import com.mellatec.game.support.Logger;
import com.mellatec.game.support.event.GameListEvent;
import com.mellatec.game.cache2.AdManager;
import com.mellatec.game.cache2.GameInfoLoader;
import com.mellatec.game.cache2.UserInfoManager;
import com.mellatec.game.views.component.CircleImageView;
import com.mellatec.game.views.component.LoadingView;
import com.mellatec.game.views.mainmode.adapter.GridDividerDecoration;
import com.mellatec.game.views.mainmode.adapter.MainGameListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面
 */
public class GameMainView extends DrawerLayout {
    private static final String TAG = "GameMainView";
    @Bind(R.id.recyclerview)
    RecyclerView recyclerview;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Cleared when a page comes back empty, and set again on pull-to-refresh or a failed load.
     * requestData does nothing while it is false.
     */
    public boolean hasMore = true;

    private MainGameListAdapter adapter;


    @Bind(R.id.main_loading_view)
    LoadingView mLoadingView;

    /**
     * Assigned in initTitleBar; the avatar methods check it for null.
     */
    CircleImageView titleImageView;

    /**
     * A main-looper handler, so showToast can be called from any thread.
     */
    private Handler mainHandler;

    public GameMainView(Context context) {
        super(context);

        init();
    }

    public GameMainView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public GameMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Replaces the title avatar with UserInfoManager's current bitmap; a null bitmap leaves the
     * old image.
     */
    public void updateTitleImage(){
        if(titleImageView!=null) {
            Bitmap bm = UserInfoManager.getInstance(getContext()).getAvatar();
            if(bm != null) {
                BitmapDrawable bd = new BitmapDrawable(bm);
                titleImageView.setImageDrawable(bd);
            }
        }
    }

    /**
     * A null listener is ignored rather than clearing an existing one.
     */
    public void setTitleOnClickListener(OnClickListener listener){
        if(listener==null){
            return;
        }

        if(this.titleImageView!=null){
            this.titleImageView.setOnClickListener(listener);
        }
    }

    public void initTitleBar(){
        View view = findViewById(R.id.main_title_bar);
        DisplayUtil.fitTitleBar(getContext(),view);
        ImageView iv = (ImageView) view.findViewById(R.id.title_logo_view);
        iv.setImageResource(R.drawable.game_app_logo);
        iv.setVisibility(VISIBLE);
        titleImageView = (CircleImageView)view.findViewById(R.id.back_view_title);
        ViewGroup.LayoutParams   lp = titleImageView.getLayoutParams();
        // The width is the left padding plus the right padding plus 35dp, so the image keeps 35dp
        // inside its padding. For example, with 8px padding on each side and 35dp equal to 70px,
        // the width is 86px.
        lp.width = titleImageView.getPaddingLeft()+titleImageView.getPaddingRight()+DisplayUtil.dpToPx(getContext(),35);
        titleImageView.setVisibility(VISIBLE);
        // The default avatar is used both when no avatar path is stored and when the stored path
        // yields no bitmap.
        if(!TextUtils.isEmpty(UserInfoManager.getInstance(getContext()).getUserInfo().titlePath)){
            Bitmap bm = UserInfoManager.getInstance(getContext()).getAvatar();
            if(bm != null) {
                BitmapDrawable bd = new BitmapDrawable(bm);
                titleImageView.setImageDrawable(bd);
            } else {
                titleImageView.setImageResource(R.drawable.game_def_title);
            }
        } else {
            titleImageView.setImageResource(R.drawable.game_def_title);
        }
    }

    /**
     * Order matters here. Inflating comes before ButterKnife.bind so the bound ids exist, and
     * binding comes before the title bar and list setup that use those views. Because registration
     * happens before loadData, the GameListEvent it triggers can be received.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_main_game_drawer_layout,this);
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);
        mainHandler = new Handler(Looper.getMainLooper());
        initTitleBar();

        // The list stays invisible until receiveData gets its first non-null game list; the
        // loading view is shown meanwhile.
        swipeRefreshLayout.setVisibility(INVISIBLE);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.debug(TAG, "onRefresh 下拉刷新----");
                // hasMore is reset first; otherwise requestData would refuse a refresh once a
                // previous page had come back empty.
                hasMore = true;
                requestData(true);
            }
        });
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new GridLayoutManager(getContext(),2));
        recyclerview.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener(){
            @Override
            public void onChildViewAttachedToWindow(View view) {
                Log.i(TAG, "onChildViewAttachedToWindow");
                // Category rows reload their ads when they scroll back in and pause their banners
                // when they leave. The recently played strip refreshes its adapter on attach.
                if(view instanceof GameCategoryView) {
                    ((GameCategoryView) view).refreshAd();
                }
                if(view instanceof GameMainRecentlyPlayView) {
                    ((GameMainRecentlyPlayView) view).refreshAdapter();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                Log.i(TAG, "onChildViewDetachedFromWindow");
                if(view instanceof GameCategoryView) {
                    ((GameCategoryView) view).pauseBanner();
                }
            }
        });


        setupAdapter();
        mLoadingView.setVisibility(VISIBLE);
        mLoadingView.startLoading();
        mLoadingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the loading view retries only when no load is running, for example
                // after a failed or empty first page.
                if(!mLoadingView.isLoading()) {
                    mLoadingView.startLoading();
                    loadData();
                }
            }
        });

        loadData();

        // Ads are preloaded once here and again on every requestData call that passes its guards.
        AdManager.getInstance(getContext()).preloadAds();
    }

    private void loadMore(){
        requestData(false);
    }

    /**
     * The adapter, load-more hook and divider decoration are created only on the first call. Later
     * calls just refresh the data, so decorations are not added twice.
     */
    private void setupAdapter() {
        if(adapter==null){
            adapter = new MainGameListAdapter(getContext(),recyclerview);
            recyclerview.setAdapter(adapter);
            adapter.setLoadMoreListener(new LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    Log.d(TAG, "loadMoreDate---->");

                    loadMore();
                }
            });

            recyclerview.addItemDecoration(new GridDividerDecoration(getContext(),adapter));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void loadData(){
        Log.d(TAG, "initData---->");

        GameInfoLoader.getInstance(getContext()).loadGameInfoList();
    }

    public void loadNextPage(){
        Logger.debug(TAG, "addData-->");
        // Marking the adapter as loading makes requestData ignore further load-more calls until
        // receiveData or finishRefresh calls stopLoading.
        adapter.startLoading();
        GameInfoLoader.getInstance(getContext()).loadMoreGameInfoList();
    }

    private void showToast(final int messageId){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(),messageId,Toast.LENGTH_LONG).show();
            }
        });
    }

    private void finishRefresh() {
        adapter.stopLoading();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Handles two result types. Type 1 is a first page that replaces the list and ends the loading
     * view. Type 2 is a next page that goes through filterDuplicates and is appended. The
     * adapter's loading flag and the refresh spinner are cleared first, whatever the outcome.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveData(GameListEvent event){
        Logger.debug(TAG, "receData----->");
        adapter.stopLoading();
        swipeRefreshLayout.setRefreshing(false);
        // A null event or a null list counts as a failure: a retry toast is shown and hasMore goes
        // back to true.
        if(event!=null&& event.games !=null){
            Logger.debug(TAG, "receData....");
            if(event.games !=null && event.games  instanceof List) {

                List<GameItemBean> list = event.games;
                swipeRefreshLayout.setVisibility(VISIBLE);

                // Only appended pages go through filterDuplicates. If that leaves nothing, the
                // empty-list branch below stops paging.
                if(event.type==2) {
                    list = UserInfoManager.getInstance(getContext()).filterDuplicates(list);
                }

                // An empty result ends paging. For a first page, the loading view is stopped but
                // not hidden, and a tap on it calls loadData again.
                if(list.size() == 0) {
                    hasMore = false;
                    finishRefresh();
                    if(event.type==1) {
                        mLoadingView.stopLoading(false);
                    }
                    return;
                }

                // The items are copied into a BaseItem list because a List<GameItemBean> can't be
                // passed where the adapter takes a List<BaseItem>.
                final List<BaseItem> newItems = new ArrayList<BaseItem>();
                newItems.addAll(list);
                if(event.type==2&&adapter!=null) {
                    adapter.addData(newItems);
                }

                if(event.type==1) {
                    mLoadingView.stopLoading(true);
                    mLoadingView.setVisibility(GONE);
                    if(adapter!=null) {
                        adapter.setData(newItems);
                    }
                }
            }
        } else {
            finishRefresh();
            showToast(R.string.tryagain);
            hasMore = true;
            // The loading view is stopped only for a failed first page; a failed next page leaves
            // it untouched.
            if(event!=null&& event.games ==null&&event.type==1){
                mLoadingView.stopLoading(false);
            }
        }

    }

    /**
     * For example, after an empty next page hasMore is false, so reaching the end of the list does
     * nothing until a pull-to-refresh sets it true again. isRefresh chooses loadData over
     * loadNextPage.
     */
    private void requestData(boolean isRefresh) {
        if(adapter.isLoading()){
            Logger.debug(TAG, "已经在请求");
            return;
        }
        if(!hasMore){
            Logger.debug(TAG, "到低了");
            return;
        }
        AdManager.getInstance(getContext()).preloadAds();
        if(!isRefresh){
            loadNextPage();
        } else{
            loadData();
        }
    }

    /**
     * ButterKnife.unbind clears the bound fields, so the list, refresh layout and loading view
     * must not be used after this.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
    }

    public void refreshAdapter() {
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only rows the RecyclerView currently holds as children are reached; their category banners
     * are paused.
     */
    public void releaseChildViews() {
        for(int i=0;i<recyclerview.getChildCount();i++){
            View view  = recyclerview.getChildAt(i);
            if (view instanceof GameCategoryView) {
                ((GameCategoryView) view).pauseBanner();
            }
        }
    }
}
