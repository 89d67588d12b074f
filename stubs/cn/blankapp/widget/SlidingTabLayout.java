// Stand-in for the cn.blankapp library (no registry serves it): a strip of tabs over a ViewPager.
package cn.blankapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabStrip;
    private boolean mDistributeEvenly;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mTabViewIconViewId;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.indicatorColors = colors;
        mTabStrip.invalidate();
    }

    public void setDividerColors(int... colors) {
        mTabStrip.dividerColors = colors;
        mTabStrip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        setCustomTabView(layoutResId, textViewId, 0);
    }

    /**
     * Each tab is inflated from layoutResId; its icon comes from the adapter's
     * getPageIconResId(int), where the adapter has one.
     */
    public void setCustomTabView(int layoutResId, int textViewId, int iconViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
        mTabViewIconViewId = iconViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        Method iconMethod = null;
        try {
            iconMethod = adapter.getClass().getMethod("getPageIconResId", int.class);
        } catch (NoSuchMethodException ignored) {
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView title;
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                title = tabView.findViewById(mTabViewTextViewId);
                if (mTabViewIconViewId != 0 && iconMethod != null) {
                    ImageView icon = tabView.findViewById(mTabViewIconViewId);
                    try {
                        icon.setImageResource((Integer) iconMethod.invoke(adapter, i));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            } else {
                title = new TextView(getContext());
                title.setGravity(android.view.Gravity.CENTER);
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                title.setPadding(pad, pad, pad, pad);
                tabView = title;
            }
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                tabView.setLayoutParams(lp);
            }
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
            tabView.setSelected(i == mViewPager.getCurrentItem());
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mTabStrip.onViewPagerPageChanged(position, 0f);
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Lays the tabs out in a row and draws the indicator under the selected one and the
     * dividers between them.
     */
    private static class TabStrip extends LinearLayout {
        int[] indicatorColors = {0xFF33B5E5};
        int[] dividerColors = {0x20000000};
        private final Paint mPaint = new Paint();
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int count = getChildCount();
            if (count == 0) {
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            View selected = getChildAt(Math.min(mSelectedPosition, count - 1));
            float left = selected.getLeft();
            float right = selected.getRight();
            if (mSelectionOffset > 0f && mSelectedPosition < count - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
                right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
            }
            mPaint.setColor(indicatorColors[mSelectedPosition % indicatorColors.length]);
            canvas.drawRect(left, height - 3 * density, right, height, mPaint);
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);
                mPaint.setColor(dividerColors[i % dividerColors.length]);
                canvas.drawRect(child.getRight(), height / 4f, child.getRight() + density, height * 3 / 4f, mPaint);
            }
        }
    }
}
