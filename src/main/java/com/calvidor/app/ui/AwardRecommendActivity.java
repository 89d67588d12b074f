/*
 * Invite screen that shows the current user's invite code and lets them send the invite text by
 * WeChat share or SMS, or open their referral record in the in-app browser. onCreate connects the
 * three layout rows to onClick and caches the current user and invite text, which onClick reads
 * later. Results of the WeChat share come back through the ShareCallback methods as short toasts,
 * or go to HandleErrorsLogic.def on an exception.
 */
package com.calvidor.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.SharingLogic;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.ActivityUtils;

import java.util.HashMap;

public class AwardRecommendActivity extends BaseActivity implements View.OnClickListener, SharingLogic.ShareCallback {

    @ViewById(R.id.wechat_invite)
    private LinearLayout mWechatInvite;

    @ViewById(R.id.sms_invite)
    private LinearLayout mSmsInvite;

    @ViewById(R.id.invite_code)
    private TextView mInviteCode;

    @ViewById(R.id.recommend_record)
    private LinearLayout mRecommendRecord;

    /**
     * Read once in onCreate; the WeChat branch of onClick later takes the invite URL from it.
     */
    private User user;
    /**
     * Invite text used as the body of both the WeChat share and the SMS; it stays null when no
     * user was logged in at creation.
     */
    private String shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_recommend);

        mWechatInvite.setOnClickListener(this);
        mSmsInvite.setOnClickListener(this);
        mRecommendRecord.setOnClickListener(this);

        user = User.getCurrentUser();
        // With no current user, the code label and the share text are both left unset.
        if (user != null) {
            mInviteCode.setText(user.getInvite_code());
            shareContent = user.getInvite_text();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_invite:
                SharingLogic.shareToWeixin(this, shareContent, "", user.getInvite_url(), this);
                break;
            case R.id.sms_invite:
                // From KitKat on, the default SMS app can be looked up, so ACTION_SEND is aimed at
                // it; if none is set the intent is left unpinned and the system resolves any app
                // handling plain-text sends.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                    if (defaultSmsPackageName != null) {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                } else {
                    // Before KitKat, an sms: view intent with the sms_body extra opens a messaging
                    // app with the text filled in.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("sms:"));
                    sendIntent.putExtra("sms_body", shareContent);
                    startActivity(sendIntent);
                }
                break;
            case R.id.recommend_record:
                ActivityUtils.startActivity(this, BrowserActivity.class, new HashMap<String, Object>() {{
                    // The record page is reached with the current user id and token in the query
                    // string, plus rule=show passed as is.
                    put("extra_url", AppConfig.getSiteBaseUrl() + "/m/score_record"
                            + "?user_id=" + User.getCurrentId()
                            + "&token=" + User.getCurrentToken()
                            + "&rule=show");
                    put("extra_browser", "推荐记录");
                }});
                break;
            default:
                break;
        }
    }

    @Override
    public void onShareSuccess() {
        Toaster.showShort(this, "邀请成功");
    }

    @Override
    public void onShareFailure() {
        Toaster.showShort(this, "邀请失败");
    }

    @Override
    public void onShareError(Exception e) {
        // Exceptions from sharing go to the app's default error handling instead of a toast.
        HandleErrorsLogic.def(this, e);
    }
}
