package com.calvidor.app.ui.base;

import cn.blankapp.app.simple.BackgroundLoader;

import com.calvidor.app.logic.HandleErrorsLogic;

/**
 * A screen that loads its data off the main thread: restartLoader runs loadInBackground and hands
 * the result to onLoadComplete, or the exception to onLoadFailure, on the main thread.
 */
public abstract class LoaderActivity<Progress, Result> extends BaseActivity {

    private final BackgroundLoader<Result> mLoader = new BackgroundLoader<Result>() {
        @Override
        protected Result load() throws Exception {
            return loadInBackground();
        }

        @Override
        protected void loadComplete(Result result) {
            onLoadComplete(result);
        }

        @Override
        protected void loadFailure(Exception e) {
            onLoadFailure(e);
        }

        @Override
        protected boolean isAlive() {
            return !isFinishing() && !isDestroyed();
        }
    };

    public void restartLoader() {
        mLoader.restart();
    }

    public abstract Result loadInBackground() throws Exception;

    public abstract void onLoadComplete(Result result);

    public void onLoadFailure(Exception e) {
        HandleErrorsLogic.def(this, e);
    }
}
