/*
 * A slide for the slider library that draws a center-cropped banner from a URL. The URL must be
 * set before the slider asks for the view.
 */
package com.calvidor.app.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calvidor.app.util.ViewUtils;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * A slide of the slider whose picture is loaded through ViewUtils.
 */
public class SliderImageView extends BaseSliderView {

    /**
     * Stays null until setImageUrl is called.
     */
    private String mImageUrl;

    public SliderImageView(Context context) {
        super(context);
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    @Override
    public View getView() {
        // Builds a new ImageView on each call. The URL is read at that moment, so later changes
        // apply only to views built afterwards.
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewUtils.setBannerUrl(mImageUrl, image);
        return image;
    }
}
