/*
 * Full-screen image pager started with a list of image URLs and a start index. Each page is an
 * ImageDetailFragment built from one URL plus the avatar and file flags, and a TextView tracks the
 * page number. For local files, a delete button returns the list minus the shown image as the
 * activity result. pagerPosition ties the page listener, the delete handler and saved state to the
 * same current image.
 */
package com.calvidor.app.ui.widget.photoview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvidor.app.R;
import com.calvidor.app.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * 显示大图
 */
public class ImagePagerActivity extends BaseActivity {


    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator;
    // 用于用户资料图像预览
    public static final String IMAGE_USER_AVATAR = "image_user_avatar";
    private boolean isUserAvatar = false;
    //点击图片直接跳转后点击删除图片
    private LinearLayout mDeleteImage;
    public static final String EXTRA_IS_FILE = "is_file";
    private boolean isFile = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_image_detail_page);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // May be null when the extra is absent; the adapter then reports zero pages.
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        isUserAvatar = getIntent().getBooleanExtra(IMAGE_USER_AVATAR, false);
        isFile = getIntent().getBooleanExtra(EXTRA_IS_FILE, false);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
                urls, isUserAvatar, isFile);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        if (!isUserAvatar) {// 只有头像不显示指针  不是头像的话就显示指针
            // Always starts at 1; when the start index is not 0, setCurrentItem below fires
            // onPageSelected and corrects it, e.g. index 2 of 5 passes 3 and 5 to the format.
            CharSequence text = getString(R.string.public_viewpager_indicator, 1, mPager
                    .getAdapter().getCount());
            indicator.setText(text);
        } else {
            indicator.setVisibility(View.GONE);
        }
        mDeleteImage = (LinearLayout) findViewById(R.id.delete);
        mDeleteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Covers the case where the tracked position equals the list size, as with an
                // empty list at position 0, so remove is not called past the end.
                if (pagerPosition == urls.size()) {
                    return;
                } else {
                    // Removes the image on screen and hands the shortened list back under
                    // EXTRA_IMAGE_URLS with RESULT_OK; the caller has to take this list in place
                    // of its own.
                    urls.remove(pagerPosition);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_IMAGE_URLS, urls);
                    setResult(RESULT_OK, intent);
                    finish();
                    // Passing 0, 0 right after finish drops the closing animation.
                    overridePendingTransition(0, 0);
                }
            }
        });
        if (isFile) {// 本地文件才显示删除按钮
            mDeleteImage.setVisibility(View.VISIBLE);
        } else {
            mDeleteImage.setVisibility(View.GONE);
        }
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps pagerPosition on the visible page so delete removes the image the user is
                // looking at.
                pagerPosition = arg0;
                CharSequence text = getString(R.string.public_viewpager_indicator, arg0 + 1,
                        mPager.getAdapter().getCount());
                indicator.setText(text);

            }

            // 实现ViewPager.OnPageChangeListener接口的三个方法
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

        });
        // A restored position overrides the intent index; it must be read before setCurrentItem,
        // which also runs after the listener is attached so the indicator updates.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(pagerPosition);
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> fileList;
        private boolean isUserAvatar;
        private boolean isFile;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList, boolean isUserAvatar, boolean isFile) {
            super(fm);
            this.fileList = fileList;
            this.isUserAvatar = isUserAvatar;
            this.isFile = isFile;
        }

        @Override
        public int getCount() {
            // A null list yields an empty pager instead of a crash.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList.get(position);
            return ImageDetailFragment.newInstance(url, isUserAvatar, isFile);
        }

    }

    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Stores the visible page, which onCreate reads back when the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        // Back leaves without setResult, so the caller gets RESULT_CANCELED and keeps its list
        // unchanged.
        overridePendingTransition(0, 0);
        super.onBackPressed();
    }

}
