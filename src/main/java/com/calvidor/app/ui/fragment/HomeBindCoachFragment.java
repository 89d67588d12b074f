/*
 * Shows the coach and training field assigned to the current user and offers three actions on
 * them. onViewCreated reads the user, copies the teacher and field when an assignment exists,
 * fills the views through updateView and attaches the listeners. Booking opens the teacher detail
 * screen, and calling asks for confirmation before dialing the teacher. Navigation opens the
 * field's location in a map app or, failing that, a web map page.
 */
package com.calvidor.app.ui.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import com.calvidor.app.util.ActivityUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.R;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.TeacherDetailActivity;
import com.calvidor.app.ui.base.BaseFragment;
import com.calvidor.app.util.ViewUtils;

import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * 已绑定分配教练
 */
public class HomeBindCoachFragment extends BaseFragment {
    public static final String TAG = HomeBindCoachFragment.class.getSimpleName();
    @ViewById(R.id.avatar)
    private RoundedImageView avatar;
    @ViewById(R.id.name)
    private TextView name;
    @ViewById(R.id.rate)
    private RatingBar rate;
    @ViewById(R.id.booking)
    private Button booking;
    @ViewById(R.id.call_teacher)
    private Button call_teacher;
    @ViewById(R.id.navigation)
    private ImageButton navigation;
    @ViewById(R.id.trainfield_address)
    private TextView trainfield_address;
    @ViewById(R.id.trainfield_name)
    private TextView trainfield_name;

    /**
     * Both are set only in onViewCreated and stay null when there is no user or no assignment.
     */
    private Teacher mTeacher;
    private TrainField mTrainField;

    public static HomeBindCoachFragment newInstance() {
        return new HomeBindCoachFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_coach, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e(TAG, ">>>onViewCreated");
        // The annotated view fields are only touched after this call.
        super.onViewCreated(view, savedInstanceState);
        User user = User.getCurrentUser();
        if (user != null && user.getHas_assign()) {
            mTeacher = user.getTeacher();
            mTrainField = user.getTrain_field();
            updateView();
        }

        // When updateView is skipped, the buttons keep their layout's enabled state. The null
        // checks inside each listener then make taps do nothing.
        booking.setOnClickListener(clickBookingListener);
        call_teacher.setOnClickListener(clickCallTeacherListener);
        navigation.setOnClickListener(clickNavigationListener);
    }

    /**
     * Without a teacher, the booking and call buttons are disabled and nothing is filled in. With
     * one, the field's name and address are shown only if a field is also assigned.
     */
    private void updateView() {
        if (mTeacher == null) {
            booking.setEnabled(false);
            call_teacher.setEnabled(false);
        } else {
            booking.setEnabled(true);
            call_teacher.setEnabled(true);
            ViewUtils.setImageUrl(mTeacher.getAvatar_thumb_url(), avatar);
            name.setText(mTeacher.getName());
            rate.setRating(mTeacher.getRate());
            if (mTrainField != null) {
                trainfield_name.setText(mTrainField.getName());
                trainfield_address.setText(mTrainField.getAddress());
            }
        }
    }


    private View.OnClickListener clickBookingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTeacher != null) {
                // The extras map is an anonymous HashMap subclass filled in its initializer. The
                // teacher is passed both as its id and as JSON, and the bound field is added only
                // when present.
                ActivityUtils.startActivity(getActivity(), TeacherDetailActivity.class, new HashMap<String, Object>() {
                    {
                        put("extra_teacher_id", mTeacher.getId());
                        put("extra_teacher", mTeacher.toJSONString());
                        if (mTrainField != null) put("extra_bind_field", mTrainField.toJSONString());
                    }
                });
            }

        }
    };
    private View.OnClickListener clickCallTeacherListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTeacher != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("联系教练");
                builder.setMessage("要现在立即联系教练吗？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The mobile number is read when the user confirms, not when the dialog is
                        // built.
                        Uri uri = Uri.parse("tel:" + mTeacher.getMobile());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    };

    private View.OnClickListener clickNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTrainField != null) {
                TrainField trainField = mTrainField;
                String name = trainField.getName();
                String longitude = trainField.getLongitude();
                String latitude = trainField.getLatitude();
                String address = trainField.getAddress();
                try {
                    // First tries the map app through an intent: URI, which Intent.getIntent
                    // parses into an explicit intent. The location is given as latitude followed
                    // by longitude, and name and address are URI-encoded.
                    Intent intent = Intent.getIntent("intent://map/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&src=ExampleCorp|ExampleApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                    // A URISyntaxException from parsing, or an ActivityNotFoundException when no
                    // app handles the intent, falls through to the web page below.
                    startActivity(intent); //启动调用

                } catch (URISyntaxException | ActivityNotFoundException e) {
                    // The fallback uses the same latitude,longitude order and encoded title and
                    // content, plus an output=html parameter. It opens through ACTION_VIEW in
                    // whatever app handles http links.
                    String url = "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&output=html&src=ExampleCorp|ExampleApp";
                    Log.e("TRAIN", url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent); //启动调用

                }
            }
        }
    };
}
