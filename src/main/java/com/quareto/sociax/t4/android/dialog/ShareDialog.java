/*
 * Shows an AlertDialog titled with title and listing url, offering to send text through the system
 * share chooser or to copy url to the clipboard.
 */
package com.quareto.sociax.t4.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.unit.UnitSociax;

/**
 * 分享一个网页（或一条分享）：交给系统的分享，或复制链接
 */
public class ShareDialog {

    private final Context context;
    private final String url;
    private final String title;
    private final String imageUrl;

    public ShareDialog(Context context, String url, String title, String imageUrl) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    /** weibo 有内容时分享它的内容，否则分享标题 */
    public void show(View anchor, ModelWeibo weibo) {
        final String text = (weibo != null && !TextUtils.isEmpty(weibo.getContent()) ? weibo.getContent() : title)
                + " " + url;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(url)
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A plain-text ACTION_SEND with title as subject, so any app that accepts
                        // shared text can receive it.
                        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_SUBJECT, title)
                                .putExtra(Intent.EXTRA_TEXT, text);
                        // The chooser lists the receiving apps under the heading 分享到.
                        context.startActivity(Intent.createChooser(send, "分享到"));
                    }
                })
                .setNeutralButton("复制链接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the url is copied, not the composed text.
                        UnitSociax.copy(url, context);
                        ToastUtil.showToast(context, "已复制");
                    }
                })
                .show();
    }
}
