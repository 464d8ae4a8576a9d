/*
 * Holds the attachment and voice details of one item parsed from JSON. These are the attachment
 * id, name and extension, the voice type, classification, length, cost, listen count and record
 * flag, and the top and recommend values. The constructor copies each key that is present through
 * its setter. Unlike the other two models here, it lets JSONException reach the caller instead of
 * printing it. A null argument is accepted: it is logged and every field is left at its default.
 */
package com.quareto.sociax.t4.model;

import android.util.Log;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelVoice extends SociaxItem implements Serializable {
    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    private int recommend;
    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    private int top;
    private int attach_id;
    private String attach_name;
    private String attach_extension;
    private int voice_type;
    private String voice_classify;
    private int voice_second;
    private int voice_cost;
    private int voice_listen_num;
    private boolean voice_record;

    public int getAttach_id() {
        return attach_id;
    }

    public void setAttach_id(int attach_id) {
        this.attach_id = attach_id;
    }

    public String getAttach_name() {
        return attach_name;
    }

    public void setAttach_name(String attach_name) {
        this.attach_name = attach_name;
    }

    public String getAttach_extension() {
        return attach_extension;
    }

    public void setAttach_extension(String attach_extension) {
        this.attach_extension = attach_extension;
    }

    public int getVoice_type() {
        return voice_type;
    }

    public void setVoice_type(int voice_type) {
        this.voice_type = voice_type;
    }

    public String getVoice_classify() {
        return voice_classify;
    }

    public void setVoice_classify(String voice_classify) {
        this.voice_classify = voice_classify;
    }

    public int getVoice_second() {
        return voice_second;
    }

    public void setVoice_second(int voice_second) {
        this.voice_second = voice_second;
    }

    public int getVoice_cost() {
        return voice_cost;
    }

    public void setVoice_cost(int voice_cost) {
        this.voice_cost = voice_cost;
    }

    public int getVoice_listen_num() {
        return voice_listen_num;
    }

    public void setVoice_listen_num(int voice_listen_num) {
        this.voice_listen_num = voice_listen_num;
    }

    public boolean isVoice_record() {
        return voice_record;
    }

    public void setVoice_record(boolean voice_record) {
        this.voice_record = voice_record;
    }

    public ModelVoice(JSONObject jsonObject) throws JSONException {
        // A null argument is logged under the tag "weiboString" and construction returns early.
        // The caller gets an object with every field at 0, null or false instead of an exception.
        if (jsonObject == null) {
            Log.v("weiboString", "json is null");
            return;
        }
            // The constructor declares JSONException and has no catch. A value that cannot be read
            // as the needed type therefore aborts construction, and the caller receives no object
            // at all, partial or otherwise.
            if (jsonObject.has("attach_id")) {
                setAttach_id(jsonObject.getInt("attach_id"));
            }

            if (jsonObject.has("attach_name")) {
                setAttach_name(jsonObject.getString("attach_name"));
            }
            if (jsonObject.has("attach_extension")) {
                setAttach_extension(jsonObject.getString("attach_extension"));
            }
            if (jsonObject.has("voice_type")) {
                setVoice_type(jsonObject.getInt("voice_type"));
            }
            if (jsonObject.has("voice_classify")) {
                setVoice_classify(jsonObject.getString("voice_classify"));
            }
            if (jsonObject.has("voice_second")) {
                setVoice_second(jsonObject.getInt("voice_second"));
            }
            if (jsonObject.has("voice_cost")) {
                setVoice_cost(jsonObject.getInt("voice_cost"));
            }
            if (jsonObject.has("voice_listen_num")) {
                setVoice_listen_num(jsonObject.getInt("voice_listen_num"));
            }
            if (jsonObject.has("voice_record")) {
                // getBoolean accepts a JSON boolean or the strings "true" and "false" in any case.
                // Any other value, such as the number 1, throws JSONException.
                setVoice_record(jsonObject.getBoolean("voice_record"));
            }
            // top and recommend are read last. If an earlier key fails, these two are never
            // reached, and an absent key leaves them at 0.
            if (jsonObject.has("top")) {
                setTop(jsonObject.getInt("top"));
            }

            if (jsonObject.has("recommend")) {
                setRecommend(jsonObject.getInt("recommend"));
            }


    }
    @Override
    public boolean checkValid() {
        return false;
    }

    @Override
    public String getUserface() {
        return null;
    }
}
