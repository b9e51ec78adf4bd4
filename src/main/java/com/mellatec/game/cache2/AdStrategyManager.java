/*
 * Holds a single GameSetting filled with hard-coded defaults when the singleton is first created.
 * That same construction randomly picks a detail-page ad position and stores it in shared
 * preferences. getInstance builds the instance once from the application context. peekInstance
 * returns it without creating it, so it is null until getInstance has run. writeLoadingPage writes
 * an HTML string to a loading.html file under the base storage directory.
 */
package com.mellatec.game.cache2;

import android.content.Context;
import android.text.TextUtils;

import com.mellatec.game.model.GameSetting;
import com.mellatec.game.support.Logger;
import com.mellatec.game.support.SpUtils;
import com.mellatec.game.support.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class AdStrategyManager {
    private final String TAG = AdStrategyManager.class.getSimpleName();
    /**
     * Set by the first getInstance call and then reused by every later call and by peekInstance.
     */
    private static AdStrategyManager instance;
    private Context context;
    private GameSetting params;

    private AdStrategyManager(Context ctx) {
        Logger.error(TAG, "init default stragety");
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an Activity.
        this.context = ctx.getApplicationContext();
        params = new GameSetting();

        // Must run after params is created, because it fills that object through its setters.
        applyDefaultStrategy();
    }

    public static AdStrategyManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdStrategyManager(context);
        }
        return instance;
    }

    /**
     * Never constructs; returns null if getInstance has not been called yet.
     */
    public static AdStrategyManager peekInstance() {
        return instance;
    }

    public GameSetting getParams() {
        return this.params;
    }

    private void applyDefaultStrategy() {
        // Each value starts empty, so every isEmpty check below assigns its default, and the
        // strings are then parsed inside the try block.
        String startTime = "";
        String type = "";
        String width = "";
        String height = "";
        String lastUpdate = "";
        String duration = "";
        String pageCount = "";
        String pageSize = "";
        String pageIndex = "";
        String retryCount = "";
        String maxRetries = "";
        String priority = "";

        if (TextUtils.isEmpty(startTime)) {
            startTime = String.valueOf(60000);
        }
        if (TextUtils.isEmpty(lastUpdate)) {
            lastUpdate = String.valueOf(5 * 1000);
        }
        if(TextUtils.isEmpty(type)){
            type = String.valueOf(1);
        }
        if(TextUtils.isEmpty(width)){
            width = String.valueOf(1);
        }
        if (TextUtils.isEmpty(height)) {
            height = String.valueOf(1);
        }
        if (TextUtils.isEmpty(duration)) {
            duration = String.valueOf(10 * 1000);
        }
        if (TextUtils.isEmpty(pageCount)) {
            pageCount = String.valueOf(50);
        }
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = String.valueOf(5);
        }
        if (TextUtils.isEmpty(pageIndex)) {
            pageIndex = String.valueOf(0);
        }
        if (TextUtils.isEmpty(retryCount)) {
            retryCount = String.valueOf(0);
        }
        if (TextUtils.isEmpty(maxRetries)) {
            maxRetries = String.valueOf(0);
        }
        if (TextUtils.isEmpty(priority)) {
            priority = String.valueOf(0);
        }
        // A parse failure stops the remaining setters and skips the ad-position step. params is
        // left partly filled, and only the error log records it.
        try {
            this.params.setStartTime(Long.parseLong(startTime));
            this.params.setType(Integer.parseInt(type));
            this.params.setTitle("");
            this.params.setSubtitle("");
            this.params.setCoverUrl("");
            this.params.setIconUrl("");
            this.params.setWidth(Integer.parseInt(width));
            this.params.setHeight(Integer.parseInt(height));
            this.params.setLastUpdate(Long.parseLong(lastUpdate));
            this.params.setLanguage("");
            this.params.setDuration(Long.parseLong(duration));
            this.params.setPageCount(Integer.parseInt(pageCount));
            this.params.setPageSize(Integer.parseInt(pageSize));
            this.params.setPageIndex(Integer.parseInt(pageIndex));
            this.params.setRetryCount(Integer.parseInt(retryCount));
            this.params.setMaxRetries(Integer.parseInt(maxRetries));
            this.params.setPriority(Integer.parseInt(priority));

            //保存详情页广告展示位置到sharepreferences中
            int percent = this.params.getPageCount();
            Logger.info(TAG,"Detai ad position chance:" + percent);
            Random ranProbability = new Random();
            // nextInt(100) yields 0 to 99 and is never negative, so the abs on the next line
            // leaves the value unchanged.
            int number = ranProbability.nextInt(100);
            int absnumber = Math.abs(number);
            // The test is inclusive. With pageCount 50, draws 0 through 50 (51 of the 100 values)
            // store 1, and the other 49 store 0.
            if (absnumber <= percent) {
                Logger.info(TAG,"Detai ad position is bottom");
                // Stored under detail_ad_position in the ulike_game_data preferences, where other
                // code can read the chosen position.
                SpUtils.put(context, "ulike_game_data", "detail_ad_position", 1);
            }
            else {
                Logger.info(TAG,"Detai ad position is top");
                SpUtils.put(context, "ulike_game_data", "detail_ad_position", 0);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "stragety init param is not vertify!");
        }
    }

    /**
     * Synchronized so two callers cannot interleave writes to the same file. Each call replaces
     * loading.html entirely, because FileOutputStream opens it without append.
     */
    synchronized public void writeLoadingPage(String html) {
        FileOutputStream fos = null;
        File dir = new File(StoragePaths.getBaseDir() + "/gameinfo/");
        // mkdirs also creates any missing parent directories.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        File ulike_detailad_htmlfile = new File(dir, "loading.html");
        try {
            fos = new FileOutputStream(ulike_detailad_htmlfile);
            // getBytes encodes with the platform default charset.
            byte[] data = html.getBytes();
            fos.write(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write removes the file, so a half-written page is not left behind.
            ulike_detailad_htmlfile.delete();
        } finally {
            try {
                fos.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
