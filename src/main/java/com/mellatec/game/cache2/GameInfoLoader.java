/*
 * Pages the game list from the server and broadcasts each page as a GameListEvent on the default
 * EventBus. loadGameInfoList resets the offset and fetches a first page of initialPageSize on a
 * TaskExecutor thread. On success it replaces the GameListDao contents; on error it falls back to
 * the stored games. loadMoreGameInfoList continues from currentOffset with pageSize items. Both
 * methods share canRequest: it turns false when a request starts and true again in the complete,
 * error and finish callbacks, so a call made while one is in flight returns at once. Event type 1
 * marks a first page, type 2 a further page, and games is null when nothing was obtained.
 */
package com.mellatec.game.cache2;

import android.content.Context;

import com.mellatec.game.cache.GameDatabase;
import com.mellatec.game.cache.GameListDao;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.Logger;
import com.mellatec.game.support.event.GameListEvent;
import com.mellatec.game.support.request.GameListRequest;
import com.mellatec.game.support.request.GameRequestCallback;
import com.mellatec.game.support.task.TaskExecutor;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class GameInfoLoader {
    private static String TAG = GameInfoLoader.class.getSimpleName();
    Context context;
    GameListDao gameDb;
    /**
     * Guard shared by both load methods. It is public, so other code can also read or reset it.
     */
    public boolean canRequest = true;

    private static GameInfoLoader instance;

    private GameInfoLoader(Context context) {
        this.context = context.getApplicationContext();
        // The DAO is bound to the GameDatabase of the application context.
        gameDb = GameListDao.getInstance(GameDatabase.getInstance(this.context));
    }

    public static GameInfoLoader getInstance(Context ctx) {
        if (instance == null) {
            instance = new GameInfoLoader(ctx);
        }
        return instance;
    }

    /**
     * Count of games received so far. Each successful page advances it, so the next loadMore
     * starts after them. Example: a first page of 10 sets it to 10, and a further page of 8 makes
     * it 18.
     */
    int currentOffset = 0;  // 从哪里起始
    int pageSize = 8;   // 后续每次请求获取数量
    int initialPageSize = 10;    // 首次请求获取数量

    public void loadGameInfoList() {
        Logger.debug(TAG,"getGameInfoList------------>是否可以请求"+canRequest);
        // Drops the call while another request is still outstanding, so two first-page loads never
        // race on currentOffset.
        if(!canRequest){
            Logger.debug(TAG,"getGameInfoList------------>重复请求");
            return;
        }else {
            canRequest = false;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Reset inside the task, so a refresh always starts from the first game and
                // discards any paging done before it.
                currentOffset = 0;
                new GameListRequest()
                        .setOffset(currentOffset)
                        .setPageSize(initialPageSize)
                        .request(0, new GameRequestCallback() {
                            @Override
                            public void onLoadComplete(int requestCode, Object data) {
                                // The guard is re-opened here as well as in onLoadError and
                                // onLoadFinish.
                                canRequest = true;
                                GameListEvent evt = new GameListEvent();
                                if (data == null) {
                                    evt.type = 1;
                                    evt.games = null;
                                    Logger.debug(TAG,"post1");
                                    EventBus.getDefault().post(evt);
                                } else {
                                    // Unchecked cast: the request must deliver a List of
                                    // GameItemBean as data.
                                    final List<GameItemBean> games = (List<GameItemBean>) data;
                                    evt.type = 1;
                                    evt.games = games;
                                    Logger.debug(TAG,"post2");
                                    // Advanced by the number actually returned, not the number
                                    // asked for. A short page of 6 leaves the offset at 6.
                                    currentOffset += games.size();
                                    // Posted before the database write, so subscribers receive the
                                    // list before the cached copy is replaced.
                                    EventBus.getDefault().post(evt);

                                    // The cache is cleared and refilled, so it holds only the
                                    // latest first page. Pages from loadMoreGameInfoList are not
                                    // saved.
                                    gameDb.clearAll();
                                    gameDb.saveAll(games);

                                    Logger.debug(TAG,"getGameInfoList:currIndexNumber-->:"+currentOffset);
                                }
                            }

                            @Override
                            public void onLoadError(int requestCode, String errMsg) {
                                canRequest = true;
                                // Offline fallback reads the stored games. It posts them as a type
                                // 1 event, so subscribers handle them like a fresh first page.
                                List<GameItemBean> gameList = GameListDao.getInstance(GameDatabase.getInstance(context)).getAllGames();
                                GameListEvent evt = new GameListEvent();
                                if (gameList != null && gameList.size()>0) {
                                    evt.type = 1;
                                    evt.games = gameList;
                                    Logger.debug(TAG,"post3");
                                    EventBus.getDefault().post(evt);
                                }
                                else
                                {
                                    // Nothing is stored either, so subscribers get type 1 with
                                    // null games, the same as an empty successful reply.
                                    evt.type = 1;
                                    evt.games = null;
                                    Logger.debug(TAG,"post4");
                                    EventBus.getDefault().post(evt);
                                }
                            }

                            @Override
                            public void onLoadStart(int requestCode) {

                            }

                            @Override
                            public void onLoadFinish(int requestCode) {
                                canRequest = true;
                            }
                        });
            }
        });

    }

    /**
     * 加载剩余的游戏数据
     */
    public void loadMoreGameInfoList() {
        Logger.debug(TAG,"loadMoreGameInfoList------------>"+canRequest);
        if(!canRequest){
            Logger.debug(TAG,"loadMoreGameInfoList------------>重复请求");
            return;
        }else {
            canRequest = false;
        }

        // Issued directly from the calling thread rather than through TaskExecutor, unlike
        // loadGameInfoList.
        new GameListRequest()
                .setOffset(currentOffset)
                .setPageSize(pageSize)
                .request(currentOffset, new GameRequestCallback() {
                    @Override
                    public void onLoadStart(int requestCode) {
                        Logger.debug(TAG,"loadMoreGameInfoList:onLoadStart-->:"+currentOffset);
                    }

                    @Override
                    public void onLoadComplete(int requestCode, Object data) {
                        canRequest = true;
                        GameListEvent evt = new GameListEvent();
                        if (data == null) {
                            evt.type = 2;
                            evt.games = null;
                            Logger.debug(TAG,"post5");
                            EventBus.getDefault().post(evt);
                        } else {
                            // Same unchecked cast as the first-page load: data must be a List of
                            // GameItemBean.
                            final List<GameItemBean> games = (List<GameItemBean>) data;
                            evt.type = 2;
                            evt.games = games;
                            Logger.debug(TAG,"post6");
                            // Moves the offset past this page. With offset 10 and 8 games
                            // returned, the next call requests from 18.
                            currentOffset += games.size();
                            EventBus.getDefault().post(evt);

                            Logger.debug(TAG,"loadMoreGameInfoList:currIndexNumber-->:"+currentOffset);
                        }
                    }

                    @Override
                    public void onLoadError(int requestCode, String errMsg) {
                        // The offset is left unchanged on error, so a retry asks for the same page
                        // again.
                        canRequest =true;
                        GameListEvent evt = new GameListEvent();
                        // Type 2 with null games tells subscribers that no further page arrived.
                        evt.type = 2;
                        evt.games = null;
                        Logger.debug(TAG,"post7");
                        EventBus.getDefault().post(evt);
                        Logger.debug(TAG,"loadMoreGameInfoList:onLoadError:" +errMsg+"-->:"+currentOffset);
                    }

                    @Override
                    public void onLoadFinish(int requestCode) {
                        // Re-opens the guard even if neither complete nor error released it.
                        canRequest = true;
                        Logger.debug(TAG,"loadMoreGameInfoList:onLoadError:-->:"+currentOffset);
                    }
                });
    }
}
