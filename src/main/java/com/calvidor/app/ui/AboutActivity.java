/*
 * Shows the about screen with an up button and fills its version label with the app name, a space
 * and the installed version name.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.ui.base.BaseActivity;

/**
 * About the app, with its version.
 */
public class AboutActivity extends BaseActivity {

    @ViewById(R.id.version_name)
    private TextView mVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Relies on AppConfig having been initialised, which the application class does in its
        // onCreate before any screen starts.
        mVersionName.setText(getString(R.string.app_name) + " " + AppConfig.getPackageInfo().versionName);
    }
}
