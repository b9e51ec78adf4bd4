/*
 * Horizontal row of StarImageView children: setStarNum rebuilds the row with every star off, and
 * setRating then lights a leading run of them.
 */
package com.mellatec.game.views.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 星级评分
 */
public class AppRatingView extends LinearLayout {

    public AppRatingView(Context context) {
        this(context, null);
    }

    public AppRatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * 星星个数
     */
    public void setStarNum(int n) {
        removeAllViews();
        for (int i = 0; i < n; i++) {
            StarImageView starView = new StarImageView(getContext());
            starView.setState(false);
            addView(starView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 前n个星星点亮
     */
    public void setRating(int n) {
        // Call setStarNum first. With 5 stars, a rating of 3 lights stars 0 to 2; a value above
        // the count lights all, and 0 or less lights none.
        for (int i = 0; i < getChildCount(); i++) {
            ((StarImageView) getChildAt(i)).setState(i < n);
        }
    }
}
