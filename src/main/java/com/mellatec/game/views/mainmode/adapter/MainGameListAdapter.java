/*
 * Drives a RecyclerView with a fixed layout: position 0 is a category banner bound with the first
 * three items at most, position 1 is a recently-played header, then one GameItemHolder per item,
 * and the last position is a loading row. When the list is empty, no rows are shown at all. With a
 * GridLayoutManager, the constructor adds a scroll listener that calls LoadMoreListener.onLoadMore
 * near the end, and onAttachedToRecyclerView makes the three non-game rows span the full width.
 * Callers gate requests with startLoading and stopLoading, replace content with setData and append
 * with addData.
 */
package com.mellatec.game.views.mainmode.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mellatec.game.R;
import com.mellatec.game.model.BaseItem;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.Logger;
import com.mellatec.game.cache2.AdStrategyManager;
import com.mellatec.game.cache2.UserInfoManager;
import com.mellatec.game.views.mainmode.EmptyHolder;
import com.mellatec.game.views.mainmode.GameCategoryView;
import com.mellatec.game.views.mainmode.GameItemHolder;
import com.mellatec.game.views.mainmode.GameMainRecentlyPlayView;
import com.mellatec.game.views.mainmode.LoadMoreListener;
import com.mellatec.game.views.mainmode.LoadingHolder;
import com.mellatec.game.views.mainmode.RecentlyPlayHolder;
import com.mellatec.game.views.mainmode.RecentlyPlayViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MainGameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = MainGameListAdapter.class.getSimpleName();

    /**
     * Holds only the game items; adapter positions map to it through toItemIndex, which subtracts
     * the two header rows.
     */
    private List<BaseItem> items;

    //所有item类型，包括游戏项-、最近游戏项和loading项
    private final int TYPE_BANNER = 1;
    /**
     * The view types map onto fixed positions: 1 at 0, 2 at 1, 4 at the last position, and 3
     * everywhere else.
     */
    private final int TYPE_RECENT_HEADER = 2;
    private final int TYPE_GAME = 3;
    private final int TYPE_LOADING = 4;
    //一行的个数
    private int spanCount = 1;
    /**
     * Margin for the load-more check in onScrolled, not the grid's real span count.
     */
    private final int gameSpan = 3;

    //是否继续加载
    private boolean loading;
    /**
     * Created once in the constructor and returned every time a loading row is requested; show and
     * hide change it in place instead of rebinding it.
     */
    private LoadingHolder loadingHolder;
    private LoadMoreListener loadMoreListener;

    boolean enabled;
    /**
     * Written only by the scroll listener, as a snapshot of the last scroll event.
     */
    private int totalItemCount, lastVisibleItem;

    //尾部多余的个数
    int trailingCount = 0;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Created once and reused as the only holders for the banner and header positions; the
     * banner's content is pushed in by setData, not by onBindViewHolder.
     */
    private RecentlyPlayHolder bannerHolder;
    private RecentlyPlayViewHolder headerHolder;

    public MainGameListAdapter(Context context, RecyclerView mRecyclerView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.bannerHolder = new RecentlyPlayHolder(new GameCategoryView(context));
        this.headerHolder = new RecentlyPlayViewHolder(new GameMainRecentlyPlayView(context));

        loadingHolder = new LoadingHolder(inflater.inflate(R.layout.activity_main_gamelist_progressbar_item, null));

        // Automatic load-more exists only when the list already has a GridLayoutManager at
        // construction time; any other manager gets no scroll listener.
        if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {

            final GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    Logger.debug(TAG, "ccccc dx:" + dx + " dy:" + dy + "loading：" + loading);
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = getItemCount();
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    Logger.debug(TAG, "linearLayoutManager.getItemCount():" + gridLayoutManager.getItemCount() + " getNoGameItemCount:" + getExtraItemCount());
                    // Loads more once the last visible position is within gameSpan+1 of the end;
                    // with 20 items the count is 23, so this fires once position 19 or later is
                    // visible. It runs on every scroll event, so it keeps calling onLoadMore until
                    // the listener sets loading through startLoading.
                    if (loading || lastVisibleItem < totalItemCount - gameSpan - 1) {
                        Logger.debug(TAG, "不满足");
                        Logger.debug(TAG, "-1 totalItemCount-:" + totalItemCount + " lastVisibleItem:" + lastVisibleItem);
                    } else {
                        Logger.debug(TAG, "满足：开始请求更多---totalItemCount-:" + totalItemCount + " lastVisibleItem:" + lastVisibleItem);

                        if (loadMoreListener != null) {
                            Logger.debug(TAG, "满足：开始请求更多");

                            loadMoreListener.onLoadMore();
                        }

                    }

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int childCount = layoutManager.getChildCount();
                    int itemCount = layoutManager.getItemCount();
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    // A second trigger for a scroll that settles with the very last position, the
                    // loading row, on screen, even when onScrolled did not fire at the threshold.
                    // Unlike onScrolled, it does not check the loading flag.
                    if (childCount > 0
                            && newState == RecyclerView.SCROLL_STATE_IDLE
                            && lastVisibleItem >= itemCount - 1) {
                        Logger.debug(TAG, "上拉更多");
                        if (loadMoreListener != null) {
                            Logger.debug(TAG, "满足：开始请求更多onScrollStateChanged");

                            loadMoreListener.onLoadMore();
                        }
                    }

                }
            });
        }

    }


    @Override
    public int getItemViewType(int position) {

        // Position checks run before any list access, so the banner, header and loading rows never
        // index into items.
        if (position == 0) {
            return TYPE_BANNER;
        } else if (position == 1) {
            return TYPE_RECENT_HEADER;
        } else if (position == getItemCount() - 1) {
            //最后一个为加载的
            return TYPE_LOADING;
        }

        // Both branches return TYPE_GAME, so the item's status does not change the view type.
        if (items.get(toItemIndex(position)).getStatus() == 1) {
            return TYPE_GAME;
        }


        return TYPE_GAME;
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.debug(TAG, "onCreateViewHolder-->" + viewType);
        // Non-game types get the shared holders built in the constructor, not new inflations.
        if (viewType == TYPE_LOADING) {
            return loadingHolder;
        } else if (viewType == TYPE_BANNER) {
            return bannerHolder;
        } else if (viewType == TYPE_RECENT_HEADER) {
            return headerHolder;
        } else if (viewType == TYPE_GAME) {
            return new GameItemHolder(inflater.inflate(R.layout.game_list_item_layout, parent, false));
        }
        // Reached only for a type outside the four above, which getItemViewType does not produce.
        return new EmptyHolder(null);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only game rows are bound here; the banner is bound in setData, and the header and
        // loading rows are not rebound.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_GAME) {
            // Assumes every item at a game position is a GameItemBean; any other BaseItem subtype
            // would throw ClassCastException.
            GameItemBean item = (GameItemBean) items.get(toItemIndex(position));
            GameItemHolder itemHolder = (GameItemHolder) holder;
            itemHolder.bind(context,item);
        }
    }

    @Override
    public int getItemCount() {
        // An empty or missing list hides everything, banner and loading row included, instead of
        // showing three empty rows.
        if (items == null || items.size() == 0) {
            return 0;
        }
        // Adds 3 for the banner, the header and the loading row: 10 items give 13 positions, with
        // games at 2 to 11 and the loading row at 12.
        return items.size() + 3;
    }

    /**
     * Works as a test-and-set: returns false without side effects if a load is already running, so
     * a caller can skip a duplicate request.
     */
    public boolean startLoading() {
        if (loading) {
            return false;
        }
        Logger.debug(TAG, "setLoading.......");
        loading = true;
        if (loadingHolder != null) {
            loadingHolder.show();
        }
        return true;
    }

    public void stopLoading() {
        Logger.debug(TAG, "setLoaded.......");
        loading = false;
        if (loadingHolder != null) {
            loadingHolder.hide();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Clears the user's game cache, binds the banner, empties the current list in place and
     * appends the new items; items must be non-null because its size is read right away.
     */
    public void setData(List<BaseItem> items) {
        UserInfoManager.getInstance(context).clearGameCache();

        List<BaseItem> temp = new ArrayList<>();
        // Copies up to three leading items; with two items, the banner gets both.
        for (int i = 0, index = Math.min(3, items.size()); i < index; i++) {
            temp.add(items.get(i));
        }
        // temp is never null, so only the size check matters; an empty input leaves the banner
        // with its earlier content.
        if (temp != null && temp.size() > 0) {
            bannerHolder.bind(temp);
        }

        if (this.items != null) {
            this.items.clear();
        }
        // trailingCount is updated only in mode 1; in any other mode it keeps its earlier value.
        if (AdStrategyManager.peekInstance().getParams().getMode() == 1) {
            //尾部有多余的item，数量不够一行，特此标记个数值
            this.trailingCount = 0;
            int span = AdStrategyManager.peekInstance().getParams().getSpan();
            // The number of items left over after the last full row: 10 items with span 3 give 1.
            // A span of 0 would throw ArithmeticException.
            trailingCount = items.size() % span;
        }

        appendItems(items);
    }

    public void addData(List<BaseItem> items) {
        appendItems(items);
    }

    /**
     * Creates the list on the first call, so addData before setData also works; the whole data set
     * is then redrawn instead of only the new range.
     */
    private synchronized void appendItems(List<BaseItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<BaseItem>();
        }
        this.items.addAll(items);

        //本人不建议在非Ui线程中调用此方法
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The existing lookup is kept so game rows still get the span size it gives.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {


                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (viewType == TYPE_BANNER || viewType == TYPE_RECENT_HEADER || viewType == TYPE_LOADING) {
                        // The banner, header and loading rows take the full width of the grid.
                        return gridLayoutManager.getSpanCount();
                    }

                    if (spanSizeLookup != null) {
                        return spanSizeLookup.getSpanSize(position);
                    }

                    // Without a previous lookup, each game row takes one span.
                    return 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());

        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int viewType = getItemViewType(holder.getAdapterPosition());
        // Does for StaggeredGridLayoutManager what the span lookup does for grids: the three
        // non-game rows span full width.
        if (viewType == TYPE_BANNER || viewType == TYPE_RECENT_HEADER || viewType == TYPE_LOADING ) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null
                    && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    /**
     * True for every position except the first two and the last.
     */
    public boolean isGameItem(int position) {
        return getItemViewType(position) == TYPE_GAME;
    }

    /**
     * Position 2 maps to item 0; only valid for game positions.
     */
    private int toItemIndex(int position) {
        return position - 2;
    }

    /**
     * Always 0; only the scroll listener's log output reads it.
     */
    public int getExtraItemCount() {
        return 0;
    }

    /**
     * Matches the two fixed rows, banner and header, that come before the first game.
     */
    public int getNoGameItemCount() {
        return 2;
    }
}
