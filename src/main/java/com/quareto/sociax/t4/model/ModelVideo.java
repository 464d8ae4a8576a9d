/*
 * Holds a shared video's preview image address and playback address read from JSON, with missing
 * keys becoming empty strings.
 */
package com.quareto.sociax.t4.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 分享里的视频. JSON: imgurl (预览图), url.
 */
public class ModelVideo implements Serializable {

    private String imgurl;
    private String url;

    public ModelVideo(JSONObject json) {
        imgurl = json.optString("imgurl");
        url = json.optString("url");
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getUrl() {
        return url;
    }
}
