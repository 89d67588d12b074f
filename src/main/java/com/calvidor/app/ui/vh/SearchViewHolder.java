/*
 * Renders one search result row that may be a coach or a training field. Its layout holds the
 * views for both, and the caller picks bindTeacher or bindField for each item. bindTeacher fills
 * the name, price, rating, learner count, avatar and exam type. bindField fills the field name,
 * address, coach count and distance, wires the navigation button to the caller's listener, and
 * rebuilds a row of good and bad tag chips. Both methods do nothing for a null item.
 */
package com.calvidor.app.ui.vh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.R;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.ViewHolder;
import com.calvidor.app.util.DensityUtil;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;
import com.wefika.flowlayout.FlowLayout;

public class SearchViewHolder extends ViewHolder {

    @ViewById(R.id.avatar)                  private RoundedImageView avatar;
    @ViewById(R.id.coach_name)              private TextView name;
    @ViewById(R.id.training_field)          private TextView training_field;
    @ViewById(R.id.price)                   private TextView price;
    @ViewById(R.id.rate)                    private RatingBar rate;
    @ViewById(R.id.rest)                    private TextView rest;
    @ViewById(R.id.teach_number)            private TextView teach_number;
    @ViewById(R.id.type)                    private TextView mType;
    @ViewById(R.id.field_name)              private TextView field_name;
    @ViewById(R.id.teacher_count)           private TextView teacher_count;
    @ViewById(R.id.distance)                private TextView distance;
    @ViewById(R.id.address)                 private TextView address;
    @ViewById(R.id.navigation)              private ImageButton navigation;
    @ViewById(R.id.coach_item)              private LinearLayout mCoachItem;
    @ViewById(R.id.flow_layout)             private FlowLayout mFlowLayout;
    @ViewById(R.id.divide_line) private View mDivideLine;

    public SearchViewHolder(View itemView) {
        super(itemView);
    }

    public void bindTeacher(Teacher teacher) {
        if(teacher != null) {
            name.setText(teacher.getName());

            // The price is shown per hour as a whole number, so a price of 120 reads "120元/时".
            price.setText(String.format("%d元/时", teacher.getPrice()));

            // Only the first training field's name is shown. An empty list falls back to a fixed
            // error text instead of calling get(0), which would throw on an empty list.
            String trainFieldName = (teacher.getTrain_fields().isEmpty() ? "信息显示错误" : teacher.getTrain_fields()
                    .get(0).getName());
            training_field.setText(trainFieldName);
            // The same name-or-fallback expression is tested again to decide visibility: the label
            // is GONE when TextUtils.isEmpty reports it empty and VISIBLE otherwise.
            if(TextUtils.isEmpty(teacher.getTrain_fields().isEmpty() ? "信息显示错误" : teacher.getTrain_fields()
                    .get(0).getName())) {
                training_field.setVisibility(View.GONE);
            } else {
                training_field.setVisibility(View.VISIBLE);
            }
            rate.setRating(teacher.getRate());
            teach_number.setText(String.format("%d人学过", teacher.getHas_hour()));
            ViewUtils.setUserAvatarUrl(teacher.getAvatar_thumb_url(), avatar);

            teach_number.setVisibility(View.VISIBLE);

            mType.setText(teacher.getExam_type_word());
            // A coach with a has_hour of 0 shows no learner-count line at all.
            teach_number.setVisibility(teacher.getHas_hour() == 0? View.GONE : View.VISIBLE);
            // The rest badge appears only when status_flag is 0; any other value hides it.
            rest.setVisibility(teacher.getStatus_flag() == 0 ? View.VISIBLE : View.GONE);
            // A zero price uses INVISIBLE rather than GONE, so the row keeps the space the price
            // takes.
            price.setVisibility(teacher.getPrice() == 0 ? View.INVISIBLE : View.VISIBLE);

        }
    }

