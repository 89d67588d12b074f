/*
 * Shows one order's details and lets the user pay, cancel or comment on it, call the coach, or
 * open map navigation to the training field. onCreate reads an order id and/or order JSON from the
 * intent and renders whatever it has at once through updateView. It then starts the loader, whose
 * background fetch by id replaces mOrder and renders again. updateView rebuilds the progress
 * fragment, fills texts and amounts, binds click handlers that capture the order being rendered,
 * and sets which controls show by order status. A cancel, whether the user confirms it or the
 * payment timeout triggers it, subtracts the order's hours from the cached current user, posts
 * HourChangedEvent and reloads the order.
 */
package com.calvidor.app.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.calvidor.app.model.TrainField;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.LoaderActivity;
import com.calvidor.app.ui.fragment.OrderProgressFragment;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.DateUtils;
import com.calvidor.app.util.ViewUtils;

import java.net.URISyntaxException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * The loader takes no arguments and yields a Result wrapping an Order. The activity is the
 * callback for cancel requests from the button and for the progress fragment's payment timeout.
 */
public class OrderDetailActivity extends LoaderActivity<Void, com.calvidor.app.model.Result<Order>> implements OrderLogic.CancelOrderCallback,
		OrderProgressFragment.TimeOutCallback {

	public static final String TAG = OrderDetailActivity.class.getSimpleName();
	/**
	 * Id the loader fetches by; 0 means no id extra was passed, and it is then taken from the
	 * parsed order when one exists.
	 */
	private int mOrderId;
	/**
	 * Last order rendered; null until the intent JSON parses or a load succeeds, and updateView
	 * draws nothing while it is null.
	 */
	private Order mOrder;

	/**
	 * Recreated on every updateView, so each render replaces the previous fragment in the
	 * order_progress container.
	 */
	private OrderProgressFragment orderProgressFragment;

	@ViewById(R.id.navigation)
	private ImageButton mNavigation;
	@ViewById(R.id.order_no)
	private TextView order_no;
	@ViewById(R.id.order_status)
	private TextView order_status;
	@ViewById(R.id.pay_status)
	private TextView pay_status;
	@ViewById(R.id.created_at)
	private TextView create_at;
	@ViewById(R.id.amount)
	private TextView amount;
	@ViewById(R.id.promotion_amount)
	private TextView promotion_amount;
	@ViewById(R.id.sale_amount)
	private TextView sale_amount;
	@ViewById(R.id.teacher_avatar)
	private RoundedImageView teacher_avatar;
	@ViewById(R.id.teacher_name)
	private TextView teacher_name;
	@ViewById(R.id.training_field)
	private TextView training_field;
	@ViewById(R.id.pay_now)
	private Button pay_now;
	@ViewById(R.id.cancel_order)
	private Button cancel_order;
	@ViewById(R.id.comment_order)
	private Button comment_order;
	@ViewById(R.id.call_teacher)
	private Button call_teacher;
	@ViewById(R.id.created_at_layout)
	private LinearLayout create_at_layout;
	@ViewById(R.id.pay_layout)
	private LinearLayout pay_layout;
	@ViewById(R.id.call_layout)
	private LinearLayout call_layout;
	@ViewById(R.id.teacher_info_layout)
	private LinearLayout teacher_info_layout;
	@ViewById(R.id.rate)
	private RatingBar mRate;
	@ViewById(R.id.training_address)
	private TextView training_address;
	@ViewById(R.id.duration_study)
	private TextView mStudyDuration;
	@ViewById(R.id.time_study)
	private TextView mTimeStudy;
	@ViewById(R.id.date_study)
	private TextView mDateStudy;
	@ViewById(R.id.week_study)
	private TextView mWeekStudy;
	@ViewById(R.id.contact_coach)
	private TextView mContactCoach;
	@ViewById(R.id.divide_line)
	private View mDivideLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		// Both extras are optional: an id alone loads the order from the server, and JSON alone is
		// shown at once with its id used for the reload. For example, no id extra (0) plus JSON
		// with id 42 gives mOrderId 42.
		mOrderId = getIntent().getIntExtra("extra_order_id", 0);
		mOrder = Order.parseObject(getIntent().getStringExtra("extra_order"));
		if (mOrderId == 0 && mOrder != null) {
			mOrderId = mOrder.getId();
		}

		// Renders the cached order before the network result arrives, so the screen is filled
		// while loading; with a null order it does nothing.
		updateView();

		// Runs loadInBackground off the main thread; onLoadComplete then receives its result.
		restartLoader();
	}

	@Override
	public com.calvidor.app.model.Result<Order> loadInBackground() throws Exception {
		// If no id could be found, mOrderId is still 0 and the request is made with 0.
		return OrderLogic.getOrderById(mOrderId);
	}

	@Override
	public void onLoadComplete(com.calvidor.app.model.Result<Order> result) {
		Log.e(TAG, ">>>onLoadComplete");
		// A null result is ignored; a failed result shows its message as a toast and keeps the
		// current view.
		if (result != null) {
			Log.e(TAG, JSON.toJSONString(result));
			if (result.isSuccess()) {
				// Replaces the cached order and id, so later pay, comment and cancel actions use
				// the server copy.
				mOrder = result.getData();
				mOrderId = mOrder.getId();
				updateView();
			} else {
				Toaster.showShort(this, result.getMsg());
			}
		}
	}

	/**
	 * 调用百度地图导航
	 */
	private void openNavigation(Order data) {
		// Callers bind this only after checking that the training field is non-null.
		TrainField field = data.getTrain_field();
		String name = field.getName();
		String longitude = field.getLongitude();
		String latitude = field.getLatitude();
		String address = field.getAddress();
		try {
			// Coordinates go in latitude,longitude order, and name and address are URI-encoded so
			// spaces or '&' in them cannot break the query.
			String intentStr = "intent://map/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name)
					+ "&content=" + Uri.encode(address) + "&src=ExampleCompany|ExampleApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

			// If the intent: URI fails to parse, or no installed app handles it
			// (ActivityNotFoundException), control falls to the same Baidu Map web marker URL
			// below.
			final Intent intent = Intent.getIntent(intentStr);
			startActivity(intent); // 启动调用
		} catch (URISyntaxException e) {
			// Same marker query as the app link plus output=html, opened by whatever handles
			// ACTION_VIEW for http URLs.
			String url = "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name)
					+ "&content=" + Uri.encode(address) + "&output=html&src=ExampleCompany|ExampleApp";

			Log.e("TRAIN", url);
			// 打开网页版百度地图
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse(url));
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			// 未安装百度地图,打开网页版
			String url = "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name)
					+ "&content=" + Uri.encode(address) + "&output=html&src=ExampleCompany|ExampleApp";

			Log.e("TRAIN", url);

			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse(url));
			startActivity(it);
		}
	}

	private void updateView() {
		// Held as a final local so the listeners below keep acting on this order even after mOrder
		// is replaced; the next render binds them again with the newer order.
		final Order data = mOrder;

		if (data != null) {
			Log.e(TAG, ">>>DATA:" + data.toJSONString());

			// The fragment receives status, comment flag and creation time; this activity
			// implements its TimeOutCallback, which is handled in OnTimeOut.
			orderProgressFragment = OrderProgressFragment.newInstance(data.getStatus(), data.isCan_comment(),
					data.getCreated_at());
			FragmentManager fragManager = getSupportFragmentManager();

			final FragmentTransaction ft = fragManager.beginTransaction();
			ft.replace(R.id.order_progress, orderProgressFragment);
			// The replace is committed on a later main-thread message rather than inside the
			// current call, so it runs after the caller (onCreate or onLoadComplete) returns.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// 防止Can not perform this action after onSaveInstanceState问题.
					ft.commitAllowingStateLoss();
				}
			});

			order_status.setText(data.getStatus_word());

			// With no teacher the rating keeps its previous value.
			if (data.getTeacher() != null) {
				mRate.setRating(data.getTeacher().getRate());
			}
			// For example, a quantity of 2 shows "2个学时".
			mStudyDuration.setText(String.format("%d个学时", data.getQuantity()));
			mDateStudy.setText(DateUtils.toYyyyMMdd(data.getBook_time()));
			mWeekStudy.setText(DateUtils.getWeek(DateUtils.toMillis(data.getBook_time())));
			// The range runs from the booking time plus 0 hours to the booking time plus quantity
			// hours, so a 2-hour order spans two hours from its start.
			mTimeStudy.setText(DateUtils.addHourStr(data.getBook_time(), 0) + " - " + DateUtils.addHourStr(data.getBook_time(), data.getQuantity()));

			// Without a training field the address text and navigation listener keep what an
			// earlier render set.
			if (data.getTrain_field() != null) {
				training_address.setText(data.getTrain_field().getAddress());

				// 导航
				mNavigation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Navigation opens only when the scale animation ends, so the tap feedback
						// plays first.
						AnimationSet set = ViewUtils.setAnimationWithScale(v);
						set.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								openNavigation(data);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
					}
				});
			}

			if (data.getTeacher() != null) {

				// Type 1 orders show the launcher icon and the subject in place of teacher
				// details, clear the field and duration texts, and hide the teacher info block.
				if (data.getType() == 1) {
					teacher_avatar.setImageResource(R.mipmap.ic_launcher);
					teacher_name.setText(data.getSubject());
					training_field.setText("");
					mStudyDuration.setText("");
					ViewUtils.setGone(teacher_info_layout, true);
				} else {
					final Teacher teacher = data.getTeacher();
					ViewUtils.setTeacherAvatarUrl(teacher.getAvatar_thumb_url(), teacher_avatar);
					teacher_name.setText(teacher.getName());
					// Placeholder text when the order has no training field; the later null check
					// sets the field name again when one exists.
					training_field.setText(String.valueOf(data.getTrain_field() == null ? "信息显示错误" : data.getTrain_field().getName()));
					// A confirm dialog comes before dialing; its positive button starts an
					// ACTION_CALL with a tel: URI built from the teacher's mobile, which Android
					// allows only with the call-phone permission.
					mContactCoach.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
							builder.setTitle("联系教练");
							builder.setMessage("要现在立即联系教练吗？");
							builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Uri uri = Uri.parse("tel:" + teacher.getMobile());
									Intent intent = new Intent();
									intent.setAction("android.intent.action.CALL");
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
					});

					if (data.getTrain_field() != null) {
						training_field.setText(String.valueOf(data.getTrain_field().getName()));
					}
				}
			} else {
				// With no teacher, the avatar is loaded from an empty URL and the name and field
				// texts are cleared.
				ViewUtils.setTeacherAvatarUrl("", teacher_avatar);

				teacher_name.setText("");
				training_field.setText("");
			}

			// Amounts are shown as the order returns them, followed by the 元 suffix.
			amount.setText(String.valueOf(data.getAmount()) + "元");

			promotion_amount.setText(String.valueOf(data.getPromotion_amount()) + "元");

			// The sale line shows a negated discount: the coupon's money when a coupon is
			// attached, otherwise the order's discount. For example, a coupon of 20 displays
			// "-20元".
			if (data.isHas_coupon() && data.getCoupon() != null) {
				sale_amount.setText(String.valueOf(data.getCoupon().getMoney() * -1) + "元");
			} else {
				sale_amount.setText(String.valueOf(data.getDiscount() * (-1) + "元"));
			}

			// Confirming shows a progress dialog and calls cancelOrder with this activity as
			// callback; each of the three cancel callbacks below dismisses that dialog.
			cancel_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
					builder.setTitle("取消订单");
					builder.setMessage("确定要取消该订单吗？");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showProgressDialog("正在取消订单...");
							OrderLogic.cancelOrder(data.getId(), OrderDetailActivity.this);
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
			});

			pay_now.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the same two extra keys this activity reads in onCreate.
					ActivityUtils.startActivity(OrderDetailActivity.this, PayActivity.class, new HashMap<String, Object>() {
						{
							put("extra_order", data.toJSONString());
							put("extra_order_id", data.getId());
						}
					});
				}
			});

			comment_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the order id and JSON under the same keys used for paying.
					ActivityUtils.startActivity(OrderDetailActivity.this, CommentTeacherActivity.class, new HashMap<String, Object>() {
						{
							put("extra_order_id", data.getId());
							put("extra_order", data.toJSONString());
						}
					});
				}
			});
			order_no.setText(data.getOrder_no());
			// Creation time is formatted with both date and time of day.
			create_at.setText(DateUtils.toYyyyMMdd_HHmmss(data.getCreated_at()));
			// Action buttons and layouts start hidden, and the status label, cancel button and coach
			// entry shown, on each render. The status switch below changes the ones that apply.
			ViewUtils.setGone(pay_layout, true);
			ViewUtils.setGone(call_layout, true);
			ViewUtils.setGone(pay_now, true);
			ViewUtils.setGone(comment_order, true);
			ViewUtils.setGone(order_status, false);
			ViewUtils.setGone(cancel_order, false);
			ViewUtils.setGone(mDivideLine, false);
			ViewUtils.setGone(mContactCoach, false);

			// Statuses 0, 1 and 2 swap the order-status label for the pay-status label, 101
			// reveals the pay button, 102 shows the pay layout with no buttons in it and red
			// status text, 103 may offer commenting, and 104 tints the status blue. Any other
			// value keeps the defaults set just above.
			switch (data.getStatus()) {
				case 0: // 已退款
					pay_status.setText("已退款");
					pay_status.setVisibility(View.VISIBLE);
					order_status.setVisibility(View.GONE);
					// When accept status is 2, the coach entry becomes a grey, non-clickable label
					// with a busy icon showing the status word; otherwise the entry and its
					// divider are hidden.
					if (data.getAccept_status() == 2) {
						Drawable drawableTop = getResources().getDrawable(R.mipmap.ic_teacher_busy);
						// setCompoundDrawables draws with the bounds already set on the drawable,
						// so they are set here to its minimum size.
						drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
								drawableTop.getMinimumHeight());
						mContactCoach.setCompoundDrawables(null, drawableTop, null, null);
						mContactCoach.setTextColor(getResources().getColor(R.color.primaryOrderGray));
						mContactCoach.setText(data.getStatus_word());
						mContactCoach.setClickable(false);
					} else {
						mDivideLine.setVisibility(View.GONE);
						mContactCoach.setVisibility(View.GONE);
					}
					break;
				case 1:
					order_status.setVisibility(View.GONE);
					pay_status.setVisibility(View.VISIBLE);
					pay_status.setText("已退款");

					mDivideLine.setVisibility(View.GONE);
					mContactCoach.setVisibility(View.GONE);
					break;
				case 2:
					order_status.setVisibility(View.GONE);
					pay_status.setVisibility(View.VISIBLE);
					pay_status.setText(data.getStatus_word());

					mDivideLine.setVisibility(View.GONE);
					mContactCoach.setVisibility(View.GONE);
					break;
				case 101:// 未支付
					ViewUtils.setGone(pay_layout, false);
					ViewUtils.setGone(pay_now, false);
					order_status.setVisibility(View.GONE);
					pay_status.setText(data.getStatus_word());

					break;
				case 102:
					ViewUtils.setGone(pay_layout, false);
					// Cancel stays visible inside the pay layout because the defaults leave it
					// shown.
					ViewUtils.setGone(comment_order, true);
					ViewUtils.setGone(pay_now, true);
					order_status.setTextColor(getResources().getColor(R.color.primaryOrderRed));
					break;
				case 103:
					order_status.setVisibility(View.GONE);
					// The comment button appears only when commenting is allowed, and cancel is
					// then hidden; otherwise cancel keeps its default visibility.
					if (data.isCan_comment()) {
						Log.e(TAG, ">>>haha" + data.isCan_comment());
						pay_layout.setVisibility(View.VISIBLE);
						comment_order.setVisibility(View.VISIBLE);
						cancel_order.setVisibility(View.GONE);
					}

					break;
				case 104:
					// Both layouts are already hidden by the defaults, so only the status colour
					// changes for this status.
					ViewUtils.setGone(pay_layout, true);
					ViewUtils.setGone(call_layout, true);
					order_status.setTextColor(getResources().getColor(R.color.primaryOrderBlue));
					break;
				default:
					break;
			}

		}

	}

	@Override
	public void onCancelOrderSuccess(int order_id) {
		Log.e(TAG, ">>>onCancelOrderSuccess");
		dismissProgressDialog();

		User user = User.getCurrentUser();
		user.setHas_hour(user.getHas_hour() - mOrder.getQuantity());
		User.setCurrentUser(user);

		EventBus.getDefault().post(new HourChangedEvent());
		restartLoader();
	}

	@Override
	public void onCancelOrderFailure(int errorCode, String errorMessage) {
		Log.e(TAG, ">>>onCancelOrderFailure");
		dismissProgressDialog();

		Toaster.showShort(this, errorMessage);
	}

	@Override
	public void onCancelOrderError(Exception e) {
		Log.e(TAG, ">>>onCancelOrderError");
		dismissProgressDialog();

		HandleErrorsLogic.def(this, e);
	}

	@Override
	public void OnTimeOut() {
		pay_layout.setVisibility(View.GONE);
		OrderLogic.cancelOrder(mOrder.getId(), new OrderLogic.CancelOrderCallback() {
			@Override
			public void onCancelOrderSuccess(int order_id) {
				Log.e(TAG, ">>>onCancelOrderSuccess");

				User user = User.getCurrentUser();
				// Same hour deduction as a manual cancel, using the quantity of the order
				// currently cached in mOrder.
				user.setHas_hour(user.getHas_hour() - mOrder.getQuantity());
				User.setCurrentUser(user);

				EventBus.getDefault().post(new HourChangedEvent());
				restartLoader();
				// Tells the user that payment timed out and the order must be placed again.
				Toaster.showShort(OrderDetailActivity.this, "支付超时，请重新下单");
				restartLoader();
			}

			@Override
			public void onCancelOrderFailure(int errorCode, String errorMessage) {
				Log.e(TAG, ">>>onCancelOrderFailure");
				// Timeout cancels that fail only toast the server message, leaving the pay layout
				// hidden.
				Toaster.showShort(OrderDetailActivity.this, errorMessage);
			}

			@Override
			public void onCancelOrderError(Exception e) {
				Log.e(TAG, ">>>onCancelOrderError");
				HandleErrorsLogic.def(OrderDetailActivity.this, e);
			}
		});

	}
}
