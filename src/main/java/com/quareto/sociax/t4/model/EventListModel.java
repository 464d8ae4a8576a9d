/*
 * Gson target for the event list response. Fields are filled by name through reflection, so field
 * names must match the JSON keys and no setters are needed.
 */
package com.quareto.sociax.t4.model;

import java.util.List;

/**
 * 我的活动列表 (Gson). JSON: {"count":N, "data":[{eid, name, price, image, city, location, stime, etime}...]}
 */
public class EventListModel {

    private int count;
    /**
     * Stays null when the response has no data key, since Gson leaves absent fields unset.
     */
    private List<DataBean> data;

    public int getCount() {
        return count;
    }

    public List<DataBean> getData() {
        return data;
    }

    /** 一个活动 */
    public static class DataBean {
        private int eid;
        private String name;
        private String price;
        private String image;
        private String city;
        private String location;
        /**
         * In seconds: multiply by 1000 before building a Date or calling millisecond time APIs.
         * The same holds for etime.
         */
        private long stime;
        private long etime;

        public int getEid() {
            return eid;
        }

        public String getName() {
            return name;
        }

        /** 积分 */
        public String getPrice() {
            return price;
        }

        public String getImage() {
            return image;
        }

        public String getCity() {
            return city;
        }

        public String getLocation() {
            return location;
        }

        /** 开始时间，秒 */
        public long getStime() {
            return stime;
        }

        /** 结束时间，秒 */
        public long getEtime() {
            return etime;
        }
    }
}
