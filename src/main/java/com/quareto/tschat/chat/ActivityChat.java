/*
 * Reads the name and uid extras that TSChatManager sets and shows the uid in a single text view,
 * or 0 when that extra is absent.
 */
package com.quareto.tschat.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 单聊（只被打开）：标题是对方的名字。
 */
public class ActivityChat extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        TextView text = new TextView(this);
        text.setText("uid: " + getIntent().getIntExtra("uid", 0));
        setContentView(text);
    }
}
