/*
 * Holds one record parsed from a JSON object: three numeric fields (id, uid, ua_type) and string
 * fields for name, avator, classification, company name, job, domain and remark. The JSON
 * constructor copies each key that is present through its setter. The no-argument constructor
 * leaves every field at its default, for callers who fill it through the setters. Identity for
 * equals and hashCode is the id field alone, so two records with the same id match even when their
 * other fields differ.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelSpecial extends SociaxItem implements Serializable {
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUa_type() {
        return ua_type;
    }

    public void setUa_type(int ua_type) {
        this.ua_type = ua_type;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getUa_classify() {
        return ua_classify;
    }

    public void setUa_classify(String ua_classify) {
        this.ua_classify = ua_classify;
    }

    public String getUa_company_name() {
        return ua_company_name;
    }

    public void setUa_company_name(String ua_company_name) {
        this.ua_company_name = ua_company_name;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * These fields are package-private, so classes in this package can read and write them
     * directly, bypassing the setters.
     */
    int id;
    int uid;
    int ua_type;
    String uname;
    String avator;
    String ua_classify;
    String ua_company_name;
    String job;
    String domain;

    String remark;

    public ModelSpecial(JSONObject jsonObject) {
        super();
        try {
            // Keys are read in this fixed order, and one try block covers them all. If any read
            // throws JSONException, the catch prints it and skips the remaining keys. For example,
            // a non-numeric "uid" leaves id set, while uname and every field read after it keep
            // their defaults.
            if (jsonObject.has("id")) {
                setId(jsonObject.getInt("id"));
            }

            if (jsonObject.has("uid")) {
                setUid(jsonObject.getInt("uid"));
            }

            if (jsonObject.has("uname")) {
                setUname(jsonObject.getString("uname"));
            }
            if (jsonObject.has("avator")) {
                setAvator(jsonObject.getString("avator"));
            }
            if (jsonObject.has("ua_type")) {
                setUa_type(jsonObject.getInt("ua_type"));
            }
            if (jsonObject.has("ua_classify")) {
                setUa_classify(jsonObject.getString("ua_classify"));
            }

            if (jsonObject.has("ua_company_name")) {
                setUa_company_name(jsonObject.getString("ua_company_name"));
            }

            if (jsonObject.has("job")) {
                setJob(jsonObject.getString("job"));
            }

            if (jsonObject.has("domain")) {
                setDomain(jsonObject.getString("domain"));
            }
            if (jsonObject.has("remark")) {
                setRemark(jsonObject.getString("remark"));
            }

        } catch (JSONException e) {
            // The error is only printed, so the caller always gets an object back, possibly only
            // partly filled.
            e.printStackTrace();
        }
    }

    public ModelSpecial() {
        super();
    }

    @Override
    public String toString() {
        // Returns an empty string, so logging or concatenating this object shows none of its
        // fields.
        return "";
    }

    @Override
    public int compareTo(SociaxItem sociaxItem) {
        return 0;
    }

    @Override
    public boolean checkValid() {
        return false;
    }

    @Override
    public String getUserface() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id decides equality. Two records parsed from JSON that both lack "id" are
        // therefore equal, since both ids stay 0.
        return obj instanceof ModelSpecial && ((ModelSpecial) obj).id == id;
    }

    @Override
    public int hashCode() {
        // The id is used directly as the hash, which is consistent with equals above.
        return id;
    }

}
