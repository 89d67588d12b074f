/*
 * Starting screen for binding an account, showing its layout and two View handlers. The
 * have-an-account handler opens BindCgsAccountActivity through ActivityUtils with no extras; the
 * no-account handler takes no action.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.view.View;

import com.calvidor.app.util.ActivityUtils;

import com.calvidor.app.R;
import com.calvidor.app.ui.base.BaseActivity;

public class BindCgsStartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_cgs_start);
    }

    // 我有账号，去绑定
    public void onClickThereAccount(View v) {
        ActivityUtils.startActivity(BindCgsStartActivity.this, BindCgsAccountActivity.class);
    }

    // 我没有账号
    public void onClickNoAccount(View v) {

    }

}
