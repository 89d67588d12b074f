/*
 * Empty screen that only inherits BaseActivity's behaviour and adds no members.
 */
package com.calvidor.app.ui;

import com.calvidor.app.ui.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {
}
