/*
 * Shows one photo in the full-screen pager. It loads the photo from a file path or a URL, using
 * the avatar loader for user avatars. A tap finishes the host activity.
 */
package com.calvidor.app.ui.widget.photoview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvidor.app.R;
import com.calvidor.app.util.ViewUtils;

import java.io.File;

/**
 * One photo of the full-screen pager: a local file or a URL; a tap closes the pager.
 */
public class ImageDetailFragment extends Fragment {

    /**
     * The values go into the arguments Bundle, so they survive when the system recreates the
     * fragment.
     */
    public static ImageDetailFragment newInstance(String url, boolean isUserAvatar, boolean isFile) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("is_user_avatar", isUserAvatar);
        args.putBoolean("is_file", isFile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        ImageView image = view.findViewById(R.id.image);
        String url = getArguments().getString("url");
        // is_file is checked first. A file that is also flagged as an avatar is still loaded from
        // disk, and the url is treated as a path.
        if (getArguments().getBoolean("is_file")) {
            ViewUtils.setImageFile(new File(url), image);
        } else if (getArguments().getBoolean("is_user_avatar")) {
            ViewUtils.setUserAvatarUrl(url, image);
        } else {
            ViewUtils.setImageUrl(url, image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole pager activity, not just this page.
                getActivity().finish();
            }
        });
        return view;
    }
}
