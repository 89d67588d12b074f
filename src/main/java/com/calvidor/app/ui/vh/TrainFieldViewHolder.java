/*
 * Renders one training field row: name, address, a coach count chosen by the signed-in user's exam
 * type, distance, a navigation button, and a wrapping set of good and bad tag chips. The
 * navigation button reports the field's name, coordinates and address through
 * OnTrainFieldClickListener, which is passed in on each bind. Each bind clears and rebuilds the
 * chips, so a recycled holder shows only the current field's tags.
 */
package com.calvidor.app.ui.vh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.ViewHolder;
import com.calvidor.app.util.DensityUtil;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;
import com.wefika.flowlayout.FlowLayout;

public class TrainFieldViewHolder extends ViewHolder {

    public static final String TAG = TrainFieldViewHolder.class.getSimpleName();

    @ViewById(R.id.field_name) private TextView name;
    @ViewById(R.id.teacher_count) private TextView teacher_count;
    @ViewById(R.id.distance) private TextView distance;
    @ViewById(R.id.address) private TextView address;
    @ViewById(R.id.navigation) private ImageButton navigation;
    @ViewById(R.id.flow_layout) private FlowLayout mFlowLayout;
    @ViewById(R.id.divide_line) private View mDivideLine;
    /**
     * A vertical separator beside the distance label; it is hidden and shown together with the
     * distance.
     */
    @ViewById(R.id.divide_vertical) private View mDivideVertical;

    public TrainFieldViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * data must be non-null. listener may be null, in which case the navigation button only plays
     * its animation.
     */
    public void bind(final TrainField data,final OnTrainFieldClickListener listener) {
        name.setText(data.getName());
        address.setText(data.getAddress());
        // Exam type 1 shows the C1 coach count and any other value the C2 count. With no signed-in
        // user the C1 count is used, so a C1 count of 12 gives "教练：12人".
        if (User.getCurrentUser() != null) {
            teacher_count.setText(String.format("教练：%d人", User.getCurrentUser().getExam_type()
                    == 1 ? data.getC1() : data.getC2()));
        } else {
            teacher_count.setText(String.format("教练：%d人", data.getC1()));
        }
        // Formatted to one decimal place, so 2.04 becomes "2.0公里". A distance of exactly 0.0 hides
        // both the label and the vertical separator.
        distance.setText(String.format("%1$.1f公里", data.getDistance()));
        distance.setVisibility(data.getDistance() == 0.0 ? View.GONE : View.VISIBLE);
        mDivideVertical.setVisibility(data.getDistance() == 0.0 ? View.GONE : View.VISIBLE);

        // The listener is replaced on every bind, so a click always reports the field currently
        // bound.
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback fires only in onAnimationEnd, after the scale animation from
                // ViewUtils has finished, not at the moment of the click.
                AnimationSet animationSet = ViewUtils.setAnimationWithScale(v);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (listener != null) {
                            // Longitude and latitude are passed as strings, in the order the
                            // interface declares.
                            listener.onClickDistance(data.getName(),data.getLongitude(),data.getLatitude(),data.getAddress());
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        // The divider and the chip container are shown only when at least one of the two tag
        // strings is non-empty.
        if(TextUtils.isEmpty(data.getGood_tags()) && TextUtils.isEmpty(data.getBad_tags())) {
            mDivideLine.setVisibility(View.GONE);
            mFlowLayout.setVisibility(View.GONE);
        } else {
            // This must run before chips are added; otherwise a reused holder would keep the
            // previous field's chips.
            mFlowLayout.removeAllViews();
            mDivideLine.setVisibility(View.VISIBLE);
            mFlowLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(data.getGood_tags())) {
                // Each comma-separated piece returned by TextUtils.divisionStringbyChar becomes
                // one chip, in blue text on the advantage background.
                String[] advantage = TextUtils.divisionStringbyChar(data.getGood_tags(), ",");
                for(int i = 0; i < advantage.length; i++) {
                    // A null parent means the layout's own root params are dropped. Wrap-content
                    // size and 5dp right, bottom and top margins are therefore set here, converted
                    // to pixels by DensityUtil.
                    View tagView = LayoutInflater.from(itemView.getContext())
                            .inflate(R.layout.widget_train_field_flag_unit, null);
                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                    layoutParams.bottomMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                    layoutParams.topMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                    tagView.setLayoutParams(layoutParams);
                    TextView textFlag = (TextView) tagView.findViewById(R.id.text_flag);
                    textFlag.setText(advantage[i]);
                    textFlag.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryBlue));
                    textFlag.setBackgroundResource(R.drawable.widget_field_flag_advantage);
                    mFlowLayout.addView(tagView);
                }
            }
            // Bad tags are appended after every good tag, in red text on the disadvantage
            // background.
            if(!TextUtils.isEmpty(data.getBad_tags())) {
                String[] disadvantage = TextUtils.divisionStringbyChar(data.getBad_tags(), ",");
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

    /**
     * Callback for the navigation button, also used by SearchViewHolder.bindField. Both pass the
     * field's name, longitude, latitude and address as strings.
     */
    public interface OnTrainFieldClickListener {
        void onClickDistance(String fieldName,String longitude,String latitude,String address);
    }

}
