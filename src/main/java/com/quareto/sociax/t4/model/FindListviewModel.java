/*
 * Value holder for one discovery entry, filled only through its constructor.
 */
package com.quareto.sociax.t4.model;

/**
 * 发现页的一项活动：图片、内容、名称、时间 (unix 秒)、种类 (1 = 活动)
 */
public class FindListviewModel {

    private String imageUrl;
    private String content;
    private String name;
    /**
     * Unix seconds kept as an int, unlike the long times in the event models.
     */
    private int ctime;
    private int type;

    public FindListviewModel(String imageUrl, String content, String name, int ctime, int type) {
        this.imageUrl = imageUrl;
        this.content = content;
        this.name = name;
        this.ctime = ctime;
        this.type = type;
    }
}
