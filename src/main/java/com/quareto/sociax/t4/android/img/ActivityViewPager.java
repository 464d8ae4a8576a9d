/*
 * Shows, as plain text, the one-based position and URL of the photo chosen by the index extra from
 * the photolist extra.
 */
package com.quareto.sociax.t4.android.img;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.quareto.sociax.t4.model.ModelPhoto;

import java.util.ArrayList;

/**
 * 看大图（只被打开）：显示第 index 张的地址。
 */
public class ActivityViewPager extends AppCompatActivity {

    /** 打开前由调用方设为被点图片的尺寸 */
    public static ImageSize imageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int index = getIntent().getIntExtra("index", 0);
        ArrayList<ModelPhoto> photos = getIntent().getParcelableArrayListExtra("photolist");
        TextView text = new TextView(this);
        // A missing list or an out-of-range index leaves the text empty; for example, index 2 of 5
        // photos shows "3/5" and that photo's URL.
        if (photos != null && index >= 0 && index < photos.size()) {
            text.setText((index + 1) + "/" + photos.size() + "\n" + photos.get(index).getUrl());
        }
        setContentView(text);
    }
}
