/*
 * A two-page booking screen: a ViewPager holds a coach list and a training-field list, and two
 * filter checkboxes plus a record label sit above them. Tapping a filter checkbox opens a
 * drop-down PopupWindow whose content is rebuilt from a layout each time. A choice in that popup
 * is passed to the visible page's fragment and stored in sortMap under a coach_ or field_ key.
 * Switching pages, whether by swiping or by the activity's radio buttons, restores the labels for
 * that page from sortMap. An EventBus event about hours, or a call to refreshData, sends the
 * user's has-hour flag to the child fragments and reloads them.
 */
package com.calvidor.app.ui.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.blankapp.widget.Toaster;

import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.event.HourChangedEvent;
import com.calvidor.app.model.City;
import com.calvidor.app.model.CityPart;
import com.calvidor.app.model.District;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.HomeNewActivity;
import com.calvidor.app.ui.SearchActivity;
import com.calvidor.app.ui.base.BaseFragment;
import com.calvidor.app.ui.widget.PageChangeListener;
import com.calvidor.app.ui.widget.SlideAdapter;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.Constants;
import com.calvidor.app.util.DensityUtil;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeTabBookFragment extends BaseFragment implements HomeNewActivity.ChangeShowListener,View.OnClickListener{

    /**
     * Page indices in the adapter: the coach fragment is passed first and the field fragment
     * second.
     */
    public static final int TAB_COACH = 0;
    public static final int TAB_FIELD = 1;
    public static final int USER_HAS_STUDY=3;
    private ViewPager mViewPager;
    private SlideAdapter adapter;
    private PageChangeListener listener;
    private BookingCoachFragment coachFragment;
    private BookingFieldFragment fieldFragment;
    private CheckBox mNearBy, mSubject;
    private TextView mRecord;
    private View mPopupBg;
    private PopupWindow mSortMenu;
    private FlowLayout mFlowLayout;
    /**
     * Holds the label each filter checkbox shows, one per page, under keys coach_district,
     * coach_subject, field_district and field_subject. A page switch reads these keys back, so
     * each page keeps its own filter labels.
     */
    private Map<String, String> sortMap = new HashMap<>();
    public static final String TAG = HomeTabBookFragment.class.getSimpleName();

    public static HomeTabBookFragment newInstance() {
        return new HomeTabBookFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registration here is paired with unregister in onDestroy. It lets onEvent receive
        // HourChangedEvent for the whole life of the fragment, not just while its view exists.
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
        return inflater.inflate(R.layout.fragment_home_coach, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mNearBy = (CheckBox) view.findViewById(R.id.nearby);
        mSubject = (CheckBox) view.findViewById(R.id.subject);
        mRecord = (TextView) view.findViewById(R.id.record);
        // Both child fragments are created once per view and shared with the adapter. Later calls
        // to setDistrict, setSubject, setHasHour and onRefresh act on these same instances.
        coachFragment=BookingCoachFragment.newInstance();
        fieldFragment=BookingFieldFragment.newInstance();

        mRecord.setText("历史教练");
        // Default labels for both pages. They match what the checkboxes show before any popup
        // choice is made.
        sortMap.put("field_district","附近");
        sortMap.put("field_subject","科目二");
        sortMap.put("coach_district","附近");
        sortMap.put("coach_subject","科目二");
        mPopupBg = view.findViewById(R.id.popup_bg);
        mNearBy.setOnClickListener(this);
        mSubject.setOnClickListener(this);
        mRecord.setOnClickListener(this);
        adapter = new SlideAdapter(getChildFragmentManager(), coachFragment, fieldFragment);
        mViewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both child fragments alive off-screen, so a
        // swipe does not destroy the page that is not shown.
        mViewPager.setOffscreenPageLimit(2);
        // The hosting activity must implement PageChangeListener. Otherwise this cast throws
        // ClassCastException.
        listener = (PageChangeListener) getActivity();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The activity is told of each page change first. Then the record label and both
                // filter labels are switched to the values stored for the selected page.
                listener.onPageChange(i);
                if (i == TAB_FIELD) {
                    mRecord.setText(userHasHour()? "历史训练场" : "推荐训练场");
                    mNearBy.setText(sortMap.get("field_district"));
                    mSubject.setText(sortMap.get("field_subject"));
                } else {
                    mRecord.setText(userHasHour()? "历史教练" : "推荐教练");
                    mNearBy.setText(sortMap.get("coach_district"));
                    mSubject.setText(sortMap.get("coach_subject"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_home_dropdown_menu, null);
        // The popup starts with a placeholder view. showSortMenu replaces its content view each
        // time it opens.
        mSortMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

     }

    /**
     * True when a user is logged in and has hours; a guest has none.
     */
    private static boolean userHasHour() {
        return User.getCurrentUser()!=null && User.getCurrentUser().getHas_hour()>0;
    }

    /**
     * Resets to the coach page and updates the record label only for a logged-in user. It then
     * sends the current has-hour flag to both fragments and refreshes both, whichever page is
     * visible.
     */
    public void refreshData(){
        mViewPager.setCurrentItem(TAB_COACH);
        if (User.getCurrentUser()!=null) {
            if (mViewPager.getCurrentItem() == TAB_COACH) {
                mRecord.setText(userHasHour()? "历史教练" : "推荐教练");
            }else {
                mRecord.setText(userHasHour()? "历史训练场" : "推荐训练场");
            }
        }

        coachFragment.setHasHour(userHasHour());
        fieldFragment.setHasHour(userHasHour());

        coachFragment.onRefresh();
        fieldFragment.onRefresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            ActivityUtils.startActivity(getActivity(), SearchActivity.class, new HashMap<String, Object>() {{
                // The current page index, 0 for coaches or 1 for fields, is passed as the search
                // type.
                put("extra_search_type", mViewPager.getCurrentItem());
            }});
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChangeShowFragment(int checkedId) {
        // Radio ids other than these two are ignored, leaving the page and labels unchanged.
        if (checkedId == R.id.coach_radio) {
            mViewPager.setCurrentItem(TAB_COACH);
            mRecord.setText(userHasHour()?"历史教练" : "推荐教练");
            mNearBy.setText(sortMap.get("coach_district"));
            mSubject.setText(sortMap.get("coach_subject"));

        } else if (checkedId == R.id.field_radio) {
            mViewPager.setCurrentItem(TAB_FIELD);
            mRecord.setText(userHasHour()? "历史训练场" : "推荐训练场");
            mNearBy.setText(sortMap.get("field_district"));
            mSubject.setText(sortMap.get("field_subject"));

        }
    }

    private void showSortMenu(final CheckBox checkBox, int layoutId) {
        // The content is inflated again on each open, so earlier FlowLayout children and click
        // listeners are dropped rather than piled up.
        mSortMenu.setContentView(LayoutInflater.from
                (getActivity()).inflate(layoutId, null));
        switch (layoutId) {
            case R.layout.fragment_sort_district:
                mFlowLayout = (FlowLayout) mSortMenu.getContentView()
                        .findViewById(R.id.flow_layout);
                // District entries are added only for a logged-in user. With no user, the district
                // popup opens with an empty flow layout.
                if (User.getCurrentUser()!=null) {

                    // Fall back to a built-in city/district list when none is cached
                    if (AppConfig.getCityPart().isEmpty()) {
                        AppConfig.setCityPart(City.SUPPORT_CITY);
                    }

                    // The user's city is found by matching its number against each cached city. If
                    // none matches, the empty City created just above is used.
                    CityPart cityPart = CityPart.parseObject(AppConfig.getCityPart());
                    ArrayList<City> cities = cityPart.getCities();
                    City city = new City();
                    for (City tmp : cities) {
                        if (tmp.getNum().equals(User.getCurrentUser().getCity())) {
                            city = tmp;
                            break;
                        }
                    }
                    final ArrayList<District> area_list = city.getArea();
                    // One entry per district plus a trailing "nearby" entry
                    for (int i = 0; i < area_list.size() + 1; i++) {
                        View v = LayoutInflater.from(getActivity()).inflate(R.layout.widget_home_select_city_unit, null);
                        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                        params.rightMargin = DensityUtil.dip2px(getActivity(), 10);
                        params.bottomMargin = DensityUtil.dip2px(getActivity(), 10);
                        params.topMargin = DensityUtil.dip2px(getActivity(), 10);
                        v.setLayoutParams(params);
                        final CheckBox mCity = (CheckBox) v.findViewById(R.id.city_unit);
                        // The listener needs a final copy of the loop index to know which chip was
                        // tapped.
                        final int count = i;
                        if (i < area_list.size()) {
                            District tmp = area_list.get(i);
                            mCity.setText(tmp.getName());
                        } else {
                            mCity.setText("附近");
                        }
                        mCity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A district chip sets that district on the visible page's
                                // fragment and stores its name for that page. The nearby chip
                                // passes null to clear the district filter.
                                if (count < area_list.size()) {
                                    if (mViewPager.getCurrentItem() == TAB_COACH) {
                                        coachFragment.setDistrict(area_list.get(count));
                                        sortMap.put("coach_district", area_list.get(count).getName());
                                    } else {
                                        fieldFragment.setDistrict(area_list.get(count));
                                        sortMap.put("field_district", area_list.get(count).getName());
                                    }
                                    mNearBy.setText(area_list.get(count).getName());
                                } else {
                                    if (mViewPager.getCurrentItem() == TAB_COACH) {
                                        coachFragment.setDistrict(null);
                                    } else {
                                        fieldFragment.setDistrict(null);
                                    }
                                    mNearBy.setText("附近");
                                    sortMap.put(mViewPager.getCurrentItem() == TAB_COACH ? "coach_district" : "field_district", "附近");
                                }
                                // The toast shows the tapped chip's text. The popup is then
                                // closed, which also unchecks the anchor checkbox.
                                Toaster.showShort(getActivity(), "您选择了" + mCity.getText());
                                dismissSortMenu();
                            }
                        });
                        mFlowLayout.addView(v);

                    }

                }
                break;
            case R.layout.fragment_sort_subject:
                TextView mSubject2 = (TextView) mSortMenu.getContentView().findViewById(R.id.subject_2);
                TextView mSubject3 = (TextView) mSortMenu.getContentView().findViewById(R.id.subject_3);
                mSubject2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mViewPager.getCurrentItem() == TAB_COACH) {
                            // The stored label is a literal string, while the checkbox text below
                            // comes from a string resource. Both are meant to read as the same
                            // subject.
                            sortMap.put("coach_subject", "科目二");
                            coachFragment.setSubject(Constants.SUBJECT_TWO);
                        } else {
                            sortMap.put("field_subject", "科目二");
                            fieldFragment.setSubject(Constants.SUBJECT_TWO);
                        }
                        mSubject.setText(getString(R.string.public_subject_two));
                        dismissSortMenu();
                    }

                });
                mSubject3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mViewPager.getCurrentItem() == TAB_COACH) {
                            sortMap.put("coach_subject", "科目三");
                            coachFragment.setSubject(Constants.SUBJECT_THREE);
                        } else {
                            sortMap.put("field_subject", "科目三");
                            fieldFragment.setSubject(Constants.SUBJECT_THREE);
                        }
                        mSubject.setText(getString(R.string.public_subject_three));
                        dismissSortMenu();
                    }

                });
                break;
        }
        // Focusable, outside-touchable and a non-null background together let a touch outside the
        // popup or the back key dismiss it. On older Android versions, the outside-touch dismissal
        // needs the background.
        mSortMenu.setFocusable(true);
        mSortMenu.setOutsideTouchable(true);
        mSortMenu.setBackgroundDrawable(new BitmapDrawable());
        // However the popup closes, this hides the dimming view and unchecks the anchor checkbox,
        // so the checkbox stays in step with whether the popup is open.
        mSortMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupBg.setVisibility(View.GONE);
                checkBox.setChecked(false);
            }
        });
        // The popup drops down beneath the tapped checkbox, and the dimming view behind it is
        // shown.
        mSortMenu.showAsDropDown(checkBox);
        mPopupBg.setVisibility(View.VISIBLE);
    }

    public void dismissSortMenu() {
        // The guard makes this a no-op when the popup was never built or is already closed.
        // dismiss() also runs the dismiss listener set in showSortMenu.
        if (mSortMenu != null && mSortMenu.isShowing()) {
            mSortMenu.dismiss();
            mPopupBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.subject:
                // A CheckBox has already toggled its checked state when onClick runs. Checked
                // therefore means the user opened this filter, and unchecked means they closed it.
                if (mSubject.isChecked()) {
                    showSortMenu(mSubject, R.layout.fragment_sort_subject);
                } else {
                    dismissSortMenu();
                }
                break;
            case R.id.nearby:

                if (mNearBy.isChecked()) {
                    showSortMenu(mNearBy, R.layout.fragment_sort_district);
                } else {
                    dismissSortMenu();
                }
                break;
            case R.id.record:
                // Only the visible page's fragment gets the has-hour flag and is switched into
                // record mode.
                if (mViewPager.getCurrentItem() == TAB_COACH) {
                    coachFragment.setHasHour(userHasHour());
                    coachFragment.setRecord(true);
                }else {
                    fieldFragment.setHasHour(userHasHour());
                    fieldFragment.setRecord(true);
                }
                break;
        }
    }


    @Subscribe
    public void onEvent(HourChangedEvent event) {
        Log.e(TAG,">>>HourChangedEvent:"+(User.getCurrentUser()!=null? User.getCurrentUser().getHas_hour() : null));
        // For a logged-in user, only the visible page's label and fragment are updated and
        // refreshed. The other page keeps its previous has-hour flag until a later refresh.
        if (User.getCurrentUser()!=null) {
            if (mViewPager.getCurrentItem() == TAB_COACH) {
                mRecord.setText(userHasHour()? "历史教练" : "推荐教练");
                coachFragment.setHasHour(userHasHour());
                coachFragment.onRefresh();
            }else {
                mRecord.setText(userHasHour()? "历史训练场" : "推荐训练场");
                fieldFragment.setHasHour(userHasHour());
                fieldFragment.onRefresh();
            }
        }

    }

}
