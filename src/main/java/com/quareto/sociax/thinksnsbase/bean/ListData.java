package com.quareto.sociax.thinksnsbase.bean;

import java.util.ArrayList;

/**
 * One page of list items; Serializable so a loader can cache it.
 */
public class ListData<T> extends ArrayList<T> {

    /** 列表的种类（本地缓存按种类存放） */
    public enum DataType {
        ALL_WEIBO
    }
}
