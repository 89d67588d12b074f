/*
 * Shows the booking chosen on an earlier screen before it is submitted: teacher, training field,
 * date, time, class hours, price and themes, all read from intent extras. The user can pick a
 * coupon from MyCouponsActivity, and updateAmount recomputes the price lines from orderPay and
 * mCoupon at start and after each pick. Confirming sends the order through OrderLogic.addOrder. On
 * success it opens PayActivity with the new order, sets RESULT_OK and closes. For TYPE_BAOGUO
 * users the coupon section is hidden, and a zero-cost order shows a no-payment label in place of
 * the totals.
 */
package com.calvidor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.OrderLogic;
import com.calvidor.app.model.Coupon;
import com.calvidor.app.model.LCTheme;
import com.calvidor.app.model.Order;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.Constants;
import com.calvidor.app.util.DateUtils;
import com.calvidor.app.util.ViewUtils;

import java.util.HashMap;
import java.util.List;

// 确认预约
public class ConfirmOrderActivity extends BaseActivity implements OrderLogic.AddOrderCallback {

    /**
     * Tag used for the Log.e calls below.
     */
    public static final String TAG = ConfirmOrderActivity.class.getSimpleName();

    @ViewById(R.id.teacher_avatar)
    private RoundedImageView teacher_avatar;
    @ViewById(R.id.teacher_name)
    private TextView teacher_name;
    @ViewById(R.id.teacher_price)
    private TextView teacher_price;
    @ViewById(R.id.training_field)
    private TextView training_field;
    @ViewById(R.id.booking_class_hours)
    private TextView booking_class_hours;
    @ViewById(R.id.coupon_code)
    private TextView coupon_code;
    @ViewById(R.id.coupon_end_at)
    private TextView coupon_end_at;
    @ViewById(R.id.amount)
    private TextView amount;
    @ViewById(R.id.sale_amount)
    private TextView sale_amount;
    @ViewById(R.id.final_amount)
    private TextView final_amount;
    @ViewById(R.id.confirm_order)
    private Button confirm_order;
    @ViewById(R.id.coupon_layout)
    private LinearLayout coupon_layout;
    @ViewById(R.id.final_amount_text)
    private TextView final_amount_text;
    @ViewById(R.id.coupon_money)
    private TextView coupon_money;
    @ViewById(R.id.pick_coupon_code)
    private Button pick_coupon_code;
    @ViewById(R.id.sale_amount_layout)
    private LinearLayout sale_amount_layout;

    /**
     * The chosen coupon comes back as JSON in "extra_coupon". PayActivity is started with request
     * code REQUEST_CODE_END.
     */
    public static final int REQUEST_CODE_PICK_COUPON = 7000;

    private Teacher mTeacher;
    private TrainField mTrainField;
    /**
     * Null until a coupon is picked, and null means no coupon is applied.
     */
    private Coupon mCoupon;
    private User currentUser;
    private String booking_date;
    private String booking_time;
    private List<LCTheme> selectTheme;

    /**
     * quantity defaults to 1 class hour and orderPay to 0 when the extras are absent. orderPay is
     * a whole amount shown with the 元 suffix.
     */
    private int quantity;
    private int orderPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        Intent intent = getIntent();
        mTeacher = Teacher.parseObject(intent.getStringExtra("extra_teacher"));
        currentUser = User.getCurrentUser();
        booking_date = intent.getStringExtra("extra_booking_date");
        booking_time = intent.getStringExtra("extra_booking_time");
        quantity = intent.getIntExtra("extra_booking_class_hours", 1);
        orderPay = intent.getIntExtra("extra_booking_pay", 0);
        mTrainField = TrainField.parseObject(intent.getStringExtra("extra_booking_train_field"));
        // The click handler calls isEmpty on this list, so the extra must hold a JSON array.
        selectTheme = JSON.parseArray(intent.getStringExtra("extra_booking_theme"),LCTheme.class);
        updateView();

        confirm_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no coupon is picked, an empty code is sent.
                String coupon_code = "";
                if (mCoupon != null) {
                    coupon_code = mCoupon.getCode();
                }

