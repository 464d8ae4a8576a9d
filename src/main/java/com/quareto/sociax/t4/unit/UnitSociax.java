/*
 * Helpers for showing share content in views. They wrap an HTML fragment into a page for a WebView
 * and set text with clickable web links. They also report whether external storage is mounted,
 * copy text to the clipboard and turn face tags into images through ListFaceView.
 */
package com.quareto.sociax.t4.unit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quareto.sociax.thinksnsbase.activity.widget.ListFaceView;

/**
 * 内容显示工具：网页内容、带链接的文字、SD 卡。dip2px / getWindowWidth 继承自基础库，
 * hideSoftKeyboard 继承自 SociaxUIUtils。
 */
public class UnitSociax extends com.quareto.sociax.unit.SociaxUIUtils {

    private Context context;

    public UnitSociax(Context context) {
        this.context = context;
    }

    /** 把 html 片段放进 WebView，client 为 null 时用默认的 */
    public void appendWebViewContent(WebView webView, String html, WebViewClient client) {
        // A null client keeps whatever client the WebView already has.
        if (client != null) {
            webView.setWebViewClient(client);
        }
        // The viewport meta makes the page width follow the device width; a null fragment yields
        // an empty body.
        String page = "<html><head><meta name='viewport' content='width=device-width'/></head><body>"
                + (html == null ? "" : html) + "</body></html>";
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    /** 评论内容：文字 + 可点的链接，字号 sp（context、toUid 显示时不用） */
    public void showContentLinkViewAndLinkMovementchat(Context context, String content, int toUid,
                                                       TextView textView, int sp) {
        // Only the text size is set here; the text and links come from the static method below.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        showContentLinkViewAndLinkMovement(content, textView);
    }

    /** 文字 + 可点的网址 */
    public static void showContentLinkViewAndLinkMovement(String content, TextView textView) {
        textView.setText(content == null ? "" : content);
        // Linkify has to run after setText because it adds spans to the text already in the view;
        // the movement method is what makes those spans respond to taps.
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** 外部存储（SD 卡）是否可用 */
    public static boolean isExitsSdcard() {
        // A read-only mount reports a different state and so gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 复制到剪贴板 */
    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries the fixed label "text" and the given string as plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** "[名字]" 显示成表情图 */
    public static void showContentFaceView(Context context, SpannableStringBuilder text) {
        ListFaceView.showFaces(context, text);
    }
}
