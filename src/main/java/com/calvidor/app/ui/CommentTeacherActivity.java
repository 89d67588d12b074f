/*
 * Lets the student rate and comment on the teacher of one order, which arrives as JSON in
 * "extra_order". The screen closes at once when no order can be parsed. Otherwise it shows a
 * teacher card, keeps a rating the user drags down from going to zero, and submits through
 * OrderLogic.commentOrder. On success it locks the inputs, posts EvaluateFinishedEvent, and swaps
 * ok_layout for done_layout, which offers "book again" and "back home". When the rating is below
 * five it also opens a non-cancelable dialog that can lead to FeedbackActivity. Failures show a
 * toast, and exceptions go to HandleErrorsLogic.
 */
package com.calvidor.app.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import com.calvidor.app.util.ActivityUtils;
import cn.blankapp.util.Keyboard;
import cn.blankapp.widget.Toaster;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.R;
import com.calvidor.app.event.EvaluateFinishedEvent;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.OrderLogic;
import com.calvidor.app.model.Order;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CommentTeacherActivity extends BaseActivity implements OrderLogic.CommentOrderCallback {

    @ViewById(R.id.comment_rate)
    private RatingBar mRate;
    @ViewById(R.id.content)
    private EditText mContent;
    @ViewById(R.id.anonymous)
    private CheckBox mAnonymous;
    @ViewById(R.id.ok)
    private Button mOk;
    @ViewById(R.id.book_again)
    private Button book_again;
    @ViewById(R.id.back_home)
    private Button back_home;
    @ViewById(R.id.done_layout)
    private LinearLayout done_layout;

    /**
     * Assigned once in onCreate, and read by bind and by every click and success handler
     * afterwards.
     */
    private Order mOrder;

    @ViewById(R.id.ok_layout)
    private LinearLayout ok_layout;

    @ViewById(R.id.name)
    private TextView name;
    @ViewById(R.id.price)
    private TextView price;
    @ViewById(R.id.rate)
    private RatingBar rate;
    @ViewById(R.id.training_field)
    private TextView training_field;
    @ViewById(R.id.profile)
    private TextView profile;
    @ViewById(R.id.avatar)
    private RoundedImageView avatar;
    @ViewById(R.id.teach_number)
    private TextView teach_number;
    @ViewById(R.id.rest)
    private TextView rest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_teacher);

        mOrder = Order.parseObject(getIntent().getStringExtra("extra_order"));
        if (mOrder == null) {//没有订单数据，直接退出
            finish();
        } else {
            // bind also reads mOrder's training field, so mOrder must be assigned before this
            // call.
            bind(mOrder.getTeacher());
            mRate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only a change made by the user is raised back to 1, so the user cannot leave
                    // a rating of 0, while changes made in code pass through untouched.
                    if (fromUser && rating == 0.0f) {
                        mRate.setRating(1.0f);
                    }
                }
            });
            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int order_id = mOrder.getId();
                    String content = mContent.getText().toString();
                    // The cast drops any fraction, so a rating of 3.5 is submitted as 3.
                    int rate = (int) mRate.getRating();
                    int anonymous = mAnonymous.isChecked() ? 1 : 0;

                    // Only an empty comment is rejected here, and the rating needs no check
                    // because of the listener above.
                    if (TextUtils.isEmpty(content)) {
                        ViewUtils.setError(mContent, getString(R.string.error_required_comment_content));
                        Keyboard.showSoftInput(mContent);
                    } else {
                        showProgressDialog("正在评价教练...");
                        // The teacher id is taken from the order itself, not from the nested
                        // teacher object.
                        OrderLogic.commentOrder(mOrder.getTeacher_id(), order_id, content, rate, anonymous, CommentTeacherActivity.this);
                    }
                }
            });

            book_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Teacher data = mOrder.getTeacher();
                    ActivityUtils.startActivity(CommentTeacherActivity.this, TeacherDetailActivity.class, new HashMap<String, Object>() {
                        {
                            // Both the id and the full JSON are passed, and this screen is
                            // finished so that going back from the detail screen skips it.
                            put("extra_teacher_id", data.getId());
                            put("extra_teacher", data.toJSONString());
                        }
                    });
                    finish();
                }
            });

            back_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.backHomeActivity();
                }
            });
        }
    }

    /**
     * Fills the teacher card from the order's teacher, using the order for the training field
     * name. %d in String.format needs getPrice and getHas_hour to return integer types, or
     * formatting throws.
     */
    public void bind(Teacher data) {
        name.setText(data.getName());
        price.setText(String.format("%d元/时", data.getPrice()));
        training_field.setText(mOrder.getTrain_field() == null ? "信息显示错误" : mOrder.getTrain_field().getName());
        profile.setText(data.getProfile());
        rate.setRating(data.getRate());
        teach_number.setText(String.format("已教%d学时", data.getHas_hour()));
        ViewUtils.setTeacherAvatarUrl(data.getAvatar_thumb_url(), avatar);

        // The profile is always hidden, and teach_number is first forced visible so that the next
        // line alone decides whether it shows.
        profile.setVisibility(View.GONE);
        teach_number.setVisibility(View.VISIBLE);
        // With has_hour 0 the line is gone, and with 12 it shows the formatted count.
        ViewUtils.setGone(teach_number, data.getHas_hour() == 0);
        // The price is made invisible rather than gone, so it still keeps its space in the layout.
        ViewUtils.setInvisible(price, true);
        ViewUtils.setGone(rest, true);
    }

    @Override
    public void onCommentOrderSuccess() {
        dismissProgressDialog();

        // The inputs are locked so the submitted comment and rating can no longer change, and the
        // submit button disappears with ok_layout below.
        mContent.setEnabled(false);
        mRate.setEnabled(false);

        EventBus.getDefault().post(new EvaluateFinishedEvent());

        // setGone with false shows done_layout, which swaps the submit area for the follow-up
        // buttons.
        ViewUtils.setGone(done_layout, false);
        ViewUtils.setGone(ok_layout, true);

        // 非满星弹窗提醒
        if (!(mRate.getRating() >= 5)) {
            // 不满分
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog is non-cancelable, so it closes only through its own two buttons.
            builder.setCancelable(false);
            final AlertDialog d = builder.create();
            d.show();
            // The custom layout is set after show(), and its buttons are then looked up from that
            // layout.
            d.setContentView(R.layout.dialog_not_satisfied_this_teacher);
            d.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    final Order data = mOrder;
                    // The feedback screen gets the order id, the order number and the full order
                    // JSON, and this screen is then finished.
                    ActivityUtils.startActivity(CommentTeacherActivity.this, FeedbackActivity.class, new HashMap<String, Object>() {
                        {
                            put("extra_order_id", data.getId());
                            put("extra_order_no", data.getOrder_no());
                            put("extra_order", data.toJSONString());
                        }
                    });
                    finish();
                }
            });
            d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog, leaving this screen on done_layout.
                    d.dismiss();
                }
            });
        }
    }

    @Override
    public void onCommentOrderFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        // The error code is not used, and only the message is shown.
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onCommentOrderError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }
}
