package com.calvidor.app;

import android.os.Bundle;
import android.view.animation.Animation;

import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.GuidePageActivity;
import com.calvidor.app.ui.HomeNewActivity;
import com.calvidor.app.ui.base.StartUpActivity;
import com.calvidor.app.util.ActivityUtils;

public class AppStartNew extends StartUpActivity {

    private final boolean isFirstStart = AppConfig.isFirstStart();

    public static boolean isGetCitySuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        UserLogic.loginInBackground(this, new UserLogic.LoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMessage) {
            }

            @Override
            public void onLoginError(Exception error) {
            }
        });
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (isFirstStart) {
            ActivityUtils.goHome(this, GuidePageActivity.class);
        } else {
            ActivityUtils.goHome(this, HomeNewActivity.class);
        }
    }
}
