/*
 * Parses a server reply string into an integer status and a message.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器的操作结果 {"status":1|0, "msg":".."}
 */
public class ModelBackMessage {

    private int status;
    private String msg;

    public ModelBackMessage(String json) throws DataInvalidException {
        try {
            JSONObject object = new JSONObject(json);
            // status is required: a missing or non-integer status throws, while a missing msg
            // becomes an empty string.
            status = object.getInt("status");
            msg = object.optString("msg");
        } catch (JSONException | NullPointerException e) {
            throw new DataInvalidException("not a result: " + json);
        }
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
