/*
 * Fills a coupon row with the code, the end date formatted as year-month-day, and the amount
 * followed by 元.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.model.Coupon;
import com.calvidor.app.ui.base.ViewHolder;
import com.calvidor.app.util.DateUtils;

public class CouponViewHolder extends ViewHolder {

    @ViewById(R.id.money)
    private TextView money;
    @ViewById(R.id.coupon_code)
    private TextView code;
    @ViewById(R.id.end_at)
    private TextView end_at;

    public CouponViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Coupon data){
        code.setText(data.getCode());
        end_at.setText(DateUtils.toYyyyMMdd(data.getEnd_at()));
        // Appends 元 to the amount, so 20 shows as "20元".
        money.setText(data.getMoney()+"元");
    }
}
