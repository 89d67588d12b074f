/*
 * Shows a ranking screen whose dialog stays hidden until exam statistics load, then animates it
 * into view. restartLoader runs loadInBackground off the main thread. On success, onLoadComplete
 * fills three counters and slides a line into place. When that slide ends, the dialog becomes
 * visible and fades in. Tapping the dialog opens a web page in the in-app browser and closes this
 * screen. The close button goes back with no transition.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.logic.ExamInfoLogic;
import com.calvidor.app.model.ExamInfo;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.LoaderActivity;
import com.calvidor.app.ui.widget.SlideInAnimation;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.DensityUtil;

import java.util.HashMap;

public class HeroRankActivity extends LoaderActivity<Void, com.calvidor.app.model.Result<ExamInfo>> implements View.OnClickListener {

    public static final String TAG = HeroRankActivity.class.getSimpleName();
    @ViewById(R.id.dialog_layout)
    private LinearLayout mDialogLayout;
    @ViewById(R.id.move_line)
    private View mMoveLine;
    @ViewById(R.id.close)
    private ImageButton mClose;
    @ViewById(R.id.pass_project_one)
    private TextView pass_project_one;
    @ViewById(R.id.pass_project_two)
    private TextView pass_project_two;
    @ViewById(R.id.get_licence)
    private TextView get_licence;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hero_rank);

        // Hidden until a load succeeds; if the result is null or not successful, it is never
        // shown.
        mDialogLayout.setVisibility(View.GONE);
        mClose.setOnClickListener(this);
        mDialogLayout.setOnClickListener(this);
        restartLoader();
    }

    private void updateView(ExamInfo data){
        if(data != null){
            // The three counters are set only when the result holds data.
            pass_project_one.setText(data.getPass_first_exam());
            pass_project_two.setText(data.getPass_second_exam());
            get_licence.setText(data.getGet_licence());
        }
    }

    private void moveLineMoving() {
        SlideInAnimation slideInAnimation = new SlideInAnimation(mMoveLine);
        // The slide distance is 70 dp, converted to pixels for the screen's density.
        slideInAnimation.setViewHeight(DensityUtil.dip2px(this, 70));
        slideInAnimation.setListener(new SlideInAnimation.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                // The dialog appears only after the line has finished sliding, then fades in.
                mDialogLayout.setVisibility(View.VISIBLE);
                transparentGradual();
            }
        });
        slideInAnimation.animate();
    }

    private void transparentGradual() {
        // Fades the dialog from fully transparent to fully opaque over 250 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(250);
        mDialogLayout.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.close){
            onBackPressed();
        }else if(v.getId() == R.id.dialog_layout){
            ActivityUtils.startActivity(this, BrowserActivity.class, new HashMap<String, Object>(){
                {
                    // The page URL carries the current user's id and token as query parameters.
                    put("extra_url", AppConfig.getSiteBaseUrl() + "/m/hero" + String.format("?user_id=%d&token=%s", User.getCurrentId(), User.getCurrentToken()));
                    put("extra_browser", "");
                }
            });
            // Finishing after the browser starts means going back from the page skips this screen.
            finish();
        }
    }


    @Override
    public com.calvidor.app.model.Result<ExamInfo> loadInBackground() throws Exception {
        return ExamInfoLogic.getExamInfo();
    }

    @Override
    public void onLoadComplete(com.calvidor.app.model.Result<ExamInfo> data) {
        if(data != null && data.isSuccess()){
            updateView(data.getData());
            moveLineMoving();
        }
    }
}
