/*
 * Shows the booked lesson after a payment and lets the user call the teacher, cancel the order or
 * go home. onCreate rebuilds the order from extra_order and fills in the teacher, field and time
 * range. On a fresh start it also adds the order's hours to the stored user and posts
 * HourChangedEvent. A cancel confirmed by OrderLogic subtracts those hours again. Back and a
 * successful cancel both set RESULT_OK, which the launching PayActivity takes as its signal to
 * finish.
 */
package com.calvidor.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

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
import com.calvidor.app.util.DateUtils;
import com.calvidor.app.util.ViewUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付完成导航Activity
 * <p/>
 * 在这个Activity中显示预约成功的信息
 *
 */
public class PayCompletelyActivity extends BaseActivity implements View.OnClickListener {
	/** 教练头像 */
	@ViewById(R.id.avatar)
	private RoundedImageView avatar;

	/** 教练姓名 */
	@ViewById(R.id.name)
	private TextView name;

	/** 训练场 */
	@ViewById(R.id.training_field)
	private TextView training_field;

	/**
	 * Shows the lesson span as the start date and time, then the end time.
	 */
	@ViewById(R.id.booking_time)
	private TextView booking_time;

	/** 联系教练 */
	@ViewById(R.id.call_teacher)
	private ImageButton call_teacher;

	@ViewById(R.id.cancel)
	private Button cancel;

	@ViewById(R.id.back_home)
	private Button mBackHome;

	/** 当前订单 */
	private Order mOrder;

	/** 教练的基本信息 */
	private Teacher mTeacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_completely);

		mOrder = Order.parseObject(getIntent().getStringExtra("extra_order"));

		if (mOrder != null && mOrder.getTeacher() != null) {
			mTeacher = mOrder.getTeacher();
		}

		// Without a teacher in the order nothing is filled and no click listeners are attached, so
		// the buttons do nothing and only an error toast appears.
		if (mOrder != null && mTeacher != null) {
			ViewUtils.setImageUrl(mTeacher.getAvatar_thumb_url(), avatar);
			name.setText(mTeacher.getName());

			/** 训练场 */
			if (mOrder.getTrain_field() != null) {
				training_field.setText(mOrder.getTrain_field().getName());
			}

			// book_time is an ISO-style timestamp with milliseconds and a zone. The end time is
			// the start plus getQuantity() hours: a start at 14:00 with quantity 2 shows the start
			// label, then " - 16:00". Date.setHours is lenient, so 23:00 plus 2 rolls over to
			// 01:00, and only HH:mm is shown.
			Date dt = DateUtils.parse("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", mOrder.getBook_time());
			String start_time = DateUtils.format("M月d日 HH:mm", dt);
			dt.setHours(dt.getHours() + mOrder.getQuantity());
			String end_time = DateUtils.format("HH:mm", dt);

			booking_time.setText(start_time + " - " + end_time);
			call_teacher.setOnClickListener(this);
			cancel.setOnClickListener(this);
			mBackHome.setOnClickListener(this);

            /** 成功后，将小时数加上订单的小时数（重建的界面不再加） */
            if (savedInstanceState == null) {
                // The hour total is read, increased by the order quantity and saved through
                // User.setCurrentUser before listeners hear of it through HourChangedEvent.
                User user = User.getCurrentUser();
                user.setHas_hour(user.getHas_hour() + mOrder.getQuantity());
                User.setCurrentUser(user);

                EventBus.getDefault().post(new HourChangedEvent());
            }
		} else {
			Toaster.showShort(this, R.string.error_unknown);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsume = false;
		if (item.getItemId() == android.R.id.home) {
			// The toolbar home arrow reuses onBackPressed, so it also sets RESULT_OK.
			onBackPressed();
			isConsume = true;
		} else {
			isConsume = super.onOptionsItemSelected(item);
		}
		return isConsume;
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK reaches PayActivity's handler for request 9000, which finishes it, so back
		// leaves both screens.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.call_teacher:
				callTeacher();
				break;
			case R.id.back_home:
				ActivityUtils.goHome(PayCompletelyActivity.this, HomeNewActivity.class);
				break;
			case R.id.cancel:
				clickCancel();
				break;
		}
	}

	/** 联系老师 */
	private void callTeacher() {
		Teacher teacher = mOrder.getTeacher();
		// Without a teacher on the order, no dialog is shown.
		if (teacher != null) {
			String teacherName = teacher.getName();
			final String phoneNumber = teacher.getMobile();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("联系教练");
			builder.setMessage("要现在立即联系" + teacherName + "吗？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					/** 拨打教练电话 */
					Uri uri = Uri.parse("tel:" + phoneNumber);
					Intent intent = new Intent();
					// ACTION_CALL places the call directly instead of opening the dialer; Android
					// allows this only with the CALL_PHONE permission.
					intent.setAction("android.intent.action.CALL");
					intent.setData(uri);
					startActivity(intent);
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
	}

	/**
	 * 点击取消订单
	 */
	private void clickCancel() {
		/** 显示提示窗口 */
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("取消订单");
		builder.setMessage("确定要取消该订单吗？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				showProgressDialog("正在取消订单...");
				// The dialog stays up until one of the three callbacks dismisses it.
				OrderLogic.cancelOrder(mOrder.getId(), new OrderLogic.CancelOrderCallback() {
					@Override
					public void onCancelOrderSuccess(int order_id) {
						dismissProgressDialog();
						Toaster.showShort(PayCompletelyActivity.this, "取消订单成功");

                        /** 当前用户扣除订单的小时数
                         */
                        User user = User.getCurrentUser();
                        // Subtracts exactly the hours that onCreate added, then saves and
                        // announces the new total.
                        user.setHas_hour(user.getHas_hour() - mOrder.getQuantity());
                        User.setCurrentUser(user);

                        EventBus.getDefault().post(new HourChangedEvent());

						// This RESULT_OK also makes PayActivity finish through its request 9000.
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onCancelOrderFailure(int error_code, String error_msg) {
						dismissProgressDialog();
						// On failure the screen stays open with the server's message, and the
						// stored hours are left unchanged.
						Toaster.showShort(PayCompletelyActivity.this, error_msg);
					}

					@Override
					public void onCancelOrderError(Exception error) {
						dismissProgressDialog();
						HandleErrorsLogic.def(PayCompletelyActivity.this, error);
					}
				});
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
}
