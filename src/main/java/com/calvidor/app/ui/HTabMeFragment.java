/*
 * Profile tab fragment showing the current user's avatar, name and a medal, plus shortcut panels
 * to account and help screens. It refreshes its header whenever EventBus delivers a login or
 * profile-changed event, and once directly from onViewCreated so the header is filled on first
 * display. Clicks are dispatched by view id. Profile, orders and coupons first call
 * UserLogic.checkIsLogged with true and open their screen only when it returns true. FAQs,
 * customer service and feedback open without that check, and rating hands off to an app market.
 */
package com.calvidor.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import com.calvidor.app.util.ActivityUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.R;
import com.calvidor.app.event.UserLoginEvent;
import com.calvidor.app.event.UserProfileChangedEvent;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.BaseFragment;
import com.calvidor.app.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HTabMeFragment extends BaseFragment implements View.OnClickListener {
    @ViewById(R.id.avatar) private RoundedImageView avatar;
    @ViewById(R.id.name) private TextView name;
    @ViewById(R.id.my_orders) private LinearLayout mMy_orders;
    @ViewById(R.id.my_coupons) private LinearLayout mMy_coupons;
    @ViewById(R.id.faqs) private LinearLayout mFAQs;
    @ViewById(R.id.customer_service) private LinearLayout mCustomer_service;
    @ViewById(R.id.feedback) private LinearLayout mFeedback;
    @ViewById(R.id.app_rating) private LinearLayout mApp_rating;
    @ViewById(R.id.medal_guo) private ImageView medal_guo;

    /**
     * The User.getCurrentUser() value taken at each profile refresh.
     */
    private User user;

    public static HTabMeFragment newInstance() {
        return new HTabMeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events reach the fragment for
        // its whole life. EventBus finds the handlers by their @Subscribe annotation.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMy_orders.setOnClickListener(this);
        mMy_coupons.setOnClickListener(this);
        mFAQs.setOnClickListener(this);
        mCustomer_service.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mApp_rating.setOnClickListener(this);
        avatar.setOnClickListener(this);
        name.setOnClickListener(this);
        // Called directly rather than posted, so the header is filled right after the views are
        // bound, before any event arrives.
        onEvent(new UserProfileChangedEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home_me, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens SettingsActivity, but the call still falls through to super, so
        // the return value is whatever the base class reports.
        if (item.getItemId() == R.id.action_settings) {
            ActivityUtils.startActivity(getActivity(), SettingsActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Avatar and name share one branch, and both lead to ModifyProfileActivity.
            case R.id.avatar:
            case R.id.name:
                if (UserLogic.checkIsLogged(getActivity(), true)) {
                    ActivityUtils.startActivity(getActivity(), ModifyProfileActivity.class);
                }
                break;
            case R.id.my_orders:
                if (UserLogic.checkIsLogged(getActivity(), true)) {
                    ActivityUtils.startActivity(getActivity(), MyOrdersActivity.class);
                }
                break;
            case R.id.my_coupons:
                if (UserLogic.checkIsLogged(getActivity(), true)) {
                    ActivityUtils.startActivity(getActivity(), MyCouponsActivity.class);
                }
                break;
            case R.id.faqs:
                    ActivityUtils.startActivity(getActivity(), FAQsActivity.class);
                break;
            case R.id.customer_service:
                ActivityUtils.startActivity(getActivity(), CustomerServiceActivity.class);
                break;
            case R.id.feedback:
                ActivityUtils.startActivity(getActivity(), FeedbackActivity.class);
                break;
            case R.id.app_rating:
                // Builds a VIEW intent for a market: URI carrying this app's package name, so a
                // store app shows this app's own listing.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getActivity().getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toaster.showShort(getActivity(), "没有找到应用市场");
                }
                break;
            default:
                break;
        }
    }

    /**
     * A login is handled as a profile change and reuses the same refresh.
     */
    @Subscribe
    public void onEvent(UserLoginEvent event) {
        onEvent(new UserProfileChangedEvent());
    }

    @Subscribe
    public void onEvent(UserProfileChangedEvent event) {
        // Read before the login check; only the logged-in branch uses it.
        user = User.getCurrentUser();

        // Called with false here, while the click handlers pass true; the result only decides
        // which header branch runs.
        if (UserLogic.checkIsLogged(getActivity(), false)) {
            ViewUtils.setUserAvatarUrl(user.getAvatar_thumb_url(), avatar);
            name.setText(user.getName());
            // The medal shows only for users whose type equals User.TYPE_BAOGUO; any other type
            // hides it.
            ViewUtils.setGone(medal_guo, user.getType() != User.TYPE_BAOGUO);
        } else {
            // The logged-out state resets to the default avatar and the not-logged-in label, and
            // always hides the medal.
            avatar.setImageResource(R.drawable.default_user_avatar);
            name.setText(R.string.not_logged_in);
            ViewUtils.setGone(medal_guo, true);
        }
    }
}
