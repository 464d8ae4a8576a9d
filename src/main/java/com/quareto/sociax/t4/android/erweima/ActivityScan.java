/*
 * Opens with no layout of its own; onCreate runs only the standard AppCompat setup.
 */
package com.quareto.sociax.t4.android.erweima;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 我的二维码（只被打开）
 */
public class ActivityScan extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
