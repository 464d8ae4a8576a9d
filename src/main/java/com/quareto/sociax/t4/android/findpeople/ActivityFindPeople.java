/*
 * Opens with no layout of its own; onCreate only performs the standard AppCompat setup.
 */
package com.quareto.sociax.t4.android.findpeople;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 招人觅职（只被打开）
 */
public class ActivityFindPeople extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
