/*
 * Wraps AlertDialog.Builder with a fluent API and keeps one static isShowing flag for every dialog
 * built here: show sets it, dismissal clears it.
 */
package com.quareto.sociax.t4.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.TextView;

import com.quareto.sociax.thinksnsbase.utils.UnitSociax;

/**
 * 确认框。isShowing: 有一个正显示着（列表借此忽略点击）
 */
public class AlertDialogBuilder {

    public static boolean isShowing = false;

    public static class DialogBuilder {
        private final Context context;
        private final AlertDialog.Builder builder;

        public DialogBuilder(Context context) {
            this.context = context;
            this.builder = new AlertDialog.Builder(context);
        }

        /** 提示文字，字号 sp */
        public DialogBuilder setMessage(String message, int textSize) {
            // The message is a custom TextView set as the view rather than builder.setMessage, so
            // its size can be given in sp; a second call replaces the first view.
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            int padding = UnitSociax.dip2px(context, 20);
            // 20 dp padding on the left, top and right, none at the bottom above the buttons.
            text.setPadding(padding, padding, padding, 0);
            builder.setView(text);
            return this;
        }

        /** 标题，null 时没有 */
        public DialogBuilder setTitle(String title, int textSize) {
            builder.setTitle(title);
            return this;
        }

        public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog show() {
            // Registered at show time, so it is the listener that runs on dismiss; the flag is
            // shared, so it is cleared by whichever dialog is dismissed first.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isShowing = false;
                }
            });
            isShowing = true;
            return builder.show();
        }
    }
}
