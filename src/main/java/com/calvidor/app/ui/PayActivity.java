/*
 * Shows an order for payment and drives the charge flow. onCreate reads the order and its origin
 * from the intent, then either jumps straight to PayCompletelyActivity for one user type or fills
 * the screen through updateView. The pay button asks OrderLogic for a charge, with this activity
 * as the callback. A returned charge string goes to Pingpp.createPayment, and the outcome comes
 * back through onActivityResult, which routes to the success, failure or progress screens. mOrder
 * and mPayFrom are set once in onCreate and read by the later steps.
 */
package com.calvidor.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.R;
import com.calvidor.app.event.HourChangedEvent;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.OrderLogic;
import com.calvidor.app.model.Order;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.THKeybordUtils;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付页面
 *
 */
public class PayActivity extends BaseActivity implements OrderLogic.CreateChargeCallback {
    public static final String TAG = PayActivity.class.getSimpleName();

    /**
     * Values for the extra_pay_from intent extra; onActivityResult only tests for PAY_FROM_SIGNUP,
     * so any other value follows the order path.
     */
    public static final int PAY_FROM_ORDER = 0;
    public static final int PAY_FROM_SIGNUP = 1;

    /** 支付的请求码 */
    public static final int REQUEST_CODE_PAYMENT = 1000;

    @ViewById(R.id.avatar)
    private RoundedImageView mAvatar;
    @ViewById(R.id.name)
    private TextView mName;
    @ViewById(R.id.description)
    private TextView mDesctiption;
    @ViewById(R.id.price)
    private TextView mPrice;
    @ViewById(R.id.booking_class_hours)
    private TextView mBookingHours;
    @ViewById(R.id.total_count)
    private TextView mTotalCount;
    @ViewById(R.id.pay_discount)
    private TextView mPayDiscount;
    @ViewById(R.id.actual_pay)
    private TextView mActualPay;

    @ViewById(R.id.pay_now)
    private Button mPayNow;

    /** 支付方式 */
    @ViewById(R.id.pay_way)
    private RadioGroup mPayWay;
    @ViewById(R.id.mmd)
    private RadioButton mMmd;

    /** 身份证信息输入区域，当选中分期时出现 */
    @ViewById(R.id.id_card_layout)
    private LinearLayout mIdCardLayout;
    @ViewById(R.id.id_card)
    private EditText mIdCard;

    /**
     * Parsed from the extra_order JSON in onCreate; updateView does nothing when it is null.
     */
    private Order mOrder;

