/*
 * Screen that edits the current user's nickname, birthday, gender and avatar on the UserInfo
 * obtained from UserInfoManager. onCreate fills the views from that object. Tapping the avatar
 * opens a system image picker; the picked image is written as a JPEG to the user's titlePath and
 * handed to UserInfoManager at once. The save button copies the text fields and gender back, saves
 * and closes. Both paths post a UserUpdateEvent so subscribers such as the home screen can
 * refresh.
 */
package com.mellatec.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.mellatec.game.R;
import com.mellatec.game.cache2.UserInfoManager;
import com.mellatec.game.model.UserInfo;
import com.mellatec.game.support.Logger;
import com.mellatec.game.support.event.UserUpdateEvent;
import com.mellatec.game.views.component.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 编辑用户信息: 昵称, 性别, 生日, 头像
 */
public class EditAccountActivity extends Activity {

    private static final String TAG = "EditAccountActivity";
    /**
     * Request code matched in onActivityResult to recognise the picker result.
     */
    private static final int PICK_AVATAR = 1;

    UserInfo userInfo;
    CircleImageView avatarView;
    EditText nicknameView;
    EditText birthdayView;
    RadioGroup genderGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account);
        userInfo = UserInfoManager.getInstance(this).getUserInfo();

        avatarView = (CircleImageView) findViewById(R.id.edit_avatar_view);
        nicknameView = (EditText) findViewById(R.id.edit_nickname_view);
        birthdayView = (EditText) findViewById(R.id.edit_birthday_view);
        genderGroup = (RadioGroup) findViewById(R.id.edit_gender_group);

        Bitmap avatar = UserInfoManager.getInstance(this).getAvatar();
        if (avatar != null) {
            avatarView.setImageBitmap(avatar);
        }
        nicknameView.setText(userInfo.nickname);
        birthdayView.setText(userInfo.birthday);
        // Gender 2 selects female; any other value, including 0, shows as male.
        genderGroup.check(userInfo.gender == 2 ? R.id.edit_gender_female : R.id.edit_gender_male);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_AVATAR);
            }
        });

        findViewById(R.id.edit_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfo.setNickname(nicknameView.getText().toString());
                userInfo.setBirthday(birthdayView.getText().toString());
                // Stored back as 2 for female and 1 for male, so an unset 0 becomes 1 once saved.
                userInfo.setGender(genderGroup.getCheckedRadioButtonId() == R.id.edit_gender_female ? 2 : 1);
                UserInfoManager.getInstance(EditAccountActivity.this).saveUserInfo();
                // Runs after saveUserInfo, so subscribers are notified only once the save call has
                // returned.
                postUserUpdate();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and a result without a content URI.
        if (requestCode != PICK_AVATAR || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream yields null for data that is not a decodable image, and nothing is
            // saved then.
            if (bitmap == null) {
                return;
            }
            // 头像保存到用户的 titlePath
            File file = new File(userInfo.titlePath);
            // Creates missing parent directories; a null titlePath, or one without a parent,
            // throws here or just above and ends in the catch below, leaving the avatar unchanged.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Re-encoded as JPEG at quality 90 whatever format was picked, overwriting any earlier
            // file at that path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

            // The new avatar takes effect without pressing save; the text fields are not stored by
            // this path.
            UserInfoManager.getInstance(this).updateAvatar(file.getAbsolutePath(), bitmap);
            avatarView.setImageBitmap(bitmap);
            postUserUpdate();
        } catch (Exception e) {
            Logger.error(TAG, "avatar not saved: " + e.getMessage());
        }
    }

    private void postUserUpdate() {
        UserUpdateEvent evt = new UserUpdateEvent();
        evt.type = 1;
        evt.userInfo = userInfo;
        EventBus.getDefault().post(evt);
    }
}
