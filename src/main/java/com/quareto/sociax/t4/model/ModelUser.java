/*
 * Holds one user decoded from a server JSON object. The constructor reads each field with
 * org.json's opt accessors, so absent keys give 0 or an empty string instead of throwing. The
 * nested UserCredit is created only when a user_credit object is present, and it carries the score
 * as text. Equality and hash code rest on uid alone, so two instances with the same uid count as
 * the same user in lists and sets. getFace and getUserface return the same avatar address.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户. JSON: uid, uname, avatar, intro, remark, space_privacy, user_credit {score_value}.
 */
public class ModelUser extends SociaxItem {

    private int uid;
    private String uname;
    private String avatar;
    private String intro;
    private String remark;
    private int space_privacy;
    private UserCredit userCredit;

    public ModelUser() {
    }

    public ModelUser(JSONObject json) {
        uid = json.optInt("uid");
        uname = json.optString("uname");
        avatar = json.optString("avatar");
        intro = json.optString("intro");
        remark = json.optString("remark");
        space_privacy = json.optInt("space_privacy");
        JSONObject credit = json.optJSONObject("user_credit");
        if (credit != null) {
            // When user_credit exists but has no score_value, the score reads as the text "0".
            userCredit = new UserCredit(credit.optString("score_value", "0"));
        }
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return uname;
    }

    public void setUserName(String uname) {
        this.uname = uname;
    }

    /** 头像地址 */
    public String getFace() {
        return avatar;
    }

    @Override
    public String getUserface() {
        return avatar;
    }

    public String getIntro() {
        return intro;
    }

    /** 备注名 */
    public String getRemark() {
        return remark;
    }

    /** 1 = 主页不公开 */
    public int getSpace_privacy() {
        return space_privacy;
    }

    /** 积分; null when the server did not send it (only the user-info call does) */
    public UserCredit getUserCredit() {
        return userCredit;
    }

    @Override
    public boolean equals(Object o) {
        // Example: users decoded from two responses with uid 42 are equal even if only one of them
        // has a remark.
        return o instanceof ModelUser && ((ModelUser) o).uid == uid;
    }

    @Override
    public int hashCode() {
        return uid;
    }

    /** 用户积分 */
    public static class UserCredit implements Serializable {
        private final String score_value;

        public UserCredit(String score_value) {
            this.score_value = score_value;
        }

        public String getScore_value() {
            return score_value;
        }
    }
}
