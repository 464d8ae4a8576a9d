/*
 * Screen whose onCreate only calls the superclass with the saved state, so it sets no content
 * view.
 */
package com.quareto.sociax.t4.android.weiba;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 吧的帖子（只被打开）
 */
public class ActivityWeibaDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
