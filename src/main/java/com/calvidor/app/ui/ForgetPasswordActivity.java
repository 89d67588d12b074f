/*
 * Lets a user reset a forgotten password in two steps: ask for an SMS code for a phone number,
 * then submit that code with a new password. Both click handlers check the fields in a fixed order
 * and stop at the first bad one, focusing it and setting an error on it. The results of both
 * server calls come back through the UserLogic callback interfaces this activity implements. One
 * countdown timer, shared across requests, locks the code button for a minute after each request.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.TextUtils;

public class ForgetPasswordActivity extends BaseActivity implements UserLogic.ValidateSmsCallback, UserLogic.ResetPasswordCallback{
    @ViewById(R.id.mobile)
    private EditText mMobile;

    @ViewById(R.id.verification_code)
    private EditText mVerificationCode;

    @ViewById(R.id.new_password)
    private EditText mNewPassword;

    @ViewById(R.id.confirm_password)
    private EditText mConfirmPassword;

    @ViewById(R.id.get_verification_code)
    private Button mGetVerificationCode;

    /**
     * Counts down 60 seconds in one-second ticks, keeping the code button disabled and showing the
     * seconds left; onFinish restores the button. The (int) cast applies to millisUntilFinished
     * before the division, so 42,300 ms left shows 42.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(1000*60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetVerificationCode.setEnabled(false);
            mGetVerificationCode.setBackgroundResource(R.drawable.btn_default_gray_circle);
            mGetVerificationCode.setText(getString(R.string.sign_up_get_verification_code_wait, (int) millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            mGetVerificationCode.setEnabled(true);
            mGetVerificationCode.setBackgroundResource(R.drawable.btn_default_orange_circle);
            mGetVerificationCode.setText(getString(R.string.sign_up_prompt_forget_password_get_verification_code));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled when the activity is destroyed, so no later tick or finish call updates the
        // views of this closed screen.
        mCountDownTimer.cancel();
    }

    public void onClickGetVerifyCode(View view) {

        // Dashes are removed before validation, so a number typed with separators can still pass
        // the mobile check.
        String mobile = mMobile.getText().toString().replace("-", "");

        if(TextUtils.isEmpty(mobile)){
            mMobile.requestFocus();
            mMobile.setError(getString(R.string.error_required_phone));
        }else if(!TextUtils.isMobile(mobile)){
            mMobile.requestFocus();
            mMobile.setError(getString(R.string.error_incorrect_phone));
        }else{
            UserLogic.validate_sms(mobile, this);
            // The countdown starts as soon as the request is sent, before its result arrives.
            mCountDownTimer.start();
        }

    }

    public void onClickSure(View view) {

        String mobile = mMobile.getText().toString().replace("-", "");
        String verifyCode = mVerificationCode.getText().toString();
        String newPassword = mNewPassword.getText().toString();
        String password = mConfirmPassword.getText().toString();

        // Only the first failing field gets focus and an error. For example, a 5-character new
        // password is rejected by the length check before the confirmation field is looked at.
        if(TextUtils.isEmpty(mobile)){
            mMobile.requestFocus();
            mMobile.setError(getString(R.string.error_required_phone));
        }else if(!TextUtils.isMobile(mobile)){
            mMobile.requestFocus();
            mMobile.setError(getString(R.string.error_incorrect_phone));
        }else if(TextUtils.isEmpty(verifyCode)){
            mVerificationCode.requestFocus();
            mVerificationCode.setError(getString(R.string.sign_up_verification));
        }else if(TextUtils.isEmpty(newPassword)){
            mNewPassword.requestFocus();
            mNewPassword.setError(getString(R.string.error_required_password));
        }else if(newPassword.length() < 6){
            mNewPassword.requestFocus();
            mNewPassword.setError(getString(R.string.error_incorrect_password));
        }else if(TextUtils.isEmpty(password)){
            mConfirmPassword.requestFocus();
            mConfirmPassword.setError(getString(R.string.error_input_password_again));
        }else if(!newPassword.equals(password)){
            mConfirmPassword.requestFocus();
            mConfirmPassword.setError(getString(R.string.error_different_password));
        }else{
            // The progress dialog stays up until one of the three reset callbacks dismisses it.
            showProgressDialog("正在修改...");
            UserLogic.forgetPassword(mobile, verifyCode, newPassword, this);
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
        // Exceptions go to the shared error handler rather than being shown as a plain toast.
        HandleErrorsLogic.def(this, error);
    }

    @Override
    public void onResetPasswordSuccess() {
        // The success toast appears at once, while closing the dialog and finishing the screen
        // wait 300 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                finish();
            }
        }, 300);

        Toaster.showShort(this, "修改密码成功");
    }

    @Override
    public void onResetPasswordFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onResetPasswordError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }
}