    /** 支付来源 */
    private int mPayFrom = PAY_FROM_ORDER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay);

        // The caller passes the order as a JSON string under extra_order, and Order.parseObject
        // turns it back into a model.
        mOrder = Order.parseObject(getIntent().getStringExtra("extra_order"));

        /** 支付来源，明确是否为来自于报名的跳转 */
        mPayFrom = getIntent().getIntExtra("extra_pay_from", PAY_FROM_ORDER);

        /** "包过班"用户不进入支付流程，直接进入支付完成界面 */
        User currentUser = User.getCurrentUser();
        // For this user type the form is never filled and no pay listener is attached. Request
        // code 9000 ties into onActivityResult, which finishes this activity once
        // PayCompletelyActivity returns RESULT_OK; that screen sets it on back or after a
        // successful cancel.
        if (currentUser != null && currentUser.getType() == User.TYPE_BAOGUO) {
            ActivityUtils.startActivity(this, PayCompletelyActivity.class, new HashMap<String, Object>() {
                {
                    put("extra_order", mOrder.toJSONString());
                }
            }, 9000);
        } else {
            updateView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        // The toolbar home arrow asks for confirmation through giveToPay instead of leaving at
        // once; other items fall through to BaseActivity.
        if (item.getItemId() == android.R.id.home) {
            giveToPay();
            isConsumed = true;
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    /**
     * 根据订单的种类，更新界面。
     */
    private void updateView() {
        // The layout is chosen by whether the order has a teacher: teacher orders show the hourly
        // price and booked hours, while other orders show the subject and note and offer the
        // installment option.
        if (mOrder != null) {
            Log.e("PayActivity", mOrder.toJSONString());
            /** 判断订单类型 */
            /** 1、普通的训练订单 */
            if (mOrder.getTeacher() != null) {
                Teacher teacher = mOrder.getTeacher();
                /** 之前会有隐藏，所以在这里要将可见性重置回来 */
                ViewUtils.setGone(mAvatar, false);
                ViewUtils.setTeacherAvatarUrl(teacher.getAvatar_thumb_url(), mAvatar);
                mName.setText(teacher.getName());
                mPrice.setText(teacher.getPrice() + "元/时");
                mDesctiption.setText(mOrder.getTrain_field().getName());
                mBookingHours.setText(mOrder.getQuantity() + "小时");
                mTotalCount.setText(mOrder.getAmount() + "元");
                mPayDiscount.setText(mOrder.getDiscount() + "元");
                mActualPay.setText(mOrder.getPromotion_amount() + "元");

                // Teacher orders hide the installment choice and attach no checked-change
                // listener, so the ID-card area is never shown for them.
                mMmd.setVisibility(View.GONE);
            } else {
                /** 2、报名项目 ＋ 报名分期项目*/
                mAvatar.setImageResource(R.mipmap.ic_launcher);
                mName.setText(mOrder.getSubject());
                mDesctiption.setText(mOrder.getNote());
                mTotalCount.setText(String.format("%s元", mOrder.getAmount()));
                mPayDiscount.setText(String.format("%s元", mOrder.getDiscount()));
                mActualPay.setText(String.format("%s元", mOrder.getPromotion_amount()));

                /** 名称、价格等，不需要显示 */
                mPrice.setVisibility(View.GONE);
                mBookingHours.setVisibility(View.GONE);

                /** 不同的订单显示不同的支付方式 */
                mMmd.setVisibility(View.VISIBLE);

                // The ID-card input is visible only while the installment button is checked;
                // switching to another method hides it again.
                mPayWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.mmd) {
                            mIdCardLayout.setVisibility(View.VISIBLE);
                        } else {
                            mIdCardLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }

            mPayNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The channel is read at click time from the checked button, so the request
                    // always uses the current choice.
                    int order_id = mOrder.getId();
                    String channel = getPayWay();
                    mPayWay.setEnabled(false);

                    /** 分期 */
                    if (mPayWay.getCheckedRadioButtonId() == R.id.mmd) {
                        String id_number = mIdCard.getText().toString();
                        // An empty ID number blocks the request: focus and an error message go to
                        // the field, and no progress dialog appears.
                        if (TextUtils.isEmpty(mIdCard.getText().toString())) {
                            mIdCard.requestFocus();
                            mIdCard.setError("请输入身份证号码");
                        } else {
                            showProgressDialog("处理中...");
                            // PayActivity.this is the CreateChargeCallback, so the reply arrives
                            // in onCreateChargeSuccess, onCreateChargeFailure or
                            // onCreateChargeError.
                            OrderLogic.createChargeMmd(order_id, channel, id_number, PayActivity.this);
                        }
                    } else {
                        /** 完整支付 */
                        showProgressDialog("处理中...");
                        OrderLogic.createCharge(order_id, channel, PayActivity.this);
                    }
                }
            });

            // Only status 101 calls ViewUtils.setInvisible(mPayNow, false); every other status
            // leaves the button as the layout declares it.
            switch (mOrder.getStatus()) {
                case 101:
                    ViewUtils.setInvisible(mPayNow, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pingpp reports the outcome of its payment screen here. Controls are re-enabled and the
        // dialog is closed before the result is examined, so an attempt that did not succeed can
        // be retried.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            mPayWay.setEnabled(true);
            mPayNow.setEnabled(true);
            dismissProgressDialog();
            // pay_result is compared with success, fail, processing and cancel. Any other value,
            // or a result code other than RESULT_OK, leaves the user on this screen.
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                Log.e(TAG, ">>>" + JSON.toJSONString(data));
                String errorMsg = data.getExtras().getString("error_msg");
                if ("success".equals(result)) {

                    /** 当用户是从【报名】进入该页面，当支付完成后，报名结果的界面 */
                    if (mPayFrom == PAY_FROM_SIGNUP) {
                        // Sign-up payments end on PayResultActivity in its success state. Unlike
                        // the order path, no hour event is posted here and no 9000 request is
                        // made.
                        ActivityUtils.startActivity(this, PayResultActivity.class, new HashMap<String, Object>() {
                            {
                                put("extra_pay_result", PayResultActivity.PAY_SUCCCESS);
                            }
                        });
                    } else {
                        /** 如果用户从订单来的
                         * 则首先跟新小时数
                         */
                        EventBus.getDefault().post(new HourChangedEvent());
                        /** 将用户导航至支付完成界面 */
                        ActivityUtils.startActivity(this,
                                PayCompletelyActivity.class,
                                new HashMap<String, Object>() {
                                    {
                                        // The order travels on as JSON, and request code 9000 lets
                                        // this activity finish when the completion screen returns
                                        // RESULT_OK.
                                        put("extra_order", mOrder.toJSONString());
                                    }
                                },
                                9000);
                    }
                } else if ("fail".equals(result)) {
                    // A failed payment from either origin shows PayResultActivity in its failure
                    // state.
                    ActivityUtils.startActivity(this, PayResultActivity.class, new HashMap<String, Object>() {
                        {
                            put("extra_pay_result", PayResultActivity.PAY_FAILTURE);
                        }
                    });
                } else if ("processing".equals(result)) {
                    // processing means the outcome is not yet known; PayProgressActivity only
                    // offers a way home.
                    ActivityUtils.startActivity(this, PayProgressActivity.class);
                } else if ("cancel".equals(result)) {

                }
            }
        } else if (requestCode == 9000 && resultCode == RESULT_OK) {
            // RESULT_OK from request 9000 means the completion screen was left by back or by a
            // successful cancel, so the payment screen closes too.
            finish();
        }
    }

    /**
     * 获取支付方式
     */
    public String getPayWay() {
        // Maps the checked radio button to a channel name: alipay gives "alipay", wxpay gives "wx"
        // and mmd gives "mmdpay_wap". When no button is checked, getCheckedRadioButtonId returns
        // -1, so the last branch yields "wx".
        return mPayWay.getCheckedRadioButtonId() == R.id.alipay ? "alipay"
                : mPayWay.getCheckedRadioButtonId() == R.id.wxpay ? "wx"
                : mPayWay.getCheckedRadioButtonId() == R.id.mmd ? "mmdpay_wap"
                : "wx";
    }

    @Override
    public void onCreateChargeSuccess(String charge) {
        Log.e(TAG, ">>>onCreateChargeSuccess");
        dismissProgressDialog();
        // charge is the string from OrderLogic. Pingpp.createPayment starts the payment UI, and
        // its result returns through onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
        Pingpp.createPayment(this, charge);
    }

    @Override
    public void onCreateChargeFailure(int errorCode, String errorMessage) {
        Log.e(TAG, ">>>onCreateChargeFailure");
        // A refusal with a code and message is shown as a toast, and the pay button is re-enabled
        // so the user can try again.
        dismissProgressDialog();
        /** 失败了，用户不要等待白屏哦，放开支付按钮！让用户重新支付！ */
        mPayNow.setEnabled(true);
        dismissProgressDialog();
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onCreateChargeError(Exception error) {
        Log.e(TAG, ">>>onCreateChargeError");
        /** 失败了，用户不要等待白屏哦，放开支付按钮！让用户重新支付！ */
        mPayNow.setEnabled(true);
        dismissProgressDialog();
        // Exceptions go to HandleErrorsLogic.def rather than straight to a toast.
        HandleErrorsLogic.def(this, error);
    }

    /**
     * 放弃支付
     */
    private void giveToPay() {
        // Tapping yes finishes the activity; tapping no only closes the dialog and keeps the order
        // on screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要放弃支付订单吗？≧﹏≦");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                PayActivity.this.finish();
            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every ACTION_DOWN, THKeybordUtils.isShouldHideInput is asked about the ID-card field
        // and this touch. When it returns true, the soft keyboard is hidden using that field's
        // window token. super still receives the event, so the touch reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = mIdCard;
            if (THKeybordUtils.isShouldHideInput(v, ev)) {
                THKeybordUtils.hideSoftInput(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
