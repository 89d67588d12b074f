/*
 * Draws a four-step order progress bar from an order status code and, for status 101, counts down
 * the twenty minutes after createTime. Arguments go into the Bundle in newInstance and are read
 * back in onCreate, then onViewCreated passes the status to selectStatus, which recolors lines,
 * icons and labels for that code. For 101, startCountDown runs a Timer that ticks each second on
 * its own thread. Each tick changes count and messages a Handler made on the calling thread, which
 * redraws mm:ss and, at the end, calls the host activity's TimeOutCallback. onDestroy cancels the
 * timer.
 */
package com.calvidor.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.calvidor.app.R;
import com.calvidor.app.ui.base.BaseFragment;
import com.calvidor.app.util.DateUtils;

import java.util.Timer;
import java.util.TimerTask;

public class OrderProgressFragment extends BaseFragment {

    public static final String TAG = OrderProgressFragment.class.getSimpleName();

    @ViewById(R.id.booking_schedule_1)
    private ImageView mBookingOne;
    @ViewById(R.id.booking_schedule_2)
    private ImageView mBookingTwo;
    @ViewById(R.id.booking_schedule_3)
    private ImageView mBookingThree;
    @ViewById(R.id.booking_schedule_4)
    private ImageView mBookingFour;
    @ViewById(R.id.text_1)
    private TextView mTextOne;
    @ViewById(R.id.text_2)
    private TextView mTextTwo;
    @ViewById(R.id.text_3)
    private TextView mTextThree;
    @ViewById(R.id.text_4)
    private TextView mTextFour;
    @ViewById(R.id.booking_schedule_line_1)
    private View mLine1;
    @ViewById(R.id.booking_schedule_line_2)
    private View mLine2;
    @ViewById(R.id.booking_schedule_line_3)
    private View mLine3;
    @ViewById(R.id.layout_4)
    private LinearLayout mLayoutFour;
    @ViewById(R.id.count_down_layout)
    private LinearLayout mCountDownLayout;
    @ViewById(R.id.count_down)
    private TextView mCountDown;

    /**
     * Codes 0, 1, 2 and 101 to 104 are handled; any other code leaves the layout as inflated.
     */
    private int mOrderStatus;
    /**
     * This is only read for status 103.
     */
    private boolean isComment;
    /**
     * It is turned into epoch milliseconds by DateUtils.toMillis to find how long ago the order
     * was made.
     */
    private String createTime;
    private TimerTask task;
    private String min;
    private String sec;
    /**
     * Milliseconds left in the countdown. The timer thread decrements it and the handler reads it
     * to draw mm:ss.
     */
    private long count;
    /**
     * This is created inside startCountDown. Since that runs from onViewCreated, its messages are
     * handled on the main thread, where views can be changed.
     */
    private Handler handler;
    private TimeOutCallback callback;

    /**
     * Twenty minutes in milliseconds, which is 1,200,000.
     */
    public static long TWENTY_MIN = 1000 * 60 * 20;

    private Timer timer;

