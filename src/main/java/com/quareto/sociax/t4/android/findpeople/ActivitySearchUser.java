/*
 * Shows one TextView holding the title string extra from the launching intent.
 */
package com.quareto.sociax.t4.android.findpeople;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 用户列表（只被打开）：显示收到的标题
 */
public class ActivitySearchUser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // With no title extra, setText gets null and the view shows empty text.
        text.setText(getIntent().getStringExtra("title"));
        setContentView(text);
    }
}
