/*
 * Handles changing the signed-in user's password: on a tap of the confirm button it checks the
 * old, new and confirmation fields in a fixed order and stops at the first field that fails,
 * focusing it and setting an inline error. Only when every check passes does it show a progress
 * dialog and send the old and new passwords to UserLogic.changePassword, with this activity as the
 * callback. Each of the three callbacks first closes that dialog. Success shows a toast and closes
 * the screen, a server failure shows the returned message, and an exception goes to
 * HandleErrorsLogic.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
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
import com.calvidor.app.util.ViewUtils;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, UserLogic.ChangePasswordCallback {

    @ViewById(R.id.old_password)
    private EditText mOldPassword;
    @ViewById(R.id.new_password)
    private EditText mNewPassword;
    @ViewById(R.id.confirm_password)
    private EditText mConfirmPassword;
    @ViewById(R.id.sure)
    private Button mSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        // The @ViewById fields are already used here, right after setContentView, so their binding
        // must be in place by this point.
        mSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button registers this listener, and clicks from any other id fall
        // through without action.
        switch (v.getId()) {
            case R.id.sure:
                String oldPassword = mOldPassword.getText().toString();
                String newPassword = mNewPassword.getText().toString();
                String confirmPassword = mConfirmPassword.getText().toString();

                // Each field is checked for emptiness before length, so an empty field gets the
                // "required" message rather than the length one.
                if (TextUtils.isEmpty(oldPassword)) {
                    ViewUtils.focus(mOldPassword);
                    mOldPassword.setError(getString(R.string.error_required_old_password));
                } else if (oldPassword.length() < 6 || oldPassword.length() > 32) {
                    ViewUtils.focus(mOldPassword);
                    mOldPassword.setError(getString(R.string.error_incorrect_old_password));
                } else if (TextUtils.isEmpty(newPassword)) {
                    ViewUtils.focus(mNewPassword);
                    mNewPassword.setError(getString(R.string.error_required_new_password));
                } else if (newPassword.length() < 6 || newPassword.length() > 32) {
                    ViewUtils.focus(mNewPassword);
                    mNewPassword.setError(getString(R.string.error_incorrect_new_password));
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    ViewUtils.focus(mConfirmPassword);
                    mConfirmPassword.setError(getString(R.string.error_required_confirm_password));
                } else if (confirmPassword.length() < 6 || confirmPassword.length() > 32) {
                    ViewUtils.focus(mConfirmPassword);
                    mConfirmPassword.setError(getString(R.string.error_incorrect_confirm_password));
                } else if (!newPassword.equals(confirmPassword)) {
                    ViewUtils.focus(mNewPassword);
                    mNewPassword.setError(getString(R.string.error_confirm_password_not_match));
                } else {
                    showProgressDialog("正在修改密码");
                    // The confirmation value is not sent, because it served only for the local
                    // match check.
                    UserLogic.changePassword(oldPassword, newPassword, this);
                }
                break;
        }
    }

    @Override
    public void onChangePasswordSuccess() {
        dismissProgressDialog();
        Toaster.showShort(this, "修改密码成功");
        finish();
    }

    @Override
    public void onChangePasswordFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        // The error code is ignored, and the user sees only the server's message.
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onChangePasswordError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }
}
