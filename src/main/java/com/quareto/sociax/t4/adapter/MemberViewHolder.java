/*
 * Holds the avatar ImageView of one member cell in a RecyclerView.
 */
package com.quareto.sociax.t4.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.phonechain.www.R;

/**
 * 成员头像
 */
public class MemberViewHolder extends RecyclerView.ViewHolder {

    public ImageView face;

    public MemberViewHolder(View itemView) {
        super(itemView);
        face = (ImageView) itemView.findViewById(R.id.iv_member_face);
    }
}
