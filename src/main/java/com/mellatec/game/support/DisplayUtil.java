/*
 * Static helpers for dp-to-pixel conversion, status-bar padding of a title bar, permission checks,
 * empty-text checks and number formatting.
 */
package com.mellatec.game.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.mellatec.game.R;

import java.text.DecimalFormat;

public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: at density 1.5, 10 dp is 15.0 plus
        // 0.5, giving 15, and 3 dp is 4.5 plus 0.5, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 沉浸式状态栏下, 标题栏留出状态栏的高度
     */
    public static void fitTitleBar(Context context, View titleBar) {
        // A null bar or an SDK below KitKat leaves the padding untouched; otherwise only the top
        // padding is replaced by the status bar dimension.
        if (titleBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int top = context.getResources().getDimensionPixelSize(R.dimen.nofication_height);
            titleBar.setPadding(titleBar.getPaddingLeft(), top, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }

    public static boolean hasPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNonEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static String formatNumber(int number) {
        // Groups thousands, so 1234567 becomes 1,234,567 and 0 stays 0; the separator follows the
        // default locale.
        return new DecimalFormat("#,##0").format(number);
    }
}
