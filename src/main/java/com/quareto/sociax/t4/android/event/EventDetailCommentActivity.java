/*
 * Fills the screen with one TextView echoing the eid string extra it was started with.
 */
package com.quareto.sociax.t4.android.event;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 活动的评论页（只被打开）：显示收到的 eid。
 */
public class EventDetailCommentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Without that extra, the text reads eid: null.
        text.setText("eid: " + getIntent().getStringExtra("eid"));
        setContentView(text);
    }
}
