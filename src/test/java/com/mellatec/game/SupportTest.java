/*
 * Robolectric tests that check the app's support code through what the user or the system would
 * see: where the detail ad sits, which analytics events a screen logs, the device ids in the play
 * URL, the background ad-id lookup, network and phone facts, WebView cache clearing, APK install
 * intents, file helpers and store links. The tests drive screens through startHome, tapGame and
 * showDetail, and read results from Robolectric shadows, the PREFS preferences file and the
 * in-memory Analytics list. Tests that call app.onCreate() again get a start whose singletons
 * TestApplication has cleared.
 */
package com.mellatec.game;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mellatec.game.activity.GameDetailActivity;
import com.mellatec.game.activity.GamePlayActivity;
import com.mellatec.game.cache2.AdStrategyManager;
import com.mellatec.game.support.AppStoreUtils;
import com.mellatec.game.support.DeviceInfo;
import com.mellatec.game.support.FileUtils;
import com.mellatec.game.support.SpUtils;
import com.mellatec.game.support.StoragePaths;
import com.mellatec.game.views.mainmode.GameDetailView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.analytics.Analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SupportTest extends AppTestBase {

    /**
     * Preferences file shared with the app: the tests seed and read the detail_ad_position and
     * gaid keys in it.
     */
    private static final String PREFS = "ulike_game_data";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken when the test object is built; after app.onCreate() clears the DeviceInfo singleton,
     * this may no longer be the live instance.
     */
    private final DeviceInfo device = DeviceInfo.getInstance();

    // home screen -> first game -> its detail screen, loaded
    private GameDetailActivity openDetail() throws Exception {
        return showDetail(tapGame(startHome(), 2));
    }

    private Intent play() throws Exception { // the play button's intent
        openDetail().findViewById(R.id.game_detail_play_view).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees
        // only activities started after this click.
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean adOnTop(Activity detail) throws Exception {
        // Reflection on the private field; if the field is renamed or not a boolean, the Field
        // calls throw and the test fails instead of passing silently.
        Field f = GameDetailView.class.getDeclaredField("adOnTop");
        f.setAccessible(true);
        return f.getBoolean(detail.findViewById(R.id.game_detail_main_view));
    }

    private static File write(File file, String text) throws Exception {
        // Creates missing parent folders so callers can pass nested paths; Files.write then
        // replaces any earlier content.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    // takes no disk; FileUtils.getSize measures its length
    private static void sparse(File file, long length) throws Exception {
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // setLength sets the length to exactly this many bytes, so a file written empty can be
        // grown to any size for the size checks.
        raf.setLength(length);
        raf.close();
    }

    @Test
    public void adStrategyAtStartPlacesTheDetailAd() throws Exception {
        // -1 when the key was never stored; that case must leave the ad below, since -1 == 0 is
        // false.
        int position = SpUtils.getInt(app, PREFS, "detail_ad_position", -1);
        assertEquals(position == 0, adOnTop(openDetail()));
        // Flips 0 and 1: stored 0 writes 1 and expects the ad below on the next detail screen;
        // stored 1 writes 0 and expects it on top; -1 writes 2 and expects it below.
        SpUtils.put(app, PREFS, "detail_ad_position", 1 - position);
        assertEquals(position == 1, adOnTop(openDetail()));

        File page = new File(StoragePaths.getBaseDir() + "/gameinfo/loading.html");
        AdStrategyManager.peekInstance().writeLoadingPage("<html>wait</html>");
        // "<html>wait</html>" is 17 ASCII characters, so the file holds exactly the page and
        // nothing else.
        assertEquals(17, page.length());
        AdStrategyManager.peekInstance().writeLoadingPage(null);
        assertFalse(page.exists());
    }

    @Test
    public void screensReportEventsToAnalytics() throws Exception {
        // The Analytics stub keeps one static list that TestApplication does not clear, so events
        // from earlier tests are counted here and skipped below.
        int before = Analytics.getEvents().size();
        openDetail();
        List<String> names = new ArrayList<String>(); // the banner may report its pages among them
        for (Analytics.Event e : Analytics.getEvents()) {
            // Flattens each event to "name keyevent valueevent"; a missing key turns into the text
            // "null", so such events never match the expected strings.
            names.add(e.name + " " + e.params.getString("keyevent") + " " + e.params.getString("valueevent"));
        }
        // Keeps only the events logged by this test's openDetail.
        names = names.subList(before, names.size());
        int click = names.indexOf("enter_the_gamedetail_click g001_Space Runner gamelist");
        // indexOf gives the first match or -1; the click must exist, and the page view must come
        // after it. If the page view were logged first, its index would be below the click's and
        // the check fails.
        assertTrue(click >= 0 && names.indexOf("gamedetail_pv g001_Space Runner gamelist") > click);
    }

    @Test
    public void playUrlCarriesTheDeviceIds() throws Exception {
        // Both ids are set before startHome so the start reads them, not values from an earlier
        // run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "and-42");
        SpUtils.put(app, PREFS, "gaid", "gaid-42");
        startHome(); // the game server gives the new user an id
        // The stub server's POST /user hands out ids of the form "u1001", "u1002" and so on, so
        // the "u" prefix shows the server's answer was saved.
        waitFor("the user's id", () -> AccountTest.saved().userId.startsWith("u"));
        app.onCreate(); // the next start reads the user from preferences
        // The play button's intent carries the game URL as an extra; its query holds the ids
        // checked below.
        Uri url = Uri.parse(play().getStringExtra("game_play_url"));
        assertEquals("gaid-42", url.getQueryParameter("gaid"));
        assertEquals("and-42", url.getQueryParameter("dev_id"));
        assertEquals(AccountTest.saved().userId, url.getQueryParameter("uid"));
    }

    @Test
    public void adIdIsLookedUpInTheBackground() throws Exception {
        // no Play Store to answer: the lookup at start leaves it empty
        Thread.sleep(1500);
        // The sleep gives the lookup started with the app time to finish; with no service bound,
        // the id stays the empty string.
        assertEquals("", device.getAdId());

        // Registers the Play Store package and a service for the ad-id action, so the lookup on
        // the next start can bind and get answers.
        shadowOf(app.getPackageManager()).addPackage("com.android.vending");
        Intent service = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName("com.google.android.gms", "Ads"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The reply starts with the no-exception header that Binder clients read before
                // the result.
                reply.writeNoException();
                if (code == 1) reply.writeString("looked-up-id"); else reply.writeInt(0); // 2: tracking not limited
                return true;
            }
        });
        // Runs a fresh start: TestApplication nulls the DeviceInfo singleton, so a new lookup is
        // made against the service bound above.
        app.onCreate();
        waitFor("the ad id", new Callable<Boolean>() {
            public Boolean call() {
                // Calls getInstance each time rather than using the device field, which may still
                // point at the instance from before onCreate.
                return DeviceInfo.getInstance().getAdId().equals("looked-up-id");
            }
        });
        // The looked-up id is also written to preferences under gaid.
        assertEquals("looked-up-id", SpUtils.get(app, PREFS, "gaid", ""));
    }

    private static NetworkInfo network(int type) {
        // A connected network of the given type, with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkTypesAndPhoneFacts() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Granted first, so the results below come from the network and phone state and not from a
        // missing permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(1, device.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        assertEquals(9, device.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        // Pairs of {TelephonyManager network type, expected app code}, checked on a mobile
        // connection.
        int[][] classes = {{2, 2}, {10, 3}, {13, 4}, {0, 1}}; // EDGE, HSPA, LTE, UNKNOWN
        for (int[] c : classes) {
            shadowOf(tm).setNetworkType(c[0]);
            assertEquals(c[1], device.getNetworkType());
        }

        assertTrue(device.getUserAgent().startsWith("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL));
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, device.getScreenSize());

        // "310260" is split after three digits: MCC 310 and MNC 260.
        shadowOf(tm).setSimOperator("310260");
        // Without READ_PHONE_STATE the MCC comes back empty, even though the SIM operator is set.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("", device.getMcc());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("310", device.getMcc());
        assertEquals("260", device.getMnc());

        // the phone gives no device id: a track id, kept on external storage
        String trackId = device.getDeviceId();
        assertEquals(36, trackId.length());
        // The file holds exactly the id, with no trailing newline or other bytes.
        assertEquals(trackId, new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), ".a/track_id.bin").toPath())));
    }

    @Test
    public void webViewCacheIsClearedPast200Mb() throws Exception {
        // Empty now; sparse() below sets its length without writing data.
        File cache = write(new File(StoragePaths.getCacheDirPath(), "http/blob"), "");
        File webview = write(new File(app.getFilesDir().getParentFile(), "app_webview/Cookies"), "c");
        // 199 MiB is 208666624 bytes, under the limit, so both files must survive.
        sparse(cache, 199L * 1024 * 1024);
        device.clearWebViewCache();
        assertTrue(cache.exists() && webview.exists());
        // 200 MiB is 209715200 bytes; one byte more must clear both the cache file and the
        // app_webview folder. The test does not pin what happens at exactly 200 MiB.
        sparse(cache, 200L * 1024 * 1024 + 1);
        device.clearWebViewCache();
        assertFalse(cache.exists() || webview.exists());
    }

    @Test
    public void installApkOpensTheInstallerThroughTheFileProvider() throws Exception {
        File apk = write(new File(app.getCacheDir(), "download/game.apk"), "apk");
        FileUtils.installApk(app, apk.getPath());
        Intent it = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("application/vnd.android.package-archive", it.getType());
        // The file under the app cache folder is handed out as a content URI of the app's
        // FileProvider, with cache/ standing for that folder.
        assertEquals("content://com.mellatec.game.provider/cache/download/game.apk", it.getDataString());
        assertTrue((it.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // no installer: the file goes and a toast says so
        shadowOf(app).checkActivities(true);
        FileUtils.installApk(app, apk.getPath());
        assertFalse(apk.exists());
        assertEquals("没有找到打开此类文件的程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileMd5SizeAndDeletion() throws Exception {
        File dir = new File(app.getFilesDir(), "box");
        File abc = write(new File(dir, "abc.txt"), "abc");
        File old = write(new File(dir, "sub/old.txt"), "12345");
        // The well-known MD5 of "abc"; a directory has no content and gives null.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.computeMd5(abc));
        assertNull(FileUtils.computeMd5(dir));
        assertEquals(3, FileUtils.getSize(abc.getPath()));
        // 8 is 3 bytes of abc.txt plus 5 of sub/old.txt: the size counts files in subfolders too.
        assertEquals(8, FileUtils.getSize(dir.getPath()));
        // A missing path gives 0, not an error.
        assertEquals(0, FileUtils.getSize(new File(dir, "none").getPath()));

        old.setLastModified(System.currentTimeMillis() - 3600000);
        // The cutoff is one minute ago: old.txt, one hour old, is deleted even inside sub/, while
        // the fresh abc.txt stays.
        FileUtils.deleteOlderThan(dir, System.currentTimeMillis() - 60000);
        assertTrue(abc.exists());
        assertFalse(old.exists());
        FileUtils.deletePath(dir.getPath());
        // deletePath removes the folder and everything under it.
        assertFalse(abc.exists() || dir.exists());
    }

    @Test
    public void playStoreLinkFromTheGameOpensThePlayStoreApp() throws Exception {
        // Two apps answer market links; the link must still go to the Play Store package.
        addStore("com.other.store");
        addStore("com.android.vending");
        Activity game = Robolectric.buildActivity(GamePlayActivity.class, play()).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // Relies on the play screen's layout: the WebView is the first child of the first child of
        // the content view's root.
        WebView web = (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // true means the app handled the link itself instead of letting the WebView load the web
        // page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://play.google.com/store/apps/details?id=com.foo"));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.foo", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    /**
     * Each call adds one more app, with a made-up Main activity, that resolves a market VIEW
     * intent.
     */
    private void addStore(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.package.name"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, info);
    }

    @Test
    public void storeLinksAreToldApart() throws Exception {
        assertTrue(AppStoreUtils.isMarketUrl("market://details?id=a.b"));
        assertTrue(AppStoreUtils.isPlayStoreUrl("http://market.android.com/details?id=a.b"));
        assertFalse(AppStoreUtils.isPlayStoreUrl("https://example.com/details?id=a.b"));
        // A link that is not to a store has no market form, so the result is null.
        assertNull(AppStoreUtils.toMarketUrl("https://example.com/a.apk"));

        // no store app: false, nothing opened
        assertFalse(AppStoreUtils.openInPlayStore(app, "market://details?id=a.b"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // a store app other than the Play Store
        addStore("com.other.store");
        assertTrue(AppStoreUtils.openInPlayStore(app, "https://play.google.com/store/apps/details?id=a.b"));
        // With only a store other than the Play Store, the intent is sent with no package set.
        assertNull(shadowOf(app).getNextStartedActivity().getPackage());
    }
}