    public void bindField(final TrainField trainField,final TrainFieldViewHolder.OnTrainFieldClickListener listener) {
        if(trainField != null) {
            field_name.setText(trainField.getName());
            address.setText(trainField.getAddress());
            // The coach count follows the signed-in user's exam type: 1 picks the C1 count and any
            // other value picks the C2 count. With no signed-in user the C1 count is used.
            if (User.getCurrentUser() != null) {
                teacher_count.setText(String.format("教练：%d人", User.getCurrentUser().getExam_type()
                        == 1 ? trainField.getC1() : trainField.getC2()));
            } else {
                teacher_count.setText(String.format("教练：%d人", trainField.getC1()));
            }
            // One decimal place, so 3.46 becomes "3.5公里". A distance of exactly 0.0 hides the
            // label.
            distance.setText(String.format("%1$.1f公里", trainField.getDistance()));
            distance.setVisibility(trainField.getDistance() == 0.0 ? View.GONE : View.VISIBLE);

            // Each bind sets a new listener that replaces the previous one, so a recycled row
            // always reports the field it currently shows.
            navigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scale animation comes from ViewUtils. The caller is notified only in
                    // onAnimationEnd, after the animation has finished, not at the moment of the
                    // click.
                    AnimationSet animationSet = ViewUtils.setAnimationWithScale(v);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // A null listener is allowed; the button then only animates.
                            if (listener != null) {
                                listener.onClickDistance(trainField.getName(),trainField.getLongitude(),trainField.getLatitude(),trainField.getAddress());
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });

            // With no good tags and no bad tags, both the divider and the chip container are
            // hidden.
            if(TextUtils.isEmpty(trainField.getGood_tags()) && TextUtils.isEmpty(trainField.getBad_tags())) {
                mDivideLine.setVisibility(View.GONE);
                mFlowLayout.setVisibility(View.GONE);
            } else {
                // Chips from any earlier bind are removed first. Without this, a reused row would
                // keep adding chips each time it is bound.
                mFlowLayout.removeAllViews();
                mDivideLine.setVisibility(View.VISIBLE);
                mFlowLayout.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(trainField.getGood_tags())) {
                    // Each piece that TextUtils.divisionStringbyChar returns for the comma
                    // separator becomes one chip.
                    String[] advantage = TextUtils.divisionStringbyChar(trainField.getGood_tags(),",");
                    for(int i = 0; i < advantage.length; i++) {
                        // The chip is inflated with a null parent, so the layout file's own root
                        // params are not applied. The FlowLayout params below give it wrap-content
                        // size and 5dp right, bottom and top margins, which DensityUtil converts
                        // to pixels.
                        View tagView = LayoutInflater.from(itemView.getContext())
                                .inflate(R.layout.widget_train_field_flag_unit, null);
                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.rightMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                        layoutParams.bottomMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                        layoutParams.topMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                        tagView.setLayoutParams(layoutParams);
                        TextView textFlag = (TextView) tagView.findViewById(R.id.text_flag);
                        textFlag.setText(advantage[i]);
                        // Good tags use the blue text color and the advantage background.
                        textFlag.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryBlue));
                        textFlag.setBackgroundResource(R.drawable.widget_field_flag_advantage);
                        mFlowLayout.addView(tagView);
                    }
                }
                // Bad tags are added after all good tags, so they always follow them in the flow.
                // They use red text on the disadvantage background.
                if(!TextUtils.isEmpty(trainField.getBad_tags())) {
                    String[] disadvantage = TextUtils.divisionStringbyChar(trainField.getBad_tags(),",");
                    for(int i = 0; i < disadvantage.length; i++) {
                        View tagView = LayoutInflater.from(itemView.getContext())
                                .inflate(R.layout.widget_train_field_flag_unit, null);
                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.rightMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                        layoutParams.bottomMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                        layoutParams.topMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                        tagView.setLayoutParams(layoutParams);
                        TextView textFlag = (TextView) tagView.findViewById(R.id.text_flag);
                        textFlag.setText(disadvantage[i]);
                        textFlag.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryRed));
                        textFlag.setBackgroundResource(R.drawable.widget_field_flag_disadvantage);
                        mFlowLayout.addView(tagView);
                    }
                }
            }
        }
    }

}
