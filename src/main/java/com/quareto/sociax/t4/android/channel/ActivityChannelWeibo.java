/*
 * Opens with no layout of its own; onCreate runs only the standard AppCompat setup.
 */
package com.quareto.sociax.t4.android.channel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 频道的分享（只被打开）
 */
public class ActivityChannelWeibo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
