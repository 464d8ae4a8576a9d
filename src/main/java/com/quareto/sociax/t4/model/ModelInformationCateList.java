/*
 * Parses one article entry from JSON. Missing keys give 0 or an empty string, so no getter returns
 * null.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.json.JSONObject;

/**
 * 资讯（文章）列表的一项. JSON: id, title, image, url (文章网页).
 */
public class ModelInformationCateList extends SociaxItem {

    private int id;
    private String title;
    private String image;
    private String url;

    public ModelInformationCateList(JSONObject json) {
        // An entry without an id gets 0.
        id = json.optInt("id");
        title = json.optString("title");
        image = json.optString("image");
        url = json.optString("url");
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

    public String getUrl() {
        return url;
    }
}
