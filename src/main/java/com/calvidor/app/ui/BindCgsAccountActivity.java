/*
 * Collects an ID card number and a booking password and checks them locally. When the action bar's
 * OK item is chosen, it hands them to CgsLogic.bindCgsAccount with itself as the callback. A
 * progress dialog is shown before the request, and each of the three callback methods dismisses it
 * before acting. Success shows a toast and closes the screen, a declined reply shows the server's
 * message, and an error goes to HandleErrorsLogic.def.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.logic.CgsLogic;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;

public class BindCgsAccountActivity extends BaseActivity implements CgsLogic.BindCgsCallback {
    @ViewById(R.id.id_card) private EditText mIdCard;
    @ViewById(R.id.password) private EditText mBookPassword;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_cgs_account);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bind_cgs_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;

        if (item.getItemId() == R.id.action_ok) {
            String idCard = mIdCard.getText().toString();
            String bookPassword = mBookPassword.getText().toString();

            // The checks run in order and stop at the first problem, focusing that field and
            // setting its error. An empty ID card and one of the wrong length get the same
            // message.
            if (TextUtils.isEmpty(idCard)) {
                ViewUtils.focus(mIdCard);
                mIdCard.setError(getString(R.string.error_required_id_card));
            } else if (idCard.length() != 18) {
                ViewUtils.focus(mIdCard);
                mIdCard.setError(getString(R.string.error_required_id_card));
            } else if (TextUtils.isEmpty(bookPassword)) {
                ViewUtils.focus(mBookPassword);
                mBookPassword.setError(getString(R.string.error_required_password));
            } else if (bookPassword.length() < 6 || bookPassword.length() > 32) {
                ViewUtils.focus(mBookPassword);
                mBookPassword.setError(getString(R.string.error_incorrect_password));
            } else {
                this.showProgressDialog("正在绑定你的车管所账号");
                CgsLogic.bindCgsAccount(idCard, bookPassword, this);

                // Only a submitted request counts as consumed; when a check fails, the method
                // returns false.
                isConsumed = true;
            }
        } else {
            // Any other menu item falls through to BaseActivity's handling.
            isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    // 更换证件照
    public void onClickChangeAvatar(View v) {

    }

    @Override
    public void onBindCgsSuccess() {
        this.dismissProgressDialog();
        Toaster.showShort(BindCgsAccountActivity.this, "绑定成功");
        finish();
    }

    @Override
    public void onBindCgsFailure(int errorCode, String errorMessage) {
        this.dismissProgressDialog();
        Toaster.showShort(BindCgsAccountActivity.this, errorMessage);
    }

    @Override
    public void onBindCgsError(Exception error) {
        this.dismissProgressDialog();
        HandleErrorsLogic.def(BindCgsAccountActivity.this, error);
    }
}
