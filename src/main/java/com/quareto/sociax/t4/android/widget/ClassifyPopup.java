/*
 * Shows a scrollable vertical list of ClassifyItem rows in a focusable popup that closes on an
 * outside touch, and keeps at most one row marked as chosen. addItem wires each row's click to
 * mark it, dismiss the popup and pass the row and its index to the listener. The first row added
 * becomes chosen without notifying the listener.
 */
package com.quareto.sociax.t4.android.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.phonechain.www.R;

/**
 * 分类弹窗：一列 ClassifyItem，点一项就选中它、关闭并告诉 listener。第一项开始时是选中的。
 */
public class ClassifyPopup extends PopupWindow {

    private final LinearLayout itemsLayout;
    private ClassifySelectListener selectListener;
    /**
     * The highlighted row. It is null only until the first addItem.
     */
    private ClassifyItem chosen;

    public interface ClassifySelectListener {
        void onSelect(ClassifyItem item, int position);
    }

    public ClassifyPopup(Context context, int width, int height) {
        super(width, height);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(itemsLayout);
        setContentView(scroll);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void addItem(final ClassifyItem item) {
        // The index is the child count before the add, so rows are numbered 0, 1, 2 in the order
        // they are added.
        final int position = itemsLayout.getChildCount();
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(item);
                dismiss();
                // The listener is read at click time, so it may be set before or after items are
                // added, or not at all.
                if (selectListener != null) {
                    selectListener.onSelect(item, position);
                }
            }
        });
        itemsLayout.addView(item);
        // The first item added becomes the initial selection without calling the listener.
        if (chosen == null) {
            choose(item);
        }
    }

    private void choose(ClassifyItem item) {
        if (chosen != null) {
            chosen.setChosen(false);
        }
        chosen = item;
        item.setChosen(true);
    }

    public void setSelectListener(ClassifySelectListener listener) {
        selectListener = listener;
    }

    /** 显示在 anchor 下面 */
    public void showPopup(View anchor) {
        showAsDropDown(anchor);
    }
}
