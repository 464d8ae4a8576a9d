/*
 * Holds the large event image and sizes it when the holder is created. The width is set to the
 * screen width and the height keeps a 750:574 ratio.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.phonechain.www.R;
import com.quareto.sociax.thinksnsbase.utils.UnitSociax;

/**
 * 活动大图：屏幕宽，按 750x574 的比例定高
 */
public class PhotoViewHolder extends RecyclerView.ViewHolder {

    public ImageView image;

    public PhotoViewHolder(View itemView, Context context) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.iv_event_big_image);
        int width = UnitSociax.getWindowWidth(context);
        // The height uses integer arithmetic; for example, a width of 1080 gives 1080*574/750 =
        // 826 px. These params are FrameLayout.LayoutParams, so they fit only if the image sits
        // directly in a FrameLayout.
        image.setLayoutParams(new FrameLayout.LayoutParams(width, width * 574 / 750));
    }
}
