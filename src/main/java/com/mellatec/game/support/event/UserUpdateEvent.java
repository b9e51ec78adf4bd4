/*
 * EditAccountActivity posts it with type 1; GameMainActivity refreshes on it.
 */
package com.mellatec.game.support.event;

import com.mellatec.game.model.UserInfo;

/**
 * 用户信息更新
 */
public class UserUpdateEvent {
    public int type;
    public UserInfo userInfo;
}
