package com.calvidor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.app.R;
import com.calvidor.app.TestBackend;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.fragment.MyOrderFragment;
import com.calvidor.backend.BackendServer;
import com.calvidor.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The learner's orders: the three tabs, the detail with its cancel and the unpaid order's
 * timeout, the older order list with its row actions, and a review of a finished lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        HomeNewActivityTest.login("13800000001");
    }

    private JSONObject unpaidOrder(long createdAt) {
        JSONObject o = new JSONObject();
        o.put("order_no", "D" + createdAt);
        o.put("user_id", 1);
        o.put("type", 0);
        o.put("teacher_id", 1);
        o.put("train_field_id", 1);
        o.put("book_time", Store.iso(System.currentTimeMillis() + 86400000L));
        o.put("quantity", 1);
        o.put("amount", 150);
        o.put("discount", 0);
        o.put("promotion_amount", 150);
        o.put("price", 150);
        o.put("status", 101);
        o.put("created_at", Store.iso(createdAt));
        return server.store().insert("orders", o);
    }

    static void confirm() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    private static MyOrderFragment tab(MyOrderActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return (MyOrderFragment) pager.getAdapter().instantiateItem(pager, index);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void anUnpaidOrderIsCancelledFromItsDetailAndMovesToTheCancelledTab() {
        JSONObject order = unpaidOrder(System.currentTimeMillis());
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        MyOrderFragment learning = tab(orders, 0);
        MyOrderFragment cancelled = tab(orders, 2);
        TestBackend.waitFor(() -> learning.getItemCount() == 1 && cancelled.getItemCount() == 1);
        assertEquals(1, tab(orders, 1).getItemCount());

        ListView list = learning.getListView();
        list.performItemClick(row(list, 0), 0, 0);
        Intent toDetail = BookingFlowTest.next(orders, OrderDetailActivity.class);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
        TestBackend.waitFor(() -> detail.findViewById(R.id.pay_now).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.cancel_order).performClick();
        confirm();
        TestBackend.waitFor(() -> server.store().find("orders", order.getIntValue("id")).getIntValue("status") == 0);
        TestBackend.waitFor(() -> detail.findViewById(R.id.pay_now).getVisibility() == View.GONE);
        assertEquals(9, User.getCurrentUser().getHas_hour());

        cancelled.onRefresh();
        TestBackend.waitFor(() -> cancelled.getItemCount() == 2);
    }

    @Test
    public void anUnpaidOrderOlderThanTwentyMinutesIsCancelledWhenItsDetailOpens() {
        JSONObject order = unpaidOrder(System.currentTimeMillis() - 21 * 60000L);
        Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("extra_order_id", order.getIntValue("id"))).setup();
        TestBackend.waitFor(() -> server.store().find("orders", order.getIntValue("id")).getIntValue("status") == 0);
        TestBackend.waitFor(() -> "支付超时，请重新下单".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theOlderOrderListCancelsAnUnpaidOrderAndReviewsAFinishedLesson() {
        JSONObject order = unpaidOrder(System.currentTimeMillis());
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        TestBackend.waitFor(() -> orders.getItemCount() == 3);
        ListView list = orders.getListView();
        int unpaid = -1;
        int finished = -1;
        for (int i = 0; i < 3; i++) {
            if (orders.getItem(i).getId() == order.getIntValue("id")) {
                unpaid = i;
            } else if (orders.getItem(i).getStatus() == 103) {
                finished = i;
            }
        }
        View unpaidRow = row(list, unpaid);
        assertEquals(View.VISIBLE, unpaidRow.findViewById(R.id.pay_now).getVisibility());
        assertEquals(View.GONE, unpaidRow.findViewById(R.id.comment_order).getVisibility());
        unpaidRow.findViewById(R.id.cancel_order).performClick();
        confirm();
        TestBackend.waitFor(() -> server.store().find("orders", order.getIntValue("id")).getIntValue("status") == 0);
        TestBackend.waitFor(() -> orders.getItem(0).getStatus() != 101 && orders.getItem(1).getStatus() != 101
                && orders.getItem(2).getStatus() != 101);

        View finishedRow = row(list, finished);
        assertEquals(View.GONE, finishedRow.findViewById(R.id.pay_now).getVisibility());
        finishedRow.findViewById(R.id.comment_order).performClick();
        CommentTeacherActivity comment = Robolectric.buildActivity(CommentTeacherActivity.class,
                BookingFlowTest.next(orders, CommentTeacherActivity.class)).setup().get();
        assertEquals(View.GONE, comment.findViewById(R.id.done_layout).getVisibility());
        comment.findViewById(R.id.ok).performClick();
        assertEquals(0, server.store().table("comments").stream().filter(c -> c.getIntValue("order_id") == 1).count());
        ((RatingBar) comment.findViewById(R.id.comment_rate)).setRating(5);
        ((EditText) comment.findViewById(R.id.content)).setText("耐心细致");
        comment.findViewById(R.id.ok).performClick();
        TestBackend.waitFor(() -> comment.findViewById(R.id.done_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, comment.findViewById(R.id.ok_layout).getVisibility());
        JSONObject review = server.store().table("comments").stream().filter(c -> c.getIntValue("order_id") == 1).findFirst().get();
        assertEquals("耐心细致", review.getString("content"));
        assertEquals(5, review.getIntValue("rate"));
        assertFalse(server.store().find("orders", 1).getBooleanValue("can_comment"));
    }
}
