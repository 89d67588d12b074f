package com.calvidor.app.ui;

import android.os.Bundle;
import android.view.View;

import com.calvidor.app.R;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.ActivityUtils;

/**
 * The guide shown on the first start of a version; its button leads on to the home screen.
 */
public class GuidePageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.goHome(GuidePageActivity.this, HomeNewActivity.class);
            }
        });
    }
}
