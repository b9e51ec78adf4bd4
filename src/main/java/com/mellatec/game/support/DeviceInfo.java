/*
 * Collects and caches device, app and network identifiers for the game in one lazily created
 * shared instance. init must run first: it reads the Android ID, restores the stored game UID,
 * starts the advertising-ID lookup and stores the Context that many getters use. Most getters fill
 * a field on their first successful call and return that field afterwards, so each value is read
 * about once per process. The advertising ID and game UID are kept in the ulike_game_data
 * preferences. The advertising ID is first sought through the Play services client class by
 * reflection; failing that, AdIdClient binds to the identifier service itself and talks to it over
 * raw Binder parcels.
 */
package com.mellatec.game.support;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mellatec.game.UlikeGameApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings("all")
public class DeviceInfo {

    /**
     * The single shared instance, built by the first getInstance call.
     */
    private static DeviceInfo instance;

    private DeviceInfo() {
    }

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static DeviceInfo getInstance() {

        if (instance == null) {
            instance = new DeviceInfo();
        }

        return instance;
    }

    /**
     * Set only by init and null until then; getNetworkType returns 1 while it is null, and the
     * other getters that use it fail or fall back to empty.
     */
    private Context context;


    private String androidId = "";

    /**
     * volatile because the background thread in loadAdId writes it while other threads read it
     * through getAdId; it stays empty until an ID is found.
     */
    private volatile String adId = "";

    /**
     * Game user ID, mirrored to the game_uid preference so it survives restarts.
     */
    private String gameUid = "";


    /**
     * loadAdId uses only its own parameter, so it may run before this.context is set. Because the
     * lookup is asynchronous, getAdId can still return empty right after init.
     */
    public void init(Context context) {
        this.loadAdId(context);
        this.loadAndroidId(context);
        this.context = context;
        gameUid = SpUtils.get(UlikeGameApplication.getInstance(), "ulike_game_data", "game_uid", "");
    }

