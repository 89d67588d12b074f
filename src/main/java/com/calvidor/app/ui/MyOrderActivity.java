/*
 * Shows three order lists as swipeable tabs. onCreate builds one MyOrderFragment per order state
 * and gives them to SlidingTabAdapter, which both the ViewPager and the tab strip read. Each
 * ORDER_* constant is both the state passed to its fragment and its page position, so position 1
 * shows the ORDER_COMPLETE fragment. The title array, the switch in getItem and getCount must stay
 * in step with these three values.
 */
package com.calvidor.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.SlidingTabLayout;

import com.calvidor.app.R;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.ui.fragment.MyOrderFragment;

public class MyOrderActivity extends BaseActivity {
	/**
	 * These values double as page positions, so they must stay 0 to 2 in the same order as mTitle.
	 */
	public static final int ORDER_PROGRESS = 0;
	public static final int ORDER_COMPLETE = 1;
	public static final int ORDER_CANCEL = 2;

	@ViewById(R.id.sliding_tabs)
	private SlidingTabLayout mSlidingTabLayout;
	@ViewById(R.id.viewpager)
	private ViewPager mViewPager;

	/**
	 * Each fragment is created once in onCreate, and getItem returns that same instance for its
	 * page.
	 */
	private MyOrderFragment mOrderProgressFragment;
	private MyOrderFragment mOrderCompleteFragment;
	private MyOrderFragment mOrderCancelFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);

		mOrderProgressFragment = MyOrderFragment.newInstance(ORDER_PROGRESS);
		mOrderCompleteFragment = MyOrderFragment.newInstance(ORDER_COMPLETE);
		mOrderCancelFragment = MyOrderFragment.newInstance(ORDER_CANCEL);

		// A limit of 3 covers both of the other pages, so none of them is torn down while
		// switching tabs.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(new SlidingTabAdapter(this, getSupportFragmentManager()));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setDividerColors(android.R.color.transparent);
		mSlidingTabLayout.setCustomTabView(R.layout.fragment_order_slide_item, R.id.title);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.yellow));
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
		mSlidingTabLayout.setBackgroundResource(R.drawable.btn_layout_item_line_bottom);
		// Runs after the adapter is set, because the strip builds its tabs from the adapter's page
		// titles.
		mSlidingTabLayout.setViewPager(mViewPager);
	}

	public class SlidingTabAdapter extends FragmentPagerAdapter {

		/**
		 * Indexed by page position, so position 2 gives R.string.order_cancel.
		 */
		private final int[] mTitle = { R.string.order_progress, R.string.order_complete,
				R.string.order_cancel };
		private Context mContext;

		public SlidingTabAdapter(Context context, FragmentManager fm) {
			super(fm);
			this.mContext = context;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Only positions 0 to 2 are valid; any other index throws
			// ArrayIndexOutOfBoundsException.
			return mContext.getString(mTitle[position]);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// Maps each position to its prebuilt fragment. The default case returns a blank
			// Fragment, and a count of 3 keeps the pager from asking for it.
			switch (position) {
			case ORDER_PROGRESS:
				fragment = mOrderProgressFragment;
				break;
			case ORDER_COMPLETE:
				fragment = mOrderCompleteFragment;
				break;
			case ORDER_CANCEL:
				fragment = mOrderCancelFragment;
				break;
			default:
				fragment = new Fragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed at 3 to match the three titles and the three switch cases.
			return 3;
		}

	}

}
