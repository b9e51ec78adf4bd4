/*
 * Posts the user profile as JSON to the user path and parses the reply back into a UserInfo;
 * setUserInfo comes before request.
 */
package com.mellatec.game.support.request;

import com.mellatec.game.model.UserInfo;

import org.json.JSONException;

/**
 * 提交用户信息, 服务器返回的 UserInfo 带有 userId
 */
public class UserInfoRequest extends BaseRequest {

    private UserInfo userInfo;

    public UserInfoRequest setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public void request(int code, GameRequestCallback cb) {
        send(code, "POST", "user", UserInfo.toJson(userInfo), cb);
    }

    @Override
    protected Object parse(String response) throws JSONException {
        UserInfo info = UserInfo.fromJson(response);
        if (info == null) {
            // Turns fromJson's null into an exception, so a bad reply goes to onLoadError rather
            // than to onLoadComplete with null.
            throw new JSONException("bad user json: " + response);
        }
        return info;
    }
}
