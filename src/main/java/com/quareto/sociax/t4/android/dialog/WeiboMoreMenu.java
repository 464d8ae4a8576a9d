/*
 * Offers actions on one weibo through a ListDialog: repost opens an input dialog that calls the
 * repost API, and copy puts the content on the clipboard.
 */
package com.quareto.sociax.t4.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.network.AppSettings;

import java.util.Arrays;

/**
 * 分享的更多菜单：转发、复制内容
 */
public class WeiboMoreMenu {

    private final Context context;
    /**
     * Replaced by each show call, so later actions use the weibo passed last.
     */
    private ModelWeibo weibo;

    public WeiboMoreMenu(Context context, ModelWeibo weibo) {
        this.context = context;
        this.weibo = weibo;
    }

    public void show(View anchor, ModelWeibo weibo) {
        this.weibo = weibo;
        new ListDialog.Builder(context).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the list: 0 is 转发 (repost), 1 is 复制 (copy), and 2 (取消) does
                // nothing beyond the dismissal ListDialog already did.
                if (position == 0) {
                    showRepost();
                } else if (position == 1) {
                    // Reads the field at tap time; no toast confirms the copy, unlike ShareDialog.
                    UnitSociax.copy(WeiboMoreMenu.this.weibo.getContent(), context);
                }
            }
        }).show(Arrays.asList("转发", "复制", "取消"));
    }

    /** 转发框：写一句话，转发到自己的分享 */
    public void showRepost() {
        final EditText input = new EditText(context);
        input.setHint("说点什么吧");
        new AlertDialog.Builder(context)
                .setTitle("转发")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("转发", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed and may be empty; weibo is read when the button is
                        // pressed, after any later show call.
                        new Api.WeiboApi().repostWeibo(weibo.getWeiboId(), input.getText().toString().trim(),
                                new AppSettings.RequestCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        ToastUtil.showToast(context, "转发成功");
                                    }

                                    @Override
                                    public void onError(Object errorMsg) {
                                        // String.valueOf shows an error object as text, and a null
                                        // one as null.
                                        ToastUtil.showToast(context, String.valueOf(errorMsg));
                                    }
                                });
                    }
                })
                .show();
    }
}
