/*
 * Keeps a growing list of news comments and binds each one into the shared comment row layout. The
 * row shows the author name, a relative time, the text and the avatar. The constructor and later
 * pages both go through addComments, which appends and then refreshes the list.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.phonechain.www.R;
import com.quareto.sociax.t4.model.InfomationCommentModel;
import com.quareto.sociax.thinksnsbase.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯的评论列表
 */
public class CommentListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The adapter's own list: incoming lists are copied into it, so the caller's list is never
     * held.
     */
    private final List<InfomationCommentModel.CommentInfoBean> comments = new ArrayList<>();

    public CommentListAdapter(Context context, List<InfomationCommentModel.CommentInfoBean> comments) {
        this.context = context;
        // The first batch goes through the same append path as later pages, so a null list here
        // simply gives an empty adapter.
        addComments(comments);
    }

    /** 加在后面（下一页） */
    public void addComments(List<InfomationCommentModel.CommentInfoBean> list) {
        // A null page is skipped, but the list is still refreshed.
        if (list != null) {
            comments.addAll(list);
        }
        notifyDataSetChanged();
    }

    public InfomationCommentModel.CommentInfoBean getComment(int position) {
        return comments.get(position);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move when items are added before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated once and reused; the child views are looked up again on every
            // bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_event_comment, parent, false);
        }
        InfomationCommentModel.CommentInfoBean comment = getComment(position);
        ((TextView) convertView.findViewById(R.id.tv_comment_user_name)).setText(comment.getUser_info().getUname());
        ((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(TimeHelper.friendlyTime(comment.getCtime()));
        ((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(comment.getContent());
        // Shows the default user picture until the avatar loads.
        Glide.with(context).load(comment.getUser_info().getAvatar()).placeholder(R.drawable.default_user)
                .into((ImageView) convertView.findViewById(R.id.item_comment_user_face));
        return convertView;
    }
}
