/*
 * Runs the booking flow across three asynchronous sources: the loader returns per-day slot lists,
 * OrderLogic.getLearningContents returns the theme choices, and OrderLogic.getBookInfo returns the
 * price. onLoadComplete fills bookingDates and the pager adapter in the same order, so one pager
 * index selects both a date string and its BookingScheduleFragment. The chosen field lives in
 * selectTrainField, set in onCreate or by PickFieldFragment through OnSelectItem, and the chosen
 * themes live in selectedTheme, toggled by chips built in onGetLearningContentsSuccess.
 * onClickConfirmBooking reads all of this state, and a RESULT_OK for REQUEST_CODE_END closes this
 * screen too.
 */
package com.calvidor.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.alibaba.fastjson.JSON;
import com.calvidor.app.R;
import com.calvidor.app.logic.CoachLogic;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.OrderLogic;
import com.calvidor.app.model.BookInfo;
import com.calvidor.app.model.LCTheme;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.LoaderActivity;
import com.calvidor.app.ui.fragment.BookingScheduleFragment;
import com.calvidor.app.ui.fragment.PickFieldFragment;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.Constants;
import com.calvidor.app.util.DateUtils;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Booking screen for one teacher. It loads the schedule in the background, one tab per day
 * starting tomorrow. The user picks a training field and, when status_flag is below 7, up to two
 * themes. The price is then fetched and ConfirmOrderActivity is opened with request code
 * REQUEST_CODE_END.
 */
