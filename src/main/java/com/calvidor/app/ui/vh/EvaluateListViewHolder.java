/*
 * Fills a student-review row: the name (masked when anonymous), the text, the creation date and
 * the star rating. bindHeader also sets the header count and then fills the same row. A null
 * comment leaves every view unchanged.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.model.Comment;
import com.calvidor.app.ui.base.ViewHolder;
import com.calvidor.app.util.DateUtils;

public class EvaluateListViewHolder extends ViewHolder {
    @ViewById(R.id.student_name) private TextView mStudentName;
    @ViewById(R.id.evaluate_time) private TextView mEvaluateTime;
    @ViewById(R.id.content) private TextView mContent;
    @ViewById(R.id.rate_count) private RatingBar mRateCount;
    @ViewById(R.id.header_count) private TextView mHeaderCount;
    public EvaluateListViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Comment comment) {
        if(comment !=null){
            if (comment.getUser() !=null ){
                // 是否匿名评价
                String anonymous = comment.getAnonymous();
                // Integer.valueOf needs a numeric string. Only 1 masks the name, and null or any
                // other number shows it. Without a user, the name view is left as it was.
                if (anonymous!=null && Integer.valueOf(anonymous)==1){
                    mStudentName.setText("*****");
                } else mStudentName.setText(comment.getUser().getName());
            }
            mContent.setText(comment.getContent());
            mEvaluateTime.setText(DateUtils.toYyyyMMdd(comment.getCreated_at()));
            mRateCount.setRating(comment.getRate());
        }

    }
    public void bindHeader(Comment comment,int totalComment) {
        if(comment !=null) {
            // A total of 12 shows "学员评论(12)". A null comment sets neither the header nor the body.
            mHeaderCount.setText(String.format("学员评论(%d)",totalComment));
            bind(comment);
        }
    }
}
