/*
 * Offers two ways to get an image: the album, through MultiImageSelectorActivity, or the camera,
 * through the system capture intent. The result is routed by mode. In publish mode it opens
 * PublishTweetActivity, passing album paths under IMAGE_CAMERA_MULTI or the camera file path under
 * IMAGE_CAMERA_SINGLE. Otherwise the first chosen path, or the camera file path, goes to the
 * callback from setCallback. The mode is kept in the arguments and the camera file path in saved
 * state, so both survive recreation while the other activity is in front. Every result, cancelled
 * or not, ends by dismissing the dialog.
 */
package com.calvidor.app.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.blankapp.util.Log;

import com.calvidor.app.R;
import com.calvidor.app.ui.PublishTweetActivity;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PickPhotoDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {
    public static final String TAG = PickPhotoDialogFragment.class.getSimpleName();
    private LinearLayout mPickAlbum, mPickCamera;
    /**
     * The file the camera app writes into. It is created on a camera tap, read back in
     * onActivityResult and saved across recreation.
     */
    private File mTempImage;
    private boolean isPublishTweet;
    /**
     * Optional. Results are passed on only while it is non-null, and it is not stored in the
     * arguments or saved state.
     */
    private PickResultCallback callback;

    /**
     * Extra key under which PublishTweetActivity receives a single camera file path.
     */
    public static final String IMAGE_CAMERA_SINGLE = "addtweet_take_photo";
    /**
     * Extra key under which PublishTweetActivity receives the list of album paths.
     */
    public static final String IMAGE_CAMERA_MULTI = "addtweet_pick_album";

    public void setCallback(PickResultCallback callback) {
        this.callback = callback;
    }

    public static PickPhotoDialogFragment newInstance(boolean isPublishTweet) {
        PickPhotoDialogFragment dialog = new PickPhotoDialogFragment();
        /**
         * true：从相册获取多张图片后启动PublishTweetActivity，
         *       拍照结果也交给PublishTweetActivity
         *
         * false：从相册只获取一张图片，拍照或选图的结果经callback返回
         */
        dialog.isPublishTweet = isPublishTweet;
        // Mirrors the field into the arguments so that onCreate can restore the mode after
        // recreation.
        Bundle args = new Bundle();
        args.putBoolean("is_publish_tweet", isPublishTweet);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreates takes back its mode and the camera's file.
        if (getArguments() != null) {
            isPublishTweet = getArguments().getBoolean("is_publish_tweet");
        }
        if (savedInstanceState != null && savedInstanceState.getString("temp_image") != null) {
            mTempImage = new File(savedInstanceState.getString("temp_image"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only set after a camera tap, so nothing is saved before then.
        if (mTempImage != null) {
            outState.putString("temp_image", mTempImage.getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_pick_photo, container, false);
        mPickAlbum = (LinearLayout) view.findViewById(R.id.pick_by_album);
        mPickCamera = (LinearLayout) view.findViewById(R.id.pick_by_camera);
        // 设置点击事件监听
        mPickCamera.setOnClickListener(this);
        mPickAlbum.setOnClickListener(this);
        // Colour 0 is fully transparent, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Acts on ACTION_DOWN only, so one press dismisses once rather than again on key
                // up. Returning true consumes the key.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    PickPhotoDialogFragment.this.dismiss();
                    handled = true;
                }
                return handled;
            }
        });
        return view;
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.pick_by_album) {
            Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);

            // whether show camera
            intent.putExtra("show_camera", true);

            // max select image amount
            intent.putExtra("max_select_count", 9);

            // select mode: 0 单选, 1 多选
            intent.putExtra("select_count_mode", isPublishTweet ? 1 : 0);
            // putExtra with an existing key replaces the value, so the selector receives
            // show_camera false. It also gets a maximum of 9 images and mode 1 (multi) only in
            // publish mode.
            intent.putExtra("show_camera", false);
            intent.putExtra("time_line", false);
            // Started from the fragment, so the result returns to this fragment's
            // onActivityResult.
            startActivityForResult(intent, Constants.REQUEST_IMAGE);

        } else if (v.getId() == R.id.pick_by_camera) {
            // Names the file after the current milliseconds, for example tmp_123456789.jpg, inside
            // the app's external files directory.
            mTempImage = new File(getActivity().getExternalFilesDir(null), String.format("tmp_%d.jpg", Calendar.getInstance().getTimeInMillis()));
            Uri uri = Uri.fromFile(mTempImage);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the image to this file, so the result is read
            // from mTempImage rather than from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, Constants.REQUEST_IMAGE_CAMERA);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, ">>>onActivityResult");
        // A cancelled or failed pick skips straight to the dismiss below.
        if (resultCode == Activity.RESULT_OK) {
            String avatarPath = null;
            switch (requestCode) {
                case Constants.REQUEST_IMAGE:
                    // 获取返回的图片list
                    ArrayList<String> paths = data.getStringArrayListExtra("select_result");

                    if (isPublishTweet) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PublishTweetActivity.class);
                        intent.putStringArrayListExtra(IMAGE_CAMERA_MULTI, paths);
                        startActivity(intent);

                    } else {
                        // Single mode uses only the first path. A null or empty list sends nothing
                        // to the callback.
                        if (paths != null && paths.size() > 0) {
                            avatarPath = paths.get(0);
                            if (callback != null) callback.OnPickResult(avatarPath);
                        }
                    }
                    break;
                case Constants.REQUEST_IMAGE_CAMERA:
                    if (isPublishTweet) {
                        // Hands ActivityUtils a one-entry map from IMAGE_CAMERA_SINGLE to the
                        // camera file's absolute path.
                        ActivityUtils.startActivity(getActivity(), PublishTweetActivity.class, new HashMap<String, Object>() {
                            {
                                put(IMAGE_CAMERA_SINGLE, mTempImage.getAbsolutePath());
                            }
                        });
                    } else {
                        avatarPath = mTempImage.getAbsolutePath();
                        if (callback != null) callback.OnPickResult(avatarPath);
                    }
                    break;
            }
        }

        // The state-loss variant avoids the exception that dismiss() can throw once the host's
        // state has been saved, which can happen while another activity is in front.
        dismissAllowingStateLoss();
    }

    /**
     * Receives one absolute image path, from either the album or the camera.
     */
    public interface PickResultCallback {
        void OnPickResult(String avatarPath);
    }
}
