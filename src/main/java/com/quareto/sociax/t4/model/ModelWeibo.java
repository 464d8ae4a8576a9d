/*
 * Decodes one share from a server JSON object and exposes it to the list and detail screens. The
 * constructor rejects objects without a positive feed_id, then reads the fields. It builds nested
 * ModelVideo, ModelVoice and ModelUser objects, and for reposts it calls itself to build the
 * source share. Flags sent as 0/1 integers become booleans, and the comment list and digg users
 * start as empty lists rather than null. As in ModelUser, equality and hash code use only the
 * share id, and several counters and flags have setters so screens can update them after a like,
 * favorite or comment.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.t4.exception.WeiboDataInvalidException;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享（微博）. JSON: feed_id, uid, uname, remark, avatar, space_privacy, following (我是否关注作者),
 * ua_company_name, job, publish_time (unix 秒), ctime, from, type (post / repost / weiba_post /
 * weiba_repost), content, attach_type (image / file) + attach (地址), video {imgurl, url},
 * voice (ModelVoice), is_repost + source_feed (被转发的分享, 已删除时没有), address, latitude,
 * longitude, is_favorite, can_comment, comment_count, digg_count, is_digg, digg_users (ModelUser).
 */
public class ModelWeibo extends SociaxItem {

    private int weiboId;
    private int uid;
    private String username;
    private String remark;
    private String userface;
    private int space_privacy;
    private int following;
    private String ua_company_name;
    private String job;
    private String timestamp;
    private String ctime;
    private String from;
    /**
     * Defaults to post for the no-argument constructor, and the JSON constructor also falls back
     * to post when the type key is missing.
     */
    private String type = "post";
    private String content;
    private String attachType;
    /**
     * Holds image addresses or file addresses depending on attachType; hasImage and hasFile both
     * read this one list.
     */
    private List<String> attachImage = new ArrayList<>();
    private ModelVideo attachVideo;
    private ModelVoice attachVoice;
    private int isRepost;
    private ModelWeibo sourceWeibo;
    private String address;
    private String latitude;
    private String longitude;
    private boolean favorited;
    /**
     * Comments are allowed unless the server says otherwise, both here and in the JSON
     * constructor.
     */
    private boolean can_comment = true;
    private int commentCount;
    private ListData<SociaxItem> commentList = new ListData<>();
    private int diggNum;
    private boolean isDigg;
    private ListData<ModelUser> diggUsers = new ListData<>();

    public ModelWeibo() {
    }

    public ModelWeibo(JSONObject json) throws WeiboDataInvalidException {
        // A null object, or a feed_id that is missing, 0 or negative, fails here; with a null
        // object the message reads "no feed_id: null".
        if (json == null || json.optInt("feed_id") <= 0) {
            throw new WeiboDataInvalidException("no feed_id: " + json);
        }
        weiboId = json.optInt("feed_id");
        uid = json.optInt("uid");
        username = json.optString("uname");
        remark = json.optString("remark");
        userface = json.optString("avatar");
        space_privacy = json.optInt("space_privacy");
        following = json.optInt("following");
        ua_company_name = json.optString("ua_company_name");
        job = json.optString("job");
        timestamp = json.optString("publish_time");
        ctime = json.optString("ctime");
        from = json.optString("from");
        type = json.optString("type", "post");
        content = json.optString("content");
        attachType = json.optString("attach_type");
        JSONArray attach = json.optJSONArray("attach");
        // Each attach entry is taken as a string; a missing or non-array attach leaves the list
        // empty.
        for (int i = 0; attach != null && i < attach.length(); i++) {
            attachImage.add(attach.optString(i));
        }
        if (json.optJSONObject("video") != null) {
            attachVideo = new ModelVideo(json.optJSONObject("video"));
        }
        if (json.optJSONObject("voice") != null) {
            try {
                attachVoice = new ModelVoice(json.optJSONObject("voice"));
            } catch (JSONException e) {
                throw new WeiboDataInvalidException("bad voice: " + e.getMessage());
            }
        }
        isRepost = json.optInt("is_repost");
        if (json.optJSONObject("source_feed") != null) {
            // The source share goes through this same constructor, so a source_feed without a
            // positive feed_id throws and aborts the outer share too.
            sourceWeibo = new ModelWeibo(json.optJSONObject("source_feed"));
        }
        // These three stay null, not empty, when their keys are absent, so callers can test for
        // null.
        address = json.optString("address", null);
        latitude = json.optString("latitude", null);
        longitude = json.optString("longitude", null);
        // Only the value 1 counts as set; 0, 2 or a missing key all give false.
        favorited = json.optInt("is_favorite") == 1;
        // A missing can_comment is read as 1, so comments stay allowed unless the server sends
        // another value.
        can_comment = json.optInt("can_comment", 1) == 1;
        commentCount = json.optInt("comment_count");
        diggNum = json.optInt("digg_count");
        isDigg = json.optInt("is_digg") == 1;
        JSONArray diggs = json.optJSONArray("digg_users");
        for (int i = 0; diggs != null && i < diggs.length(); i++) {
            // Each digg user object becomes a ModelUser and is appended in server order.
            diggUsers.add(new ModelUser(diggs.optJSONObject(i)));
        }
    }

