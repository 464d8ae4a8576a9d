/*
 * Shows the address above the latitude and longitude taken from the intent extras, or an empty
 * view when there are none.
 */
package com.quareto.tschat.map;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 地图上的位置（只被打开）：显示收到的地址和经纬度。
 */
public class ActivityLocation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        TextView text = new TextView(this);
        if (extras != null) {
            // Bundle.get returns Object, so a missing key prints as null in the text.
            text.setText(extras.get("address") + "\n" + extras.get("latitude") + ", " + extras.get("longitude"));
        }
        setContentView(text);
    }
}
