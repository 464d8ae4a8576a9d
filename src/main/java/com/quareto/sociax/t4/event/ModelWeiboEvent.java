/*
 * Plain message holding a changed share and its list position, so a receiver can update that one
 * row.
 */
package com.quareto.sociax.t4.event;

import com.quareto.sociax.t4.model.ModelWeibo;

/**
 * EventBus 消息：一条分享在详情页里变了（赞、收藏、评论、购买），position 是它在来源列表里的位置
 */
public class ModelWeiboEvent {

    public int position;
    public ModelWeibo weibo;

    public ModelWeiboEvent(int position, ModelWeibo weibo) {
        this.position = position;
        this.weibo = weibo;
    }
}
