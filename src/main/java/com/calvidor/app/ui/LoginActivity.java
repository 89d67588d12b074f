/*
 * Checks the mobile and password fields, calls UserLogic.login, and on success leaves in one of
 * two ways. If a screen opened it for a result, it returns RESULT_OK to that caller. Otherwise it
 * clears the task and goes to HomeNewActivity. Sign-up is started for a result, and a successful
 * sign-up is handled exactly like a login. The @ViewById fields are only filled once
 * setContentView has run, through BaseActivity.
 */
package com.calvidor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;

/**
 * Log in with mobile and password. Opened for a result it answers RESULT_OK; else it goes home.
 * It leads to sign-up and to the password reset.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The request code for sign-up, matched again in onActivityResult.
     */
    private static final int REQUEST_SIGN_UP = 6112;

    @ViewById(R.id.mobile)
    private EditText mMobile;
    @ViewById(R.id.password)
    private EditText mPassword;
    @ViewById(R.id.login)
    private Button mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Prefills the mobile field with the stored user name. This works here because
        // BaseActivity fills mMobile as soon as setContentView changes the content.
        mMobile.setText(AppConfig.getUsername());
        mLogin.setOnClickListener(this);
        findViewById(R.id.sign_up).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
    }

    private boolean isForResult() {
        // getCallingActivity is non-null only when this screen was started with
        // startActivityForResult, so the return value decides how done() leaves.
        return getCallingActivity() != null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.sign_up:
                Intent intent = new Intent(this, SignUpActivity.class);
                // Passes on the caller's product extra. When the caller gave none, the value is
                // -1.
                intent.putExtra("extra_product_signup", getIntent().getIntExtra("extra_product_signup", -1));
                startActivityForResult(intent, REQUEST_SIGN_UP);
                break;
            case R.id.forget_password:
                ActivityUtils.startActivity(this, ForgetPasswordActivity.class);
                break;
        }
    }

    private void login() {
        // The mobile is trimmed, so an entry of only spaces counts as empty. The password is taken
        // exactly as typed.
        String mobile = mMobile.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ViewUtils.focus(mMobile);
            mMobile.setError(getString(R.string.error_required_phone));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ViewUtils.focus(mPassword);
            mPassword.setError(getString(R.string.error_required_password));
            return;
        }
        // The button stays disabled while the request runs, so a second tap cannot send another
        // login. Only the failure and error paths enable it again, because success leaves the
        // screen.
        mLogin.setEnabled(false);
        showProgressDialog("登录中...");
        UserLogic.login(this, mobile, password, new UserLogic.LoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                dismissProgressDialog();
                done();
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMessage) {
                dismissProgressDialog();
                mLogin.setEnabled(true);
                Toaster.showShort(LoginActivity.this, errorMessage);
            }

            @Override
            public void onLoginError(Exception error) {
                dismissProgressDialog();
                mLogin.setEnabled(true);
                HandleErrorsLogic.def(LoginActivity.this, error);
            }
        });
    }

    private void done() {
        if (isForResult()) {
            setResult(RESULT_OK);
            finish();
        } else {
            ActivityUtils.goHome(this, HomeNewActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sign-up that returns RESULT_OK leaves this screen the same way a login does. A
        // cancelled sign-up leaves the user here.
        if (requestCode == REQUEST_SIGN_UP && resultCode == RESULT_OK) {
            done();
        }
    }
}
