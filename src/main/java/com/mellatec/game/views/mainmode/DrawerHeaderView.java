/*
 * Builds the drawer header that shows the current user's avatar, nickname and id, read from
 * UserInfoManager when the view is built and again whenever updateUserInfo is called. Construction
 * inflates the header layout, binds the fields with ButterKnife, makes the avatar open the account
 * editor and fills in the user data. setIsImmersive only changes the top margin of the user-info
 * area.
 */
package com.mellatec.game.views.mainmode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mellatec.game.R;
import com.mellatec.game.activity.EditAccountActivity;
import com.mellatec.game.model.UserInfo;
import com.mellatec.game.cache2.EventReporter;
import com.mellatec.game.cache2.UserInfoManager;
import com.mellatec.game.views.component.CircleImageView;

public class DrawerHeaderView extends RelativeLayout {
    @Bind(R.id.game_main_drawerLayout_usertitle)
    CircleImageView mImageViewTitle;
    @Bind(R.id.game_main_drawerLayout_username)
    TextView mTextViewName;
    @Bind(R.id.game_main_drawerLayout_userid)
    TextView mTextViewId;
    @Bind(R.id.user_info_area)
    View mUserInfoArea;

    public DrawerHeaderView(Context context) {
        super(context);
        init();
    }

    public DrawerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor ends here. The layout must be inflated into this view before
     * ButterKnife.bind, because binding looks up the annotated ids among the inflated children.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.activity_main_game_drawer_layout_header, this);
        ButterKnife.bind(this);
        mImageViewTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click opens the account editor with this view's context, then records a
                // page-view event with empty extra arguments.
                getContext().startActivity(new Intent(getContext(),EditAccountActivity.class));
                EventReporter.getInstance().sendEvent("icon_enter_editprofile_pv","","");
            }
        });

        UserInfo userInfo = UserInfoManager.getInstance(getContext()).getUserInfo();
        mTextViewName.setText(userInfo.nickname);
        mTextViewId.setText("ID : "+userInfo.userId);
        // The avatar bitmap is only requested when a non-empty avatar path is stored. With an
        // empty path or a null bitmap, the image view keeps the image the layout gave it.
        if(!TextUtils.isEmpty(userInfo.titlePath)){
            Bitmap bm = UserInfoManager.getInstance(getContext()).getAvatar();
            if(bm != null) {
                BitmapDrawable bd = new BitmapDrawable(bm);
                mImageViewTitle.setImageDrawable(bd);
            }
        }

        // Consume clicks on the header area
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }



    /**
     * Reads the user info again and redraws the header. Each bound view is null-checked first, so
     * a missing view is simply skipped.
     */
    public void updateUserInfo(){
        UserInfo userInfo = UserInfoManager.getInstance(getContext()).getUserInfo();
        if(mTextViewName!=null)
            mTextViewName.setText(userInfo.nickname);

        if(mTextViewId!=null)
            mTextViewId.setText("ID:"+userInfo.userId);

        if(mImageViewTitle!=null) {
            // Unlike init, the avatar is decoded straight from titlePath rather than taken from
            // getAvatar. decodeFile yields null when the file can't be decoded, and the old image
            // then stays.
            Bitmap bm = BitmapFactory.decodeFile(userInfo.titlePath);
            if(bm != null) {
                BitmapDrawable bd = new BitmapDrawable(bm);
                mImageViewTitle.setImageDrawable(bd);
            }
        }
    }

    /**
     * The user-info area's params are cast to RelativeLayout.LayoutParams, so it must sit directly
     * in a RelativeLayout. The margin is changed in place without setLayoutParams, so it takes
     * effect at the next layout pass.
     */
    public void setIsImmersive(boolean isImmersive){
        if(!isImmersive) {
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) mUserInfoArea.getLayoutParams());
            layoutParams.topMargin = 0;
        } else {
            RelativeLayout.LayoutParams layoutParams = ((LayoutParams) mUserInfoArea.getLayoutParams());
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.nofication_height);
        }
    }
}
