/*
 * Read-only holder for a user who liked a share: id, avatar and privacy setting, exposed only
 * through getters.
 */
package com.quareto.sociax.t4.model;

/**
 * 点赞的人（只有详情页的旧消息分支用到）
 */
public class ModelDiggUser {

    private int uid;
    private String avatar;
    private int space_privacy;

    public int getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSpace_privacy() {
        return space_privacy;
    }
}
