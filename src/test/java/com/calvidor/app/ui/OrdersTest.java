/*
 * Covers the logged-in learner's orders against a backend started before each test, with user 1
 * logged in. A helper inserts an unpaid order for that user with status 101, so the tests can
 * cancel it, watch its pay window run out and check the tabs it moves between. Other helpers
 * confirm the latest dialog, read a tab's fragment and build a list row. Tests follow
 * cancellation, the 20-minute pay timeout, row actions on the older list, reviews, countdown
 * timers across recreation and hour credits that must not repeat.
 */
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
import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.TestBackend;
import com.calvidor.app.logic.OrderLogic;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.fragment.MyOrderFragment;
import com.calvidor.backend.BackendServer;
import com.calvidor.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.stream.Collectors;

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

    /**
     * The order is booked one day after now and priced 150 for one unit. Its number is derived
     * from createdAt, so two orders made in the same millisecond share one. The inserted row is
     * returned, and the tests read its id.
     */
    private JSONObject unpaidOrder(long createdAt) {
        JSONObject o = new JSONObject();
        o.put("order_no", "D" + createdAt);
        o.put("user_id", 1);
        o.put("type", 0);
        o.put("teacher_id", 1);
        o.put("train_field_id", 1);
        // 86400000 ms is one day, so the booking time is always in the future.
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
        // The latest dialog may be a support AlertDialog or a framework one, and the positive
        // button is clicked on either.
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

    /**
     * Each call inflates a fresh row view from the adapter, with no recycled view, so its state
     * reflects the current data.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void anUnpaidOrderIsCancelledFromItsDetailAndMovesToTheCancelledTab() {
        JSONObject order = unpaidOrder(System.currentTimeMillis());
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        MyOrderFragment learning = tab(orders, 0);
        MyOrderFragment cancelled = tab(orders, 2);
        // The wait covers two tabs: the new order is the learning tab's only row, and the
        // cancelled tab already holds one order before this one joins it.
        TestBackend.waitFor(() -> learning.getItemCount() == 1 && cancelled.getItemCount() == 1);
        // The completed tab holds one order from the start.
        assertEquals(1, tab(orders, 1).getItemCount());

        ListView list = learning.getListView();
        list.performItemClick(row(list, 0), 0, 0);
        Intent toDetail = BookingFlowTest.next(orders, OrderDetailActivity.class);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
        // The pay button becomes visible once the detail has loaded the unpaid order, so the
        // cancel is clicked only after that.
        TestBackend.waitFor(() -> detail.findViewById(R.id.pay_now).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.cancel_order).performClick();
        confirm();
        // Status 0 marks the cancelled order in the store.
        TestBackend.waitFor(() -> server.store().find("orders", order.getIntValue("id")).getIntValue("status") == 0);
        TestBackend.waitFor(() -> detail.findViewById(R.id.pay_now).getVisibility() == View.GONE);
        // After the cancel, the learner's hour balance reads 9.
        assertEquals(9, User.getCurrentUser().getHas_hour());

        // The cancelled tab does not refresh itself, so a manual refresh is needed before its
        // count reaches 2.
        cancelled.onRefresh();
        TestBackend.waitFor(() -> cancelled.getItemCount() == 2);
    }

    @Test
    public void anUnpaidOrderOlderThanTwentyMinutesIsCancelledWhenItsDetailOpens() {
        // An order created 21 minutes ago is already past the 20-minute pay window when the detail
        // opens.
        JSONObject order = unpaidOrder(System.currentTimeMillis() - 21 * 60000L);
        Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("extra_order_id", order.getIntValue("id"))).setup();
        TestBackend.waitFor(() -> server.store().find("orders", order.getIntValue("id")).getIntValue("status") == 0);
        TestBackend.waitFor(() -> "支付超时，请重新下单".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnpaidOrderWhosePayWindowEndsWhileItsDetailIsOpenIsCancelled() {
        JSONObject order = unpaidOrder(System.currentTimeMillis());
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        MyOrderFragment learning = tab(orders, 0);
        TestBackend.waitFor(() -> learning.getItemCount() > 0);
        // The new order's row is found by its id; the loop has no bound, so it relies on the order
        // being listed.
        int row = 0;
        while (learning.getItem(row).getId() != order.getIntValue("id")) {
            row++;
        }
        // After the list has loaded, the order is backdated to 3 seconds short of 20 minutes, so
        // the detail opened next watches its pay window end about 3 seconds later.
        order.put("created_at", Store.iso(System.currentTimeMillis() - 20 * 60000L + 3000L));
        learning.getListView().performItemClick(null, row, 0);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                BookingFlowTest.next(orders, OrderDetailActivity.class)).setup().get();
        TestBackend.waitFor(() -> server.store().find("orders", order.getIntValue("id")).getIntValue("status") == 0);
        TestBackend.waitFor(() -> "支付超时，请重新下单".equals(ShadowToast.getTextOfLatestToast()));
        // After the timeout, both the pay button and the whole pay layout must be gone.
        TestBackend.waitFor(() -> detail.findViewById(R.id.pay_now).getVisibility() == View.GONE
                && detail.findViewById(R.id.pay_layout).getVisibility() == View.GONE);
    }

    @Test
    public void theOlderOrderListCancelsAnUnpaidOrderAndReviewsAFinishedLesson() {
        JSONObject order = unpaidOrder(System.currentTimeMillis());
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        TestBackend.waitFor(() -> orders.getItemCount() == 3);
        ListView list = orders.getListView();
        int unpaid = -1;
        int finished = -1;
        // The three rows are the new unpaid order and two others, and the finished one is picked
        // by status 103.
        for (int i = 0; i < 3; i++) {
            if (orders.getItem(i).getId() == order.getIntValue("id")) {
                unpaid = i;
            } else if (orders.getItem(i).getStatus() == 103) {
                finished = i;
            }
        }
        View unpaidRow = row(list, unpaid);
        // An unpaid row offers pay but no review.
        assertEquals(View.VISIBLE, unpaidRow.findViewById(R.id.pay_now).getVisibility());
        assertEquals(View.GONE, unpaidRow.findViewById(R.id.comment_order).getVisibility());
        unpaidRow.findViewById(R.id.cancel_order).performClick();
        confirm();
        TestBackend.waitFor(() -> server.store().find("orders", order.getIntValue("id")).getIntValue("status") == 0);
        // No row may still show status 101, which proves the list reloaded after the cancel.
        TestBackend.waitFor(() -> orders.getItem(0).getStatus() != 101 && orders.getItem(1).getStatus() != 101
                && orders.getItem(2).getStatus() != 101);

        View finishedRow = row(list, finished);
        assertEquals(View.GONE, finishedRow.findViewById(R.id.pay_now).getVisibility());
        finishedRow.findViewById(R.id.comment_order).performClick();
        CommentTeacherActivity comment = Robolectric.buildActivity(CommentTeacherActivity.class,
                BookingFlowTest.next(orders, CommentTeacherActivity.class)).setup().get();
        assertEquals(View.GONE, comment.findViewById(R.id.done_layout).getVisibility());
        comment.findViewById(R.id.ok).performClick();
        // OK tapped with no rating or text sends no comment for order 1.
        assertEquals(0, server.store().table("comments").stream().filter(c -> c.getIntValue("order_id") == 1).count());
        ((RatingBar) comment.findViewById(R.id.comment_rate)).setRating(5);
        ((EditText) comment.findViewById(R.id.content)).setText("耐心细致");
        comment.findViewById(R.id.ok).performClick();
        TestBackend.waitFor(() -> comment.findViewById(R.id.done_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, comment.findViewById(R.id.ok_layout).getVisibility());
        JSONObject review = server.store().table("comments").stream().filter(c -> c.getIntValue("order_id") == 1).findFirst().get();
        assertEquals("耐心细致", review.getString("content"));
        assertEquals(5, review.getIntValue("rate"));
        // Once reviewed, order 1 can no longer be commented on.
        assertFalse(server.store().find("orders", 1).getBooleanValue("can_comment"));
    }

    private static Set<Thread> liveTimers() {
        // java.util.Timer names its threads Timer-N by default, so these are the live timer
        // threads.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).collect(Collectors.toSet());
    }

    @Test
    public void anUnpaidDetailKeepsItsCountdownWhenRecreatedAndEndsItWhenClosed() {
        JSONObject order = unpaidOrder(System.currentTimeMillis());
        // Timer threads alive before the screen opens form the baseline for the check after it
        // closes.
        Set<Thread> before = liveTimers();
        ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("extra_order_id", order.getIntValue("id"))).setup();
        TestBackend.waitFor(() -> detail.get().findViewById(R.id.pay_now).getVisibility() == View.VISIBLE);
        // The server is out of reach, so no reload replaces the progress that the screen restores.
        AppConfig.putString("api_base_url", "http://127.0.0.1:1");
        detail.recreate();
        TestBackend.waitFor(() -> true);
        View progress = detail.get().getSupportFragmentManager().findFragmentById(R.id.order_progress).getView();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.count_down_layout).getVisibility());
        detail.pause().stop().destroy();
        // The check passes once every live timer thread was already alive before the screen
        // opened, so closing the detail stopped the countdown it started.
        TestBackend.waitFor(() -> before.containsAll(liveTimers()));
    }

    @Test
    public void anOrderShownUnpaidShowsItsStatusOnceTheServerSaysItWasPaid() {
        JSONObject order = unpaidOrder(System.currentTimeMillis());
        // The intent carries the snapshot taken while the order was unpaid, but the store now
        // holds status 104. The detail must follow the server, hiding pay and showing the status.
        String shown = order.toJSONString();
        order.put("status", 104);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("extra_order", shown)).setup().get();
        TestBackend.waitFor(() -> detail.findViewById(R.id.pay_now).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_status).getVisibility());
    }

    @Test
    public void theCompletedTabStillListsCompletedOrdersWhenRecreated() {
        ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class).setup();
        // The activity is recreated before any tab is read, so the completed tab under test
        // belongs to the new instance.
        orders.recreate();
        MyOrderFragment completed = tab(orders.get(), 1);
        TestBackend.waitFor(() -> completed.getItemCount() == 1);
        assertEquals(103, completed.getItem(0).getStatus());
    }

    @Test
    public void aPaidOrderAddsItsHoursOnceThoughItsScreenIsRecreated() {
        // Order 1's data from OrderLogic is passed in as the paid order.
        ActivityController<PayCompletelyActivity> paid = Robolectric.buildActivity(PayCompletelyActivity.class,
                new Intent().putExtra("extra_order", OrderLogic.getOrderById(1).getData().toJSONString())).setup();
        // Opening the screen credits the hours, bringing the balance to 12, and recreation must
        // leave it at 12.
        assertEquals(12, User.getCurrentUser().getHas_hour());
        paid.recreate();
        assertEquals(12, User.getCurrentUser().getHas_hour());
    }
}
