/*
 * Slides a view down into place by wrapping it in a clipping FrameLayout at the same index in its
 * parent. It then animates the view's Y translation from minus the stored height to the frame's Y,
 * over 400 ms with accelerate-decelerate easing. setViewHeight must come before animate, and
 * setListener supplies the end callback.
 */
package com.calvidor.app.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

public class SlideInAnimation {

    public static final int DURATION_LONG = 400;

    private TimeInterpolator interpolator;
    private long duration;
    private AnimationListener listener;
    private View view;

    private int mViewHeight;

    public SlideInAnimation(View view) {
        this.view = view;
        this.interpolator = new AccelerateDecelerateInterpolator();
        this.duration = DURATION_LONG;
        this.listener = null;
    }

    /**
     * 创建并执行动画
     */
    public void animate() {
        // The view must already have a ViewGroup parent. Call setViewHeight first; a height of 0
        // gives no visible slide.
        ViewGroup parentView = (ViewGroup) view.getParent();
        // Each call inserts a new wrapper, so animating the same view twice nests it two frames
        // deep.
        FrameLayout slideInFrame = new FrameLayout(view.getContext());
        int positionView = parentView.indexOfChild(view);

        slideInFrame.setLayoutParams(view.getLayoutParams());
        // Clipping hides whatever part of the view is still above the frame while it slides.
        slideInFrame.setClipChildren(true);

        parentView.removeView(view);
        slideInFrame.addView(view);
        parentView.addView(slideInFrame, positionView);

        // Example: a height of 200 starts the view at -200, fully above the frame; the frame has
        // not been laid out yet, so its getY() is 0 and the view ends at its natural place.
        view.setTranslationY(-mViewHeight);
        ObjectAnimator slideInAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, slideInFrame.getY());
        slideInAnim.setInterpolator(interpolator);
        slideInAnim.setDuration(duration);
        slideInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shown only at start, so a view left hidden before the call appears once it
                // begins to move.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getListener() != null)
                    getListener().onAnimationEnd();
            }
        });
        slideInAnim.start();
    }

    public long getDuration() {
        return duration;
    }

    public AnimationListener getListener() {
        return listener;
    }

    public SlideInAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    public interface AnimationListener {
        void onAnimationEnd();
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.mViewHeight = viewHeight;
    }

}
