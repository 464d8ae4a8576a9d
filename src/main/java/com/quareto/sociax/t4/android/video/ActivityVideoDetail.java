/*
 * Displays the url string extra as plain text; a missing extra leaves the text empty.
 */
package com.quareto.sociax.t4.android.video;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 视频播放页（只被打开）：显示收到的 url。
 */
public class ActivityVideoDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("url"));
        setContentView(text);
    }
}
