/*
 * Shows one teacher's profile, parsed from the "extra_teacher" JSON extra, together with a preview
 * of up to two comments loaded in the background. onCreate fills the profile through updateView,
 * hides every comment block and then starts the loader, and onLoadComplete decides which blocks to
 * show. The "more" link and the comment count unlock only after a load returns at least two
 * comments, because only then is results stored for the count it passes to
 * StudentEvaluateActivity. The booking button checks login and the user's status flag before
 * opening BookingActivity, passing along the training field when one is known.
 */
package com.calvidor.app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melnykov.fab.FloatingActionButton;
import com.calvidor.app.R;
import com.calvidor.app.logic.CoachLogic;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.Comment;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.LoaderActivity;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.DateUtils;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TeacherDetailActivity extends LoaderActivity<Void, Result<ArrayList<Comment>>> implements View.OnClickListener {

    public static final String TAG = TeacherDetailActivity.class.getSimpleName();

    @ViewById(R.id.fab)
    private FloatingActionButton floatingActionButton;
    @ViewById(R.id.scrollview)
    private ScrollView mHomeScrollView;
    @ViewById(R.id.teacher_avatar)
    private ImageView teacher_avatar;           //教练头像
    @ViewById(R.id.price)
    private TextView price;                     //教练价格
    @ViewById(R.id.rate)
    private RatingBar rate;                     //教练平均评分条
    @ViewById(R.id.rate_number)
    private TextView rate_number;               //教练平均评分数字
    @ViewById(R.id.driving_age)
    private TextView driving_age;               //驾龄
    @ViewById(R.id.teaching_age)
    private TextView teaching_age;              //教龄
    @ViewById(R.id.teaching_hours)
    private TextView teaching_hours;            //教学时间
    @ViewById(R.id.profile)
    private TextView profile;                   //教练简介
    @ViewById(R.id.booking)
    private Button booking;                     //立即预约按钮
    @ViewById(R.id.rest)
    private TextView rest;                      //休息按钮
    @ViewById(R.id.to_rate_number)
    private TextView to_rate_number;            //评论人数
    @ViewById(R.id.training_field)
    private TextView training_field;            //训练场名称
    @ViewById(R.id.training_address)
    private TextView training_address;          //训练场地址
    @ViewById(R.id.training_weekdays)
    private TextView training_weekdays;         //平时上课时间
    @ViewById(R.id.training_weekends)
    private TextView training_weekends;         //周末上课时间
    @ViewById(R.id.training_maps)
    private ImageView training_maps;            //训练场地图MAP

    @ViewById(R.id.comment_layout)
    private LinearLayout comment_layout;        //評價父布局，可以用来隐藏
    @ViewById(R.id.avatar_student_1)
    private RoundedImageView avatar_student_1;  //评价学员1的头像
    @ViewById(R.id.name_student_1)
    private TextView name_student_1;            //评价学员1的名字
    @ViewById(R.id.date_student_1)
    private TextView date_student_1;            //评价学员1的时间
    @ViewById(R.id.rate_student_1)
    private RatingBar rate_student_1;           //评价学员1的评分条
    @ViewById(R.id.content_student_1)
    private TextView content_student_1;         //评价学员1的内容
    @ViewById(R.id.comment_item1_layout)
    private LinearLayout comment_item1_layout;  //評價父布局1，可以用来隐藏

    @ViewById(R.id.more_evaluate)
    private TextView mMoreEvaluate;             //查看更多评价
    @ViewById(R.id.avatar_student_2)
    private RoundedImageView avatar_student_2;  //评价学员2的头像
    @ViewById(R.id.name_student_2)
    private TextView name_student_2;            //评价学员2的名字
    @ViewById(R.id.date_student_2)
    private TextView date_student_2;            //评价学员2的时间
    @ViewById(R.id.rate_student_2)
    private RatingBar rate_student_2;           //评价学员2的评分条
    @ViewById(R.id.content_student_2)
    private TextView content_student_2;         //评价学员2的内容
    @ViewById(R.id.comment_item2_layout)
    private LinearLayout comment_item2_layout;  //評價父布局2，可以用来隐藏

    /**
     * Parsed in onCreate and null-checked in updateView and onClickBooking.
     */
    private Teacher mTeacher;                    //教练
    /**
     * Parsed from "extra_bind_field" and possibly null; updateView uses it for the field name when
     * the teacher has no field list, and booking forwards it.
     */
    private TrainField mTrainField;              //训练场
    /**
     * Set only when the load returns at least two comments; its total is what the comment list
     * screen receives.
     */
    private Result<ArrayList<Comment>> results; //评论结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail);
        mTeacher = Teacher.parseObject(getIntent().getStringExtra("extra_teacher"));
        mTrainField = TrainField.parseObject(getIntent().getStringExtra("extra_bind_field"));

        booking.setOnClickListener(this);
        mMoreEvaluate.setOnClickListener(this);
        teacher_avatar.setOnClickListener(this);
        to_rate_number.setOnClickListener(this);

        // 默认为不可点击， 请求网络之后可点击查看
        mMoreEvaluate.setClickable(false);
        // Must come after setOnClickListener, which makes a view clickable again; onLoadComplete
        // re-enables both views.
        to_rate_number.setClickable(false);

        //更新教练数据
        updateView();

        //默认情况下  隐藏所有的评论体
        comment_layout.setVisibility(View.GONE);
        // All comment blocks start hidden, and onLoadComplete reveals only those it has comments
        // for.
        comment_item1_layout.setVisibility(View.GONE);
        comment_item2_layout.setVisibility(View.GONE);

        //重新開始載入
        restartLoader();

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.fab) {
                }

            }
        });
    }

    /**
     * 点击预约按钮
     */
    private void onClickBooking() {
        // Stops here when UserLogic.checkIsLogged reports no logged-in user.
        if (!UserLogic.checkIsLogged(TeacherDetailActivity.this, true)) return;
        if (mTeacher != null) {
            // A status flag below 6 blocks booking with a toast, e.g. 5 stops here while 6
            // continues.
            if (User.getCurrentUser().getStatus_flag() < 6) {
                Toaster.showShort(this, "你还没有通过科目一哦，需要考完科目一才能约车哦~");
                return;
            }
            // The placeholder text that updateView writes when no field is known also serves as
            // the marker that booking cannot choose a field.
            if (mTrainField == null && training_field.getText().toString().equals("训练场显示错误")) {
                Toaster.showShort(this, "无法找到对应的训练场哦，请联系小萌说明相关问题~");
            } else if (mTrainField != null) {
                // With a bound field, both the teacher and the field go to the booking screen.
                ActivityUtils.startActivity(this, BookingActivity.class, new HashMap<String, Object>() {{
                    put("extra_teacher", mTeacher.toJSONString());
                    put("extra_bind_field", mTrainField.toJSONString());
                }});
            } else {
                // No bound field, but the teacher's own field list gave a name, so only the
                // teacher is passed.
                ActivityUtils.startActivity(this, BookingActivity.class, new HashMap<String, Object>() {{
                    put("extra_teacher", mTeacher.toJSONString());
                }});
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_teacher_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Result<ArrayList<Comment>> loadInBackground() throws Exception {
        // Only page 1 is needed because the preview shows at most the first two comments.
        return CoachLogic.getTeacherComments(mTeacher.getId(), 1);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Comment>> data) {
        // Scrolls to the top on every completion, before the null check.
        mHomeScrollView.scrollTo(0, 0);
        if (data == null) return;
        if (data.isSuccess()) {
            final ArrayList<Comment> comments = data.getData();
            // Sizes map to blocks: 0 hides the whole section, 1 shows only the first item, and 2
            // or more show both.
            ViewUtils.setGone(comment_layout, comments.size() == 0);
            ViewUtils.setGone(comment_item1_layout, comments.size() < 1);
            ViewUtils.setGone(comment_item2_layout, comments.size() < 2);
            if (comments.size() <= 2) {
                // The "more" link is only ever hidden here, so with three or more comments it
                // keeps its layout visibility.
                mMoreEvaluate.setVisibility(View.GONE);
            }
            Comment comment;
            if (comments.size() >= 1) {
                comment = comments.get(0);
                String anonymous = comment.getAnonymous();
                // An anonymous value of "1" masks the name and skips the avatar, so the avatar
                // keeps the image it already had.
                if (anonymous != null && Integer.valueOf(anonymous) == 1) {
                    name_student_1.setText("*****");
                } else {
                    name_student_1.setText(comment.getUser().getName());
                    ViewUtils.setUserAvatarUrl(comment.getUser().getAvatar_thumb_url(), avatar_student_1);
                }
                date_student_1.setText(DateUtils.toYyyyMMdd(comment.getCreated_at()));
                rate_student_1.setRating(comment.getRate());
                content_student_1.setText(comment.getContent());
            }
            if (comments.size() >= 2) {
                comment = comments.get(1);
                String anonymous = comment.getAnonymous();
                if (anonymous != null && Integer.valueOf(anonymous) == 1) {
                    name_student_2.setText("*****");
                } else {
                    name_student_2.setText(comment.getUser().getName());
                    ViewUtils.setUserAvatarUrl(comment.getUser().getAvatar_thumb_url(), avatar_student_2);
                }
                date_student_2.setText(DateUtils.toYyyyMMdd(comment.getCreated_at()));
                rate_student_2.setRating(comment.getRate());
                content_student_2.setText(comment.getContent());
                // Storing the result and enabling both links happen only with two or more
                // comments, so results is non-null whenever those links are clickable.
                results = data;
                mMoreEvaluate.setClickable(true);
                to_rate_number.setClickable(true);
            }
        }
    }

    /**
     * 更新Ui数据
     */
    private void updateView() {
        Teacher data = mTeacher;
        // A null teacher leaves every view with its layout defaults.
        if (data != null) {
            Log.e(TAG, mTeacher.toJSONString());
            setTitle(data.getName());
            ViewUtils.setImageUrl(data.getAvatar_url(), teacher_avatar,
                    R.mipmap.ic_teacher_default_photo, R.mipmap.ic_teacher_default_photo, R.mipmap.ic_teacher_default_photo, null, null);
            // The price is an integer per hour; the rating is shown with one decimal, e.g. 4.56
            // becomes "4.6分".
            price.setText(String.format("%d元/时", data.getPrice()));
            rate.setRating(mTeacher.getRate());
            rate_number.setText(String.format("%.1f分", data.getRate()));
            to_rate_number.setText(String.format("%d人评价", data.getComment_count()));//评论数
            driving_age.setText(String.format("%d年", data.getDriving_age()));
            teaching_age.setText(String.format("%d年", data.getTeaching_age()));
            teaching_hours.setText(String.format("%d人", data.getHas_hour()));
            if (TextUtils.isEmpty(data.getProfile())) {
                profile.setText("暂无简介");
            } else {
                profile.setText(data.getProfile());
            }
            ViewUtils.setGone(profile, false);
            // Invisible rather than gone, so a zero count keeps its space in the layout.
            ViewUtils.setInvisible(to_rate_number, data.getComment_count() <= 0);
            // A teacher status flag of 0 shows the rest label instead of the booking button; any
            // other value shows the button.
            if (data.getStatus_flag() == 0) {
                ViewUtils.setGone(booking, true);
                ViewUtils.setGone(rest, false);
            } else {
                ViewUtils.setGone(booking, false);
                ViewUtils.setGone(rest, true);
            }
            // The field comes from the teacher's first training field; an empty list gives the
            // placeholder, a null list falls back to mTrainField, and with neither the placeholder
            // is shown again.
            if (data.getTrain_fields() != null) {
                training_field.setText(data.getTrain_fields().isEmpty() ? "训练场显示错误" : data.getTrain_fields().get(0).getName());
                training_address.setText(data.getTrain_fields().isEmpty() ? "训练场显示错误" : data.getTrain_fields().get(0).getAddress());
            } else if (mTrainField != null) {
                training_field.setText(mTrainField.getName());
                training_address.setText(mTrainField.getAddress());
            } else {
                training_field.setText("训练场显示错误");
                training_address.setText("训练场显示错误");
            }
            //目前训练场时间统一
            training_weekdays.setText("08:00 ~ 18:00");
            // Both weekday and weekend hours are fixed strings, not taken from the teacher or
            // field.
            training_weekends.setText("08:00 ~ 18:00");
            // The map image is always hidden.
            training_maps.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the "more" link and the count text open the full comment list, and both are
        // unclickable until a load returns two comments.
        if (v.getId() == R.id.more_evaluate || v.getId() == R.id.to_rate_number) {
            if (!UserLogic.checkIsLogged(TeacherDetailActivity.this, true)) return;
            ActivityUtils.startActivity(TeacherDetailActivity.this, StudentEvaluateActivity.class, new HashMap<String, Object>() {{
                put("extra_teacher_id", mTeacher.getId());
                // The total comes from the loaded result, not from the teacher's comment_count
                // shown in to_rate_number.
                put("extra_comment_count", results.getTotal());
            }});
        } else if (v.getId() == R.id.booking) {
            onClickBooking();
        }
    }
}
