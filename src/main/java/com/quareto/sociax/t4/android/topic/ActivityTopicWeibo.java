/*
 * Screen that only runs the superclass onCreate and sets no content view of its own.
 */
package com.quareto.sociax.t4.android.topic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 话题的分享（只被打开）
 */
public class ActivityTopicWeibo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
