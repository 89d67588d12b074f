/*
 * Fills one timeline row with its number, event description, time and summary text.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.model.TimeLine;
import com.calvidor.app.ui.base.ViewHolder;

public class TimeLineViewHolder extends ViewHolder {

    @ViewById(R.id.num)
    private TextView num;
    @ViewById(R.id.event)
    private TextView event;
    @ViewById(R.id.time)
    private TextView time;
    @ViewById(R.id.detail)
    private TextView detail;

    public TimeLineViewHolder(View itemView) {
        super(itemView);
    }
    public void bind(TimeLine data) {
        // Converting with String.valueOf shows the number as text; if getNum returns an int,
        // passing it directly would select the resource-id overload of setText.
        num.setText(String.valueOf(data.getNum()));
        event.setText(data.getEvent());//事件描述
        time.setText(data.getTime());//时间
        detail.setText(data.getDetail());//事件的内容摘要


    }
}
