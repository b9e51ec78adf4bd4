/*
 * Finds four child views of a drawer header by resource id in the given source and stores them in
 * fields of the target, then clears those same fields on unbind. bind must run before the target
 * reads the fields.
 */
package com.mellatec.game.views.mainmode;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mellatec.game.R;
import com.mellatec.game.views.component.CircleImageView;

// Generated code from Butter Knife. Do not modify!
public class DrawerHeaderView$$ViewBinder<T extends DrawerHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field, so if the id is absent from source the lookup
    // reports which field could not be bound.
    view = finder.findRequiredView(source, R.id.game_main_drawerLayout_usertitle, "field 'mImageViewTitle'");
    // castView converts the found view to the declared type of the field it is assigned to.
    target.mImageViewTitle = finder.castView(view, R.id.game_main_drawerLayout_usertitle, "field 'mImageViewTitle'");
    view = finder.findRequiredView(source, R.id.game_main_drawerLayout_username, "field 'mTextViewName'");
    target.mTextViewName = finder.castView(view, R.id.game_main_drawerLayout_username, "field 'mTextViewName'");
    view = finder.findRequiredView(source, R.id.game_main_drawerLayout_userid, "field 'mTextViewId'");
    target.mTextViewId = finder.castView(view, R.id.game_main_drawerLayout_userid, "field 'mTextViewId'");
    view = finder.findRequiredView(source, R.id.user_info_area, "field 'mUserInfoArea'");
    // mUserInfoArea is a plain View, so it is assigned without a cast.
    target.mUserInfoArea = view;
  }

  /**
   * Nulls each of the four fields set in bind.
   */
  @Override public void unbind(T target) {
    target.mImageViewTitle = null;
    target.mTextViewName = null;
    target.mTextViewId = null;
    target.mUserInfoArea = null;
  }
}
