package com.quareto.sociax.t4.android.event;

import java.util.List;

/**
 * The answer to an image upload (Gson): {"status":1, "data":[{"attach_id":.., "url":..}]}.
 */
public class EventPhotosBean {

    private List<Photo> data;

    public List<Photo> getData() {
        return data;
    }

    public static class Photo {
        private int attach_id;

        public int getAttachId() {
            return attach_id;
        }
    }
}