    /**
     * Arguments are stored in fields and in the argument Bundle, which a recreated fragment reads
     * back.
     */
    public static OrderProgressFragment newInstance(int orderStatus, boolean comment, String createTime) {
        OrderProgressFragment fragment = new OrderProgressFragment();
        fragment.mOrderStatus = orderStatus;
        fragment.isComment = comment;
        fragment.createTime = createTime;
        Bundle args = new Bundle();
        args.putInt("order_status", orderStatus);
        args.putBoolean("is_comment", comment);
        args.putString("create_time", createTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOrderStatus = getArguments().getInt("order_status");
            isComment = getArguments().getBoolean("is_comment");
            createTime = getArguments().getString("create_time");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the countdown's thread with the fragment.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectStatus(mOrderStatus);
    }

    private void selectStatus(int statusCode) {
        Log.e(TAG,">>>selectStatus");
        switch (statusCode) {
            case 0:
                mLayoutFour.setVisibility(View.GONE);
                mLine3.setVisibility(View.GONE);
                mBookingTwo.setImageResource(R.mipmap.ic_booking_cancel_pre);
                mBookingThree.setImageResource(R.mipmap.ic_booking_refund_pre);
                mTextTwo.setText("取消订单");
                mTextThree.setText("已退款");
                break;
            case 1:
                mLayoutFour.setVisibility(View.GONE);
                mLine3.setVisibility(View.GONE);
                mBookingTwo.setImageResource(R.mipmap.ic_booking_cancel_pre);
                mBookingThree.setImageResource(R.mipmap.ic_booking_refund_pre);
                mTextTwo.setText("取消订单");
                mTextThree.setText("已退款");
                break;
            case 2:
                mLayoutFour.setVisibility(View.GONE);
                mLine3.setVisibility(View.GONE);
                mLine2.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mBookingTwo.setImageResource(R.mipmap.ic_booking_cancel_pre);
                mBookingThree.setImageResource(R.mipmap.ic_booking_refund);
                mTextThree.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mTextTwo.setText("取消订单");
                mTextThree.setText("已退款");
                break;
            // All three lines and steps two to four are grayed, and the countdown row is shown and
            // started.
            case 101:
                mLine1.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mLine2.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mLine3.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mBookingTwo.setImageResource(R.mipmap.ic_booking_schedule_2);
                mBookingThree.setImageResource(R.mipmap.ic_booking_schedule_3);
                mBookingFour.setImageResource(R.mipmap.ic_booking_schedule_4);
                mTextTwo.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mTextThree.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mTextFour.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mCountDownLayout.setVisibility(View.VISIBLE);
                startCountDown();
                break;
            case 102:
                mLine2.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mLine3.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mBookingThree.setImageResource(R.mipmap.ic_booking_schedule_3);
                mBookingFour.setImageResource(R.mipmap.ic_booking_schedule_4);
                mTextThree.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mTextFour.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                break;
            // The fourth step is grayed only when isComment is true; otherwise nothing changes for
            // 103.
            case 103:
                if (isComment) {
                    mLine3.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                    mTextFour.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                    mBookingFour.setImageResource(R.mipmap.ic_booking_schedule_4);
                }
                break;
            // This applies exactly the same changes as case 102.
            case 104:
                mLine2.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mLine3.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mBookingThree.setImageResource(R.mipmap.ic_booking_schedule_3);
                mBookingFour.setImageResource(R.mipmap.ic_booking_schedule_4);
                mTextThree.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mTextFour.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                break;
        }
    }

    private void startCountDown() {
        timer = new Timer();
        // For example, an order made five minutes ago gives timeLength 300,000 and count 900,000.
        // The first tick subtracts 1000 before drawing, so 14:59 is shown first.
        long timeLength = System.currentTimeMillis() - DateUtils.toMillis(createTime);
        count = TWENTY_MIN - timeLength;
        // Once twenty minutes have passed, no task is scheduled. The activity is cast and notified
        // at once, and 00:00 is shown.
        if (timeLength >= TWENTY_MIN) {
            timer.cancel();
            callback = (TimeOutCallback) getActivity();
            callback.OnTimeOut();
            mCountDown.setText("00:00");
        } else {
            // On the running path the callback is kept only if the activity implements
            // TimeOutCallback; otherwise the timeout is not reported.
            if (getActivity() instanceof TimeOutCallback) {
                callback = (TimeOutCallback) getActivity();
            }
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Minutes are count / 60000 and seconds are count / 1000 % 60, each padded to
                    // two digits. For example, 125,000 ms gives 2 and 5, shown as "02:05".
                    min = String.valueOf(count / 60000);
                    if (Integer.valueOf(min) < 10) {
                        min = "0" + min;
                    }
                    sec = String.valueOf(count / 1000 % 60);
                    if (Integer.valueOf(sec) < 10) {
                        sec = "0" + sec;
                    }
                    mCountDown.setText(String.format("%s:%s", min, sec));
                }
            };

            // If a task already exists, no second one is scheduled on the new timer.
            if (task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        count -= 1000;
                        // Under one second left counts as finished: count is clamped to 0, this
                        // task and its timer stop, and the activity is notified through the
                        // main-thread handler, as it touches views.
                        if (count < 1000) {
                            count = 0;
                            task.cancel();
                            timer.cancel();
                            if (callback != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.OnTimeOut();
                                    }
                                });
                            }
                            // Clearing the task lets a later startCountDown schedule a fresh one.
                            task = null;
                        }
                        // A redraw is still sent after the clamp, so the final tick shows 00:00.
                        Message message = Message.obtain();
                        handler.sendMessage(message);
                    }
                };
                // The first tick runs with no delay, and later ones run every 1000 ms.
                timer.schedule(task, 0, 1000);
            }
        }
    }

    /**
     * Implemented by the hosting activity. OnTimeOut is called on the main thread.
     */
    public interface TimeOutCallback {
        void OnTimeOut();
    }

}
