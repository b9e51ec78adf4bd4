/*
 * Static, non-instantiable wrapper that forwards messages to Android's Log at verbose, debug,
 * info, warn and error levels, each gated by its own static flag, and can also show long toasts
 * gated by toastEnabled. A call does nothing when its level's flag is false, which is the Java
 * default for these fields.
 */
package com.mellatec.game.support;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

@SuppressWarnings("all")
public class Logger {

    /**
     * Public and mutable so callers can switch toasts on at runtime; it starts false, so showToast
     * is silent until it is set.
     */
    public static boolean toastEnabled = false;

    public static boolean enabled = false;

    private static boolean verboseEnabled;

    private static boolean debugEnabled;

    private static boolean infoEnabled;

    private static boolean warnEnabled;

    private static boolean errorEnabled;

    private static boolean traceEnabled;

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private Logger() {
    }

    /* VERBOSE */

    public static void verbose(String tag, String msg) {
        if (verboseEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        if (verboseEnabled) {
            Log.v(tag, msg, tr);
        }
    }

    /* DEBUG */

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.d(tag, msg, tr);
        }
    }

    /* INFO */

    public static void info(String tag, String msg) {
        if (infoEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (infoEnabled) {
            Log.i(tag, msg, tr);
        }
    }

    /* WARN */

    public static void warn(String tag, String msg) {
        if (warnEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (warnEnabled) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Logs only the throwable with its stack trace, with no message text.
     */
    public static void warn(String tag, Throwable tr) {
        if (warnEnabled) {
            Log.w(tag, tr);
        }
    }

    /* ERROR */

    public static void error(String tag, String msg) {
        if (errorEnabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * When enabled, the throwable's stack trace is appended to the log entry.
     */
    public static void error(String tag, String msg, Throwable tr) {
        if (errorEnabled) {
            Log.e(tag, msg, tr);
        }

        if (!traceEnabled) {
            return;
        }
    }

    /* TOAST */
    public static void showToast(Context context, String text) {
        // Toast.show needs a thread with a Looper, normally the main thread; the toast stays up
        // for Toast.LENGTH_LONG.
        if (toastEnabled) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}
