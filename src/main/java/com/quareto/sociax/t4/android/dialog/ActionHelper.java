/*
 * Builds a small white popup menu in code with two items, a follow toggle and delete; each tap
 * closes the popup and then calls whichever listener was set, and the first item's label follows
 * setStarred or setEventDetail.
 */
package com.quareto.sociax.t4.android.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quareto.sociax.t4.model.ModelEventDetail;

/**
 * 活动操作菜单: follow/unfollow and delete the event.
 */
public class ActionHelper {

    private final PopupWindow popup;
    private final TextView starItem;
    private View.OnClickListener onStarListener;
    private View.OnClickListener onDeleteListener;

    public ActionHelper(Activity activity) {
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        // The click handler reads popup at tap time, after the constructor has assigned it, so
        // creating the items first is fine.
        starItem = addItem(menu, "关注活动", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // With no listener set, the tap only closes the menu.
                if (onStarListener != null) onStarListener.onClick(v);
            }
        });
        addItem(menu, "删除活动", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (onDeleteListener != null) onDeleteListener.onClick(v);
            }
        });
        // Passing true for focusable lets the back key and outside taps close the popup.
        popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private TextView addItem(LinearLayout menu, String text, View.OnClickListener listener) {
        TextView item = new TextView(menu.getContext());
        item.setText(text);
        item.setTextColor(Color.BLACK);
        item.setPadding(40, 30, 40, 30);
        item.setOnClickListener(listener);
        menu.addView(item);
        return item;
    }

    public void setEventDetail(ModelEventDetail detail) {
        // A null detail leaves the current label unchanged.
        if (detail != null) setStarred(detail.getStar());
    }

    public void setStarred(boolean starred) {
        // Only the label changes; the caller decides what the click does in each state.
        starItem.setText(starred ? "取消关注" : "关注活动");
    }

    public void setOnStarListener(View.OnClickListener listener) {
        onStarListener = listener;
    }

    public void setOnDeleteListener(View.OnClickListener listener) {
        onDeleteListener = listener;
    }

    public void show(View anchor) {
        // Drops the menu below the bottom-left corner of anchor.
        popup.showAsDropDown(anchor);
    }
}
