/*
 * Hosts the app's three-tab home screen (home, booking, me) and the toolbar controls that change
 * with the selected tab and the login state. A one-shot location fix is requested on resume: when
 * logged in the coordinates are uploaded until one upload succeeds, and otherwise the fix picks
 * the current city from the cached city list. One popup window is reused for every dropdown, and
 * updateMenu swaps its content between a subject menu for logged-in users and a city picker for
 * guests. EventBus events tie things together: push messages, user changes and city changes. A
 * UserChangeEvent rebuilds the login-dependent pages through SlidingTabAdapter.getItemPosition and
 * getItem.
 */
package com.calvidor.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.alibaba.fastjson.JSON;
import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calvidor.app.AppConfig;
import com.calvidor.app.AppStartNew;
import com.calvidor.app.R;
import com.calvidor.app.event.CityChangeEvent;
import com.calvidor.app.event.JPushEvent;
import com.calvidor.app.event.UserChangeEvent;
import com.calvidor.app.event.UserLocationChangedEvent;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.MessageLogic;
import com.calvidor.app.logic.OrderLogic;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.City;
import com.calvidor.app.model.CityPart;
import com.calvidor.app.model.JPushMessage;
import com.calvidor.app.model.Order;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.ui.fragment.HomeBindCoachFragment;
import com.calvidor.app.ui.fragment.HomeTabBookFragment;
import com.calvidor.app.ui.fragment.HomeTabCommunityFragment;
import com.calvidor.app.ui.fragment.HomeTabMeFragment;
import com.calvidor.app.ui.HTabHomeFragment;
import com.calvidor.app.ui.widget.HomeSlidingTabLayout;
import com.calvidor.app.ui.widget.HomeViewPager;
import com.calvidor.app.ui.widget.PageChangeListener;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.DensityUtil;
import com.calvidor.app.util.TextUtils;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeNewActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, PageChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String TAG = HomeNewActivity.class.getSimpleName();

    public static final int TAB_HOME = 0;
    public static final int TAB_BOOKING = 1;
    public static final int TAB_ME = 2;
    /**
     * Set from the display width in onCreate and then used to offset the tab strip by a third of
     * the screen.
     */
    public static int mScreenWidth;
    public static final int REQUEST_UNLOGIN = 1111;
    @ViewById(R.id.debug)
    private TextView debug;
    @ViewById(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewById(R.id.title)
    private TextView mTitle;
    @ViewById(R.id.message_box)
    public ImageButton mMessageBox;
    @ViewById(R.id.booking_radio_group)
    private RadioGroup mRadioGroup;
    @ViewById(R.id.coach_radio)
    private RadioButton mCoachRadio;
    @ViewById(R.id.field_radio)
    private RadioButton mFieldRadio;
    @ViewById(R.id.subject)
    private CheckBox mSubject;
    @ViewById(R.id.city)
    private CheckBox mCity;
    @ViewById(R.id.sliding_tabs)
    private HomeSlidingTabLayout mSlidingTabLayout;
    @ViewById(R.id.viewpager)
    private HomeViewPager mViewPager;
    private PopupWindow mDropdownPopupWindow;
    private HomeTabBookFragment mBookFragment;
    private HomeTabCommunityFragment mCommunityFragment;
    private SlidingTabAdapter mSlidingTabAdapter;
    private View mPopupBg;

    /**
     * True for 2000 ms after the first back press, and onBackPressed exits the app only while it
     * is set.
     */
    private boolean mConfirmExit = false;
    /**
     * Set when a tweet comment, like or reply push arrives, and cleared after NewMessageTask has
     * shown its one "new message" toast.
     */
    private boolean isJPush = false;
    /**
     * Becomes true only after a successful check, so a failed request is tried again on the next
     * onResume, and a user change resets it.
     */
    private boolean mUncompletedOrdersChecked = false;

    private LinearLayout mSubjectOne;
    private LinearLayout mSubjectTwo;
    private LinearLayout mSubjectThree;
    private LinearLayout mSubjectFour;

    private FlowLayout mFlowLayout;

    /**
     * Stays true until an upload of the coordinates succeeds; while it is true, onResume restarts
     * the location client.
     */
    private boolean needUploadLocation = true;

    public LocationClient mLocationClient = null;
    public BDLocationListener mBDLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // A null location only produces a toast, and the stored coordinates and the city are
            // left as they are.
            if (location == null) {
                Toaster.showShort(HomeNewActivity.this, "定位失败哦，需要设置定位的权限哦");
            } else {
                Log.e(TAG, ">>>onReceiveLocation:" + location.getLocType());
                Log.e(TAG, JSON.toJSONString(location));
                switch (location.getLocType()) {
                    // Only these three fix types overwrite the stored coordinates; the error types
                    // that follow fall through with no action, so the last good coordinates are
                    // the ones used below.
                    case BDLocation.TypeGpsLocation:
                    case BDLocation.TypeNetWorkLocation:
                    case BDLocation.TypeOffLineLocation:
                        AppConfig.setLongitude(String.valueOf(location.getLongitude()));
                        AppConfig.setLatitude(String.valueOf(location.getLatitude()));
                        break;
                    case BDLocation.TypeNetWorkException:
                    case BDLocation.TypeCriteriaException:
                    case BDLocation.TypeServerError:

                }
                // A logged-in user's stored coordinates are uploaded every time, even after a
                // failed fix; guests instead get the current city resolved from the address.
                if (User.getCurrentUser() != null) {
                    updateLocation(User.getCurrentId(), AppConfig.getLongitude(), AppConfig.getLatitude());
                } else {
                    //判断城市接口返回或者超时2秒更换显示
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            long start = System.currentTimeMillis();
                            while (System.currentTimeMillis() - start < 2000) {
                                // 成功返回城市列表时
                                if (AppStartNew.isGetCitySuccess) {
                                    updateCity(location.getAddress());
                                    updateMenu();
                                    return;
                                }
                            }
                            Toaster.showShort(HomeNewActivity.this, "定位失败，已为您切换到深圳市！");
                            mCity.setText(City.getCurrentCity().getCity());
                        }
                    });
                }
            }
        }

    };

    /**
     * Only builds and configures the client; it is started and stopped in onResume. A scan span of
     * 0 asks for a single fix per start. The address is requested because updateCity reads
     * location.getAddress(). GPS stays off, so fixes come from network or offline sources.
     */
    private void initLocationClient() {
        Log.e(TAG, ">>>initLocationClient");
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(mBDLocationListener);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setOpenGps(false);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }

    /**
     * Matches the located city against the cached service-city list and sets it as the current
     * city. A null address, an empty list, an empty city name or no match all leave the current
     * city unchanged and show a toast. In every case, the label is then refreshed and a
     * CityChangeEvent is posted.
     */
    private void updateCity(Address address) {
        Log.e(TAG, ">>>updateCity");
        if (address != null) {
            ArrayList<City> cityList = CityPart.parseObject(AppConfig.getCityPart()).getCities();
            if (cityList.isEmpty() || TextUtils.isEmpty(address.city)) {
                Toaster.showShort(HomeNewActivity.this, "定位失败，已为您切换到深圳市！");
            } else {
                boolean isServiceCity = false;
                for (City city : cityList) {
                    // The located name loses its last character before the comparison, so a
                    // four-character name is compared with three-character list entries. An exact
                    // match on the shortened name is needed, and the first match wins.
                    if (address.city.substring(0, address.city.length() - 1).equals(city.getCity())) {
                        City.setCurrentCity(city);
                        isServiceCity = true;
                        break;
                    }
                }
                if (!isServiceCity) {
                    Toaster.showShort(HomeNewActivity.this, "示例驾校暂时不支持您所在的城市，现已切换到深圳市！");
                }
            }
        } else {
            Toaster.showShort(HomeNewActivity.this, "定位失败，已为您切换到深圳市！");
        }
        mCity.setText(City.getCurrentCity().getCity());
        EventBus.getDefault().post(new CityChangeEvent());
        // The "located to" toast is skipped when the current city equals the literal default name,
        // so guests already in the default city see no second toast.
        if (!City.getCurrentCity().getCity().equals("深圳")) {
            Toaster.showShort(HomeNewActivity.this, String.format("已定位到%s", City.getCurrentCity().getCity()));
        }
    }

    /**
     * Sends the coordinates to the server for the user. Only success clears needUploadLocation and
     * posts UserLocationChangedEvent for other screens. A failure only logs, so the next onResume
     * tries again.
     */
    private void updateLocation(int user_id, String lng, String lat) {
        Log.e(TAG, ">>>updateLocation__lng:" + lng + " >>>lat:" + lat);
        UserLogic.updateLocation(user_id, lng, lat, new UserLogic.ModifyProfileCallback() {
            @Override
            public void onModifyProfileSuccess(User user) {
                Log.e("LocationCalculate", "onModifyProfileSuccess");
                EventBus.getDefault().post(new UserLocationChangedEvent());
                needUploadLocation = false;
            }

            @Override
            public void onModifyProfileFailure(int errorCode, String errorMessage) {
                Log.e("LocationCalculate", errorMessage);
            }

            @Override
            public void onModifyProfileError(Exception error) {
                HandleErrorsLogic.def(HomeNewActivity.this, error);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, ">>>onCreate");
        super.onCreate(savedInstanceState);

        // The layout must be set before any view field is touched below.
        setContentView(R.layout.activity_home);

        // Paired with the unregister in onDestroy; after this, both onEvent methods receive posted
        // events.
        EventBus.getDefault().register(this);

        debug.setVisibility(View.GONE);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(null);

        // 设置这句起到取消toolbar左侧箭头
        mToolbar.setNavigationIcon(null);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;

        // 事件相关
        mRadioGroup.setOnCheckedChangeListener(this);

        // 初始化Page和Tab
        mSlidingTabAdapter = new SlidingTabAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mSlidingTabAdapter);
        // With a limit of 3 and a count of 3, every page stays alive once it is created, so
        // leaving a tab does not destroy its fragment.
        mViewPager.setOffscreenPageLimit(3);
        // Disabled here, so page changes are expected to come from the tab strip, not from
        // swiping.
        mViewPager.setEnabled(false);

        mSlidingTabLayout.setCustomTabView(R.layout.activity_home_sliding_tab_item, R.id.title, R.id.icon);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setDividerColors(getResources().getColor(android.R.color.transparent));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(android.R.color.transparent));
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(this);
        // For example, a screen 1080 pixels wide gives an offset of 360.
        mSlidingTabLayout.setOffset(mScreenWidth / 3);

        // Tapping a tab through this callback opens the login screen.
        mSlidingTabLayout.setOnClickTabListener(new HomeSlidingTabLayout.OnClickTabListener() {
            @Override
            public void OnClickTab() {
                ActivityUtils.startActivity(HomeNewActivity.this, LoginActivity.class);
            }
        });

        mPopupBg = findViewById(R.id.popup_bg);
        // Created before updateMenu, which sets its content view, and reused for every dropdown
        // afterwards.
        mDropdownPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        updateMenu();

        mSubject.setOnClickListener(this);
        mCity.setOnClickListener(this);
        mMessageBox.setOnClickListener(this);

        // Last step of onCreate, so mLocationClient is never null when onResume starts or stops
        // it.
        initLocationClient();
    }

    /**
     * Builds new popup content on every call; it runs again on user changes and after the guest
     * city list loads, so the menu follows the login state. Logged-in users get four subject rows.
     * Their IDs are not handled in onClick, so a tap on any row reaches the default branch and
     * only closes the popup. Guests get one checkbox chip per cached city.
     */
    private void updateMenu() {
        View view;
        if (User.getCurrentUser() != null) {
            view = LayoutInflater.from(this).inflate(R.layout.activity_home_dropdown_menu, null);
            mSubjectOne = (LinearLayout) view.findViewById(R.id.subject_1);
            mSubjectTwo = (LinearLayout) view.findViewById(R.id.subject_2);
            mSubjectThree = (LinearLayout) view.findViewById(R.id.subject_3);
            mSubjectFour = (LinearLayout) view.findViewById(R.id.subject_4);

            mSubjectOne.setOnClickListener(this);
            mSubjectTwo.setOnClickListener(this);
            mSubjectThree.setOnClickListener(this);
            mSubjectFour.setOnClickListener(this);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.activity_home_select_city_dropdown_menu, null);
            mFlowLayout = (FlowLayout) view.findViewById(R.id.flow_layout);
            ArrayList<City> cityList = CityPart.parseObject(AppConfig.getCityPart()).getCities();
            // Each chip gets 10 dp of right, top and bottom margin, converted to pixels for this
            // device.
            for (int i = 0; i < cityList.size(); i++) {
                View tagView = LayoutInflater.from(this).inflate(R.layout.widget_home_select_city_unit, null);
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = DensityUtil.dip2px(this, 10);
                layoutParams.bottomMargin = DensityUtil.dip2px(this, 10);
                layoutParams.topMargin = DensityUtil.dip2px(this, 10);
                tagView.setLayoutParams(layoutParams);
                final City city = cityList.get(i);
                CheckBox cityBox = (CheckBox) tagView.findViewById(R.id.city_unit);
                cityBox.setText(city.getCity());
                cityBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking a chip sets the current city, updates the label, closes the
                        // popup and posts CityChangeEvent, the same result updateCity gives after
                        // a location fix.
                        City.setCurrentCity(city);
                        mCity.setText(city.getCity());
                        Toaster.showShort(HomeNewActivity.this, "您选择了" + city.getCity());
                        dismissDropdownMenu();
                        EventBus.getDefault().post(new CityChangeEvent());
                    }
                });
                mFlowLayout.addView(tagView);
            }
        }
        mDropdownPopupWindow.setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        Log.e(TAG, ">>>onResume");
        super.onResume();
        // Only the logged-in home tab is restored here, which covers returning from login without
        // a page change. Other tabs keep the state onPageSelected last gave them.
        if (UserLogic.isLogin()) {
            if (mViewPager.getCurrentItem() == TAB_HOME) {
                mTitle.setVisibility(View.GONE);
                mCity.setVisibility(View.GONE);
                mSubject.setVisibility(View.VISIBLE);
                mMessageBox.setVisibility(View.VISIBLE);
            }
        }
        if(needUploadLocation) {
            // The start is delayed by 300 ms. Each resume asks for a fresh fix until one upload
            // has succeeded, and after that the client is stopped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLocationClient.start();
                }
            },300);
        }else{
            mLocationClient.stop();
        }
        if (!mUncompletedOrdersChecked) checkTheUncompletedOrders();
        // Reads the intent this activity was started with, and the extra is removed after use, so
        // later resumes do not post the same push again.
        showJpushMessage(getIntent());

        new NewMessageTask().execute();
    }

    private void showJpushMessage(Intent intent) {
        // The extra is removed only if parsing succeeds; if parsing throws, the stack trace is
        // printed and the extra is kept.
        if (intent.getExtras() != null && intent.getExtras().containsKey("extra_jpush_message")) {
            try {
                JPushMessage jPushMessage = JSON.parseObject(intent.getStringExtra("extra_jpush_message"), JPushMessage.class);
                if (jPushMessage != null) {
                    if (jPushMessage.getType().equals("tweet_comment") || jPushMessage.getType().equals("tweet_like") || jPushMessage.getType().equals("tweet_reply")) {
                        isJPush = true;
                    }
                    // Posted for every push type; this activity's own onEvent(JPushEvent) receives
                    // it and opens a dialog screen for only three of the types.
                    EventBus.getDefault().post(new JPushEvent(jPushMessage));
                }
                intent.removeExtra("extra_jpush_message");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onEvent(JPushEvent event) {
        Log.e(TAG, ">>>JPushEvent");
        JPushMessage jPushMessage = event.getjPushMessage();
        // Only exam tips, order cancellations and order reminders open JPushDialogActivity. The
        // message goes in the same extra key, as JSON. FLAG_ACTIVITY_NEW_TASK lets the start go
        // through even when the event is delivered outside an activity context.
        if (jPushMessage != null && (jPushMessage.getType().equals("exam_tip") || jPushMessage.getType().equals("order_cancel") || jPushMessage.getType().equals("order_remind"))) {
            Intent intent = new Intent(this, JPushDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_jpush_message", JSON.toJSONString(event.getjPushMessage()));
            startActivity(intent);
        }
    }

    /**
     * Focusable, outside-touchable and given a background, so a touch outside closes the popup.
     * Each call installs a dismiss listener bound to the checkbox passed in, which hides the dim
     * overlay and unchecks that box however the popup closes.
     */
    public void showDropdownMenu(final CheckBox checkBox) {
        mDropdownPopupWindow.setFocusable(true);
        mDropdownPopupWindow.setOutsideTouchable(true);
        mDropdownPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mDropdownPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupBg.setVisibility(View.GONE);
                checkBox.setChecked(false);
            }
        });
        mDropdownPopupWindow.showAsDropDown(checkBox);
        mPopupBg.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call when nothing is showing, because the isShowing guard turns it into a no-op.
     */
    public void dismissDropdownMenu() {
        if (mDropdownPopupWindow != null && mDropdownPopupWindow.isShowing()) {
            mDropdownPopupWindow.dismiss();
            mPopupBg.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Forwards the checked radio ID to the booking fragment only once getItem has created it;
        // before then the change is dropped.
        if (mBookFragment != null) {
            mBookFragment.onChangeShowFragment(checkedId);
        }
    }

    @Override
    public void onPageChange(int page) {
        // Keeps the radio pair in step with the booking fragment's inner page, and any page other
        // than TAB_COACH checks the field radio.
        if (page == HomeTabBookFragment.TAB_COACH) {
            mCoachRadio.setChecked(true);
            mFieldRadio.setChecked(false);
        } else {
            mCoachRadio.setChecked(false);
            mFieldRadio.setChecked(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing
    }

    /**
     * Hides every toolbar control, then shows only the ones for the new tab. For example, position
     * 1 for a user with an assigned coach shows just the coach title. Other users get the
     * coach/field radio group and, when logged in, a data refresh of the booking fragment.
     */
    @Override
    public void onPageSelected(int position) {
        // 隐藏标题栏下的所有内容
        mTitle.setVisibility(View.GONE);
        mSubject.setVisibility(View.GONE);
        mRadioGroup.setVisibility(View.GONE);
        mCity.setVisibility(View.GONE);
        mMessageBox.setVisibility(View.GONE);

        switch (position) {
            case TAB_HOME:
                if (UserLogic.isLogin()) {
                    mSubject.setVisibility(View.VISIBLE);
                    mMessageBox.setVisibility(View.VISIBLE);
                } else {
                    mTitle.setVisibility(View.VISIBLE);
                    mTitle.setText(getString(R.string.app_name));
                    mCity.setVisibility(View.VISIBLE);
                }
                break;
            case TAB_BOOKING:
                if (isPackingUser()) {
                    mTitle.setVisibility(View.VISIBLE);
                    mTitle.setText(getString(R.string.home_tab_coach));
                } else {
                    mRadioGroup.setVisibility(View.VISIBLE);
                    if (mBookFragment != null && UserLogic.isLogin()) {
                        mBookFragment.refreshData();
                    }
                }
                break;
            case TAB_ME:
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(getString(R.string.home_tab_mine));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing
    }

    @Override
    public void onClick(View view) {
        // The subject and city checkboxes share one popup. Any other view registered with this
        // listener, in practice the subject menu rows, just closes it.
        switch (view.getId()) {
            case R.id.message_box:
                ActivityUtils.startActivity(this, MessageBoxActivity.class);
                break;
            case R.id.subject:
            case R.id.city:
                showDropdownMenu((CheckBox) view);
                break;
            default:
                dismissDropdownMenu();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!mConfirmExit) {
            mConfirmExit = true;
            Toaster.showShort(this, R.string.app_exit_warning);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mConfirmExit = false;
                }
            }, 2000);
        } else {
            ActivityUtils.appExit(this);
        }
    }

    /**
     * Asks the server for uncompleted orders and shows a dialog only when the list is non-empty.
     * The dialog cannot be closed with back. Its content view is set after show() so that
     * findViewById can find the buttons. OK opens the comment screen for the first order only,
     * passing its ID and its JSON.
     */
    private void checkTheUncompletedOrders() {
        OrderLogic.checkUncompletedOrders(new OrderLogic.CheckUncompletedOrdersCallback() {
            @Override
            public void onCheckUncompletedOrdersSuccess(final ArrayList<Order> orders) {
                mUncompletedOrdersChecked = true;
                if (orders.size() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeNewActivity.this);
                    builder.setCancelable(false);
                    final AlertDialog d = builder.create();
                    d.show();
                    d.setContentView(R.layout.dialog_have_uncompleted_orders);
                    d.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                            final Order data = orders.get(0);
                            ActivityUtils.startActivity(HomeNewActivity.this, CommentTeacherActivity.class, new HashMap<String, Object>() {{
                                put("extra_order_id", data.getId());
                                put("extra_order", data.toJSONString());
                            }});
                        }
                    });

                    d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onCheckUncompletedOrdersFailure(int errorCode, String errorMessage) {
                // nothing
            }

            @Override
            public void onCheckUncompletedOrdersError(Exception error) {
                // nothing
            }
        });
    }

    /**
     * True only for a logged-in user with the assigned flag; such users see the bind-coach page
     * instead of the booking page.
     */
    public boolean isPackingUser() {
        User user = User.getCurrentUser();
        return user != null && user.getHas_assign();
    }

    /**
     * Resets the orders check so it runs again for the new user. notifyDataSetChanged makes the
     * adapter drop and rebuild the login-dependent pages, and the pager is moved to the home tab.
     * The dropdown is rebuilt for the new login state.
     */
    @Subscribe
    public void onEvent(UserChangeEvent event) {
        mUncompletedOrdersChecked = false;
        mSlidingTabAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(TAB_HOME);
        updateMenu();
    }

    private class NewMessageTask extends AsyncTask<Void, Void, Result<Integer>> {

        @Override
        protected Result<Integer> doInBackground(Void... params) {
            Result<Integer> data;
            try {
                data = MessageLogic.getNoReadMessage();
            } catch (Exception e) {
                data = null;
                HandleErrorsLogic.def(HomeNewActivity.this,e);
            }
            return data;
        }

        @Override
        protected void onPostExecute(Result<Integer> result) {
            Log.e(TAG, ">>>onPostExecute:" + JSON.toJSONString(result));
            super.onPostExecute(result);
            // The badge icon changes only on a successful result, so a failed request leaves the
            // previous icon. The tweet toast fires at most once per push, because isJPush is
            // cleared after it is shown.
            if (result != null && result.isSuccess()) {
                if (result.getData() > 0) {
                    if(isJPush){
                        Toaster.showShort(HomeNewActivity.this,"您有新消息，请注意查收~");
                        isJPush =false;
                    }
                    mMessageBox.setImageResource(R.mipmap.ic_home_message_mention);
                } else {
                    mMessageBox.setImageResource(R.mipmap.ic_home_message_normal);
                }
            }
        }
    }

    /**
     * Callback shape matching the call made on the booking fragment, taking the checked radio
     * button ID.
     */
    public interface ChangeShowListener {
        void onChangeShowFragment(int checkedId);
    }

    public class SlidingTabAdapter extends FragmentStatePagerAdapter {
        /**
         * Both arrays are indexed by the TAB_ constants, and their length of three matches
         * getCount.
         */
        private final int[] mTitle = new int[]{
                R.string.home_tab_home,
                R.string.home_tab_coach,
                R.string.home_tab_mine
        };
        private final int[] mIcon = new int[]{
                R.drawable.default_home_tab_home,
                R.drawable.default_home_tab_coach,
                R.drawable.default_home_tab_me
        };
        private Context mContext;

        public SlidingTabAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(mTitle[position]);
        }

        public int getPageIconResId(int position) {
            return mIcon[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        /**
         * Besides building each page, keeps references to the community and booking fragments it
         * creates. The home page depends on login state and the booking page on isPackingUser. The
         * default branch cannot be reached while getCount returns 3.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case TAB_HOME:
                    fragment = UserLogic.isLogin() ? (mCommunityFragment = HomeTabCommunityFragment.newInstance()) : HTabHomeFragment.newInstance();
                    break;
                case TAB_BOOKING:
                    if (isPackingUser()) {
                        fragment = HomeBindCoachFragment.newInstance();
                    } else {
                        fragment = mBookFragment = HomeTabBookFragment.newInstance();
                    }
                    break;
                case TAB_ME:
                    fragment = HomeTabMeFragment.newInstance();
                    break;
                default:
                    fragment = new Fragment();
            }
            return fragment;
        }

        /**
         * Returning POSITION_NONE for the four login-dependent fragment classes makes
         * notifyDataSetChanged destroy them and call getItem again, so they are rebuilt for the
         * new user. The me page keeps its instance. Only the exact class name is compared, so a
         * subclass would not match.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object.getClass().getName().equals(HomeTabCommunityFragment.class.getName()) ||
                    object.getClass().getName().equals(HTabHomeFragment.class.getName()) ||
                    object.getClass().getName().equals(HomeBindCoachFragment.class.getName()) ||
                    object.getClass().getName().equals(HomeTabBookFragment.class.getName())) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
