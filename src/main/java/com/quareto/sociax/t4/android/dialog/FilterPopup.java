/*
 * A PopupWindow subclass shows a view the caller has prepared, centred over a window. It is made
 * only through create, which lets the listener fill the view and then picks a constructor from the
 * anchor and show arguments. Two of the three constructors display the popup at once. shown is set
 * by showPopup and cleared by dismiss.
 */
package com.quareto.sociax.t4.android.dialog;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.phonechain.www.R;

public class FilterPopup extends PopupWindow {

    private View contentView;
    private boolean shown;
    private View anchorView;

    /**
     * This covers the whole window with a dim background and shows it at once, centred in the
     * anchor's window.
     */
    private FilterPopup(View contentView, View anchorView) {
        this.contentView = contentView;
        this.anchorView = anchorView;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.filter_window_animstyle);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setContentView(contentView);
        showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        update();
    }

    /**
     * The popup is displayed only when show is true; otherwise showPopup can display it later.
     */
    private FilterPopup(View contentView, boolean show) {
        this.contentView = contentView;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.filter_window_animstyle);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setContentView(contentView);
        if(show) {
            showAtLocation(contentView, Gravity.CENTER, 0, 0);
            update();
        }
    }

    /**
     * The size wraps the content with a transparent background, and touches outside do not dismiss
     * it; it is shown at once.
     */
    private FilterPopup(View contentView) {
        this.contentView = contentView;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x0));
        setAnimationStyle(R.style.filter_window_animstyle);
        setContentView(contentView);
        showAtLocation(contentView, Gravity.CENTER, 0, 0);
        update();
    }

    /**
     * Without an anchor, the content view itself is passed as the parent for showAtLocation.
     */
    public void showPopup() {
        if(anchorView == null) {
            showAtLocation(contentView, Gravity.CENTER, 0, 0);
            shown = true;
        } else {
            showAtLocation(anchorView, Gravity.CENTER, 0, 0);
            shown = true;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        shown = false;
    }

    /**
     * listener must not be null, because onPrepare runs on every path before the popup is built.
     * With no anchor and show non-null, the full-screen popup is used and shows only if show is
     * true. With no anchor and show null, the wrap-content popup shows at once. With an anchor,
     * show is ignored and the anchored full-screen popup shows at once.
     */
    public static FilterPopup create(View contentView, View anchorView, OnPrepareListener listener, Boolean show) {
        FilterPopup popup = null;
        if(show != null && anchorView == null) {
            listener.onPrepare(contentView);
            popup = new FilterPopup(contentView, show);
        } else {
            if(anchorView == null) {
                listener.onPrepare(contentView);
                popup = new FilterPopup(contentView);
            } else {
                listener.onPrepare(contentView);
                popup = new FilterPopup(contentView, anchorView);
            }
        }
        return popup;
    }

    public interface OnPrepareListener {//准备popup
        void onPrepare(View contentView);
    }
}
