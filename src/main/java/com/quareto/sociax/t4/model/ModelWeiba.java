/*
 * Holds one forum board decoded from JSON; the id and thread count are integers that are 0 when
 * absent.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.json.JSONObject;

/**
 * 吧（论坛版块）. JSON: weiba_id, weiba_name, logo, intro, thread_count.
 */
public class ModelWeiba extends SociaxItem {

    private int weiba_id;
    private String weiba_name;
    private String logo;
    private String intro;
    private int thread_count;

    public ModelWeiba() {
    }

    public ModelWeiba(JSONObject json) {
        weiba_id = json.optInt("weiba_id");
        // Unlike the other text fields, the name stays null rather than empty when the key is
        // missing, so callers can tell an absent name from an empty one.
        weiba_name = json.optString("weiba_name", null);
        logo = json.optString("logo");
        intro = json.optString("intro");
        thread_count = json.optInt("thread_count");
    }

    public int getWeiba_id() {
        return weiba_id;
    }

    public void setWeiba_id(int weiba_id) {
        this.weiba_id = weiba_id;
    }

    public String getWeiba_name() {
        return weiba_name;
    }

    public String getLogo() {
        return logo;
    }

    public String getIntro() {
        return intro;
    }

    public int getThread_count() {
        return thread_count;
    }
}
