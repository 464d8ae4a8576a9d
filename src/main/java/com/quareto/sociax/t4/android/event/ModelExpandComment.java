/*
 * Parses one page of comments from JSON into ModelEventNotifyComment objects, keeping the total
 * count separately.
 */
package com.quareto.sociax.t4.android.event;

import com.quareto.sociax.t4.model.ModelEventNotifyComment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页评论: {"count": all comments, "data": [comment...]}.
 */
public class ModelExpandComment {

    private final int count;
    private final List<ModelEventNotifyComment> commentList = new ArrayList<>();

    public ModelExpandComment(JSONObject json) throws JSONException {
        // optInt gives 0 when count is absent.
        count = json.optInt("count");
        // getJSONArray throws JSONException when data is missing or not an array, so the whole
        // constructor fails.
        JSONArray arr = json.getJSONArray("data");
        for (int i = 0; i < arr.length(); i++) {
            commentList.add(new ModelEventNotifyComment(arr.getJSONObject(i)));
        }
    }

    public List<ModelEventNotifyComment> getCommentList() {
        return commentList;
    }

    /** 评论总数 */
    public int getCount() {
        return count;
    }
}
