/*
 * Plain holder for a list row's child views, so each is looked up once per row. The field groups
 * serve the event list and the comment list.
 */
package com.quareto.sociax.t4.component;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表行的 ViewHolder
 */
public class HolderSociax {
    // 活动列表
    public ImageView event_item_img;
    public TextView event_item_name, event_use_btn, event_item_fee, event_item_address, event_item_time;
    // 评论列表
    public TextView tv_comment_user_name, tv_comment_content, tv_source_weibo_content, tv_comment_ctime;
    public ImageView iv_comment_user_head, iv_dig_icon;
}
