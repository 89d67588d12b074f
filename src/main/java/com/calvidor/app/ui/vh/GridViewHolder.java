/*
 * Draws one hour cell of a booking grid. Position 0 stands for 6 o'clock, and each later position
 * adds one hour. bind shows either a label or an image; bindNew shows an hour range and enables
 * the cell only inside the given working hours when it is not booked.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.ui.base.ViewHolder;

public class GridViewHolder extends ViewHolder{

    // 第一个格子对应的小时
    public static final int POINT_TIME = 6;
    private static final int THE_LAST = 14;
    @ViewById(R.id.grid_unit) private CheckedTextView mGridUnit;
    @ViewById(R.id.image) private ImageView mImage;

    public GridViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Status 0 shows the image and hides the label. Any other value shows the start hour, so
     * position 3 reads "9:00".
     */
    public void bind(int book_status) {
        if (book_status == 0) {
            mImage.setVisibility(View.VISIBLE);
            mGridUnit.setVisibility(View.GONE);
        } else {
            String nametime = (getPosition() + POINT_TIME) + ":00";
            mGridUnit.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.GONE);
            mGridUnit.setText(nametime);
        }
        // Every bind clears the check, so a recycled cell never keeps an earlier selection.
        mGridUnit.setChecked(false);
    }

    public void setOnClickUnitListener(View.OnClickListener listener) {
        mGridUnit.setOnClickListener(listener);
    }

    // workHours[0]为开始小时，workHours[1]为结束小时
    public void bindNew(int book_status,String[] workHours) {
        if(workHours.length > 0) {
            // Position 2 reads "8:00-9:00".
            String nametime = (getPosition() + POINT_TIME) + ":00" + "-" + (getPosition() + POINT_TIME + 1) + ":00";
            mGridUnit.setText(nametime);
            // Both entries are parsed, so the array needs at least two numeric strings.
            int start = Integer.valueOf(workHours[0]);
            int end = Integer.valueOf(workHours[1]);
            // The range is half-open. With start 8 and end 18, hour 8 is selectable but hour 18 is
            // not.
            if (start <= (getPosition() + POINT_TIME) && (getPosition() + POINT_TIME) < end) {
                // Status 0 replaces the range with "已预约" and disables the cell.
                if(book_status == 0) {
                    mGridUnit.setText("已预约");
                    mGridUnit.setEnabled(false);
                } else{
                    mGridUnit.setEnabled(true);
                    mGridUnit.setChecked(false);
                }
            } else {
                // 不在工作时间内，不可选
                mGridUnit.setEnabled(false);
            }
        }
    }
}
