/*
 * Keeps the current user's profile, avatar bitmap and an in-memory map of seen games, and routes
 * favourites and recently played games to their DAOs. loadUserInfo reads the profile from shared
 * preferences as JSON, and getUserInfo builds a default one. requestUserInfo sends the profile to
 * the server, merges the non-empty fields of the reply, saves it and posts a UserUpdateEvent.
 * Writes for recent and collected games run on TaskExecutor and post CacheChangedEvent or
 * CollectionEvent afterwards; reads run on the calling thread. filterDuplicates uses gameCache to
 * drop games already passed through, until clearGameCache empties it.
 */
package com.mellatec.game.cache2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mellatec.game.R;
import com.mellatec.game.cache.GameCollectDao;
import com.mellatec.game.cache.GameDatabase;
import com.mellatec.game.cache.RecentPlayDao;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.model.UserInfo;
import com.mellatec.game.support.DeviceInfo;
import com.mellatec.game.support.Logger;
import com.mellatec.game.support.SpUtils;
import com.mellatec.game.support.StoragePaths;
import com.mellatec.game.support.event.CacheChangedEvent;
import com.mellatec.game.support.event.CollectionEvent;
import com.mellatec.game.support.event.UserUpdateEvent;
import com.mellatec.game.support.request.GameRequestCallback;
import com.mellatec.game.support.request.UserInfoRequest;
import com.mellatec.game.support.task.TaskExecutor;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UserInfoManager {
    private static UserInfoManager instance;
    private Bitmap avatar;
    Context context;
    UserInfo userInfo;
    /**
     * Keyed by game id. Holds every non-null game that filterDuplicates has let through since the
     * last clear.
     */
    private HashMap<String, GameItemBean> gameCache;

    private static final String TAG = UserInfoManager.class.getSimpleName();

    /**
     * Share results are only logged; nothing else reacts to them.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            Logger.debug(TAG,"onComplete");
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // If the throwable has no message, the string "null" is appended.
            Logger.debug(TAG,"onError"+throwable.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Logger.debug(TAG,"onCancel");
        }
    };


    private UserInfoManager(Context context) {
        this.context = context.getApplicationContext();
        gameCache = new HashMap<String, GameItemBean>();
    }

    public static UserInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoManager(context);
        }
        return instance;
    }

    public void share(Context ctx) {
        String appName = ctx.getString(R.string.app_name);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(appName);
        params.setText(appName);
        // Uses the ShareSDK platform named SystemShare, with the app name as both title and text.
        Platform platform = new Platform("SystemShare");
        platform.setPlatformActionListener(shareListener);
        platform.share(params);
    }

    /**
     * Returns at once when a user id is already known. With initialized true, the request is made
     * only when DeviceInfo reports a network type other than 1. With initialized false, it is
     * always made.
     */
    public void fetchUserInfoIfNeeded(boolean initialized) {
        // 默认获取一次， 已经获取了，就不再获取了。
        boolean ok = (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId()));
        if (ok) {
            return;
        }
        if (initialized) {
            if (DeviceInfo.getInstance().getNetworkType() != 1) {
                requestUserInfo();
            }
        } else {
            requestUserInfo();
        }
    }

    public void loadUserInfo() {
        // A missing key yields the empty default, which sends a server request instead of parsing.
        String rawJsonInfo = SpUtils.get(context, PrefKeys.prefsName, PrefKeys.prefsKey, "");
        Logger.debug(TAG,"json---->"+rawJsonInfo);

        if (TextUtils.isEmpty(rawJsonInfo)) {
            // userInfo is still null here; requestUserInfo goes through getUserInfo, which creates
            // the default profile first.
            requestUserInfo();
        } else {
            // 就解出来了。
            userInfo = UserInfo.fromJson(rawJsonInfo);
        }
    }

    /**
     * Lazily creates a default profile: empty userId, avatar path head.jpg under the root
     * directory's download folder, and the localized default nickname.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.birthday = "1990-09-09";
            userInfo.gender = 1;
            userInfo.userId = "";
            userInfo.titlePath = StoragePaths.getRootDir() + "download/head.jpg";
            userInfo.nickname = context.getResources().getString(R.string.default_user_name);
        }
        return userInfo;
    }

    public Bitmap getAvatar() {
        if (avatar == null) {
            // Decoded once and cached. userInfo must already be set through getUserInfo or
            // loadUserInfo. If decodeFile returns null, for example because the file is missing,
            // avatar stays null and the next call tries again.
            avatar = BitmapFactory.decodeFile(userInfo.titlePath);
        }
        return avatar;
    }

    public void saveUserInfo() {
        // The request is sent first, but the lines below save the current userInfo. Whatever the
        // reply merges is saved again inside onLoadComplete.
        requestUserInfo();

        String jsonStr = UserInfo.toJson(userInfo);
        Logger.debug(TAG,"save2sp-->"+jsonStr);
        SpUtils.put(context, PrefKeys.prefsName, PrefKeys.prefsKey, UserInfo.toJson(userInfo));

        // Read back only for the log line.
        String jsonStr2 = SpUtils.get(context, PrefKeys.prefsName, PrefKeys.prefsKey, "");
        Logger.debug(TAG,"read-->save2sp-->"+jsonStr2);
        return;
    }

    public void updateAvatar(String path,Bitmap btm){
        // Path and bitmap are updated together, so getAvatar does not decode the old file. The
        // change is persisted only when saveUserInfo runs.
        userInfo.titlePath = path;
        avatar = btm;
    }

    /**
     * 请求用户信息
     */
    public void requestUserInfo() {
        // getUserInfo guarantees userInfo is non-null, so the callback below can merge into it.
        new UserInfoRequest().setUserInfo(getUserInfo()).request(0, new GameRequestCallback() {
            @Override
            public void onLoadStart(int requestCode) {

            }

            @Override
            public void onLoadComplete(int requestCode, Object data) {
                // Merge rule: only non-empty strings and a gender of 1 or 2 overwrite local
                // values. Example: a reply with an empty nickname and gender 0 keeps the local
                // nickname and gender but takes a new userId.
                if (data != null && data instanceof UserInfo) {
                    final UserInfo newUser = (UserInfo) data;
                    if (!TextUtils.isEmpty(newUser.birthday)) {
                        userInfo.setBirthday(newUser.birthday);
                    }
                    if (!TextUtils.isEmpty(newUser.userId)) {
                        userInfo.setUserId(newUser.userId);
                        // The server user id is also pushed into DeviceInfo.
                        DeviceInfo.getInstance().setGameUid(newUser.userId);
                    }
                    if (!TextUtils.isEmpty(newUser.nickname)) {
                        userInfo.setNickname(newUser.nickname);
                    }
                    if (newUser.gender == 1 || newUser.gender == 2) {
                        userInfo.setGender(newUser.gender);
                    }
                    if (!TextUtils.isEmpty(newUser.titlePath)) {
                        userInfo.setTitlePath(newUser.titlePath);
                    }

                    // Persists the merged profile. The event below carries the raw reply newUser,
                    // not the merged userInfo.
                    SpUtils.put(context, PrefKeys.prefsName, PrefKeys.prefsKey, UserInfo.toJson(userInfo));

                    UserUpdateEvent evt = new UserUpdateEvent();
                    evt.type = 0;
                    evt.userInfo = newUser;
                    EventBus.getDefault().post(evt);
                }
            }

            @Override
            public void onLoadError(int requestCode, String errMsg) {

            }

            @Override
            public void onLoadFinish(int requestCode) {

            }
        });
    }

    /**
     * 将游戏信息添加到最近玩过缓存,先扔到线程池中去执行
     */
    public void addRecentGame(final GameItemBean gameItem) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the caller's thread; the event is posted after the write, so listeners
                // that call getRecentGames see the new item.
                RecentPlayDao dao = RecentPlayDao.getInstance(GameDatabase.getInstance(context));
                dao.addRecent(gameItem);

                CacheChangedEvent evt = new CacheChangedEvent();
                EventBus.getDefault().post(evt);
            }
        });
    }

    public List<GameItemBean> getRecentGames() {
        return RecentPlayDao.getInstance(GameDatabase.getInstance(context)).getRecentGames();
    }

    /**
     * 查询收藏中的游戏
     */
    public List<GameItemBean> getCollectedGames(GameItemBean lastLoadItem, int limit) {
        // Paged by the last loaded item and a limit, and run on the caller's thread.
        return GameCollectDao.getInstance(GameDatabase.getInstance(context)).getCollectedGames(lastLoadItem, limit);
    }

    public boolean isCollected(GameItemBean gameItem) {
        // gameItem must be non-null, since its gameId is read directly.
        return GameCollectDao.getInstance(GameDatabase.getInstance(context)).isCollected(gameItem.gameId);
    }

    /**
     * 删除收藏中的游戏项,先扔到线程池中去执行
     */
    public void removeCollected(final GameItemBean gameItem) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GameCollectDao.getInstance(GameDatabase.getInstance(context))
                        .removeCollected(gameItem.gameId);

                CollectionEvent evt = new CollectionEvent();
                // Type 1 marks a removal here, and type 2 a save in saveCollected.
                evt.type = 1;
                evt.game = gameItem;
                EventBus.getDefault().post(evt);
            }
        });
    }

    /**
     * 将收藏的游戏项存入数据库，先扔到线程池中去执行
     */
    public void saveCollected(final GameItemBean gameItem) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                GameCollectDao.getInstance(GameDatabase.getInstance(context))
                        .saveCollected(gameItem);

                CollectionEvent evt = new CollectionEvent();
                evt.type = 2;
                evt.game = gameItem;
                EventBus.getDefault().post(evt);
            }
        });
    }
    /**
     * 清空缓存
     */
    public void clearGameCache(){
        // After clearing, filterDuplicates lets previously seen games through again.
        this.gameCache.clear();
    }
    /**
     * 保证gameList中的游戏都不存在于本地的缓存中而且gameList本身也无重复游戏
     */
    public List<GameItemBean> filterDuplicates(List<GameItemBean> gameList) {
        // Filters in place and returns the same list object; null entries are kept. Example with
        // an empty cache: [A, B, A] becomes [A, B], and a later call with [B, C] becomes [C].
        Iterator<GameItemBean> iterator = gameList.iterator();
        while (iterator.hasNext()) {
            GameItemBean gameItem = iterator.next();
            if (gameItem != null){
                if (gameCache.containsKey(gameItem.getGameId()))
                    iterator.remove();
                else
                    gameCache.put(gameItem.getGameId(), gameItem);
            }
        }
        return gameList;
    }
    private List<GameItemBean> snapshotCache() {
        Collection<GameItemBean> valueCollection = gameCache.values();
        // Copies the values, so the returned list does not change when gameCache does later.
        ArrayList<GameItemBean> guard = new ArrayList<GameItemBean>(valueCollection);
        return guard;
    }

    /**
     * Preference file name and key under which the profile JSON is stored and read.
     */
    public class PrefKeys {
        public static final String prefsName = "spu_key_userinfo_name";
        public static final String prefsKey = "spu_key_userinfo";
    }
}
