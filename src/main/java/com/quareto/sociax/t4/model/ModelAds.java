package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.json.JSONObject;

/**
 * 广告（轮播图）. JSON: id, title, image, type (post / url / channel / weiba / weibo / topic / user /
 * information) and data (按 type: 帖子、频道、吧、分享、用户或资讯的 id, 网址, 话题名).
 */
public class ModelAds extends SociaxItem {

    private int id;
    private String title;
    private String image;
    private String type;
    private String data;

    public ModelAds(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        image = json.optString("image");
        type = json.optString("type");
        data = json.optString("data");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
