/*
 * Shows the fixed service number and opens the phone dialer with that number when the call button
 * is tapped.
 */
package com.calvidor.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.ui.base.BaseActivity;

/**
 * Customer service: the number that the me tab's call dialog dials, and a button that dials it.
 */
public class CustomerServiceActivity extends BaseActivity {

    /**
     * Public so other screens can dial the same number; it is shown as is, and a tel: prefix is
     * added for the dial intent.
     */
    public static final String SERVICE_PHONE = "4000000000";

    @ViewById(R.id.phoneView)
    private TextView mPhoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPhoneView.setText(SERVICE_PHONE);
        findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only puts the number into the dialer, so no call permission is
                // needed and the user still has to press call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE)));
            }
        });
    }
}
