/*
 * A screen with two tabs, each page a fragment, switched by swiping a ViewPager or tapping a
 * SlidingTabLayout strip. onCreate builds both fragments once and gives them to the inner adapter,
 * which returns them by position. It then styles the tab strip and binds it to the pager. The TAB_
 * constants tie each pager position to its fragment in getItem and to its title in mTitle.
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
import com.calvidor.app.ui.fragment.ChatListFragment;
import com.calvidor.app.ui.fragment.MessageBoxFragment;

/**
 * 选项卡，主要有消息和动态
 * 
 */
public class MessageBoxActivity extends BaseActivity {

	public static final String TAG = MessageBoxActivity.class.getSimpleName();

	// 消息
	public static final int TAB_CHAT_LIST = 0;
	// 动态
	public static final int TAB_MESSAGE_BOX = 1;

	private ChatListFragment chatListFragment;// 消息列表
	private MessageBoxFragment boxFragment;// 动态

	@ViewById(R.id.viewpager)
	private ViewPager mViewPager;
	@ViewById(R.id.sliding_tabs)
	private SlidingTabLayout mSlidingTabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_box);

		// Both fragments must exist before the adapter is set, because getItem returns these
		// fields rather than creating new fragments.
		chatListFragment = ChatListFragment.newInstance();
		boxFragment = MessageBoxFragment.newInstance();

		// ViewPager keeps up to two pages on each side of the current one, so with only two pages
		// neither fragment is torn down when the user switches tabs.
		mViewPager.setOffscreenPageLimit(2);
		// The adapter is a non-static inner class, so getItem can read this activity's fragment
		// fields.
		mViewPager.setAdapter(new SlidingTabAdapter(this, getSupportFragmentManager()));

		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setDividerColors(android.R.color.transparent);
		// Each tab is inflated from this layout, and the page title from getPageTitle is written
		// into the view with this id.
		mSlidingTabLayout.setCustomTabView(R.layout.fragment_order_slide_item, R.id.title);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.yellow));
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
		// This drawable replaces the white color set on the line above as the strip's background.
		mSlidingTabLayout.setBackgroundResource(R.drawable.btn_layout_item_line_bottom);
		// Binding comes last so the strip builds its tabs from the adapter already set on the
		// pager.
		mSlidingTabLayout.setViewPager(mViewPager);
	}

	public class SlidingTabAdapter extends FragmentPagerAdapter {

		/**
		 * Title order must match the TAB_ constants, because getPageTitle indexes this array
		 * directly; any position other than 0 or 1 would throw.
		 */
		private final int[] mTitle = new int[] { R.string.message_box_message, R.string.message_box_moments };

		private Context mContext;

		public SlidingTabAdapter(Context c, FragmentManager fm) {
			super(fm);
			mContext = c;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mContext.getString(mTitle[position]);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment ret;
			switch (i) {
			case TAB_CHAT_LIST:
				ret = chatListFragment;
				break;
			case TAB_MESSAGE_BOX:
				ret = boxFragment;
				break;
			default:
				// getCount is 2, so the pager only asks for positions 0 and 1 and never reaches
				// this branch.
				ret = new Fragment();
				break;
			}
			return ret;
		}

		@Override
		public int getCount() {
			// Fixed to the two tabs and the two entries in mTitle.
			return 2;
		}
	}
}
