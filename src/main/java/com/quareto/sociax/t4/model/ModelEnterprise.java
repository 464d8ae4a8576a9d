/*
 * Parses an enterprise record from JSON into read-only fields. Through the optX calls, missing
 * numbers become 0 and missing text becomes an empty string, so no getter returns null.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.json.JSONObject;

/**
 * 企业. JSON (list and details): id, cy_uid (owner), uname (owner's name), cy_name,
 * cy_logo_attach (logo url), cy_location, cy_state (3 = verified).
 */
public class ModelEnterprise extends SociaxItem {

    private int id;
    private int cy_uid;
    private String uname;
    private String cy_name;
    private String cy_logo_attach;
    private String cy_location;
    private int cy_state;

    public ModelEnterprise(JSONObject json) {
        id = json.optInt("id");
        // The owner's uid, separate from id, which identifies the enterprise itself.
        cy_uid = json.optInt("cy_uid");
        uname = json.optString("uname");
        cy_name = json.optString("cy_name");
        cy_logo_attach = json.optString("cy_logo_attach");
        cy_location = json.optString("cy_location");
        // Callers compare with 3 for the verified state; this class gives no meaning to any other
        // value.
        cy_state = json.optInt("cy_state");
    }

    public int getId() {
        return id;
    }

    /** 企业主 uid */
    public int getCy_uid() {
        return cy_uid;
    }

    /** 企业主的名字 */
    public String getUname() {
        return uname;
    }

    public String getCy_name() {
        return cy_name;
    }

    /** logo 地址 */
    public String getCy_logo_attach() {
        return cy_logo_attach;
    }

    public String getCy_location() {
        return cy_location;
    }

    /** 3 = 已认证 */
    public int getCy_state() {
        return cy_state;
    }
}
