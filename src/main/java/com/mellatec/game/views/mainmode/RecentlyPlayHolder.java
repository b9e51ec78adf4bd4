/*
 * Wraps a GameCategoryView as a list row and passes each bound item list straight to it.
 */
package com.mellatec.game.views.mainmode;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import com.mellatec.game.model.BaseItem;

public class RecentlyPlayHolder extends RecyclerView.ViewHolder {

    public GameCategoryView categoryView;

    public RecentlyPlayHolder(GameCategoryView categoryView) {
        super(categoryView);
        this.categoryView = categoryView;
        // Full width and content height, so the row fills the list horizontally and grows with its
        // data.
        this.categoryView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bind(List<BaseItem> items){
        categoryView.setData(items);
    }
}
