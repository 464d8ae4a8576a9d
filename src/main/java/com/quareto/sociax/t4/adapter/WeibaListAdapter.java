/*
 * Lists forum boards in the shared home row layout, showing icon, name, intro and thread count.
 * Data is kept in BaseListAdapter. setData empties it and then appends the new boards, and
 * getRealView reads each item back as a ModelWeiba.
 */
package com.quareto.sociax.t4.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.phonechain.www.R;
import com.quareto.sociax.t4.model.ModelWeiba;
import com.quareto.sociax.thinksnsbase.base.BaseListAdapter;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

/**
 * 吧（版块）列表：图标、名称、简介、帖子数
 */
public class WeibaListAdapter extends BaseListAdapter<SociaxItem> {

    /** fragment: 列表所在的页面（要已有 Activity） */
    public WeibaListAdapter(Fragment fragment, ListData<SociaxItem> data) {
        // Uses the fragment's Activity as the context, so the fragment must already be attached
        // when the adapter is built.
        super(fragment.getActivity());
        addData(data);
    }

    /** 换成这些吧 */
    public void setData(ListData<SociaxItem> data) {
        // Clears first, so setData replaces the boards instead of adding to them.
        clearData();
        addData(data);
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater(context).inflate(R.layout.item_home_row, parent, false);
        }
        // Every item must be a ModelWeiba; any other SociaxItem would throw ClassCastException
        // here.
        ModelWeiba weiba = (ModelWeiba) getItemData(position);
        Glide.with(context).load(weiba.getLogo()).placeholder(R.drawable.image120x120)
                .error(R.drawable.image120x120).into((ImageView) convertView.findViewById(R.id.row_image));
        ((TextView) convertView.findViewById(R.id.row_title)).setText(weiba.getWeiba_name());
        ((TextView) convertView.findViewById(R.id.row_subtitle)).setText(weiba.getIntro());
        TextView count = (TextView) convertView.findViewById(R.id.row_action);
        // Shows the thread count with the posts label; 42 threads shows "42帖".
        count.setText(weiba.getThread_count() + "帖");
        return convertView;
    }
}
