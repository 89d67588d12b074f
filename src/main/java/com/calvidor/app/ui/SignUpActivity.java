/*
 * Sign-up form that first requests an SMS code for a phone number and then registers with a name,
 * phone, password and that code. The get-code button sends the request and starts a 60-second
 * countdown that locks the button, and onDestroy cancels it. Registration results arrive through
 * an inline callback. On success it either returns RESULT_OK to the caller when started for a
 * product sign-up, or makes HomeNewActivity the new home and posts HourChangedEvent.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Keyboard;
import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.event.HourChangedEvent;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.TextUtils;

import org.greenrobot.eventbus.EventBus;

public class SignUpActivity extends BaseActivity implements View.OnClickListener,
        UserLogic.ValidateSmsCallback {

    public static final String TAG = SignUpActivity.class.getSimpleName();

    @ViewById(R.id.mobile)
    private EditText mMobile;
    @ViewById(R.id.verify_code)
    private EditText mVerifyCode;
    @ViewById(R.id.password)
    private EditText mPassword;
    @ViewById(R.id.name)
    private EditText mUserName;
    @ViewById(R.id.sign_up)
    private Button mSignUp;
    @ViewById(R.id.get_verify_code)
    private Button mGetVerifyCode;
    private int mSignType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Set to -1 when the extra is absent. Only a value equal to
        // ProductDetailActivity.PRODUCT_SIGNUP makes a successful sign-up finish with RESULT_OK
        // instead of going home.
        mSignType = getIntent().getIntExtra("extra_product_signup",-1);
        mSignUp.setOnClickListener(this);
        mGetVerifyCode.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they no longer update the button once the screen is destroyed.
        mCountDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_verify_code) {
            Keyboard.hideSoftInput(this);
            // Dashes are stripped before the checks, so a number typed with dashes is checked and
            // sent as digits only.
            final String mobile = mMobile.getText().toString().replace("-", "");
            if (TextUtils.isEmpty(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.error_required_phone));
            } else if (!TextUtils.isMobile(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.error_incorrect_phone));
            } else {
                UserLogic.validate_sms(mobile, this);
                // The countdown starts as soon as the request is sent, so the button stays locked
                // for 60 seconds even if the SMS request fails.
                mCountDownTimer.start();
            }
        } else if (v.getId() == R.id.sign_up) {
            final String name = mUserName.getText().toString();
            final String mobile = mMobile.getText().toString().replace("-", "");
            final String password = mPassword.getText().toString();
            final String verifyCode = mVerifyCode.getText().toString();
            // Checks stop at the first problem, in this order: name, empty phone, password, code,
            // then phone format. Only that field gets focus and an error.
            if (TextUtils.isEmpty(name)) {
                mUserName.requestFocus();
                mUserName.setError(getString(R.string.product_prompt_name));
            } else if (TextUtils.isEmpty(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.product_prompt_mobile));
            } else if (TextUtils.isEmpty(password)) {
                mPassword.requestFocus();
                mPassword.setError(getString(R.string.product_prompt_password));
            } else if (TextUtils.isEmpty(verifyCode)) {
                mVerifyCode.requestFocus();
                mVerifyCode.setError(getString(R.string.product_prompt_verify_code));
            } else if (!TextUtils.isMobile(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.error_incorrect_phone));
            } else {
                // Every callback path below dismisses this dialog.
                showProgressDialog("正在注册...");
                UserLogic.signUp(SignUpActivity.this, name, mobile, password, verifyCode, new UserLogic.SignUpCallback() {
                    @Override
                    public void onSignUpSuccess(User user) {
                        dismissProgressDialog();
                        Toaster.showShort(SignUpActivity.this, "注册成功");
                        // When started for a product sign-up, the result goes back to the caller
                        // instead of opening the home screen.
                        if (mSignType == ProductDetailActivity.PRODUCT_SIGNUP) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ActivityUtils.goHome(SignUpActivity.this, HomeNewActivity.class);
                            EventBus.getDefault().post(new HourChangedEvent());
                        }
                    }

                    @Override
                    public void onSignUpFailure(int errorCode, String errorMessage) {
                        dismissProgressDialog();
                        Toaster.showShort(SignUpActivity.this, errorMessage);
                    }

                    @Override
                    public void onSignUpError(Exception error) {
                        dismissProgressDialog();
                        HandleErrorsLogic.def(SignUpActivity.this, error);
                    }
                });
            }
        }
    }

    @Override
    public void onValidateSmsSuccess() {
        Toaster.showShort(this, "获取验证码成功");
    }

    @Override
    public void onValidateSmsFailure(int errorCode, String errorMessage) {
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onValidateSmsError(Exception error) {
        HandleErrorsLogic.def(this, error);
    }

    /**
     * Counts down 60000 ms in 1000 ms ticks and is created with the activity, before onCreate
     * runs. Each tick disables the button, greys it and shows the remaining seconds. The cast
     * applies before the division, so 59000 ms shows 59.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetVerifyCode.setEnabled(false);
            mGetVerifyCode.setBackgroundResource(R.drawable.btn_default_gray_circle);
            mGetVerifyCode.setText(getString(R.string.sign_up_get_verification_code_wait, (int) millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the enabled orange button and its original label.
            mGetVerifyCode.setEnabled(true);
            mGetVerifyCode.setBackgroundResource(R.drawable.btn_default_orange_circle);
            mGetVerifyCode.setText(getString(R.string.sign_up_get_code));
        }
    };
}
