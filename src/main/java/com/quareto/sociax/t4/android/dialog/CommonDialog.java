/*
 * Notice built as a PopupWindow: Builder keeps title, message and button settings, and create
 * inflates dialog_common, fills it and returns an unshown popup sized to the window width less a
 * margin.
 */
package com.quareto.sociax.t4.android.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.phonechain.www.R;
import com.quareto.sociax.thinksnsbase.utils.UnitSociax;

/**
 * 居中的提示框（标题、内容、确定键），用 Builder 建
 */
public class CommonDialog extends PopupWindow {

    private CommonDialog(View content, int width) {
        // Passing true for focusable lets the popup take key events, so the back key closes it.
        super(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景才能点外面关闭
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private View.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public CommonDialog create() {
            // Inflated with a null parent, so the root's layout size attributes are ignored; the
            // width comes from the constructor argument instead.
            View content = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
            ((TextView) content.findViewById(R.id.tv_common_dialog_title)).setText(title);
            ((TextView) content.findViewById(R.id.tv_common_dialog_message)).setText(message);
            Button positive = (Button) content.findViewById(R.id.btn_common_dialog_positive);
            // A null text keeps whatever label the layout defines.
            if (positiveText != null) {
                positive.setText(positiveText);
            }
            // If getWindowWidth returns 1080 and dip2px(60) returns 180, the popup is 900 px wide.
            int width = UnitSociax.getWindowWidth(context) - UnitSociax.dip2px(context, 60);
            final CommonDialog dialog = new CommonDialog(content, width);
            // A supplied listener replaces the default dismiss entirely, so it must call dismiss
            // itself to close the popup; the caller still has to show the returned dialog.
            positive.setOnClickListener(positiveListener != null ? positiveListener : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
