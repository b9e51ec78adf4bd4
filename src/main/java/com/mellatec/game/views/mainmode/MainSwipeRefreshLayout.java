/*
 * Swipe-to-refresh container with both standard constructors; its scroll check defers to the base
 * class, so it behaves like a plain SwipeRefreshLayout.
 */
package com.mellatec.game.views.mainmode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class MainSwipeRefreshLayout extends SwipeRefreshLayout {

    public MainSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public MainSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A true result here stops the pull-to-refresh gesture from starting; the base result decides.
     */
    @Override
    public boolean canChildScrollUp() {
        return super.canChildScrollUp();
    }
}
