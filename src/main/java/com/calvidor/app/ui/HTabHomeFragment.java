/*
 * Home tab fragment. After its layout is inflated, it makes itself the click listener of four
 * shortcut panels. onClick dispatches on the view id: two panels open web pages in BrowserActivity
 * through JumpToLogic, and two open HospitalsActivity and FAQsActivity through ActivityUtils. It
 * also defines a pager adapter that builds one HomeAdItemFragment per entry in mAdsList, reading
 * the list on every call.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.blankapp.annotation.ViewById;
import com.calvidor.app.util.ActivityUtils;

import com.calvidor.app.R;
import com.calvidor.app.event.UserProfileChangedEvent;
import com.calvidor.app.logic.JumpToLogic;
import com.calvidor.app.model.Ads;
import com.calvidor.app.ui.base.BaseFragment;

import java.util.ArrayList;

public class HTabHomeFragment extends BaseFragment implements View.OnClickListener {
    @ViewById(R.id.pager) private ViewPager mAdsPager;
    @ViewById(R.id.driving_by_myself) private LinearLayout mDrivingByMyself;
    @ViewById(R.id.study_flow) private LinearLayout mStudyFlow;
    @ViewById(R.id.check_list) private LinearLayout mCheckList;
    @ViewById(R.id.normal_question) private LinearLayout mNormalQuestion;

    private AdsPagerAdapter mAdsAdapter;

    private ArrayList<Ads> mAdsList = new ArrayList<>();

    public static HTabHomeFragment newInstance() {
        return new HTabHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These run after super.onViewCreated, so the @ViewById panels must be non-null by this
        // point.
        mDrivingByMyself.setOnClickListener(this);
        mStudyFlow.setOnClickListener(this);
        mCheckList.setOnClickListener(this);
        mNormalQuestion.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.driving_by_myself:
                // Page titles come from string resources so BrowserActivity can show them, while
                // each URL is fixed in code.
                JumpToLogic.jumpToUrl(getActivity(), "http://create.maka.im/k/97OR7CKD",getActivity().getResources().getString(R.string.exam_by_myself));
                break;
            case R.id.study_flow:
                JumpToLogic.jumpToUrl(getActivity(), "http://dwz.cn/mmxc2015",getActivity().getResources().getString(R.string.driving_studying_flow));
                break;
            case R.id.check_list:
                // The other two panels open in-app screens with no extras.
                ActivityUtils.startActivity(getActivity(), HospitalsActivity.class);
                break;
            case R.id.normal_question:
                ActivityUtils.startActivity(getActivity(), FAQsActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * FragmentStatePagerAdapter keeps only saved state for pages that are off screen, so a page is
     * rebuilt from its Ads image when it comes back. getCount reads mAdsList.size() live, so the
     * adapter must be notified whenever the list changes.
     */
    public class AdsPagerAdapter extends FragmentStatePagerAdapter {
        public AdsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to getCount()-1, so this lookup stays in range as long as
            // mAdsList does not shrink between getCount and getItem.
            Ads data = mAdsList.get(position);
            return HomeAdItemFragment.newInstance(data.getImage());
        }

        @Override
        public int getCount() {
            return mAdsList.size();
        }
    }

    public void onEvent(UserProfileChangedEvent event) {
        updateView();
    }

    private void updateView() {

    }
}
