/*
 * Binds the main screen's RecyclerView, its SwipeRefreshLayout and a LoadingView from the layout
 * into fields of a GameMainView, one required lookup and cast per field. unbind clears all three
 * fields.
 */
package com.mellatec.game.views.mainmode;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.mellatec.game.R;
import com.mellatec.game.views.component.LoadingView;

public class GameMainView$$ViewBinder<T extends GameMainView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required and carries the field name, so a missing id is reported by field.
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.recyclerview, "field 'recyclerview'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.main_loading_view, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.main_loading_view, "field 'mLoadingView'");
  }

  /**
   * Clears the same three fields that bind assigns.
   */
  @Override public void unbind(T target) {
    target.recyclerview = null;
    target.swipeRefreshLayout = null;
    target.mLoadingView = null;
  }
}
