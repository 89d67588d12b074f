/*
 * Renders one coach row in a list: name, hourly price, first training field, rating, learner
 * count, avatar and exam type. The isFieldteacher flag hides the training-field name but keeps its
 * space in the row.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.R;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.ui.base.ViewHolder;
import com.calvidor.app.util.ViewUtils;

public class TeacherViewHolder extends ViewHolder {

    public static final String TAG = TeacherViewHolder.class.getSimpleName();

    @ViewById(R.id.avatar)                  private RoundedImageView avatar;
    @ViewById(R.id.coach_name)              private TextView name;
    @ViewById(R.id.training_field)          private TextView training_field;
    @ViewById(R.id.price)                   private TextView price;
    @ViewById(R.id.rate)                    private RatingBar rate;
    @ViewById(R.id.rest)                    private TextView rest;
    @ViewById(R.id.teach_number)            private TextView teach_number;
    @ViewById(R.id.type)                    private TextView mType;
    @ViewById(R.id.coach_item)              private LinearLayout mCoachItem;
    @ViewById(R.id.null_coach)              private TextView mNullCoach;

    public TeacherViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * There is no null check here, so data must be non-null. A coach with no training fields gets
     * a different fallback text from the one in the search holder.
     */
    public void bind(Teacher data,boolean isFieldteacher) {
        name.setText(data.getName());

        price.setText(String.format("%d元/时", data.getPrice()));

        String trainFieldName = (data.getTrain_fields().isEmpty() ? "训练场显示错误" : data.getTrain_fields()
                .get(0).getName());
        training_field.setText(trainFieldName);
        // INVISIBLE keeps the label's space, so rows bound with either flag value keep the same
        // layout.
        if(isFieldteacher) {
            training_field.setVisibility(View.INVISIBLE);
        } else {
            training_field.setVisibility(View.VISIBLE);
        }

        // The rating is passed straight to the RatingBar, and the learner count reads as, for
        // example, "8人学过" for a has_hour of 8.
        rate.setRating(data.getRate());
        teach_number.setText(String.format("%d人学过", data.getHas_hour()));
        ViewUtils.setUserAvatarUrl(data.getAvatar_thumb_url(), avatar);

        teach_number.setVisibility(View.VISIBLE);

        mType.setText(data.getExam_type_word());
        // A has_hour of 0 removes the learner count, a status_flag of 0 shows the rest badge, and
        // a zero price is made INVISIBLE.
        teach_number.setVisibility(data.getHas_hour() == 0? View.GONE : View.VISIBLE);
        rest.setVisibility(data.getStatus_flag() == 0 ? View.VISIBLE : View.GONE);
        price.setVisibility(data.getPrice() == 0 ? View.INVISIBLE : View.VISIBLE);

    }

}
