/*
 * Input popup: EditDialogBuilder inflates dialog_edit, sets the title and wires confirm and cancel
 * to the listener interfaces; the caller then places it with show.
 */
package com.quareto.sociax.t4.android.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.phonechain.www.R;
import com.quareto.sociax.thinksnsbase.utils.UnitSociax;

/**
 * 输入框弹窗（标题、输入框、确定/取消），用 EditDialogBuilder 建
 */
public class EditDialog extends PopupWindow {

    public interface OnConfirmListener {
        /**
         * Receives the field's text exactly as typed, untrimmed and possibly empty.
         */
        void onConfirm(String value);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    private EditDialog(View content, int width) {
        // focusable：输入框能弹出键盘
        super(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Transparent background, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /** 以 anchor 所在窗口为准，按 gravity 放置并偏移 x、y */
    public void show(View anchor, int x, int y, int gravity) {
        // Parameters are reordered for showAtLocation: show(anchor, 0, 0, Gravity.CENTER) centers
        // the popup in anchor's window, and anchor only supplies the window token.
        showAtLocation(anchor, gravity, x, y);
    }

    public static class EditDialogBuilder {
        private Context context;
        private String title;
        private OnConfirmListener confirmListener;
        private OnCancelListener cancelListener;

        public EditDialogBuilder(Context context) {
            this.context = context;
        }

        public EditDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public EditDialogBuilder setOnConfirmListener(OnConfirmListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public EditDialogBuilder setOnCancelListener(OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public EditDialog build() {
            View content = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
            ((TextView) content.findViewById(R.id.tv_edit_dialog_title)).setText(title);
            // Final so the confirm handler reads the field's current text at tap time.
            final EditText input = (EditText) content.findViewById(R.id.et_edit_dialog);
            final EditDialog dialog = new EditDialog(content, UnitSociax.getWindowWidth(context) - UnitSociax.dip2px(context, 60));
            content.findViewById(R.id.btn_edit_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once a confirm listener is set, the popup no longer closes itself; the
                    // listener gets only the text, so it must dismiss the EditDialog the caller
                    // kept from build.
                    if (confirmListener != null) confirmListener.onConfirm(input.getText().toString());
                    else dialog.dismiss();
                }
            });
            content.findViewById(R.id.btn_edit_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel follows the same rule: a listener replaces the automatic dismiss.
                    if (cancelListener != null) cancelListener.onCancel();
                    else dialog.dismiss();
                }
            });
            // Built but not shown; call show to display it.
            return dialog;
        }
    }
}
