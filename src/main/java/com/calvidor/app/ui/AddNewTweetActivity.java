/*
 * Empty activity that inherits all behaviour from BaseActivity.
 */
package com.calvidor.app.ui;

import com.calvidor.app.ui.base.BaseActivity;

public class AddNewTweetActivity extends BaseActivity {
}
