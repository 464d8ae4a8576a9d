/*
 * Adapts a mutable list of event comments for a ListView, showing each row's avatar, display name,
 * relative time and linked content, or a single no-data row instead. The list passed in is kept
 * and changed in place by the replace, append and remove methods, and only append and remove call
 * notifyDataSetChanged. The empty state works by putting one placeholder comment in the list so
 * that getCount returns 1. getView then draws the no-data layout while emptyState is true. Callers
 * must call hideEmptyState before adding real comments, or the placeholder stays at the front of
 * the list.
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
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.phonechain.www.R;
import com.quareto.sociax.t4.android.user.ActivityUserInfo_2;
import com.quareto.sociax.t4.model.ModelEventNotifyComment;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;

public class EventCommentAdapter extends BaseAdapter{

    /**
     * Backing list, owned and changed in place by this adapter; it is never null because the
     * constructor swaps a null argument for an empty ArrayList.
     */
    private  List<ModelEventNotifyComment> comments;
    private Context context;

    private LayoutInflater inflater;
    protected  boolean emptyState = false;

    /**
     * Once set by showFullScreenEmpty it stays true, since nothing here clears it.
     */
    protected  boolean fullScreen;

    @Override
    public Object getItem(int position) {

        return getComment(position);
    }

    public EventCommentAdapter(Context context,List<ModelEventNotifyComment> comments  ){

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.unitSociax = new UnitSociax(context);
        this.comments = comments;
        if(comments == null){
            this.comments = new ArrayList<>();
        }
    }

    /**
     * The list is cleared without a notify, and the refresh comes from the appendComments call
     * that follows; a null argument throws from addAll after the list has already been emptied.
     */
    public void replaceComments(List<ModelEventNotifyComment> comments){

        this.comments.clear();
        appendComments(comments);
    }

    /**
     * The blank model is only a placeholder that makes getCount return 1; no notify happens here,
     * so the view updates on the next notifyDataSetChanged.
     */
    public  void  showEmptyState(){


        this.comments.clear();
        this.comments.add(new ModelEventNotifyComment());
        emptyState  = true;

    }

    public void showFullScreenEmpty(){
        fullScreen = true;
        showEmptyState();
    }

    /**
     * Clears the list only when the placeholder is present, so real comments survive a call made
     * outside the empty state; like showEmptyState it does not notify.
     */
    public  void  hideEmptyState(){

        if(emptyState){
            this.comments.clear();

        }

        emptyState  = false;

    }

    public boolean isEmptyState(){
        return  emptyState;
    }
    public void  appendComments(List<ModelEventNotifyComment> comments){

        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void removeComment(ModelEventNotifyComment comment){
        this.comments.remove(comment);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    public ModelEventNotifyComment getComment(int pos){

        return  comments.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    protected UnitSociax unitSociax;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The no-data layout is inflated fresh on each call and never reused, because the list
        // holds a single placeholder row.
        if(emptyState){

            convertView = inflater.inflate(R.layout.item_no_data,null);
            TextView emptyTv = (TextView) convertView.findViewById(R.id.item_no_data);
            if(fullScreen){

                ViewGroup.LayoutParams lp = emptyTv.getLayoutParams();

                // The empty row fills the screen minus 150dp. For example, a 1920px-tall screen at
                // density 3 gives 1920 - 450 = 1470px.
                lp.height = context.getResources().getDisplayMetrics().heightPixels - UnitSociax.dip2px(context, 150);
                lp.width = context.getResources().getDisplayMetrics().widthPixels;
                emptyTv.setLayoutParams(lp);

            }
            emptyTv.setText("");
        }else {

            CommentViewHolder holder = null;
            // A recycled view from the empty state holds item_no_data and has no CommentViewHolder
            // tag, so it is inflated again instead of being cast.
            if (convertView == null || convertView.findViewById(R.id.item_no_data)!=null) {

                convertView = inflater.inflate(R.layout.item_event_comment, null);
                holder = new CommentViewHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            ModelEventNotifyComment comment = getComment(position);
            // A non-empty remark takes priority over the user name.
            holder.userName.setText(TextUtils.isEmpty(comment.getRemark())?comment.getUname():comment.getRemark());
            holder.time.setText(TimeHelper.friendlyTime(getComment(position).getCtime()+""));
            Glide.with(context).load(getComment(position).getAvatar()).into(holder.avatar);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            ActivityUserInfo_2.class);
                    intent.putExtra("uid",
                            getComment(position).getUid());
                    context.startActivity(intent);
                }
            });

            // Taps on the content are forwarded as item clicks on the parent. This cast requires
            // that the adapter is attached to a ListView, otherwise it throws ClassCastException.
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((ListView)parent).performItemClick(v,position,position);
                }
            });
            // UnitSociax fills the content view from the comment text and the to_uid value, using
            // the instance made in the constructor.
            unitSociax.showContentLinkViewAndLinkMovementchat(null
                    , comment.getContent(), comment.getTo_uid(),holder.content,14);
        }

        return convertView;
    }


    /**
     * Holds the row's subviews, looked up once per inflated row and stored as the view's tag for
     * reuse.
     */
    public class CommentViewHolder{
        ImageView avatar;
        TextView userName;
        TextView time;
        TextView content;
        TextView notify;
        public CommentViewHolder(View view){

            avatar = (ImageView) view.findViewById(R.id.item_comment_user_face);
            userName = (TextView) view.findViewById(R.id.tv_comment_user_name);
            time = (TextView) view.findViewById(R.id.tv_comment_time);
            content = (TextView) view.findViewById(R.id.tv_comment_content);
            notify = (TextView) view.findViewById(R.id.tv_comment_notify);
        }
    }
}
