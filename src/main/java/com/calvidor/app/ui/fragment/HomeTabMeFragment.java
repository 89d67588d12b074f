/*
 * Shows the current user's profile on a home-screen tab and routes taps on its entries to other
 * screens. onViewCreated finds the views, makes this fragment the click listener for all of them,
 * and calls updateView. updateView reads User.getCurrentUser and picks which layouts, text and
 * badge image to show from the user's type and status flag. The fragment stays registered on the
 * default EventBus from onCreate until onDestroy, and each of the four user events reruns
 * updateView, so the screen is rebuilt from the stored user rather than from the event contents.
 */
package com.calvidor.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.event.HourChangedEvent;
import com.calvidor.app.event.SignUpProductEvent;
import com.calvidor.app.event.UserChangeEvent;
import com.calvidor.app.event.UserUpdateEvent;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.BrowserActivity;
import com.calvidor.app.ui.ModifyProfileActivity;
import com.calvidor.app.ui.MyCouponsActivity;
import com.calvidor.app.ui.MyOrderActivity;
import com.calvidor.app.ui.ProductListActivity;
import com.calvidor.app.ui.SettingsActivity;
import com.calvidor.app.ui.base.BaseFragment;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.DensityUtil;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeTabMeFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = HomeTabMeFragment.class.getSimpleName();

    private RoundedImageView mAvatar;
    private TextView mName;
    private TextView mLearningHour;
    private ImageView mSubject;

    /**
     * The study progress, coupons and orders entries each have two views, and both views of a pair
     * open the same destination in onClick; updateView decides which group is visible.
     */
    private LinearLayout mStudyProgress;
    private LinearLayout mNotSignUpProgress;
    private LinearLayout mProfileLayout;
    private LinearLayout mNotSignUpOrders;
    private LinearLayout mMyOrders;
    private LinearLayout mNotSignUpCoupon;
    private LinearLayout mMyCoupons;
    private LinearLayout mCustomerCall;
    private LinearLayout mSignUpLayout;
    private LinearLayout mNotSignUpLayout;
    private LinearLayout mSignupOrder;
    private LinearLayout mToSignUp;

    /**
     * The framework recreates fragments through a no-argument constructor, so setup belongs in
     * lifecycle methods, and newInstance stays a plain call to this.
     */
    public HomeTabMeFragment() {

    }

    public static HomeTabMeFragment newInstance() {

        return new HomeTabMeFragment();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not invoked and the settings action never appears.
        setHasOptionsMenu(true);

        // Registered here and unregistered in onDestroy, so the subscription spans the fragment's
        // whole lifetime rather than just its view; every @Subscribe handler below depends on it.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        EventBus.getDefault().unregister(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_me, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mAvatar = (RoundedImageView) view.findViewById(R.id.avatar);
        mName = (TextView) view.findViewById(R.id.name);
        mLearningHour = (TextView) view.findViewById(R.id.learning_hour);
        mSubject = (ImageView) view.findViewById(R.id.subject);

        mProfileLayout = (LinearLayout) view.findViewById(R.id.profile_layout);

        mMyOrders = (LinearLayout) view.findViewById(R.id.my_orders);

        mStudyProgress = (LinearLayout) view.findViewById(R.id.study_progress);

        mNotSignUpProgress = (LinearLayout) view.findViewById(R.id.no_signup_study_progress);

        mSignupOrder = (LinearLayout) view.findViewById(R.id.signup_orders);

        mMyCoupons = (LinearLayout) view.findViewById(R.id.my_coupons);

        mCustomerCall = (LinearLayout) view.findViewById(R.id.customer_call);

        mSignUpLayout = (LinearLayout) view.findViewById(R.id.user_sign_up_layout);
        mNotSignUpLayout = (LinearLayout) view.findViewById(R.id.user_not_sign_up_layout);

        mNotSignUpOrders = (LinearLayout) view.findViewById(R.id.sign_up_orders);

        mToSignUp = (LinearLayout) view.findViewById(R.id.to_sign_up);

        mNotSignUpCoupon = (LinearLayout) view.findViewById(R.id.no_signup_my_coupons);

        // Every clickable view shares this one listener and onClick tells them apart by id, so a
        // new entry needs both a listener here and a case there.
        mNotSignUpOrders.setOnClickListener(this);
        mSignUpLayout.setOnClickListener(this);
        mCustomerCall.setOnClickListener(this);
        mMyOrders.setOnClickListener(this);
        mStudyProgress.setOnClickListener(this);
        mNotSignUpProgress.setOnClickListener(this);
        mSignupOrder.setOnClickListener(this);
        mMyCoupons.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mToSignUp.setOnClickListener(this);
        mNotSignUpCoupon.setOnClickListener(this);

        // The first fill happens only after every view field is assigned, because updateView
        // writes to them.
        updateView();

    }

    /**
     * Does nothing when there is no current user, which leaves the layout as inflated. Otherwise
     * it sets the avatar, name and hours, then toggles the layout groups by user type, then
     * adjusts the badge by status flag. The status step runs second so that it can hide a badge
     * the type step made visible.
     */
    private void updateView() {

        User user = User.getCurrentUser();

        if (user != null) {

            Log.e(TAG, user.toJSONString());

            ViewUtils.setUserAvatarUrl(user.getAvatar_thumb_url(), mAvatar);

            // Falls back to the account name when the nickname is null or empty; for example,
            // nickname "" shows getName().
            if (!TextUtils.isEmpty(user.getNickname())) {

                mName.setText(user.getNickname());

            } else {

                mName.setText(user.getName());

            }

            // The string resource is a format pattern that takes the hour count as its single
            // argument.
            mLearningHour.setText(String.format(getString(R.string.mine_learning_hour), user.getHas_hour()));

            // Type 0 shows the not-signed-up views and hides the signed-up layout, and any other
            // type does the reverse. Only the other-type branch makes the badge visible; the type
            // 0 branch leaves the badge's visibility as it was.
            if (user.getType() == 0) {

                mSignUpLayout.setVisibility(View.GONE);
                mNotSignUpLayout.setVisibility(View.VISIBLE);
                mNotSignUpProgress.setVisibility(View.VISIBLE);
                mNotSignUpCoupon.setVisibility(View.VISIBLE);

            } else {

                mSignUpLayout.setVisibility(View.VISIBLE);
                mNotSignUpLayout.setVisibility(View.GONE);
                mNotSignUpProgress.setVisibility(View.GONE);
                mNotSignUpCoupon.setVisibility(View.GONE);
                mSubject.setVisibility(View.VISIBLE);

            }

            // Flags 5 to 9 only swap the badge image, and flags 6 and 8 share one image. Flags 0
            // and 10 hide the badge, and any other flag leaves it as the type step set it. For
            // example, a type 1 user with flag 7 sees a visible badge showing ic_subject_3.
            switch (user.getStatus_flag()) {

                case 0:

                    mSubject.setVisibility(View.GONE);

                    break;

                case 5:

                    mSubject.setImageResource(R.mipmap.ic_subject_1);

                    break;

                case 6:

                    mSubject.setImageResource(R.mipmap.ic_subject_2);

                    break;

                case 7:

                    mSubject.setImageResource(R.mipmap.ic_subject_3);

                    break;

                case 8:

                    mSubject.setImageResource(R.mipmap.ic_subject_2);

                    break;

                case 9:

                    mSubject.setImageResource(R.mipmap.ic_subject_4);

                    break;

                case 10:

                    mSubject.setVisibility(View.GONE);
                    // This overwrites the hours text set above with fixed text, so it must come
                    // after that write.
                    mLearningHour.setText("已拿驾照");

                    // Pulls the profile block up by 5 dp and adds 15 dp below it, with both values
                    // converted to pixels for the screen density. The cast needs the parent to
                    // supply MarginLayoutParams. No other flag resets these margins.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mProfileLayout.getLayoutParams();
                    params.setMargins(0, DensityUtil.dip2px(getActivity(), -5.0F), 0, DensityUtil.dip2px(getActivity(), 15.0F));
                    mProfileLayout.setLayoutParams(params);

                    break;

            }

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_home_me, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns super's result even after starting the settings screen; the default Fragment
        // implementation returns false.
        if (item.getItemId() == R.id.action_settings) {

            ActivityUtils.startActivity(getActivity(), SettingsActivity.class);

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.avatar:

                ActivityUtils.startActivity(getActivity(), ModifyProfileActivity.class);

                break;

            case R.id.customer_call:

                // Shows the contact dialog by adding it to the host activity's fragment manager
                // under the tag "contactservice" instead of starting an activity.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ContactPhoneDialogFragment dialogFragment = ContactPhoneDialogFragment.newInstance(false, "4000000000");
                ft.add(dialogFragment, "contactservice");
                ft.commit();

                break;

            case R.id.my_orders:

                ActivityUtils.startActivity(getActivity(), MyOrderActivity.class);

                break;

            case R.id.study_progress:

                // %d needs getCurrentId to return an integral type, or String.format throws. The
                // logged URL leaves out the token that the opened URL carries.
                Log.e(TAG, AppConfig.getSiteBaseUrl() + "/api/v3/history" + String.format("?user_id=%d", User.getCurrentId()));

                // The anonymous HashMap subclass fills itself in its instance initializer, and
                // both entries go to ActivityUtils.startActivity together with BrowserActivity.
                ActivityUtils.startActivity(getActivity(), BrowserActivity.class, new HashMap<String, Object>() {

                    {

                        put("extra_url", AppConfig.getSiteBaseUrl() + "/api/v3/history" + String.format("?user_id=%d&token=%s", User.getCurrentId(), User.getCurrentToken()));
                        put("extra_browser", "学习进度");

                    }
                });

                break;

            case R.id.my_coupons:

                ActivityUtils.startActivity(getActivity(), MyCouponsActivity.class);

                break;

            case R.id.signup_orders:

                ActivityUtils.startActivity(getActivity(), BrowserActivity.class, new HashMap<String, Object>() {

                    {

                        // Builds its query by concatenation with the token first and user_id
                        // second, unlike the history URLs, which use String.format.
                        put("extra_url", AppConfig.getSiteBaseUrl() + "/api/v3/orders/signup?token=" + User.getCurrentToken() + "&user_id=" + User.getCurrentId());
                        put("extra_browser", "报名订单");

                    }
                });

                break;

            // Opens the same page as the study_progress case; this is the copy in the other group
            // of views.
            case R.id.no_signup_study_progress:

                Log.e(TAG, AppConfig.getSiteBaseUrl() + "/api/v3/history" + String.format("?user_id=%d", User.getCurrentId()));

                ActivityUtils.startActivity(getActivity(), BrowserActivity.class, new HashMap<String, Object>() {

                    {

                        put("extra_url", AppConfig.getSiteBaseUrl() + "/api/v3/history" + String.format("?user_id=%d&token=%s", User.getCurrentId(), User.getCurrentToken()));
                        put("extra_browser", "学习进度");

                    }
                });

                break;

            case R.id.no_signup_my_coupons:

                ActivityUtils.startActivity(getActivity(), MyCouponsActivity.class);

                break;

            // Both order entries open MyOrderActivity.
            case R.id.sign_up_orders:

                ActivityUtils.startActivity(getActivity(), MyOrderActivity.class);

                break;

            case R.id.to_sign_up:

                ActivityUtils.startActivity(getActivity(), ProductListActivity.class);

                break;

        }

    }

    /**
     * Each of the four handlers ignores its event object and rebuilds the tab from
     * User.getCurrentUser. A change to the stored user therefore refreshes the tab only once one
     * of these events is posted. With no threadMode given, EventBus runs the handler on the
     * posting thread.
     */
    @Subscribe
    public void onEvent(UserUpdateEvent event) {

        updateView();

    }

    @Subscribe
    public void onEvent(HourChangedEvent event) {

        updateView();

    }

    @Subscribe
    public void onEvent(UserChangeEvent event) {

        updateView();

    }

    @Subscribe
    public void onEvent(SignUpProductEvent event) {

        updateView();

    }

}