    public int getWeiboId() {
        return weiboId;
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    /** 备注名 */
    public String getRemark() {
        return remark;
    }

    @Override
    public String getUserface() {
        return userface;
    }

    /** 1 = 作者主页不公开 */
    public int getSpace_privacy() {
        return space_privacy;
    }

    /** 1 = 我已关注作者 */
    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public String getUa_company_name() {
        return ua_company_name;
    }

    public String getJob() {
        return job;
    }

    /** 发表时间, unix 秒 */
    public String getTimestamp() {
        return timestamp;
    }

    public String getCtime() {
        return ctime;
    }

    public String getFrom() {
        return from;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public boolean hasImage() {
        // Both conditions are needed: attach_type "image" with an empty attach array gives false.
        return "image".equals(attachType) && !attachImage.isEmpty();
    }

    public boolean hasFile() {
        return "file".equals(attachType) && !attachImage.isEmpty();
    }

    public boolean hasVideo() {
        return attachVideo != null;
    }

    public boolean hasVoice() {
        return attachVoice != null;
    }

    /** 图片或文件的地址 */
    public List<String> getAttachImage() {
        return attachImage;
    }

    public ModelVideo getAttachVideo() {
        return attachVideo;
    }

    public ModelVoice getAttachVoice() {
        return attachVoice;
    }

    /** 转发的原分享已被删除 */
    public boolean isNullForTranspond() {
        // True for a repost whose source_feed was not sent, for example is_repost 1 with no
        // source_feed. A plain share with is_repost 0 gives false even though it has no source.
        return isRepost > 0 && sourceWeibo == null;
    }

    public int getIsRepost() {
        return isRepost;
    }

    /** 被转发的原分享 */
    public ModelWeibo getSourceWeibo() {
        return sourceWeibo;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public boolean isCan_comment() {
        return can_comment;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public ListData<SociaxItem> getCommentList() {
        return commentList;
    }

    public void setCommentList(ListData<SociaxItem> commentList) {
        this.commentList = commentList;
    }

    public int getDiggNum() {
        return diggNum;
    }

    public void setDiggNum(int diggNum) {
        this.diggNum = diggNum;
    }

    public boolean isDigg() {
        return isDigg;
    }

    public void setIsDigg(boolean isDigg) {
        this.isDigg = isDigg;
    }

    public ListData<ModelUser> getDiggUsers() {
        return diggUsers;
    }

    public void setDiggUsers(ListData<ModelUser> diggUsers) {
        this.diggUsers = diggUsers;
    }

    @Override
    public boolean equals(Object o) {
        // Two shares with the same feed id are equal whatever their counts or flags, so a
        // refreshed copy matches the old one in list lookups.
        return o instanceof ModelWeibo && ((ModelWeibo) o).weiboId == weiboId;
    }

    @Override
    public int hashCode() {
        return weiboId;
    }
}
