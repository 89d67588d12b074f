/*
 * Fills one sign-up order row with the subject, price, creation time and status text. A null order
 * leaves the row untouched.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.model.Order;
import com.calvidor.app.ui.base.ViewHolder;
import com.calvidor.app.util.DateUtils;

public class SignUpOrderViewHolder extends ViewHolder {

    @ViewById(R.id.order_subject) private TextView mOrderSubject;
    @ViewById(R.id.order_price) private TextView mOrderPrice;
    @ViewById(R.id.order_time) private TextView mOrderTime;
    @ViewById(R.id.order_status) private TextView mOrderStatus;

    public SignUpOrderViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Order order) {
        if(order != null) {
            mOrderSubject.setText(order.getSubject());
            // The price is concatenated with the yuan suffix, so 300 shows as "300元".
            mOrderPrice.setText(order.getPrice() + "元");
            mOrderTime.setText(DateUtils.toYyyyMMdd_HHmm(order.getCreated_at()));
            // The status badge gets the same red text color and red background for every order;
            // only its text changes, following status_word.
            mOrderStatus.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderRed));
            mOrderStatus.setBackgroundResource(R.drawable.order_status_red);
            mOrderStatus.setText(order.getStatus_word());
        }
    }
}
