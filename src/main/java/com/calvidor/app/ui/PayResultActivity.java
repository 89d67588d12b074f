/*
 * Shows the result of a sign-up payment, chosen by the extra_pay_result extra. On success it
 * changes the stored user's type and city, and posts CityChangeEvent when the current city differs
 * from the product city. On failure it reveals a retry button that only closes this screen.
 * Leaving after success, by the control button or by back, goes home and posts SignUpProductEvent.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.event.CityChangeEvent;
import com.calvidor.app.event.SignUpProductEvent;
import com.calvidor.app.model.City;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付结果界面
 * <p/>
 * 注：这个界面支付结果用户报名时的反馈
 */
public class PayResultActivity extends BaseActivity {
    public static final String TAG = PayResultActivity.class.getSimpleName();

    public static final int PAY_FAILTURE = 0;
    public static final int PAY_SUCCCESS = 1;

    @ViewById(R.id.layout_bg)
    private ImageView mLayoutBg;

    @ViewById(R.id.pay_message)
    private TextView mPayMessage;

    @ViewById(R.id.control)
    private Button mControl;

    @ViewById(R.id.pay_restart)
    private Button mPayRestart;

    /**
     * Defaults to PAY_FAILTURE, so a missing extra shows the failure screen.
     */
    private int payResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        payResult = getIntent().getIntExtra("extra_pay_result", PAY_FAILTURE);

        /** 支付成功，设置支付成功的背景图，修改支付提示信息为支付成功的提示 */
        if (payResult == PAY_SUCCCESS) {
            mLayoutBg.setImageResource(R.mipmap.ic_pay_success_bg);
            mPayMessage.setText("恭喜成为萌萌学车的一员哦！\n马上开启你的驾考新体验吧！");

            /** 支付成功后，立即修改当前用户的类型 */
            User user = User.getCurrentUser();
            // Type 1 is set on the user object here and saved together with the city by
            // User.setCurrentUser below.
            user.setType(1);

            /** 对比当前城市和已经支付成功的城市是否一致，如果不一致则发布城市切换事件，并将用户城市设为支付的城市 */
            if (!City.getCurrentCity().getNum().equals(AppConfig.getProductCity())) {
                EventBus.getDefault().post(new CityChangeEvent());
            }

            // The city is overwritten even when it already matches; only the event depends on the
            // comparison.
            user.setCity(AppConfig.getProductCity());
            User.setCurrentUser(user);
        } else {
            mLayoutBg.setImageResource(R.mipmap.ic_pay_failure_bg);
            mPayMessage.setText("抱歉，支付不成功！\n别着急，试试重新支付一下吧~");
            mPayRestart.setVisibility(View.VISIBLE);
        }

        mControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 无论支付成功，还是支付失败，用户从这个界面离开，发布“我要报名”的事件
                 * 以通知再次界面产品信息 */
                ActivityUtils.goHome(PayResultActivity.this, HomeNewActivity.class);
                EventBus.getDefault().post(new SignUpProductEvent());
            }
        });

        mPayRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only closes this screen; nothing here restarts the payment.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After a failure, back only pops this screen; after success it repeats the control
        // button's home navigation and event.
        if (payResult == PAY_SUCCCESS) {
            ActivityUtils.goHome(this, HomeNewActivity.class);
            EventBus.getDefault().post(new SignUpProductEvent());
        }
        super.onBackPressed();
    }
}
