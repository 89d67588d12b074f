/*
 * Shows the alert settings screen by inflating its layout, with no logic beyond BaseActivity's.
 */
package com.calvidor.app.ui;

import android.os.Bundle;

import com.calvidor.app.R;
import com.calvidor.app.ui.base.BaseActivity;

public class AlertSettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_settings);
    }
}
