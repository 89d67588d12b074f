/*
 * Settings screen that sends each row tap to its own screen, shows the app version, and asks for
 * confirmation before logging out. The confirmed logout calls UserLogic.logout with this activity
 * as the callback. All three callback methods are empty, so local sign-out goes ahead without
 * waiting for the server's answer.
 */
package com.calvidor.app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.api.ApiClient;
import com.calvidor.app.event.UserChangeEvent;
import com.calvidor.app.event.UserLogoutEvent;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends BaseActivity implements View.OnClickListener ,
        UserLogic.LogoutCallback {

    public static final String TAG = SettingsActivity.class.getSimpleName();

    @ViewById(R.id.modify_profile)
    private TextView mModifyProfile;
    @ViewById(R.id.change_password)
    private TextView mChangePassword;
    @ViewById(R.id.customer_service)
    private TextView mCustomerService;
    @ViewById(R.id.version_name)
    private TextView mVersionName;
    @ViewById(R.id.about_us)
    private TextView mAboutUs;
    @ViewById(R.id.logout)
    private Button mLogout;
    @ViewById(R.id.product_list)
    private TextView mProductList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mModifyProfile.setOnClickListener(this);
        mChangePassword.setOnClickListener(this);
        mCustomerService.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mProductList.setOnClickListener(this);

        // Stays empty if reading the package info throws, because the exception is swallowed.
        String versionName = "";
        try {
            versionName = AppConfig.getPackageInfo().versionName;
        } catch (Exception e) {}
        mVersionName.setText(versionName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_profile:
                ActivityUtils.startActivity(this, ModifyProfileActivity.class);
                break;
            case R.id.change_password:
                ActivityUtils.startActivity(this, ChangePasswordActivity.class);
                break;
            case R.id.customer_service:
                ActivityUtils.startActivity(this, CustomerServiceActivity.class);
                break;
            case R.id.product_list:
                ActivityUtils.startActivity(this, ProductListActivity.class);
                break;
            case R.id.about_us:
                ActivityUtils.startActivity(this, AboutActivity.class);
                break;
            case R.id.logout:
                // Logout goes through a confirmation dialog rather than acting on the tap itself.
                logoutDialog();
                break;
        }
    }

    @Override
    public void onLogoutSuccess() {

    }

    @Override
    public void onLogoutFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onLogoutError(Exception error) {

    }

    private void logoutDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle("退出登陆");
        builder.setMessage("确定要退出登录？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The request is sent, but its outcome does not gate the steps below: local
                // credentials are cleared right away.
                UserLogic.logout(SettingsActivity.this);
                // The mobile must be read before setCurrentUser(null) below, since afterwards
                // there is no current user to read it from.
                final String userName = User.getCurrentUser().getMobile();
                AppConfig.setUsername(null);
                AppConfig.setPassword(null);
                ApiClient.setCookie(null);
                User.setCurrentUser(null);
                // After clearing, the username is set back to the old mobile, while the password
                // and cookie stay null.
                AppConfig.setUsername(userName);
                // Listeners hear of the user change and the logout before the login screen becomes
                // the new home.
                EventBus.getDefault().post(new UserChangeEvent());
                EventBus.getDefault().post(new UserLogoutEvent());
                ActivityUtils.goHome(SettingsActivity.this, LoginActivity.class);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

}
