/*
 * Shows a single ad banner picture, cropped to fill its page. The URL is stored in the fragment's
 * arguments and loaded when the view is built.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvidor.app.util.ViewUtils;

/**
 * One ad banner of the guest home's ad pager.
 */
public class HomeAdItemFragment extends Fragment {

    /**
     * The URL goes into the arguments Bundle rather than a field, because the arguments are
     * restored with the fragment when the system recreates it.
     */
    public static HomeAdItemFragment newInstance(String image) {
        HomeAdItemFragment fragment = new HomeAdItemFragment();
        Bundle args = new Bundle();
        args.putString("image", image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a bare ImageView built in code, with no layout file.
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewUtils.setBannerUrl(getArguments().getString("image"), image);
        return image;
    }
}
