/*
 * Shows a frameless dialog offering to call a phone number, in one of two layouts chosen by
 * isContactStudent. onCreate reads both values back from the arguments and sets the style before
 * the dialog is built. onCreateView binds the views, which onViewCreated then reshapes. onClick
 * either just dismisses, or starts a call to the number and then dismisses.
 */
package com.calvidor.app.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.app.R;
import com.calvidor.app.util.DensityUtil;

public class ContactPhoneDialogFragment extends DialogFragment implements View.OnClickListener {
    private Button mCancel;
    private Button mCall;
    private ImageView mPhoneIcon;
    private TextView mTitle;
    private ImageView mTitleIcon;
    private FrameLayout mIconLayout;

    private TextView mPhoneView;
    private TextView mServiceTime;

    private View mLine;

    private String phoneNumber;
    /**
     * Chooses the layout in onViewCreated: true shows a short prompt with the number and a confirm
     * button, false keeps the default layout with a smaller icon.
     */
    private boolean isContactStudent;

    /**
     * Both values live in fields and in the argument bundle, which a recreated fragment reads back.
     */
    public static ContactPhoneDialogFragment newInstance(boolean isContactStudent, String phoneNumber) {
        ContactPhoneDialogFragment csdf = new ContactPhoneDialogFragment();
        csdf.isContactStudent = isContactStudent;
        csdf.phoneNumber = phoneNumber;
        Bundle args = new Bundle();
        args.putBoolean("is_contact_student", isContactStudent);
        args.putString("phone_number", phoneNumber);
        csdf.setArguments(args);
        return csdf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_service_dialog, container, false);

        mCancel = (Button) v.findViewById(R.id.cancel);
        mCall = (Button) v.findViewById(R.id.call);
        mPhoneIcon = (ImageView) v.findViewById(R.id.phone_icon);
        mTitle = (TextView) v.findViewById(R.id.title);
        mPhoneView = (TextView) v.findViewById(R.id.phoneView);
        mServiceTime = (TextView) v.findViewById(R.id.service_time);
        mLine = v.findViewById(R.id.line);
        mTitleIcon = (ImageView) v.findViewById(R.id.title_icon);
        mIconLayout = (FrameLayout) v.findViewById(R.id.icon_layout);

        mCancel.setOnClickListener(this);
        mCall.setOnClickListener(this);

        // setCancelable(false) in onCreate blocks outside taps and the default back handling, so
        // this listener brings back back-key dismissal. It acts on key down only, and returning
        // true there consumes the event.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean b = false;
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    b = true;
                }
                return b;

            }
        });
        // A colour of 0 is fully transparent, so only the inflated layout's own background shows
        // around the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isContactStudent = getArguments().getBoolean("is_contact_student");
            phoneNumber = getArguments().getString("phone_number");
        }
        setCancelable(false);
        // The style has to be set here, before the dialog is created, for it to take effect.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Student mode hides the title, divider, service time and phone icon, and puts the number
        // into the message text instead.
        if (isContactStudent) {
            mTitle.setVisibility(View.GONE);
            mTitleIcon.setBackgroundResource(R.mipmap.ic_dial_student);
            mLine.setVisibility(View.GONE);
            mServiceTime.setVisibility(View.GONE);
            mPhoneView.setText(String.format("%s%s", "现在立即联系学员吗?", "\n拨打电话: " + phoneNumber));
            mPhoneView.setTextSize(16);
            mPhoneIcon.setVisibility(View.GONE);
            mCall.setBackgroundResource(R.drawable.btn_default_orange_circle);
            mCall.setText("确定");
        } else {

            // Resizes the icon frame to a 30 dp square, converted to pixels for the current
            // display density.
            ViewGroup.LayoutParams params = mIconLayout.getLayoutParams();
            params.height = DensityUtil.dip2px(getActivity(), 30);
            params.width = DensityUtil.dip2px(getActivity(), 30);

            mIconLayout.setLayoutParams(params);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.call:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                // ACTION_CALL places the call directly instead of opening the dialer, and it
                // requires the call-phone permission. The dialog closes after the activity is
                // started.
                intent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
                dismiss();
                break;
        }
    }
}
