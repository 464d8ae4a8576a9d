/*
 * Fills the content-dependent parts of a share detail header, each held in a ViewStub. Every
 * public method goes through inflate. On first use inflate replaces the stub with its layout and
 * keeps the inflated view in the stub's tag. Later calls find that view, make it visible and
 * rebind it. The caller picks which methods to run for a share, and the methods share no state
 * besides the stub tags. Each stub's layout root must be the type it is cast to: a TextView for
 * the weiba, file, repost and address stubs, and a GridView for images.
 */
package com.quareto.sociax.t4.unit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.phonechain.www.R;
import com.quareto.sociax.t4.adapter.WeiboCommentAdapter;
import com.quareto.sociax.t4.android.video.ActivityVideoDetail;
import com.quareto.sociax.t4.model.ModelVideo;
import com.quareto.sociax.t4.model.ModelWeibo;

import java.util.List;

/**
 * 分享详情头部按内容展开的部分（ViewStub）。每个 stub 只 inflate 一次，之后再调用只更新内容，
 * 所以 showWeibo 可以反复调用。
 */
public class DynamicInflateForWeibo {

    /** 第一次 inflate，之后取回同一个 View 并显示 */
    private static View inflate(ViewStub stub) {
        // ViewStub.inflate can run only once because it removes the stub from its parent, so the
        // tag is the way back to the inflated view.
        View view = (View) stub.getTag();
        if (view == null) {
            view = stub.inflate();
            stub.setTag(view);
        }
        // Set on every call, so a view that was hidden while an earlier share was shown appears
        // again.
        view.setVisibility(View.VISIBLE);
        return view;
    }

    /** 关注按钮，点击交给 listener（参数是按钮） */
    public static void addFollow(Context context, ViewStub stub, View.OnClickListener listener) {
        View follow = inflate(stub);
        follow.setClickable(true);
        follow.setOnClickListener(listener);
    }

    /** 微吧帖子 */
    public static void addWeiba(Context context, ViewStub stub, ModelWeibo weibo) {
        ((TextView) inflate(stub)).setText(weibo.getContent());
    }

    /** 图片九宫格（一张时占满宽度） */
    public static void addImageGroup(Context context, ViewStub stub, final List<String> images, int width) {
        GridView grid = (GridView) inflate(stub);
        // Example: 5 images at width 900 give 3 columns of 300 each; a single image gives one
        // column 900 wide.
        int columns = images.size() == 1 ? 1 : 3;
        final int size = width / columns;
        grid.setNumColumns(columns);
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        params.width = width;
        // Rows are rounded up: 5 images in 3 columns need (5+2)/3 = 2 rows, so the height is 600;
        // an empty list gives height 0.
        params.height = size * ((images.size() + columns - 1) / columns);
        grid.setLayoutParams(params);
        grid.setAdapter(new ArrayAdapter<String>(context, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // getView is overridden, so the resource id 0 passed to ArrayAdapter is never
                // inflated; recycled views are reused as ImageViews.
                ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                image.setLayoutParams(new GridView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(getContext()).load(getItem(position)).placeholder(R.drawable.image120x120).into(image);
                return image;
            }
        });
    }

    /** 视频预览，点击播放 */
    public static void addMedia(final Context context, ViewStub stub, final ModelVideo video,
                                WeiboCommentAdapter adapter, int position) {
        View media = inflate(stub);
        ImageView preview = (ImageView) media.findViewById(R.id.img_vedio);
        Glide.with(context).load(video.getImgurl()).placeholder(R.drawable.image602x338).into(preview);
        media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player screen receives only the playback address, under the extra key url.
                context.startActivity(new Intent(context, ActivityVideoDetail.class).putExtra("url", video.getUrl()));
            }
        });
    }

    /** 附件：每行一个文件名 */
    public static void addFile(Context context, ViewStub stub, List<String> files, int position) {
        StringBuilder names = new StringBuilder();
        for (String file : files) {
            // Keeps only the text after the last slash, so a/b/c.pdf shows as c.pdf and a value
            // with no slash shows whole; a newline goes before every name except the first.
            names.append(names.length() == 0 ? "" : "\n").append(file.substring(file.lastIndexOf('/') + 1));
        }
        ((TextView) inflate(stub)).setText(names);
    }

    /** 被转发的微吧帖子 */
    public static void addTransportWeiba(ViewStub stub, ModelWeibo weibo) {
        addTransportWeibo(stub, weibo);
    }

    /** 被转发的原分享：作者和内容，已删除时提示 */
    public static void addTransportWeibo(ViewStub stub, ModelWeibo weibo) {
        // With no source share, the deleted-share notice is shown instead of the author and text.
        ModelWeibo source = weibo.getSourceWeibo();
        ((TextView) inflate(stub)).setText(source == null ? "原分享已被删除"
                : "@" + source.getUsername() + "：" + source.getContent());
    }

    /** 位置 */
    public static void addAddress(Context context, ViewStub stub, ModelWeibo weibo) {
        ((TextView) inflate(stub)).setText(weibo.getAddress());
    }
}
