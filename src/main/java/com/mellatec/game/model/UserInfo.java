/*
 * User profile with JSON conversion: fromJson reads a JSON object string into a new instance, and
 * toJson writes one back under the same five keys. This is the format UserInfoRequest sends and
 * parses.
 */
package com.mellatec.game.model;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo {

    public String birthday;
    public int gender;
    public String userId;
    public String titlePath;
    public String nickname;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setTitlePath(String titlePath) {
        this.titlePath = titlePath;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public static UserInfo fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            UserInfo info = new UserInfo();
            // Missing keys give empty strings and gender 0 rather than null.
            info.birthday = obj.optString("birthday");
            info.gender = obj.optInt("gender");
            info.userId = obj.optString("userId");
            info.titlePath = obj.optString("titlePath");
            info.nickname = obj.optString("nickname");
            return info;
        } catch (Exception e) {
            // Malformed or non-object input yields null instead of an exception.
            return null;
        }
    }

    public static String toJson(UserInfo info) {
        JSONObject obj = new JSONObject();
        try {
            // In org.json a null value removes the key, so null fields are left out of the output.
            obj.put("birthday", info.birthday);
            obj.put("gender", info.gender);
            obj.put("userId", info.userId);
            obj.put("titlePath", info.titlePath);
            obj.put("nickname", info.nickname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
