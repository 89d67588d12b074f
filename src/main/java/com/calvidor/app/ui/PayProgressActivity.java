/*
 * Shown while a payment's outcome is still pending; its only action, by button or by back, is a
 * return to HomeNewActivity.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.ActivityUtils;

public class PayProgressActivity extends BaseActivity {
	public static final String TAG = PayProgressActivity.class.getSimpleName();
	
	@ViewById(R.id.control)
	private Button mControl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_pay_progress);
		
		mControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtils.goHome(PayProgressActivity.this, HomeNewActivity.class);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// goHome runs before super.onBackPressed, so the home screen is launched and this screen
		// finishes.
		ActivityUtils.goHome(this, HomeNewActivity.class);
		super.onBackPressed();
	}
}
