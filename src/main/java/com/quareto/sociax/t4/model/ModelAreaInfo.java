/*
 * One province, city or district parsed from JSON. Levels link by matching pid to another entry's
 * area_id.
 */
package com.quareto.sociax.t4.model;

import org.json.JSONObject;

/**
 * 地区（省、市、区）. JSON: area_id, name, pid (parent area_id; "0" for a province).
 */
public class ModelAreaInfo {

    private String area_id;
    private String name;
    private String pid;

    public ModelAreaInfo() {
    }

    /**
     * optString gives an empty string for a missing key, so this constructor never leaves a field
     * null.
     */
    public ModelAreaInfo(JSONObject json) {
        area_id = json.optString("area_id");
        name = json.optString("name");
        pid = json.optString("pid");
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** 上级 area_id */
    public String getPid() {
        return pid;
    }

    /** 滚轮上显示的地区名 */
    @Override
    public String toString() {
        // Widgets that render items through toString show the name. It is null for an object built
        // with the empty constructor until setName is called.
        return name;
    }
}