public class BookingActivity extends LoaderActivity<Void, Result<ArrayList<ArrayList<Integer>>>>
        implements PickFieldFragment.OnSelectFieldCallback, OrderLogic.GetLearningContentsCallback {

    public static final int DAY_LIMIT = 7;

    public static final String TAG = BookingActivity.class.getSimpleName();

    @ViewById(R.id.select_field_layout)
    private LinearLayout mSelectFieldLayout;

    @ViewById(R.id.field_name)
    private TextView mFieldName;

    @ViewById(R.id.tab_layout)
    private TabLayout mTabLayout;

    @ViewById(R.id.tab_viewpager)
    private ViewPager mViewPager;

    @ViewById(R.id.learning_contents)
    private FlowLayout learning_contents;
    @ViewById(R.id.theme_layout)
    private LinearLayout theme_layout;

    /**
     * Parsed from the extra_teacher JSON extra; its id, train fields, mobile and date filter are
     * read throughout the screen.
     */
    private Teacher mTeacher;
    /**
     * Field bound by the caller through extra_bind_field; when it is set, tapping the field row
     * opens no picker, so the field cannot be changed here.
     */
    private TrainField mTrainField;
    /**
     * Field sent with the order; while null, confirm only shows the field error toast.
     */
    private TrainField selectTrainField;
    private ViewPagerAdapter mAdapter;
    /**
     * Kept index-aligned with the adapter's fragment list: entry i is the yyyy-MM-dd date of tab
     * i.
     */
    private ArrayList<String> bookingDates = new ArrayList<>();
    /**
     * Set true only when a non-empty theme list arrives, so a failed or skipped theme fetch never
     * blocks confirm.
     */
    private boolean needCheckTheme = false;
    /**
     * Themes toggled by the chips; passed to the confirm screen as a JSON array.
     */
    private List<LCTheme> selectedTheme = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        mTeacher = Teacher.parseObject(getIntent().getStringExtra("extra_teacher"));
        mTrainField = TrainField.parseObject(getIntent().getStringExtra("extra_bind_field"));

        mSelectFieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTrainField == null) {
                    // The picker is added as a tagged dialog-style fragment with no container; its
                    // choice comes back through OnSelectItem.
                    FragmentManager manager = getSupportFragmentManager();
                    PickFieldFragment pickFieldFragment = PickFieldFragment.newInstance(mTeacher.getTrain_fields());
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(pickFieldFragment, "field");
                    transaction.commit();
                }
            }
        });
        // A bound field takes priority. Otherwise the teacher's first field is used. An empty list
        // leaves selectTrainField null, so confirm is refused.
        if (mTrainField == null && mTeacher.getTrain_fields() != null) {
            if (!mTeacher.getTrain_fields().isEmpty()) {
                selectTrainField = mTeacher.getTrain_fields().get(0);
                mFieldName.setText(selectTrainField.getName());
            } else {
                mFieldName.setText("训练场显示错误");
            }
        } else if (mTrainField != null) {
            selectTrainField = mTrainField;
            mFieldName.setText(selectTrainField.getName());
        } else {
            mFieldName.setText("训练场显示错误");
        }

        // The theme fetch runs alongside the schedule loader; its progress dialog is dismissed by
        // whichever of the three theme callbacks fires.
        if (User.getCurrentUser().getStatus_flag() < 7) {
            showProgressDialog("加载中...");
            OrderLogic.getLearningContents(this);
        }
        // Created before restartLoader so that onLoadComplete has an adapter to add pages to.
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        restartLoader();
    }

    @Override
    public Result<ArrayList<ArrayList<Integer>>> loadInBackground() throws Exception {
        // The loader's background step: fetches the teacher's schedule as a list of per-day
        // integer lists, one list per future day, which onLoadComplete turns into tabs.
        return CoachLogic.getTeacherSchedule(mTeacher.getId());
    }

    @Override
    public void onLoadComplete(Result<ArrayList<ArrayList<Integer>>> result) {
        if (result != null) {
            if (result.isSuccess()) {
                // The calendar moves one day forward before each page is built, so on a Monday day
                // 0 becomes Tuesday, day 1 Wednesday, and so on.
                Calendar c = Calendar.getInstance();
                for (int i = 0; i < result.getData().size(); i++) {
                    c.add(Calendar.DATE, 1);
                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    Log.e(TAG, JSON.toJSONString(result.getData().get(i)));

                    String title = DateUtils.format("M月d日", c.getTimeInMillis()) + "\n"
                            + DateUtils.toDayOfWeekStr(dayOfWeek);
                    // Added in the same iteration as the fragment, which keeps bookingDates
                    // aligned with pager positions.
                    bookingDates.add(DateUtils.format("yyyy-MM-dd", c.getTimeInMillis()));
                    // Each day's fragment gets that day's slot list together with the time of the
                    // teacher's date_setting_filter.
                    mAdapter.addFrag(BookingScheduleFragment.newInstance(result.getData().get(i), mTeacher.getDate_setting_filter().getTime()), title);
                }
                // The adapter is attached only after all pages are added, and the tabs take their
                // two-line labels from getPageTitle.
                mViewPager.setAdapter(mAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
            } else {
                // A server-side failure shows its message and leaves the pager empty, which
                // confirm then reports.
                Toaster.showShort(this, result.getMsg());
            }
        } else {
            Toaster.showShort(this, "未知错误");
        }
    }

    /**
     * Uses ACTION_CALL, which places the call directly and needs the call-phone permission;
     * without a mobile number only a toast is shown.
     */
    public void onClickCallTeacher(View view) {
        if (mTeacher != null && !TextUtils.isEmpty(mTeacher.getMobile())) {
            Uri uri = Uri.parse(String.format("tel:%s", mTeacher.getMobile()));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(uri);
            startActivity(intent);
        } else {
            Toaster.showShort(this, "教练信息不完整！");
        }
    }

    public void onClickConfirmBooking(View view) {
        if (selectTrainField != null) {
            // An empty adapter means the schedule did not load, so there is no date or fragment to
            // read.
            if (mAdapter.getCount() == 0) {
                Toaster.showShort(this, "未知错误，请退出重新加载");
            } else {
                // The current pager index picks both the date and the fragment, which relies on
                // the two lists being filled together.
                final String booking_date = bookingDates.get(mViewPager.getCurrentItem());
                final String booking_time = ((BookingScheduleFragment) mAdapter.getItem(mViewPager.getCurrentItem())).getBookingTime();
                final int quantity = ((BookingScheduleFragment) mAdapter.getItem(mViewPager.getCurrentItem())).getBookingQuantity();

                // A booking needs a date, a time chosen in the current tab's fragment and a
                // non-zero quantity; failing any of them gives the pick-a-time toast.
                if (!TextUtils.isEmpty(booking_date) && !TextUtils.isEmpty(booking_time) && quantity != 0) {

                    // Themes are required only when a non-empty list was offered and status_flag
                    // is still below 7.
                    if (needCheckTheme && User.getCurrentUser().getStatus_flag() < 7 && selectedTheme.size() == 0) {
                        Toaster.showShort(this, "请选择训练项目");
                    } else {
                        showProgressDialog("处理中...");
                        OrderLogic.getBookInfo(mTeacher.getId(), quantity, new OrderLogic.GetBookInfoCallback() {
                            @Override
                            public void onGetBookInfoSuccess(final BookInfo bookInfo) {
                                Log.e(TAG, JSON.toJSONString(bookInfo));
                                // The runnable fires 500 ms after posting, while the confirm
                                // screen is started right away, so the dialog stays up across the
                                // transition.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                }, 500);
                                // Request code REQUEST_CODE_END is matched in onActivityResult. Quantity
                                // travels as an int number of class hours.
                                ActivityUtils.startActivity(BookingActivity.this, ConfirmOrderActivity.class, new HashMap<String, Object>() {{
                                    put("extra_teacher", mTeacher.toJSONString());
                                    put("extra_booking_date", booking_date);
                                    put("extra_booking_time", booking_time);
                                    put("extra_booking_class_hours", quantity);
                                    put("extra_booking_train_field", selectTrainField.toJSONString());
                                    // An empty selection is sent as an empty JSON array.
                                    put("extra_booking_theme", JSON.toJSONString(selectedTheme));
                                    // The price comes from the fetched BookInfo, not from anything
                                    // computed on this screen.
                                    put("extra_booking_pay", bookInfo.getPay_money());
                                }}, Constants.REQUEST_CODE_END);
                            }

                            @Override
                            public void onGetBookInfoFailure(int errorCode, String errorMessage) {
                                dismissProgressDialog();
                                Toaster.showShort(BookingActivity.this, errorMessage);
                            }

                            @Override
                            public void onGetBookInfoError(Exception e) {
                                dismissProgressDialog();
                                HandleErrorsLogic.def(BookingActivity.this, e);
                            }
                        });
                    }
                } else {
                    Toaster.showShort(this, "请选择你要预约的时间");
                }
            }
        } else {
            Toaster.showShort(this, "训练场显示有问题哦，可以先联系小萌咨询哦~");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press dismisses any dialog and finishes; the event is still passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            dismissProgressDialog();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirm screen that returns RESULT_OK finishes this screen as well, so the user goes
        // back past it.
        if (requestCode == Constants.REQUEST_CODE_END && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void OnSelectItem(TrainField trainField) {
        // Replaces the field that confirm will send and updates its label.
        selectTrainField = trainField;
        mFieldName.setText(trainField.getName());
    }

    /**
     * Keeps fragments and titles in two lists that addFrag fills together; getItem returns the
     * stored instance, which is why confirm can cast it and read its selection.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onGetLearningContentsSuccess(ArrayList<LCTheme> data) {
        Log.e(TAG, ">>>onGetLearningContentsSuccess");
        Log.e(TAG, JSON.toJSONString(data));
        dismissProgressDialog();
        // An empty list hides the theme section and leaves the theme check off.
        needCheckTheme = data.size() > 0;
        ViewUtils.setGone(theme_layout, !needCheckTheme);

        // Cleared first so a repeated callback does not stack duplicate chips.
        learning_contents.removeAllViews();
        for (final LCTheme theme : data) {
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout itemView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_booking_learning_content_item, null);
            itemView.setLayoutParams(layoutParams);
            final CheckedTextView content = (CheckedTextView) itemView.findViewById(R.id.content);
            content.setText(theme.getName());
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each chip toggles its own theme; contains and remove depend on LCTheme
                    // equality.
                    if (selectedTheme.contains(theme)) {
                        content.setChecked(false);
                        selectedTheme.remove(theme);
                    } else {
                        // A third pick is refused with a toast and the chip stays unchecked.
                        if (selectedTheme.size() >= 2) {
                            Toaster.showShort(BookingActivity.this, "一次只能选两个练车项目哦~");
                        } else {
                            content.setChecked(true);
                            selectedTheme.add(theme);
                        }
                    }
                }
            });
            learning_contents.addView(itemView);
        }
    }

    @Override
    public void onGetLearningContentsFailure(int errorCode, String errorMessage) {
        // Failure leaves needCheckTheme false, so confirm goes ahead without themes.
        Toaster.showShort(this, errorMessage);
        dismissProgressDialog();
    }

    @Override
    public void onGetLearningContentsError(Exception e) {
        dismissProgressDialog();
        // An exception also leaves the theme check off and falls back to the default error
        // handling.
        HandleErrorsLogic.def(this, e);
    }
}
