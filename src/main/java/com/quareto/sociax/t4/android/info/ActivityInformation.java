/*
 * Screen that only runs the superclass onCreate and sets no content view of its own.
 */
package com.quareto.sociax.t4.android.info;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 实时资讯（只被打开）
 */
public class ActivityInformation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
