/*
 * Adapts a list of event comments addressed to the current user for a ListView. Each row shows the
 * commenter's avatar, name, relative time and content, plus the title of the commented item. A
 * placeholder entry with emptyState set makes the adapter draw one full-screen no-data row
 * instead. Taps on the avatar open the commenter's profile unless their space is private. Taps on
 * the row open the event's comment screen, and taps on the title open the event detail.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.phonechain.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.event.EventDetailActivity;
import com.quareto.sociax.t4.android.event.EventDetailCommentActivity;
import com.quareto.sociax.t4.android.user.ActivityUserInfo_2;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.component.HolderSociax;
import com.quareto.sociax.t4.model.ModelEventNotifyComment;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.exception.TimeIsOutFriendly;
import com.quareto.sociax.thinksnsbase.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;

public class EventReplyAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept and changed in place. A null argument is replaced by an empty ArrayList, so getCount
     * never hits null.
     */
    private List<ModelEventNotifyComment> comments;

    protected boolean emptyState;

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public EventReplyAdapter(Context context, List<ModelEventNotifyComment> comments) {

        this.comments = comments;

        if (this.comments == null) {
            this.comments = new ArrayList<>();
        }
        this.context = context;

    }

    @Override
    public int getCount() {
        return comments.size();
    }

    public ModelEventNotifyComment getComment(int pos) {

        return comments.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears and then appends, relying on appendComments for the single notifyDataSetChanged.
     */
    public void replaceComments(List<ModelEventNotifyComment> comments) {

        this.comments.clear();
        appendComments(comments);
    }

    public void appendComments(List<ModelEventNotifyComment> comments) {

        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * The blank entry is only there to make getCount return 1 for the no-data row; there is no
     * notify here, so the change shows on the next data-set refresh.
     */
    public void showEmptyState() {


        this.comments.clear();
        this.comments.add(new ModelEventNotifyComment());
        emptyState = true;

    }

    /**
     * Removes the placeholder only while in the empty state; must run before appending real
     * comments, or the placeholder stays first.
     */
    public void hideEmptyState() {

        if (emptyState) {
            this.comments.clear();

        }

        emptyState = false;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (emptyState) {
            // Unlike the comment adapter, the empty row here is always sized to the screen height
            // minus 150dp, measured through the static Api.context rather than the adapter's
            // context.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_no_data, null);
            TextView emptyTv = (TextView) convertView
                    .findViewById(R.id.item_no_data);
            ViewGroup.LayoutParams lp = emptyTv.getLayoutParams();

            lp.height = Api.context.getResources().getDisplayMetrics().heightPixels
                    - UnitSociax.dip2px(Api.context, 150);
            lp.width = Api.context.getResources().getDisplayMetrics().widthPixels;
            emptyTv.setLayoutParams(lp);
            emptyTv.setText("\u6682\u65e0\u6d3b\u52a8\u8bc4\u8bba");
        } else {
            HolderSociax holder = null;
            // A view recycled from the empty state holds item_no_data and has no HolderSociax tag,
            // so it is inflated again instead of being cast.
            if (convertView == null
                    || convertView.findViewById(R.id.item_no_data) != null) {

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.listitem_commentme_weibo, null);

                holder = new HolderSociax();
                holder.tv_comment_user_name = (TextView) convertView
                        .findViewById(R.id.tv_weibo_user_name);
                holder.tv_comment_content = (TextView) convertView
                        .findViewById(R.id.tv_weibo_content);

                holder.iv_comment_user_head = (ImageView) convertView
                        .findViewById(R.id.iv_weibo_user_head);
                holder.tv_source_weibo_content = (TextView) convertView.findViewById(R.id.tv_weibocontent);

                holder.iv_dig_icon = (ImageView) convertView.findViewById(R.id.iv_dig_icon);

                holder.tv_comment_ctime = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (HolderSociax) convertView.getTag();
            }

            // The like icon in the shared layout is hidden on every bind, since these rows do not
            // use it.
            holder.iv_dig_icon.setVisibility(View.GONE);
            Glide.with(context).load(getComment(position).getAvatar())
                    .placeholder(R.drawable.default_user)
                    .error(R.drawable.default_user)
                    .into(holder.iv_comment_user_head);
            // A non-empty remark is shown in place of the user name.
            if (!TextUtils.isEmpty(getComment(position).getRemark())) {
                holder.tv_comment_user_name.setText(getComment(position)
                        .getRemark());
            } else {
                holder.tv_comment_user_name.setText(getComment(position)
                        .getUname());
            }

            UnitSociax.showContentLinkViewAndLinkMovement(getComment(position)
                    .getContent(), holder.tv_comment_content);

            holder.iv_comment_user_head
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The comment is read again at click time by the position captured at
                            // bind time. A space_privacy value of 1 shows a no-permission toast
                            // instead of opening the profile.
                            ModelEventNotifyComment comment = comments.get(position);
                            if(comment.getSpace_privacy() == 1){
                                ToastUtil.show(R.string.tip_no_oauth_to_other_home);
                            }else {
                                Intent intent = new Intent(context,
                                        ActivityUserInfo_2.class);
                                intent.putExtra("uid",
                                        comment.getUid());
                                context.startActivity(intent);
                            }

                        }
                    });

            // friendlyTime can throw TimeIsOutFriendly, in which case the raw ctime string is
            // shown instead.
            try {
                holder.tv_comment_ctime.setText(TimeHelper
                        .friendlyTime(getComment(position).getCtime()));
            } catch (TimeIsOutFriendly e) {
                e.printStackTrace();
                holder.tv_comment_ctime.setText(getComment(position).getCtime());
            }
            // The title of the commented item goes in the source-content view, and tapping it
            // opens the event detail.
            UnitSociax.showContentLinkViewAndLinkMovement(getComment(position).getTitle(), holder.tv_source_weibo_content);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, EventDetailCommentActivity.class);
                    // The row click sends eid as a String, built with + "", while the title click
                    // below sends it as getEid returns it. Each receiving activity must read the
                    // extra with the matching type.
                    intent.putExtra("eid", getComment(position).getEid() + "");

                    context.startActivity(intent);
                }
            });

            holder.tv_source_weibo_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, EventDetailActivity.class);
                    intent.putExtra("eid", getComment(position).getEid());
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

}
