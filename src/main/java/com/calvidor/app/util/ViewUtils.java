/*
 * Image and animation helpers layered on the base library's ViewUtils. Every image method funnels
 * into the seven-argument setImageUrl, which builds cached display options and maps a null or
 * empty URL to "" so the empty-URI placeholder shows. It asks Universal Image Loader to load only
 * when the view's tag does not already hold that URL. The tag is the shared state: it is set to
 * the URI on success and cleared on start, failure or cancel. The overloads differ only in
 * placeholder drawable and listener.
 */
package com.calvidor.app.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.calvidor.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

/**
 * UI操作方法封装类，在cn.blankapp.util.ViewUtils的基础上面加了一些关于mmxueche app的封装
 */
public class ViewUtils extends cn.blankapp.util.ViewUtils {


    /**
     * Scales to 1.2x about the view's centre and fades to 0.6 alpha over 30 ms; fill-after is not
     * set, so the view snaps back at the end. The set is returned so callers can attach a
     * listener.
     */
    public static AnimationSet setAnimationWithScale(View v) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(30);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.6f);
        alphaAnimation.setDuration(30);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        v.startAnimation(animationSet);
        return animationSet;
    }

    public static void setImageUrl(String mUrl, final ImageView imageView, int emptyResid, int loadingResid, int failResid,
                                   final ImageLoadingListener imageLoadingListener, final ImageLoadingProgressListener imageLoadingProgressListener) {

        // RGB_565 takes 2 bytes per pixel instead of 4, and power-of-two sampling downscales large
        // images; new Handler() binds to the calling thread's Looper, so this must be called from
        // a thread that has one, such as the main thread.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(emptyResid)
                .showImageOnLoading(loadingResid)
                .showImageOnFail(failResid)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .handler(new Handler())
                .considerExifParams(true);
        DisplayImageOptions displayImageOptions = builder.build();
        // Null or empty becomes "", which shows emptyResid and keeps the equals check below from
        // failing on null.
        if (!TextUtils.isEmpty(mUrl)) {
            if (!mUrl.startsWith("http://") && !mUrl.startsWith("file://")) {
                mUrl = "" + mUrl;
            }
        } else {
            mUrl = "";
        }

        // 判断是否改变图片  防止滑动列表的时候重复加载  避免闪烁
        boolean img_changed = true;
        String saved_url = "";
        // A tag that is not a String is treated as no URL, so the image loads.
        if (imageView.getTag() != null) {
            try {
                saved_url = (String) imageView.getTag();
            } catch (Exception e) {
                saved_url = "";
            }
            // Skips only when the same URL already finished loading into this view, since the tag
            // is cleared on start, failure and cancel. For example, a list row rebound with the
            // same URL does not reload or flicker, but one whose last load failed tries again.
            if (mUrl.equals(saved_url)) {
                img_changed = false;
            }
        }
        if (img_changed) {
            ImageViewAware iva = new ImageViewAware(imageView, false);
            // Each callback forwards to the caller's listener first, then updates the tag.
            ImageLoader.getInstance().displayImage(mUrl, iva, displayImageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            if (imageLoadingListener != null) {
                                imageLoadingListener.onLoadingStarted(imageUri, view);
                            }
                            imageView.setTag(null);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            if (imageLoadingListener != null) {
                                imageLoadingListener.onLoadingFailed(imageUri, view, failReason);
                            }
                            imageView.setTag(null);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            if (imageLoadingListener != null) {
                                imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
                            }
                            // Marks success; only this path lets a later call with the same URL be
                            // skipped.
                            imageView.setTag(imageUri);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (imageLoadingListener != null) {
                                imageLoadingListener.onLoadingCancelled(imageUri, view);
                            }
                            imageView.setTag(null);
                        }
                    }, imageLoadingProgressListener
            );
        }
    }


    public static void setImageFile(File imageFile, final ImageView imageView) {
        setImageFile(imageFile, imageView, null);
    }

    public static void setImageFile(File imageFile, final ImageView imageView, ImageLoadingListener imageLoadingListener) {
        String mUrl = "";
        if (imageFile != null && imageFile.isFile()) {
            mUrl = "file://" + imageFile.getAbsolutePath();
        }
        setImageUrl(mUrl, imageView, imageLoadingListener);
    }


    public static void setImageUrl(String mUrl, final ImageView imageView) {
        // default_photo serves as the empty, loading and failure image alike.
        setImageUrl(mUrl, imageView, R.mipmap.default_photo, R.mipmap.default_photo, R.mipmap.default_photo, null, null);
    }

    public static void setImageUrl(String mUrl, final ImageView imageView, ImageLoadingListener imageLoadingListener) {
        setImageUrl(mUrl, imageView, R.mipmap.default_photo, R.mipmap.default_photo, R.mipmap.default_photo, imageLoadingListener, null);
    }

    //加载用户头像
    public static void setUserAvatarUrl(String mUrl, final ImageView imageView) {
        // Same flow, with the user-avatar default for all three states.
        setImageUrl(mUrl, imageView, R.mipmap.ic_default_user_avatar, R.mipmap.ic_default_user_avatar, R.mipmap.ic_default_user_avatar, null, null);
    }

    public static void setUserAvatarUrl(String mUrl, final ImageView imageView, ImageLoadingListener imageLoadingListener) {
        setImageUrl(mUrl, imageView, R.mipmap.ic_default_user_avatar, R.mipmap.ic_default_user_avatar, R.mipmap.ic_default_user_avatar, imageLoadingListener, null);
    }

    //加载讲师头像
    public static void setTeacherAvatarUrl(String mUrl, final ImageView imageView) {
        // Teacher-avatar default for every placeholder state.
        setImageUrl(mUrl, imageView, R.mipmap.default_teacher_avatar, R.mipmap.default_teacher_avatar, R.mipmap.default_teacher_avatar, null, null);
    }

    public static void setTeacherAvatarUrl(String mUrl, final ImageView imageView, ImageLoadingListener imageLoadingListener) {
        setImageUrl(mUrl, imageView, R.mipmap.default_teacher_avatar, R.mipmap.default_teacher_avatar, R.mipmap.default_teacher_avatar, imageLoadingListener, null);
    }

    //加载广告图片
    public static void setBannerUrl(String mUrl, final ImageView imageView) {
        // The banner background fills all three placeholder states, and no listener is attached.
        setImageUrl(mUrl, imageView, R.mipmap.ic_banner_bg, R.mipmap.ic_banner_bg, R.mipmap.ic_banner_bg, null, null);
    }


}
