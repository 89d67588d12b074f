/*
 * Hosts two child lists, nearby training fields and history teachers, in a swipeable ViewPager
 * under a sliding tab strip. onViewCreated builds both child fragments, then gives them to an
 * adapter that works on the child fragment manager, and finally links the tab strip to the pager.
 * The adapter does not create pages; it returns the instances stored in the outer fields by
 * position. For that reason the fields must be assigned before the adapter is set.
 */
package com.calvidor.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.SlidingTabLayout;

import com.calvidor.app.R;
import com.calvidor.app.ui.base.BaseFragment;

public class HTabTTFragment extends BaseFragment {

    @ViewById(R.id.sliding_tabs) private SlidingTabLayout mSlidingTabLayout;
    @ViewById(R.id.viewpager) private ViewPager mViewPager;

    /**
     * Built anew on every onViewCreated and read by the inner adapter's getItem; the inner class
     * is non-static precisely so it can reach these fields.
     */
    private TrainFieldsFragment trainFieldsFragment;
    private HistoryTeachersFragment teacherFragment;


    public static HTabTTFragment newInstance() {
        return new HTabTTFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_tt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        trainFieldsFragment = TrainFieldsFragment.newInstance();
        teacherFragment = HistoryTeachersFragment.newInstance();

        // With only two pages, a limit of 2 keeps both children alive, so switching tabs never
        // tears down either list.
        mViewPager.setOffscreenPageLimit(2);
        // The child fragment manager ties both pages to this fragment's lifecycle rather than to
        // the activity's.
        mViewPager.setAdapter(new SlidingTabAdapter(getActivity(), getChildFragmentManager()));


        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.primaryOrange));
        // Linked last, after the adapter is set, because the tab strip takes its tabs and titles
        // from the pager's adapter.
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    public class SlidingTabAdapter extends FragmentPagerAdapter {

        private final int[] mTitle = {R.string.tab_nearby_trainfield, R.string.tab_history_teacher};

        private Context mContext;

        public SlidingTabAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 1 would throw here; getCount keeps them in range.
            return mContext.getString(mTitle[position]);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = trainFieldsFragment;
                    break;
                case 1:
                    fragment = teacherFragment;
                    break;
                default:
                    // Only reachable if getCount grew past 2 without new cases being added here.
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match both the mTitle length and the switch cases above.
            return 2;
        }
    }

}
