/*
 * A vertical, centred layout built in code from a progress bar and a text line, switched between
 * states by setErrorType. The current state is kept in errorState, which also gates clicks. The
 * layout listens to its own clicks and passes them on only while it shows an error or no data, so
 * a tap during loading does nothing. It starts in the loading state.
 */
package com.quareto.sociax.thinksnsbase.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a list while it loads, failed or is empty. Error types: 1 load error, 2 loading,
 * 3 no data, 4 hidden. A tap in the error or no-data state reaches the layout click listener.
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    private final ProgressBar progress;
    private final TextView text;
    private String noDataText = "暂无数据";
    private int errorState = NETWORK_LOADING;
    private OnClickListener listener;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(progress);
        addView(text);
        setOnClickListener(this);
        setErrorType(NETWORK_LOADING);
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored in every state.
        if (listener != null && (errorState == NETWORK_ERROR || errorState == NODATA)) {
            listener.onClick(v);
        }
    }

    public void setErrorType(int type) {
        errorState = type;
        // Any value other than 4 leaves the layout visible; a value such as 0 shows neither
        // progress nor text.
        setVisibility(type == HIDE_LAYOUT ? GONE : VISIBLE);
        progress.setVisibility(type == NETWORK_LOADING ? VISIBLE : GONE);
        if (type == NETWORK_ERROR) {
            text.setText("加载失败，点击重试");
        } else if (type == NODATA) {
            text.setText(noDataText);
        } else {
            text.setText("");
        }
    }

    public int getErrorState() {
        return errorState;
    }

    /** 无数据时显示的文字 */
    public void showTvNoData(String msg) {
        // Shows the text at once without changing errorState, and keeps it for later NODATA
        // states.
        noDataText = msg;
        text.setText(msg);
    }

    /** 无数据时要显示的文字 */
    public void setNoDataContent(String msg) {
        // Only stored here; it appears at the next setErrorType(NODATA), not immediately.
        noDataText = msg;
    }
}
