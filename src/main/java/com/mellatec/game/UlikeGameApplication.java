/*
 * Application entry point: onCreate publishes the process-wide instance, then starts device info,
 * event reporting, ad strategy and the saved user info. Afterwards the instance serves a cached
 * logo bitmap and posts work to the main thread.
 */
package com.mellatec.game;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.mellatec.game.cache2.AdStrategyManager;
import com.mellatec.game.cache2.EventReporter;
import com.mellatec.game.cache2.UserInfoManager;
import com.mellatec.game.support.DeviceInfo;

public class UlikeGameApplication extends Application {

    private static UlikeGameApplication instance;

    private Handler mainHandler;
    private Bitmap logoBitmap;

    public static UlikeGameApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs, and StoragePaths depends on it.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());

        DeviceInfo.getInstance().init(this);
        EventReporter.init(this);
        AdStrategyManager.getInstance(this);
        UserInfoManager.getInstance(this).loadUserInfo();
    }

    /**
     * 应用 logo, 用作图片的占位图
     */
    public Bitmap getLogoBitmap() {
        // Decoded on the first call only and reused after that.
        if (logoBitmap == null) {
            logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_app_logo);
        }
        return logoBitmap;
    }

    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
