/*
 * Signs the current user up for a product and then sends the returned order on to payment. The
 * product id comes from the launching intent, and the mobile field is filled from the signed-in
 * user. onClick checks the fields for both buttons. The code button asks UserLogic to send an SMS
 * and starts a 60-second countdown that locks the button. The join button shows a progress dialog
 * and calls ProductLogic. Results come back through the callback methods: success opens
 * PayActivity and finishes this screen, while failure or error dismisses the dialog and shows the
 * message.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.ProductLogic;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.TextUtils;

import java.util.HashMap;

public class ProductSignUpActivity extends BaseActivity implements View.OnClickListener, UserLogic.ValidateSmsCallback, ProductLogic.ProductSignUpCallback {
    public final static String TAG = ProductSignUpActivity.class.getSimpleName();
    @ViewById(R.id.mobile)
    private TextView mMobile;
    @ViewById(R.id.verify_code)
    private EditText mVerifyCode;
    @ViewById(R.id.name)
    private EditText mUserName;
    @ViewById(R.id.get_verify_code)
    private Button mGetVerifyCode;
    @ViewById(R.id.sign_up_join)
    private Button mSignUpJoin;
    /**
     * Stays 0 when the intent carries no "extra_product_id".
     */
    private int mProductId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_signup);

        mSignUpJoin.setOnClickListener(this);
        mGetVerifyCode.setOnClickListener(this);

        mProductId = getIntent().getIntExtra("extra_product_id", 0);

        // With no signed-in user the mobile field keeps whatever the layout gives it, and the
        // checks in onClick then stop at the mobile step.
        if( User.getCurrentUser() != null ){
            mMobile.setText(User.getCurrentUser().getMobile());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer keeps ticking after the screen is gone, so cancelling here stops its ticks and
        // finish from touching the button afterwards; cancel on a timer that never started is
        // harmless.
        mCountDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        // The checks run in order and stop at the first field that fails, which gets the focus and
        // an error text; the request goes out only when all four pass.
        if (v.getId() == R.id.sign_up_join) {
            String userName = mUserName.getText().toString();
            String mobile = mMobile.getText().toString();
            String vCode = mVerifyCode.getText().toString();

            if( TextUtils.isEmpty(userName) ){
                mUserName.requestFocus();
                mUserName.setError(getString(R.string.product_prompt_name));
            }else if ( TextUtils.isEmpty(mobile) ) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.product_prompt_mobile));
            } else if ( ! TextUtils.isMobile(mobile) ) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.error_incorrect_phone));
            } else if ( TextUtils.isEmpty(vCode) ) {
                mVerifyCode.requestFocus();
                mVerifyCode.setError(getString(R.string.product_prompt_verify_code));
            } else {
                // The dialog stays up until one of the three ProductSignUp callbacks dismisses it.
                showProgressDialog("载入中...");
                ProductLogic.productSignUp(User.getCurrentId(), userName, mobile, vCode, mProductId, this);
            }
        } else if (v.getId() == R.id.get_verify_code) {
            // Hyphens are removed before the checks, so "12-34" is checked and sent as "1234".
            String mobile = mMobile.getText().toString().replace("-", "");

            if (TextUtils.isEmpty(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.error_required_phone));
            } else if (! TextUtils.isMobile(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.error_incorrect_phone));
            }else{
                UserLogic.validate_sms(mobile, this);
                // The countdown starts as soon as the request goes out, not when it succeeds, so a
                // failed send also locks the button for 60 seconds.
                mCountDownTimer.start();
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

    @Override
    public void onProductSignUpSuccess(final User user) {
        Log.e(TAG, ">>>onProductSignUpSuccess");
        Log.e(TAG, user.toJSONString());
        dismissProgressDialog();

        // The order attached to the returned user is passed to PayActivity as a JSON string, and
        // finish then removes this screen from the back stack.
        ActivityUtils.startActivity(this, PayActivity.class, new HashMap<String, Object>() {
            {
                put("extra_order", user.getOrder().toJSONString());
                put("extra_pay_from", 1);
            }
        });

        finish();
    }

    @Override
    public void onProductSignUpFailure(int errorCode, String errorMessage) {
        Log.e(TAG, ">>>onProductSignUpFailure");
        dismissProgressDialog();
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onProductSignUpError(Exception error) {
        Log.e(TAG, ">>>onProductSignUpError");
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }

    /**
     * Counts 60000 ms in 1000 ms steps. Each tick grays and disables the button again and shows
     * the whole seconds left: the cast applies before the division, so 59400 ms gives 59. onFinish
     * restores the button.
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
            mGetVerifyCode.setEnabled(true);
            mGetVerifyCode.setBackgroundResource(R.drawable.btn_default_orange_circle);
            mGetVerifyCode.setText(getString(R.string.sign_up_get_code));
        }
    };
}
