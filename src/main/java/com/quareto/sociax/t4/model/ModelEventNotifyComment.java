package com.quareto.sociax.t4.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 活动评论 (one event's comments, and comment notifications). Also posted on EventBus when a
 * comment is added. JSON: comment_id, eid, uid, uname, avatar, remark, space_privacy, to_uid,
 * content, ctime (unix seconds), title (the event's name).
 */
public class ModelEventNotifyComment implements Serializable {

    private int comment_id;
    private String eid;
    private int uid;
    private String uname;
    private String avatar;
    private String remark;
    private int space_privacy;
    private int to_uid;
    private String content;
    private String ctime;
    private String title;

    /** 空评论 (adapters' empty-state row) */
    public ModelEventNotifyComment() {
    }

    public ModelEventNotifyComment(JSONObject json) {
        comment_id = json.optInt("comment_id");
        eid = json.optString("eid");
        uid = json.optInt("uid");
        uname = json.optString("uname");
        avatar = json.optString("avatar");
        remark = json.optString("remark");
        space_privacy = json.optInt("space_privacy");
        to_uid = json.optInt("to_uid");
        content = json.optString("content");
        ctime = json.optString("ctime");
        title = json.optString("title");
    }

    public int getComment_id() {
        return comment_id;
    }

    public String getEid() {
        return eid;
    }

    /** 评论人 */
    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRemark() {
        return remark;
    }

    public int getSpace_privacy() {
        return space_privacy;
    }

    /** 回复给谁, 0 = 无 */
    public int getTo_uid() {
        return to_uid;
    }

    public String getContent() {
        return content;
    }

    /** unix seconds */
    public String getCtime() {
        return ctime;
    }

    /** 活动名 */
    public String getTitle() {
        return title;
    }
}
