/*
 * Drives the splash screen: onAnimationStart seeds city defaults in AppConfig, refreshes the
 * supported-city list on a new thread and starts a background login. onAnimationEnd then opens the
 * guide on the first start of this app version and the home screen otherwise, using a first-start
 * answer read once per instance and carried across recreation in the saved state.
 */
package com.calvidor.app;

import android.os.Bundle;
import android.view.animation.Animation;

import com.alibaba.fastjson.JSON;
import com.calvidor.app.logic.SupportCityLogic;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.City;
import com.calvidor.app.model.CityPart;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.User;

import java.util.ArrayList;
import com.calvidor.app.ui.GuidePageActivity;
import com.calvidor.app.ui.HomeNewActivity;
import com.calvidor.app.ui.base.StartUpActivity;
import com.calvidor.app.util.ActivityUtils;

public class AppStartNew extends StartUpActivity {

    /**
     * Read in the field initializer, before onCreate runs; the read itself stores false for this
     * version's key.
     */
    private boolean isFirstStart = AppConfig.isFirstStart();

    /**
     * Static, so it outlives this activity; only the city thread sets it, and only after saving
     * the server's list.
     */
    public static boolean isGetCitySuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated splash keeps the first instance's answer, which reading cleared.
        if (savedInstanceState != null) {
            isFirstStart = savedInstanceState.getBoolean("first_start");
        }
        setContentView(R.layout.activity_app_start);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("first_start", isFirstStart);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The supported cities: the built-in list until the server's list arrives.
        if (AppConfig.getCityPart().isEmpty()) {
            AppConfig.setCityPart(City.SUPPORT_CITY);
        }
        // The current city: Shenzhen until the user picks one.
        if (AppConfig.getString("current_city", "").isEmpty()) {
            City.setCurrentCity(City.parseObject(City.SHENZHEN_STRING));
        }
        // The stored list is replaced only when the result is non-null, successful and has data;
        // otherwise the seeded list stays.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Result<ArrayList<City>> result = SupportCityLogic.getCityList();
                    if (result != null && result.isSuccess() && result.getData() != null) {
                        CityPart cityPart = new CityPart();
                        cityPart.setCities(result.getData());
                        AppConfig.setCityPart(JSON.toJSONString(cityPart));
                        isGetCitySuccess = true;
                    }
                } catch (Exception e) {
                    // keeps the built-in list
                }
            }
        }).start();
        // The callbacks are empty, so the login outcome never changes which screen opens.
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
        // True only when no flag was stored yet for this versionCode when the instance was
        // created.
        if (isFirstStart) {
            ActivityUtils.goHome(this, GuidePageActivity.class);
        } else {
            ActivityUtils.goHome(this, HomeNewActivity.class);
        }
    }
}
