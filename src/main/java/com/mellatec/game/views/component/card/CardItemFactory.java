/*
 * Declares the callback that builds one card view per item.
 */
package com.mellatec.game.views.component.card;

import android.content.Context;
import android.view.View;

/**
 * 创建卡片视图
 */
public interface CardItemFactory<T> {

    View createView(Context context, T item, int position);
}
