package com.calvidor.app.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The splash: once the subclass has set its layout, the layout fades in and the subclass hears
 * the animation start and end.
 */
public abstract class StartUpActivity extends BaseActivity implements Animation.AnimationListener {

    private static final long DURATION = 2000;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View content = findViewById(android.R.id.content);
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(DURATION);
        animation.setAnimationListener(this);
        content.startAnimation(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
