/*
 * Shows the fixed hear_activity_address_test layout and does nothing else.
 */
package com.vivo.accessibility.hear.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.accessibility.hear.R;

public class AddressTestActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hear_activity_address_test);
    }
}
