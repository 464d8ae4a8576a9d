/*
 * A text row for the classify popup that carries its classify id and draws itself black, or in the
 * chosen colour when selected.
 */
package com.quareto.sociax.t4.android.widget;

import android.content.Context;
import android.widget.TextView;

import com.phonechain.www.R;

/**
 * 分类弹窗里的一项：显示分类名，带着分类 id（"" = 全部）
 */
public class ClassifyItem extends TextView {

    public String classifyId;

    public ClassifyItem(Context context, String title, String classifyId) {
        super(context);
        this.classifyId = classifyId;
        setText(title);
        // 12dp converted to pixels. At density 2.0 this gives 24px top and bottom and 48px left
        // and right.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding * 2, padding, padding * 2, padding);
        setChosen(false);
    }

    /** 选中的一项用主题色 */
    void setChosen(boolean chosen) {
        setTextColor(getResources().getColor(chosen ? R.color.classify_chosen : R.color.black));
    }
}
