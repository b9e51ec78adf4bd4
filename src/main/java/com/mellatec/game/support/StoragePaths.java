/*
 * Resolves app directories from the Application instance and external storage; every method except
 * getRootDir needs UlikeGameApplication.onCreate to have run.
 */
package com.mellatec.game.support;

import android.os.Environment;

import com.mellatec.game.UlikeGameApplication;

/**
 * 存储路径
 */
public class StoragePaths {

    // 应用私有文件目录
    public static String getBaseDir() {
        return UlikeGameApplication.getInstance().getFilesDir().getAbsolutePath();
    }

    // 外部存储下的应用目录, 以 "/" 结尾
    public static String getRootDir() {
        // The trailing slash lets callers append file names directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ulikegame/";
    }

    public static String getCacheDirPath() {
        return UlikeGameApplication.getInstance().getCacheDir().getAbsolutePath();
    }

    public static String getAppDirPath() {
        // Returns the same path as getBaseDir.
        return UlikeGameApplication.getInstance().getFilesDir().getAbsolutePath();
    }
}
