/*
 * Fills an order row. The first bind sets the status word and colours, the booking date and hour
 * range, and the teacher and training-field names. The two-argument bind adds the pay, cancel and
 * comment buttons and routes their taps to an OnClickListener. bindSign fills a simpler layout
 * with subject, price, creation time and a status that is always drawn red. Later steps in bind
 * overwrite texts set by earlier ones, so the order of its blocks decides what shows.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.model.Order;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.ui.base.ViewHolder;
import com.calvidor.app.util.DateUtils;
import com.calvidor.app.util.TextUtils;

/**
 * Order的ViewHolder
 */

public class OrderViewHolder extends ViewHolder {

    public static final String TAG = OrderViewHolder.class.getSimpleName();

    @ViewById(R.id.teacher_name)
    private TextView teacher_name;
    @ViewById(R.id.order_subject)
    private TextView mOrderSubject;
    /**
     * Bound to the same view id as mOrderStatus. bind uses this name and bindSign uses the other.
     */
    @ViewById(R.id.order_status)
    private TextView order_status;
    @ViewById(R.id.booking_date)
    private TextView booking_date;
    @ViewById(R.id.duration)
    private TextView duration;
    @ViewById(R.id.order_price)
    private TextView mOrderPrice;
    /**
     * Shares R.id.order_status with order_status.
     */
    @ViewById(R.id.order_status)
    private TextView mOrderStatus;
    @ViewById(R.id.order_time)
    private TextView mOrderTime;
    @ViewById(R.id.training_field)
    private TextView training_field;
    @ViewById(R.id.pay_now)
    private Button pay_now;
    @ViewById(R.id.cancel_order)
    private Button cancel_order;
    @ViewById(R.id.comment_order)
    private Button comment_order;

    /**
     * The row's actions, as MyOrdersActivity handles them.
     */
    public interface OnClickListener {
        void onClickPayNow(Order order);

        void onClickCancelOrder(Order order);

        void onClickCommentOrder(Order order);
    }

    public OrderViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Order data) {
        if (data!=null){

            order_status.setText(data.getStatus_word());
            // The model's background is kept only for statuses that the switch below does not
            // list. Listed statuses replace it.
            order_status.setBackgroundResource(data.getStatusBgResId());

            // 数据异常情况处理
            if (TextUtils.isEmpty(data.getBook_time()) || data.getQuantity()<=0){
                booking_date.setText("数据异常");
                duration.setText(" ");
            }else {
                booking_date.setText(DateUtils.toYyyyMMdd(data.getBook_time()));
                // The range runs from the booking hour plus 0 to the booking hour plus quantity. A
                // quantity of 2 spans two hours from the booked start.
                duration.setText(DateUtils.addHourStr(data.getBook_time(),0)+" - "+DateUtils.addHourStr(data.getBook_time(),data.getQuantity()));
            }

            // Type 1 overwrites the booking date text set just above, even when it shows "数据异常",
            // and shows the subject where the teacher name goes.
            if (data.getType()==1){
                teacher_name.setText(data.getSubject());
                training_field.setText("");
                booking_date.setText("练车时间：请自行约教练");

            } else {
                if (data.getTeacher()!=null){
                    Teacher teacher = data.getTeacher();
                    teacher_name.setText(teacher.getName());
                    // A missing field shows "信息显示错误". A present one is set again just below.
                    training_field.setText(data.getTrain_field()!=null? data.getTrain_field().getName() :"信息显示错误");
                }else {
                    teacher_name.setText("");
                    training_field.setText("");
                }

                // Runs whether or not there is a teacher. A present field always ends up showing
                // its name, even after the teacher-less branch blanked it.
                if (data.getTrain_field() != null) {
                    training_field.setText(String.valueOf(data.getTrain_field().getName()));
                }
            }
            // Statuses 0 and 1 are gray; 2, 101 and 102 are red; 103 is red while it can be
            // commented and gray otherwise; 104 is blue. Any other value keeps the model's
            // background and the view's previous text colour.
            switch (data.getStatus()) {
                case 0:
                    order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderGray));
                    order_status.setBackgroundResource(R.drawable.order_status_gray);
                    break;
                case 1:
                    order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderGray));
                    order_status.setBackgroundResource(R.drawable.order_status_gray);
                    break;
                case 2:
                    order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderRed));
                    order_status.setBackgroundResource(R.drawable.order_status_red);
                    break;
                case 101:
                    order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderRed));
                    order_status.setBackgroundResource(R.drawable.order_status_red);

                    break;
                case 102:
                    order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderRed));
                    order_status.setBackgroundResource(R.drawable.order_status_red);
                    break;
                case 103:
                    if (data.isCan_comment()) {
                        order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderRed));
                        order_status.setBackgroundResource(R.drawable.order_status_red);
                    } else {
                        order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderGray));
                        order_status.setBackgroundResource(R.drawable.order_status_gray);
                    }
                    break;
                case 104:
                    order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderBlue));
                    order_status.setBackgroundResource(R.drawable.order_status_blue);
                    break;
            }
        }

    }

    /**
     * Binds the row and shows the actions that its status allows: pay while unpaid, cancel while
     * unpaid or paid, comment once finished and not yet commented.
     */
    public void bind(final Order data, final OnClickListener listener) {
        bind(data);
        // getStatus is called directly, so data must be non-null here, although bind(data)
        // tolerates null.
        int status = data.getStatus();
        pay_now.setVisibility(status == 101 ? View.VISIBLE : View.GONE);
        cancel_order.setVisibility(status == 101 || status == 102 ? View.VISIBLE : View.GONE);
        comment_order.setVisibility(status == 103 && data.isCan_comment() ? View.VISIBLE : View.GONE);
        // Listeners are replaced on every bind, so each captures the current order even on a
        // recycled row. Hidden buttons still carry one.
        pay_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickPayNow(data);
            }
        });
        cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickCancelOrder(data);
            }
        });
        comment_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickCommentOrder(data);
            }
        });
    }

    public void bindSign(Order data){
        if(data != null){
            mOrderSubject.setText(data.getSubject());
            // A price of 3000 shows as "3000元".
            mOrderPrice.setText(data.getPrice()+"元");
            // Shows the creation time, formatted to the minute, rather than the booking time.
            mOrderTime.setText(DateUtils.toYyyyMMdd_HHmm(data.getCreated_at()));
            mOrderStatus.setText(data.getStatus_word());
            mOrderStatus.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderRed));
            mOrderStatus.setBackgroundResource(R.drawable.order_status_red);
        }
    }
}
