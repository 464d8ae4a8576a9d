/*
 * Screen that only runs the superclass onCreate and sets no content view of its own.
 */
package com.quareto.sociax.t4.android.gift;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 积分充值（只被打开，不付款）
 */
public class ActivityScoreTopUp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
