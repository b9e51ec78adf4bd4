/*
 * Wraps a GameMainRecentlyPlayView as a list row, setting its source tag and padding views once
 * when created.
 */
package com.mellatec.game.views.mainmode;

import android.support.v7.widget.RecyclerView;

/**
 * 最近游玩
 */
public class RecentlyPlayViewHolder extends RecyclerView.ViewHolder {

    public RecentlyPlayViewHolder(GameMainRecentlyPlayView view) {
        super(view);
        view.setSource("home_used");
        view.showPaddingViews();
    }
}
