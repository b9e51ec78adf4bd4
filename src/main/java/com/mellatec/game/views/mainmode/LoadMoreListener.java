/*
 * Single-method callback for asking that more list items be loaded.
 */
package com.mellatec.game.views.mainmode;

public interface LoadMoreListener {
    void onLoadMore();
}
