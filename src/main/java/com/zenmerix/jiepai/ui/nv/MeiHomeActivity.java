/*
 * Hosts a screen that only inflates activity_mei_home and does no other setup.
 */
package com.zenmerix.jiepai.ui.nv;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmerix.jiepai.R;

public class MeiHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mei_home);

    }
}
