/*
 * Lists the user's events using a view holder stored under a tag on each row. Each row shows the
 * image, name, points price, place and a start–end date range. setData replaces the whole list and
 * refreshes it; row ids are the events' own ids, not positions.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.phonechain.www.R;
import com.quareto.sociax.t4.component.HolderSociax;
import com.quareto.sociax.t4.model.EventListModel;
import com.quareto.sociax.unit.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的活动的一行：图片、名称、积分、地点、日期
 */
public class EventAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so the list can draw before setData is called.
     */
    private List<EventListModel.DataBean> data = new ArrayList<>();

    public EventAdapter(Context context) {
        this.context = context;
    }

    /** 换成这些活动并刷新 */
    public void setData(List<EventListModel.DataBean> data) {
        // The caller's list is held by reference; a null list becomes an empty one so getCount
        // never sees null.
        this.data = data == null ? new ArrayList<EventListModel.DataBean>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the event id (eid), so a row keeps its id when the list order changes.
        return data.get(position).getEid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderSociax holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_event, parent, false);
            holder = new HolderSociax();
            holder.event_item_img = (ImageView) convertView.findViewById(R.id.event_item_img);
            holder.event_item_name = (TextView) convertView.findViewById(R.id.event_item_name);
            holder.event_item_fee = (TextView) convertView.findViewById(R.id.event_item_fee);
            holder.event_item_address = (TextView) convertView.findViewById(R.id.event_item_address);
            holder.event_item_time = (TextView) convertView.findViewById(R.id.event_item_time);
            // Stored under a keyed tag, which leaves the view's plain tag free for other uses.
            convertView.setTag(R.id.tag_viewholder, holder);
        } else {
            holder = (HolderSociax) convertView.getTag(R.id.tag_viewholder);
        }
        EventListModel.DataBean event = data.get(position);
        holder.event_item_name.setText(event.getName());
        // Shows the price followed by the points label; a price of 50 shows as "50积分".
        holder.event_item_fee.setText(event.getPrice() + "积分");
        // City and location are joined with no separator between them.
        holder.event_item_address.setText(event.getCity() + event.getLocation());
        // stime and etime are in seconds, so they are multiplied by 1000 to get milliseconds and
        // passed as a string. Both ends are shown as yyyy-MM-dd with " ~ " between them.
        holder.event_item_time.setText(DataUtils.stampToDate(event.getStime() * 1000L + "", "yyyy-MM-dd")
                + " ~ " + DataUtils.stampToDate(event.getEtime() * 1000L + "", "yyyy-MM-dd"));
        // The image is cached on disk, and the same 120x120 picture is used while loading and on
        // error.
        Glide.with(context).load(event.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.image120x120)
                .placeholder(R.drawable.image120x120)
                .into(holder.event_item_img);
        return convertView;
    }
}