    /**
     * Updates memory and writes the preference at once, so init on the next launch restores the
     * same value.
     */
    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
        SpUtils.put(UlikeGameApplication.getInstance(), "ulike_game_data", "game_uid", gameUid);
    }

    public String getGameUid() {
        return gameUid;
    }

    private void loadAndroidId(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns at once when the preferences already hold an ID. Otherwise it queries on a new
     * thread, because the lookup blocks and the fallback refuses to run on the main thread.
     */
    private void loadAdId(final Context context) {
        final String gaid = SpUtils.get(context, "ulike_game_data", "gaid", "");
        if (!TextUtils.isEmpty(gaid)) {
            this.adId = gaid;
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    // Loading by reflection lets this code run without the Play services ads
                    // library; Class.forName then throws and control drops to the binder fallback.
                    Class<?> aClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Class<?> infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
                    Object adIdInfoObj = aClass.
                            getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);

                    String gaid = (String) infoClass.getMethod("getId").invoke(adIdInfoObj);
                    // Saved before it is published, so the next init finds it and starts no
                    // thread.
                    SpUtils.put(context, "ulike_game_data", "gaid", gaid);
                    adId = gaid;
                } catch (Exception e1) {
                    // Fallback path. If it also fails, adId stays empty and no error surfaces.
                    try {
                        AdIdClient.AdIdInfo adIdInfo = new AdIdClient().fetch(context);
                        String gaid = adIdInfo.getId();
                        SpUtils.put(context, "ulike_game_data", "gaid", gaid);
                        adId = gaid;
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Example: manufacturer "A" and model "B" give "A B".
     */
    public String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    String sdkVersion;

    /**
     * Caches the API level as a decimal string; level 28 becomes "28".
     */
    public String getSdkVersion() {
        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = Build.VERSION.SDK_INT + "";
        }
        return sdkVersion;
    }

    String packageName;

    /**
     * Caches the name after the first success. Any failure, a null context included, is caught and
     * returns "" without caching, so the next call tries again.
     */
    public String getPackageName() {
        try {
            if (TextUtils.isEmpty(packageName)) {
                packageName = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).packageName;
                return packageName;
            } else {
                return packageName;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    String versionName;

    /**
     * Same pattern as getPackageName. A null versionName leaves the cache empty, so it is looked
     * up again on the next call.
     */
    public String getVersionName() {
        try {
            if (TextUtils.isEmpty(versionName)) {
                versionName = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionName;
                return versionName;
            } else {
                return versionName;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    int versionCode;

    /**
     * 0 marks the value as not loaded, so an app whose version code really is 0 queries on every
     * call. A failure returns -1 without caching.
     */
    public int getVersionCode() {
        if (versionCode == 0) {
            try {
                versionCode = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionCode;
                return versionCode;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return versionCode;
        }
    }

    /**
     * Landscape maps to 2. Portrait and any other value, such as undefined, map to 1.
     */
    public int getOrientation() {
        Configuration cf = context.getResources().getConfiguration();
        int ori = cf.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return 2;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return 1;
        }
        return 1;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getAdId() {
        return adId;
    }

    public String getAndroidId() {
        return androidId;
    }

    /**
     * Reads the Context passed in, not the stored one. The result follows the current display
     * metrics and is not cached.
     */
    public int getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getScreenHeight(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Joins width and height, so 1080 and 1920 give "1080x1920". It needs init because it passes
     * the stored context.
     */
    public String getScreenSize() {
        return getScreenWidth(context) + "x" + getScreenHeight(context);
    }

    /**
     * Both values are filled together from the SIM operator string by getMcc or getMnc.
     */
    String mcc = "", mnc = "";

    /**
     * The lookup runs only while mcc is empty and READ_PHONE_STATE is granted; otherwise the
     * cached or empty value is returned.
     */
    public String getMcc() {
        if (TextUtils.isEmpty(mcc)) {
            if (DisplayUtil.hasPermission(Manifest.permission.READ_PHONE_STATE, context)) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String networkOperator = telephonyManager.getSimOperator();
                // The first three characters become mcc and the rest mnc: "12345" splits into
                // "123" and "45". A string of three or fewer characters leaves both empty.
                if (DisplayUtil.isNonEmpty(networkOperator) && networkOperator.length() > 3) {
                    mcc = networkOperator.substring(0, 3);
                    mnc = networkOperator.substring(3,
                            networkOperator.length());
                }
            }
        }
        return mcc;
    }

    /**
     * Shares the lookup with getMcc and also checks whether mcc is empty, so once either getter
     * succeeds, both values are cached.
     */
    public String getMnc() {
        if (TextUtils.isEmpty(mcc)) {
            if (DisplayUtil.hasPermission(Manifest.permission.READ_PHONE_STATE, context)) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String networkOperator = telephonyManager.getSimOperator();
                if (DisplayUtil.isNonEmpty(networkOperator) && networkOperator.length() > 3) {
                    mcc = networkOperator.substring(0, 3);
                    mnc = networkOperator.substring(3,
                            networkOperator.length());
                }
            }
        }

        return mnc;
    }

    // network: 1 unknown, 2 = 2G, 3 = 3G, 4 = 4G, 9 wifi
    public int getNetworkType() {
        try {
            if (context == null)
                return 1;

            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null)
                return 1;

            // Without ACCESS_NETWORK_STATE the method reports 1 and does not query.
            if (DisplayUtil.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE, context)) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo == null)
                    return 1;

                int type = networkInfo.getType();
                // Wi-Fi is reported as 9 before any cellular check. Any other active type falls
                // through to the telephony network type.
                if (type == ConnectivityManager.TYPE_WIFI) {
                    return 9;
                }

                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null)
                    return 1;

                int networkGeneration = toNetworkGeneration(telephonyManager
                        .getNetworkType());

                return networkGeneration;
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Groups telephony network-type constants into generations: the listed 2G types return 2, the
     * 3G types 3 and LTE 4. Unknown, -1 and any constant not listed return 1.
     */
    public int toNetworkGeneration(int networkClass) {
        switch (networkClass) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case -1:
            default:
                return 1;
        }
    }


    String language;

    /**
     * Language code of the configuration locale, such as "en", cached after the first non-empty
     * read.
     */
    public String getLanguage() {
        if (TextUtils.isEmpty(language)) {
            language = context.getResources().getConfiguration().locale.getLanguage();
            return language;
        } else {
            return language;
        }
    }

    String timeZone;

    /**
     * Short English name of the default zone, without daylight time, for example "GMT+08:00". On
     * failure the cached field, which may be null, is returned.
     */
    public String getTimeZone() {
        try {
            if (TextUtils.isEmpty(timeZone)) {
                timeZone = TimeZone.getDefault().getDisplayName(
                        false, TimeZone.SHORT, Locale.ENGLISH);
                return timeZone;
            } else {
                return timeZone;
            }

        } catch (Throwable e) {

        }

        return timeZone;
    }

    String userAgent;

    /**
     * synchronized so concurrent first calls share one result. It checks memory, then the spua
     * preference, then builds a value. The built value is not written back to the preferences
     * here.
     */
    public synchronized String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            try {
                userAgent = SpUtils.get(context, "ulike_game_data", "spua", "");
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(userAgent)) {
                initUserAgent();
            }
        }
        return userAgent;
    }

    private void initUserAgent() {
        String androidVersion = Build.VERSION.RELEASE;
        String model = getModel();
        String buildID = Build.ID;
        // Uses the fixed fallback string when the release, model or build ID is empty.
        if (!TextUtils.isEmpty(androidVersion) && !TextUtils.isEmpty(model)
                && !TextUtils.isEmpty(buildID)) {
            // Release "9", model "M" and build ID "B" give "Mozilla/5.0 (Linux; Android 9; M
            // Build/B) AppleWebKit/535.19 ...".
            userAgent = "Mozilla/5.0 (Linux; Android "
                    + androidVersion
                    + "; "
                    + model
                    + " Build/"
                    + buildID
                    + ") AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
        } else {
            userAgent = "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
        }
    }

    public String getModel() {
        return Build.MODEL;
    }

    String deviceId = "";

    /**
     * Returns "" without caching while READ_PHONE_STATE is missing, so a later grant takes effect.
     * A null telephony ID falls back to getTrackId, and any exception resets the cache to empty.
     */
    public String getDeviceId() {
        try {
            if (TextUtils.isEmpty(deviceId)) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // READ_PHONE_STATE not granted
                    return "";
                }
                deviceId = telephonyManager.getDeviceId();
                if (deviceId == null) {
                    deviceId = getTrackId(context);
                    if (deviceId == null)
                        deviceId = "";
                }
                return deviceId;
            } else {
                return deviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
            return "";
        }
    }


    /**
     * Android唯一身份标识
     */
    String trackId;
    /**
     * Only runs while trackId is null. It reads .a/track_id.bin on external storage, or, if that
     * file is absent, creates and writes a random UUID there, so later runs read the same value
     * while the file remains. Errors are swallowed and the method returns "".
     */
    public String getTrackId(Context context) {
        if (trackId == null) {
            try {
                File appDir = new File(
                        Environment.getExternalStorageDirectory().toString(),
                        "/.a/track_id.bin");

                if (!appDir.exists()) {
                    trackId = createTrackId(context, appDir);
                } else {
                    trackId = readTrackId(appDir);
                }
            } // 内存不足直接跳过
            catch (Exception | Error e) {
            }
        }
        return trackId == null ? "" : trackId;
    }

    /**
     * The UUID is returned even if the write fails; the ID is then stable only for this process.
     */
    private static String createTrackId(Context context, File file) {

        UUID uuid = UUID.randomUUID();

        writeTrackId(context, file, uuid.toString());

        return uuid.toString();
    }

    /**
     * Creates any missing parent directories first. Every exception and error is swallowed, so the
     * caller never learns that a write failed.
     */
    private static void writeTrackId(Context context, File file,
                                     String trackId) {
        FileOutputStream fileWriter = null;
        try {
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            file.createNewFile();
            fileWriter = new FileOutputStream(file);
            // getBytes uses the platform default charset; a UUID string is plain ASCII, so
            // readTrackId decodes the same text.
            fileWriter.write(trackId.getBytes());

        } catch (Exception | OutOfMemoryError | StackOverflowError e) {

        } // 内存不足直接跳过
        catch (Error er) {

        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole file into one array sized by its length and decodes it with the default
     * charset. Any failure returns null.
     */
    private static String readTrackId(File file) {
        RandomAccessFile randomAccessFile = null;
        String result = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[(int) randomAccessFile.length()];
            randomAccessFile.readFully(bytes);
            randomAccessFile.close();
            result = new String(bytes);
        } catch (Exception | OutOfMemoryError | StackOverflowError e) {

        } // 内存不足直接跳过
        catch (Error r) {
        } finally {
            try {
                randomAccessFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    String macAddress = "";

    /**
     * Caches the Wi-Fi MAC in lower case with the colons removed, so "AA:BB:CC:DD:EE:FF" becomes
     * "aabbccddeeff". A null MAC or any exception returns "" without caching.
     */
    public String getMacAddress() {
        // This local shadows the field and is only returned by the path after the catch, where it
        // is still "".
        String macAddress = "";
        try {
            if (TextUtils.isEmpty(this.macAddress)) {
                WifiManager wm = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wm.getConnectionInfo();
                String mac = wifiInfo.getMacAddress();
                if (mac == null)
                    return "";
                mac = mac.replaceAll(":", "");
                mac = mac.toLowerCase();
                this.macAddress = mac;
                return mac;
            } else {
                return this.macAddress;
            }
        } catch (Exception e) {
        }
        return macAddress;
    }

    // drops the webview data once the cache reaches 200 MB
    public synchronized void clearWebViewCache() {
        // Measures the cache directory recursively. At 200 * 1024 * 1024 = 209,715,200 bytes or
        // more, it deletes the app_webview directory and the cache directory itself.
        try {
            long size = FileUtils.getSize(StoragePaths.getCacheDirPath());
            if (size >= 200 * 1024 * 1024) {
                // ".." climbs one level from the app directory, so app_webview is found as a
                // sibling of it.
                FileUtils.delete(new File(StoragePaths.getAppDirPath() + "/../app_webview"));
                FileUtils.delete(new File(StoragePaths.getCacheDirPath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the advertising ID by binding to the identifier service directly; it is used when the
     * client library cannot be loaded by reflection. As an inner class, each instance needs an
     * enclosing DeviceInfo.
     */
    public class AdIdClient {

        /**
         * Blocks until the service connects, so it rejects the main thread. It checks that the
         * com.android.vending package exists (getPackageInfo throws if not), binds, waits for the
         * binder, runs both queries and unbinds in finally even on failure. Every throwable is
         * rethrown unchecked through sneakyThrow.
         */
        public AdIdInfo fetch(Context context) {
            try {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    throw new IllegalStateException("Cannot be called from the main thread");
                }
                try {
                    PackageManager pm = context.getPackageManager();
                    pm.getPackageInfo("com.android.vending", 0);
                } catch (Exception e) {
                    throw e;
                }
                AdIdConnection connection = new AdIdConnection();
                Intent intent = new Intent(
                        "com.google.android.gms.ads.identifier.service.START");
                // Setting the package sends the bind to that one app, as the platform requires for
                // service intents from Android 5.0 onward.
                intent.setPackage("com.google.android.gms");
                boolean bindResult = context.bindService(intent,
                        connection, Context.BIND_AUTO_CREATE);
                if (!bindResult) {
                    throw new IOException("Google Play connection failed");
                }
                try {
                    AdIdService service = new AdIdService(
                            connection.takeBinder());
                    // The reply to queryAdTracking(true) is stored as the limit-tracking flag.
                    return new AdIdInfo(service.getAdvertisingId(), service
                            .queryAdTracking(true));
                } catch (Exception e) {
                    throw e;
                } finally {
                    context.unbindService(connection);
                }
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        // rethrows checked exceptions without declaring them
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased, so the original throwable propagates unchanged. The
            // declared RuntimeException return lets callers write throw sneakyThrow(t) to satisfy
            // the compiler.
            throw (T) thrown;
        }

        /**
         * Immutable pair of the advertising ID and the limit-tracking flag.
         */
        @SuppressWarnings("all")
        public final class AdIdInfo {
            private final String adId;
            private final boolean limitTracking;

            AdIdInfo(String adId, boolean isLatAdTracking) {
                this.adId = adId;
                this.limitTracking = isLatAdTracking;
            }

            public String getId() {
                return this.adId;
            }

            public boolean isLimitAdTracking() {
                return this.limitTracking;
            }
        }

        /**
         * Passes the binder from the connection callback, which the platform delivers on the main
         * thread, to the waiting worker through a one-slot queue. takeBinder may be called only
         * once.
         */
        private final class AdIdConnection implements ServiceConnection {
            boolean connected;
            private final LinkedBlockingQueue<IBinder> binderQueue;

            private AdIdConnection() {
                this.connected = false;
                this.binderQueue = new LinkedBlockingQueue<>(1);
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // put blocks only if a binder is already queued. An interrupt drops this
                    // binder and leaves takeBinder waiting.
                    this.binderQueue.put(service);
                } catch (InterruptedException e) {
                }
            }

            public void onServiceDisconnected(ComponentName name) {
            }

            /**
             * take waits with no timeout until onServiceConnected supplies a binder. A second call
             * throws IllegalStateException.
             */
            public IBinder takeBinder() {
                try {
                    if (this.connected) {
                        throw new IllegalStateException();
                    }
                    this.connected = true;
                    return this.binderQueue.take();
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }
        }

        /**
         * Minimal proxy. Each call writes the service's interface token, transacts with a fixed
         * code, rethrows any remote exception through readException and then reads the result.
         */
        private final class AdIdService implements IInterface {
            private IBinder binder;

            public AdIdService(IBinder pBinder) {
                this.binder = pBinder;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            public String getAdvertisingId() {
                try {
                    // Parcels come from a pool and are recycled in finally, so they are returned
                    // even when transact throws.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        this.binder.transact(1, data, reply, 0);
                        reply.readException();
                        return reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            public boolean queryAdTracking(boolean isTrackingEnabled) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        // The argument goes out as 1 for true and 0 for false; a nonzero reply int
                        // becomes true.
                        data.writeInt(isTrackingEnabled ? 1 : 0);
                        this.binder.transact(2, data, reply, 0);
                        reply.readException();
                        return reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }
        }
    }

}
