/*
 * Parses one event from JSON into fields used by both list rows and the detail screen; the class
 * and its nested video type implement Serializable. Only eid is required: getString throws
 * JSONException when it is absent, while other scalars fall back to empty text, 0 or false. The
 * constructor parses the organiser, joined users, images and videos. Star and enrollment are the
 * only fields that can change after parsing.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动 (list row and detail). star and enrollment are the signed-in account's own flags.
 * JSON: eid, name, cate, price, tips, content, image, image_list [url], video_list [{imgurl, url}],
 * area, city, location, latitude, longitude, stime, etime (unix seconds), remainder,
 * apply_user {user}, join_users [{user}], star, enrollment.
 */
public class ModelEventDetail extends SociaxItem implements Serializable {

    private String eid;
    private String name;
    private String cate;
    private String price;
    private String tips;
    private String content;
    private String image;
    /**
     * Null, not empty, when no images came, so check it before iterating.
     */
    private List<String> imageList;
    /**
     * Starts empty and stays non-null even without a video_list key.
     */
    private List<ModelVideo> videoList = new ArrayList<>();
    private String area;
    private String city;
    private String location;
    private String latitude;
    private String longitude;
    private long stime;
    private long etime;
    private String remainder;
    private ModelUser applyUser;
    /**
     * Never null; it stays empty when join_users is absent.
     */
    private List<ModelUser> joinUsers = new ArrayList<>();
    private boolean star;
    private boolean enrollment;

    public ModelEventDetail(JSONObject json) throws JSONException {
        eid = json.getString("eid");
        name = json.optString("name");
        cate = json.optString("cate");
        // A missing price falls back to "0", the value the getter treats as free.
        price = json.optString("price", "0");
        tips = json.optString("tips");
        content = json.optString("content");
        image = json.optString("image");
        area = json.optString("area");
        city = json.optString("city");
        location = json.optString("location");
        latitude = json.optString("latitude");
        longitude = json.optString("longitude");
        // optLong gives 0 for a missing time, so a start or end time of 0 means none was sent.
        stime = json.optLong("stime");
        etime = json.optLong("etime");
        remainder = json.optString("remainder");
        // optBoolean accepts a JSON true or the string "true". Anything else, including the number
        // 1, gives false.
        star = json.optBoolean("star");
        enrollment = json.optBoolean("enrollment");
        JSONObject user = json.optJSONObject("apply_user");
        // A missing apply_user yields a ModelUser from the no-arg constructor instead of null, so
        // getApplyUser can be used without a null check.
        applyUser = user == null ? new ModelUser() : new ModelUser(user);

        JSONArray arr = json.optJSONArray("join_users");
        // The null check sits in the loop condition, so a missing array skips the loop. An element
        // that is not an object makes getJSONObject throw out of the constructor.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            joinUsers.add(new ModelUser(arr.getJSONObject(i)));
        }
        // 没有图片时为 null (详情页不显示图片栏)
        arr = json.optJSONArray("image_list");
        // An empty array counts as missing and leaves imageList null: [] gives null, while ["a"]
        // gives a one-item list.
        if (arr != null && arr.length() > 0) {
            imageList = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                imageList.add(arr.getString(i));
            }
        }
        arr = json.optJSONArray("video_list");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject v = arr.getJSONObject(i);
            // A missing imgurl or url in a video object becomes an empty string.
            videoList.add(new ModelVideo(v.optString("imgurl"), v.optString("url")));
        }
    }

    public String getEid() {
        return eid;
    }

    public String getName() {
        return name;
    }

    /** 话题/分类 */
    public String getCate() {
        return cate;
    }

    /** 积分, "0" = 免费 */
    public String getPrice() {
        return price;
    }

    /** 费用说明 */
    public String getTips() {
        return tips;
    }

    /** HTML */
    public String getContent() {
        return content;
    }

    /** 封面 */
    public String getImage() {
        return image;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public List<ModelVideo> getVideoList() {
        return videoList;
    }

    /** 省/地区名 */
    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    /** 详细地址 */
    public String getLocation() {
        return location;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /** 开始时间, unix seconds */
    public long getStime() {
        return stime;
    }

    /** 结束时间, unix seconds */
    public long getEtime() {
        return etime;
    }

    /** 剩余名额, "" = 不限 */
    public String getRemainder() {
        return remainder;
    }

    /** 发起人 */
    public ModelUser getApplyUser() {
        return applyUser;
    }

    /** 已报名的人 */
    public List<ModelUser> getJoinUsers() {
        return joinUsers;
    }

    /** 我是否关注 */
    public boolean getStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    /** 我是否已报名 */
    public boolean getEnrollment() {
        return enrollment;
    }

    public void setEnrollment(boolean enrollment) {
        this.enrollment = enrollment;
    }

    /** 活动视频 */
    public static class ModelVideo implements Serializable {
        /**
         * Set once in the constructor and never changed.
         */
        private final String imgurl;
        private final String url;

        public ModelVideo(String imgurl, String url) {
            this.imgurl = imgurl;
            this.url = url;
        }

        /** 预览图 */
        public String getImgurl() {
            return imgurl;
        }

        public String getUrl() {
            return url;
        }
    }
}
