/*
 * Password-setting screen that only inflates activity_setting_password over the base setup, with
 * no listeners or logic attached.
 */
package com.calvidor.app.ui;

import android.os.Bundle;

import com.calvidor.app.R;
import com.calvidor.app.ui.base.BaseActivity;

/**
 * 设置密码页面
 */
public class SettingPasswordActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
    }
}
