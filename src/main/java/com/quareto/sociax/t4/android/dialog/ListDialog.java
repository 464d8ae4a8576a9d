package com.quareto.sociax.t4.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 列表选择对话框: a tap on an item closes it and reaches the item click listener.
 */
public class ListDialog extends Dialog {

    private ListDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private AdapterView.OnItemClickListener listener;
        private ListDialog shown;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public ListDialog show(List<String> items) {
            final ListDialog dialog = new ListDialog(context);
            ListView listView = new ListView(context);
            listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if (listener != null) listener.onItemClick(parent, view, position, id);
                }
            });
            dialog.setContentView(listView);
            dialog.show();
            shown = dialog;
            return dialog;
        }

        /** 关闭显示着的对话框 */
        public void dismiss() {
            if (shown != null) {
                shown.dismiss();
            }
        }
    }
}
