/*
 * Shows one order received as a JSON string extra and lets the user pay or cancel it. Pay opens
 * PayActivity with the same order JSON. Cancel asks for confirmation, then calls
 * OrderLogic.cancelOrder with the order id behind a progress dialog that each of the three
 * callbacks dismisses: success posts a HourChangedEvent on the default EventBus, failure shows the
 * returned message, and an exception goes to HandleErrorsLogic.def.
 */
package com.calvidor.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.R;
import com.calvidor.app.event.HourChangedEvent;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.OrderLogic;
import com.calvidor.app.model.Order;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.DateUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ProductOrderDetailActivity extends BaseActivity {
    public static final String TAG = ProductOrderDetailActivity.class.getSimpleName();
    @ViewById(R.id.goto_pay)
    private Button mGotoPay;
    @ViewById(R.id.cancel_order)
    private Button mCancelOrder;
    @ViewById(R.id.avatar)
    private RoundedImageView mAvatar;
    @ViewById(R.id.name)
    private TextView mName;
    @ViewById(R.id.description)
    private TextView mDescription;
    @ViewById(R.id.total_count)
    private TextView mTotalCount;
    @ViewById(R.id.pay_discount)
    private TextView mPayDiscount;
    @ViewById(R.id.actual_pay)
    private TextView mActualPay;
    @ViewById(R.id.order_no)
    private TextView mOrderNo;
    @ViewById(R.id.created_at)
    private TextView mCreateAt;

    private Order mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_order_detail);
        mOrder = Order.parseObject(getIntent().getStringExtra("extra_order"));
        // A null order leaves every view with its layout defaults.
        updateView(mOrder);
        mGotoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(ProductOrderDetailActivity.this, PayActivity.class, new HashMap<String, Object>() {{
                    put("extra_order", mOrder.toJSONString());
                    put("extra_pay_from", 1);
                }});
            }
        });
        mCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });
    }

    private void updateView(Order order) {
        if (order != null) {
            // The avatar is always the launcher icon, whatever the order.
            mAvatar.setImageResource(R.mipmap.ic_launcher);
            mName.setText(order.getSubject());
            mDescription.setText(order.getNote());
            // Each amount is shown with the 元 suffix; the actual-pay line shows promotion_amount.
            mTotalCount.setText(String.format("%s元", order.getAmount()));
            mPayDiscount.setText(String.format("%s元", order.getDiscount()));
            mActualPay.setText(String.format("%s元", order.getPromotion_amount()));
            mOrderNo.setText(order.getOrder_no());
            // The creation time is formatted by DateUtils as date plus hours, minutes and seconds.
            mCreateAt.setText(DateUtils.toYyyyMMdd_HHmmss(order.getCreated_at()));
        }
    }

    /**
     * Asks for confirmation first; only the positive button sends the cancel request.
     */
    private void cancelOrder() {
        //创建AlertDialog建造者
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置相关的标题
        builder.setTitle("取消订单");
        //设置提示的内容
        builder.setMessage("确定要取消该订单吗？");
        //设置确定按钮么，同时也设置其事件
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shown before the request starts, and each of the three callbacks below closes
                // it.
                showProgressDialog("正在取消订单...");
                OrderLogic.cancelOrder(mOrder.getId(), new OrderLogic.CancelOrderCallback() {
                    @Override
                    public void onCancelOrderSuccess(int order_id) {
                        // On success this screen does not change its own views or close; it only
                        // announces the change through the event.
                        Log.e(TAG, ">>>onCancelOrderSuccess");
                        dismissProgressDialog();
                        //发送刷新学时Action
                        EventBus.getDefault().post(new HourChangedEvent());
                    }

                    @Override
                    public void onCancelOrderFailure(int errorCode, String errorMessage) {
                        Log.e(TAG, ">>>onCancelOrderFailure");
                        dismissProgressDialog();
                        Toaster.showShort(ProductOrderDetailActivity.this, errorMessage);
                    }

                    @Override
                    public void onCancelOrderError(Exception error) {
                        Log.e(TAG, ">>>onCancelOrderError");
                        dismissProgressDialog();
                        // Exceptions go to the shared error handler instead of a toast.
                        HandleErrorsLogic.def(ProductOrderDetailActivity.this, error);
                    }
                });
            }
        });
        //设置取消按钮，关闭对话框
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining only closes the dialog; no request is sent.
                dialog.dismiss();
            }
        });
        //显示对话框
        builder.create().show();
    }
}
