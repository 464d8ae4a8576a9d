/*
 * Shows a list of category names as plain padded text rows, one per name. The row at the selected
 * position gets the highlight background and every other row is white. Rows are built in code
 * rather than inflated from a layout.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.phonechain.www.R;

import java.util.ArrayList;

/**
 * 分类名列表，选中的一行换底色
 */
public class ClassifyAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> names;
    /**
     * Index of the highlighted row; the starting value -1 matches no position, so no row is
     * highlighted until setSelected is called.
     */
    private int selected = -1;

    public ClassifyAdapter(Context context, ArrayList<String> names) {
        this.context = context;
        this.names = names;
    }

    /**
     * Only stores the index and does not call notifyDataSetChanged, so the new highlight appears
     * only after the caller refreshes the list.
     */
    public void setSelected(int position) {
        selected = position;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a TextView, which is true of every row this
        // adapter creates.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Converts 12 dp to pixels; for example, a density of 2.0 gives 24 px of padding on each
        // side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(names.get(position));
        text.setTextColor(context.getResources().getColor(R.color.black));
        text.setBackgroundColor(context.getResources().getColor(
                position == selected ? R.color.classify_selected_bg : R.color.white));
        return text;
    }
}
