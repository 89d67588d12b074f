/*
 * Sets no layout or behaviour of its own; onCreate only runs the base activity setup.
 */
package com.calvidor.app.ui;

import android.os.Bundle;

import com.calvidor.app.ui.base.BaseActivity;

/**
 * 选择城市
 */
public class SelectCityActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
