/*
 * Holds one voice classification entry, an integer id and a title, read from a JSON object.
 * Equality and hashing use only the id, so two entries with the same id but different titles count
 * as equal in sets and maps.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelRecordVoiceClassify extends SociaxItem implements Serializable {
    public int getFeed_voice_classify_id() {
        return feed_voice_classify_id;
    }

    public void setFeed_voice_classify_id(int feed_voice_classify_id) {
        this.feed_voice_classify_id = feed_voice_classify_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    int feed_voice_classify_id;
    String title;

    public ModelRecordVoiceClassify(JSONObject jsonObject) {
        super();
        try {
            // Each key is read only when present, so a missing key leaves its field at the default
            // (0 or null). If a value cannot be read as the needed type, JSONException is printed
            // and parsing stops, but the fields already set are kept.
            if (jsonObject.has("feed_voice_classify_id")) {
                setFeed_voice_classify_id(jsonObject.getInt("feed_voice_classify_id"));
            }
            if (jsonObject.has("title")) {
                setTitle(jsonObject.getString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ModelRecordVoiceClassify() {
        super();
    }

    @Override
    public int compareTo(SociaxItem o) {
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
        // Only the id is compared, which matches hashCode below. Because instanceof is used, a
        // subclass instance with the same id also counts as equal.
        return obj instanceof ModelRecordVoiceClassify
                && ((ModelRecordVoiceClassify) obj).feed_voice_classify_id == feed_voice_classify_id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, so equal objects always share a hash code.
        return feed_voice_classify_id;
    }
}
