/*
 * Supplies the shared behaviour of the app's screens. onCreate registers the screen with
 * ActivityUtils. Any content change fills the @ViewById fields, so subclasses can use those fields
 * right after setContentView. The Up button finishes the screen. The class also holds a single
 * progress dialog that is reused.
 */
package com.calvidor.app.ui.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cn.blankapp.annotation.ViewInjector;

import com.calvidor.app.util.ActivityUtils;

/**
 * Base of the app's screens: fills @ViewById fields once the content view is set, shows a
 * progress dialog and joins the stack of open screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created the first time it is needed and then reused, so repeated calls never stack several
     * dialogs.
     */
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.addActivity(this);
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        // Injection runs on every content change. Calling setContentView again therefore rebinds
        // the fields to the new views.
        ViewInjector.inject(this, findViewById(android.R.id.content));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void showProgressDialog(int titleId) {
        showProgressDialog(getString(titleId));
    }

    protected void showProgressDialog(String title) {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so it stays up until dismissProgressDialog is called.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(title);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Doing nothing when no dialog exists, or none is showing, means this can be called on any
        // path.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
