/*
 * Binds enterprise records into rows showing the logo, name, certification label and location.
 * Data storage and recycling come from BaseListAdapter, which calls getRealView for each row. A
 * chat button per row is shown only while a listener is set. Clicking it passes the enterprise's
 * owner uid and user name to that listener.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.phonechain.www.R;
import com.quareto.sociax.t4.model.ModelEnterprise;
import com.quareto.sociax.thinksnsbase.base.BaseListAdapter;

/**
 * 企业列表：logo、名称、认证状态、地址；有 listener 时每行有私信键（给企业主）
 */
public class EnterpriseAdapter extends BaseListAdapter<ModelEnterprise> {

    public interface OnEnterpriseItemClickListener {
        void onChatClick(int userId, String userName);
    }

    /**
     * Null by default, and while it is null every row hides its chat button.
     */
    private OnEnterpriseItemClickListener chatListener;

    public void setOnEnterpriseItemClickListener(OnEnterpriseItemClickListener listener) {
        chatListener = listener;
        // Refreshes so rows already on screen show or hide their chat button right away.
        notifyDataSetChanged();
    }

    public EnterpriseAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater(context).inflate(R.layout.item_enterprise, parent, false);
        }
        final ModelEnterprise enterprise = getItemData(position);
        // The default user picture is shown both while loading and when the logo cannot be loaded.
        Glide.with(context).load(enterprise.getCy_logo_attach())
                .placeholder(R.drawable.default_user).error(R.drawable.default_user)
                .into((ImageView) convertView.findViewById(R.id.enterprise_item_logo));
        ((TextView) convertView.findViewById(R.id.enterprise_item_name)).setText(enterprise.getCy_name());
        ((TextView) convertView.findViewById(R.id.enterprise_item_state))
                .setText(enterprise.getCy_state() == 3 ? "已认证" : "未认证");
        ((TextView) convertView.findViewById(R.id.enterprise_item_address)).setText(enterprise.getCy_location());
        // Only cy_state 3 is labelled certified; any other value, including 0, is shown as
        // uncertified.
        View chat = convertView.findViewById(R.id.enterprise_item_chat);
        // Hiding the button while no listener is set means its click handler cannot run against a
        // null listener.
        chat.setVisibility(chatListener == null ? View.GONE : View.VISIBLE);
        // A new handler is set on every bind, so a recycled row always targets the enterprise it
        // currently shows.
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatListener.onChatClick(enterprise.getCy_uid(), enterprise.getUname());
            }
        });
        return convertView;
    }
}
