/*
 * Displays the uid extra as plain text.
 */
package com.quareto.sociax.t4.android.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 用户主页（只被打开）：显示收到的 uid。
 */
public class ActivityUserInfo_2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        TextView text = new TextView(this);
        // Without extras, or without a uid key, the screen reads "uid: null"; Bundle.get also
        // accepts a non-int uid.
        text.setText("uid: " + (extras == null ? null : extras.get("uid")));
        setContentView(text);
    }
}