                String themeIds = "";
                if (!selectTheme.isEmpty()) {
                    // Theme codes are joined with commas and no trailing comma, so codes A, B and
                    // C give "A,B,C", and an empty list gives "".
                    for(int i = 0;i<selectTheme.size();i++){
                        themeIds = themeIds + selectTheme.get(i).getCode();
                        if(i<(selectTheme.size()-1)){
                            themeIds = themeIds + ",";
                        }
                    }
                }
                showProgressDialog("正在预约教练...");
                // The request also carries the device's current longitude and latitude from
                // AppConfig.
                OrderLogic.addOrder(mTeacher.getId(), booking_date, booking_time, quantity, mTrainField.getId(), coupon_code, AppConfig.getLongitude(), AppConfig.getLatitude(),themeIds, ConfirmOrderActivity.this);
            }
        });

        pick_coupon_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started with a request code so that the picked coupon comes back through
                // onActivityResult.
                ActivityUtils.startActivity(ConfirmOrderActivity.this, MyCouponsActivity.class, new HashMap<String, Object>() {
                    {
                        put("mode", MyCouponsActivity.MODE_PICK);
                    }
                }, REQUEST_CODE_PICK_COUPON);
            }
        });
    }

    // 更新View
    private void updateView() {
        final Teacher data = mTeacher;
        booking_class_hours.setText(String.format("%d个学时", quantity));
        if (data != null) {
            Log.e(TAG, JSON.toJSONString(data));
            ViewUtils.setTeacherAvatarUrl(data.getAvatar_thumb_url(), teacher_avatar);
            teacher_name.setText(data.getName());
            teacher_price.setText(String.valueOf(data.getPrice()) + "元/时");
            // When a teacher is present, mTrainField is assumed to be non-null.
            training_field.setText(mTrainField.getName());
        } else {
            // Without a teacher the card is cleared rather than left with layout defaults.
            ViewUtils.setTeacherAvatarUrl("", teacher_avatar);
            teacher_name.setText("");
            teacher_price.setText("");
            training_field.setText("");
        }

        updateAmount();

        // currentUser is dereferenced here and in updateAmount, so a user must be signed in.
        if (currentUser.getType() == User.TYPE_BAOGUO) {
            // 包过班学员
            ViewUtils.setGone(coupon_layout, true);
            confirm_order.setText("立即预约");
        }
    }

    // 更新费用
    public void updateAmount() {
        // Example: with orderPay 200 and a 50 coupon, final_amount is 150 and sale_amount is -50,
        // and without a coupon both stay at 200 and 0.
        int coupon_money = 0;
        if (mCoupon != null) {
            coupon_money = mCoupon.getMoney();

            coupon_code.setText(mCoupon.getCode());
            coupon_end_at.setText(String.format("有效期至：%s", DateUtils.toYyyyMMdd(mCoupon.getEnd_at())));

            this.coupon_money.setText(String.format("%d元", mCoupon.getMoney()));
        } else {
            coupon_code.setText("未使用");
            coupon_end_at.setText("");
            this.coupon_money.setText(""); //清除之前显示的优惠券金额
        }

        int final_amount = orderPay - coupon_money;
        int sale_amount = -coupon_money;

        // For a zero-cost TYPE_BAOGUO order with a 50 coupon, final starts at -50, sale becomes 50
        // and final is then set to 0.
        if (currentUser.getType() == User.TYPE_BAOGUO && orderPay == 0) {
            // 包过班学员且无需付费
            sale_amount = -final_amount;
            final_amount = 0;
        }
        amount.setText(String.valueOf(orderPay) + "元");
        this.final_amount.setText(String.valueOf(final_amount) + "元");
        this.sale_amount.setText(String.valueOf(sale_amount) + "元");
        // The same condition is tested again after the text is set, so these rows are hidden and
        // the final-amount text is overwritten.
        if (currentUser.getType() == User.TYPE_BAOGUO && orderPay == 0) {
            // 包过班学员免付款：隐藏优惠金额和实收费用
            ViewUtils.setGone(sale_amount_layout, true);
            ViewUtils.setGone(final_amount_text, true);
            this.final_amount.setText("包过班学员免付款");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PICK_COUPON && resultCode == RESULT_OK) {
            String extra_coupon_json = data.getStringExtra("extra_coupon");
            // The picked coupon replaces any earlier one, and updateAmount refreshes all price
            // lines to match.
            mCoupon = Coupon.parseObject(extra_coupon_json);

            updateAmount();
        }
        // REQUEST_CODE_END is the request code used to start PayActivity.
        if (requestCode == Constants.REQUEST_CODE_END && resultCode == RESULT_OK) {
            // 支付页返回成功, 关闭本页面
            finish();
        }
    }

    @Override
    public void onAddOrderSuccess(final Order order) {
        Log.e(TAG, JSON.toJSONString(order));
        dismissProgressDialog();
        // PayActivity is started before this screen finishes, and RESULT_OK tells the caller that
        // an order was created.
        ActivityUtils.startActivity(this, PayActivity.class, new HashMap<String, Object>() {
            {
                put("extra_order", order.toJSONString());
            }
        }, Constants.REQUEST_CODE_END);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onAddOrderFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        // The error code is ignored, and the server message is shown as a toast.
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onAddOrderError(Exception error) {
        dismissProgressDialog();
        // Exceptions go to the shared handler after the progress dialog is closed.
        HandleErrorsLogic.def(this, error);
    }
}
