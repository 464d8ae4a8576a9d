/*
 * Binds news items into the shared home row layout, showing only the image and title. The subtitle
 * and action views of that layout are hidden on every bind.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.phonechain.www.R;
import com.quareto.sociax.t4.model.ModelInformationCateList;
import com.quareto.sociax.thinksnsbase.base.BaseListAdapter;

/**
 * 资讯列表：图片和标题
 */
public class InformationAdapter extends BaseListAdapter<ModelInformationCateList> {

    public InformationAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // item_home_row is the same layout used by the expert and forum-board lists, which is
            // why the unused parts are hidden below.
            convertView = getLayoutInflater(context).inflate(R.layout.item_home_row, parent, false);
        }
        ModelInformationCateList info = getItemData(position);
        // The same 120x120 picture is used while loading and when the image fails.
        Glide.with(context).load(info.getImage()).placeholder(R.drawable.image120x120)
                .error(R.drawable.image120x120).into((ImageView) convertView.findViewById(R.id.row_image));
        ((TextView) convertView.findViewById(R.id.row_title)).setText(info.getTitle());
        // Hidden on every bind, not only on inflate, so a row never shows a subtitle or action.
        convertView.findViewById(R.id.row_subtitle).setVisibility(View.GONE);
        convertView.findViewById(R.id.row_action).setVisibility(View.GONE);
        return convertView;
    }
}
