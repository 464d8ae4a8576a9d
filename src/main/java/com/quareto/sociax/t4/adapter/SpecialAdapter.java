/*
 * Binds experts into the shared home row layout, showing avatar, name, and company plus job title.
 * BaseListAdapter holds the data and calls getRealView for each row. The action view becomes a
 * chat button, shown only while a listener is set. Clicking it sends the expert's uid and name to
 * the listener.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.phonechain.www.R;
import com.quareto.sociax.t4.model.ModelSpecial;
import com.quareto.sociax.thinksnsbase.base.BaseListAdapter;

/**
 * 专家列表：头像、名字、公司与职位；有 listener 时每行有私信键
 */
public class SpecialAdapter extends BaseListAdapter<ModelSpecial> {

    public interface OnSpecialItemClickListener {
        void onChatClick(int userId, String userName);
    }

    private OnSpecialItemClickListener chatListener;

    public SpecialAdapter(Context context) {
        super(context);
    }

    public void setOnSpecialItemClickListener(OnSpecialItemClickListener listener) {
        // Stored and then followed by a refresh, so rows already on screen update their chat
        // button right away.
        chatListener = listener;
        notifyDataSetChanged();
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater(context).inflate(R.layout.item_home_row, parent, false);
        }
        final ModelSpecial special = getItemData(position);
        // The default user picture covers both loading and a failed load.
        Glide.with(context).load(special.getAvator()).placeholder(R.drawable.default_user)
                .error(R.drawable.default_user).into((ImageView) convertView.findViewById(R.id.row_image));
        ((TextView) convertView.findViewById(R.id.row_title)).setText(special.getUname());
        ((TextView) convertView.findViewById(R.id.row_subtitle)).setText(special.getUa_company_name() + " " + special.getJob());
        TextView chat = (TextView) convertView.findViewById(R.id.row_action);
        // The label is set on every bind because the shared layout's action view may carry other
        // text.
        chat.setText(R.string.home_chat);
        // While no listener is set the button is hidden, so the handler below cannot run against a
        // null listener.
        chat.setVisibility(chatListener == null ? View.GONE : View.VISIBLE);
        // Re-bound on every call, so a recycled row sends the expert it currently shows.
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatListener.onChatClick(special.getUid(), special.getUname());
            }
        });
        return convertView;
    }
}
