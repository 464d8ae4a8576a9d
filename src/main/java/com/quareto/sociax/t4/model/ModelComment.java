/*
 * Parses one comment on a share from JSON and identifies it by comment_id alone. The JSON
 * constructor leaves missing text fields empty, while the no-arg constructor with setters builds a
 * comment locally with null fields until they are set.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.json.JSONObject;

/**
 * 分享的评论. JSON: comment_id, uid, uname, remark, avatar, content, ctime (unix 秒), to_uname (回复时).
 */
public class ModelComment extends SociaxItem {

    private int comment_id;
    private String uid;
    private String uname;
    private String remark;
    private String avatar;
    private String content;
    private String ctime;
    private String toName;

    public ModelComment() {
    }

    public ModelComment(JSONObject json) {
        comment_id = json.optInt("comment_id");
        uid = json.optString("uid");
        uname = json.optString("uname");
        remark = json.optString("remark");
        avatar = json.optString("avatar");
        content = json.optString("content");
        ctime = json.optString("ctime");
        // A comment that is not a reply has no to_uname, so toName is an empty string, not null.
        toName = json.optString("to_uname");
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    /** 备注名 */
    public String getRemark() {
        return remark;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtime() {
        return ctime;
    }

    /** 回复对象的名字 */
    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    @Override
    public String getUserface() {
        return avatar;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses comment_id only: two comments with id 57 are equal even if their content
        // differs. Comments built locally all start at id 0 and compare equal until setComment_id
        // is called.
        return o instanceof ModelComment && ((ModelComment) o).comment_id == comment_id;
    }

    @Override
    public int hashCode() {
        // Matches equals, because the id itself is the hash.
        return comment_id;
    }
}
