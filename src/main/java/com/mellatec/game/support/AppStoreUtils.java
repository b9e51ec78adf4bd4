/*
 * Recognises app-store links and opens them in a store app. A market-scheme intent built from a
 * fixed details template serves two roles: it asks the package manager which activities handle
 * store links, and it is the base intent for launching. openInPlayStore runs that query, converts
 * the link through toMarketUrl (which relies on isMarketUrl and isPlayStoreUrl), then launches.
 * Each step returns false or null on failure instead of throwing.
 */
package com.mellatec.game.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class AppStoreUtils {
    public static final String playStorePackage = "com.android.vending";
    public static final String googleDomain = "google.com";
    public static final String marketScheme = "market";
    public static final String playHost = "play.google.com";
    public static final String marketHost = "market.android.com";
    public static final String appleStoreHost = "itunes.apple.com";
    public static final String marketPrefix = "market://";
    public static final String detailsIdQuery = "details?id=";
    public static final String detailsQuery = "details?";
    public static final String marketUrlTemplate = "market://details?id=com.package.name";
    public static final String marketDetailsPrefix = "market://details?id=";
    public static final String playStoreUrlPrefix = "https://play.google.com/store/apps/details?id=";
    private static final String logTag = "AppStoreUtils";

    /**
     * Only the scheme of the template URI matters for the handler query, because openInPlayStore
     * replaces the data URI before launching.
     */
    public static Intent marketIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrlTemplate));
    }

    /**
     * Callers must check for both a null result, returned when the package manager call throws,
     * and an empty list, returned when no activity handles market links.
     */
    public static List<ResolveInfo> queryMarketApps(Context context) {
        List<ResolveInfo> result = null;
        try {
            Intent intent = marketIntent(context);
            PackageManager packageManager = context.getPackageManager();
            result = packageManager.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isMarketUrl(String data) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(data)) {
                Uri uri = Uri.parse(data);
                if (marketScheme.equals(uri.getScheme())) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } catch (Throwable e) {
            Log.e(logTag, Log.getStackTraceString(e));
            result = false;
        }
        return result;
    }

    public static boolean isPlayStoreUrl(String url) {
        boolean result = false;
        try {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            final Uri uri = Uri.parse(url);
            if (uri == null || uri.getHost() == null) {
                return false;
            } else {
                if (uri.getHost().equals(playHost) || uri.getHost().equals(marketHost)) {
                    result = true;
                } else {
                    result = false;
                }
            }
            return result;
        } catch (Throwable e) {
            Log.e(logTag, Log.getStackTraceString(e));
            return false;
        }
    }

    // Converts a Play Store web link into a market:// link; null if it is neither.
    public static String toMarketUrl(String data) {
        String url;
        if (isMarketUrl(data)) {
            url = data;
        } else {
            url = null;
            try {
                if (isPlayStoreUrl(data)) {
                    url = marketPrefix + data.substring(data.indexOf(detailsQuery));
                }
            } catch (Throwable e) {
            }
        }
        return url;
    }

    public static boolean openInPlayStore(Context context, String data) {
        boolean result;
        try {
            Log.e(logTag, "try google play: url = " + data);
            final List<ResolveInfo> apps = queryMarketApps(context);
            // A null or empty handler list returns false before the URL is even converted.
            if (apps != null && apps.size() > 0) {
                data = toMarketUrl(data);
                if (TextUtils.isEmpty(data)) {
                    result = false;
                } else {
                    final Intent marketIntent = marketIntent(context);
                    marketIntent.setData(Uri.parse(data));
                    // NEW_TASK lets the launch work when the context is not an Activity.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Prefer the Play Store app when it is among the handlers.
                    for (final ResolveInfo info : apps) {
                        // Pinning the package sends the intent straight to the Play Store app
                        // rather than letting the system choose among several market handlers.
                        // With no match, the intent stays implicit.
                        if (info.activityInfo.packageName.equals(playStorePackage)) {
                            marketIntent.setPackage(playStorePackage);
                            break;
                        }
                    }
                    Log.e(logTag, "open google play: details = " + data);
                    context.startActivity(marketIntent);
                    // True only means startActivity returned. A missing handler or any other
                    // exception lands in the catch and yields false.
                    result = true;
                }
            } else {
                result = false;
            }
            return result;
        } catch (Throwable e) {
            Log.e(logTag, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Case-insensitive suffix test on the whole string, so "Game.APK" is true but "game.apk?v=2"
     * is false.
     */
    public static boolean isApkUrl(String data) {
        if (!TextUtils.isEmpty(data)) {
            if (data.toLowerCase().endsWith(".apk")) return true;
            else return false;
        } else {
            return false;
        }
    }
}
