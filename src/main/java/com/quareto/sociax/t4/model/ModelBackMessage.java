package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器的回复 {"status":1|0, "msg":..}.
 */
public class ModelBackMessage {

    private int status;

    public ModelBackMessage(String json) throws DataInvalidException {
        try {
            status = new JSONObject(json).getInt("status");
        } catch (JSONException | NullPointerException e) {
            throw new DataInvalidException("不是服务器的回复: " + json);
        }
    }

    /** 1 = 成功 */
    public int getStatus() {
        return status;
    }
}
