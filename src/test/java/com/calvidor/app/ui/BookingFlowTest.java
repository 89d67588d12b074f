/*
 * Follows a booking from the teacher detail screen through the booking, order confirmation,
 * coupon, pay and payment screens, building each screen from the intent the previous one started,
 * and checks the amounts shown and the order the server stored. next waits until a screen has
 * started another and asserts its class. confirm builds the confirmation screen from extras and
 * submits it, so later bookings can be tried against an earlier one. Further tests cover the field
 * a learner is bound to and the booking screen being recreated.
 */
package com.calvidor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.app.R;
import com.calvidor.app.TestBackend;
import com.calvidor.app.logic.CoachLogic;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.ui.fragment.BookingScheduleFragment;
import com.calvidor.app.ui.fragment.PickFieldFragment;
import com.calvidor.app.util.DateUtils;
import com.calvidor.backend.BackendServer;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A learner books a coach's hours, applies a coupon, confirms and reaches the payment screen,
 * whose payment comes back unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingFlowTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        // A user is logged in before each test, since booking and coupons need one.
        HomeNewActivityTest.login("13800000001");
    }

    /**
     * Peeking waits without removing the intent; getNextStartedActivity then removes it, so
     * repeated calls on one activity return successive starts.
     */
    static Intent next(Activity from, Class<?> expected) {
        TestBackend.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void pickCell(GridView grid, int position) {
        // A fresh cell view is created for the position and clicked without being attached to the
        // grid; the booking counts asserted below show the click reaches the fragment.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.grid_unit).performClick();
    }

    @Test
    public void bookTwoHoursWithACouponAndTheOrderStaysUnpaidAfterThePaymentScreen() {
        TeacherDetailActivity detail = Robolectric.buildActivity(TeacherDetailActivity.class, new Intent()
                .putExtra("extra_teacher", CoachLogic.getTeacherById(1).getData().toJSONString())).setup().get();
        TestBackend.waitFor(() -> true);
        detail.findViewById(R.id.booking).performClick();
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, next(detail, BookingActivity.class)).setup().get();
        ViewPager days = booking.findViewById(R.id.tab_viewpager);
        // The day pages are filled in asynchronously; the wait lasts until the pager holds seven
        // of them.
        TestBackend.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 7);
        BookingScheduleFragment tomorrow = (BookingScheduleFragment) ((FragmentPagerAdapter) days.getAdapter()).getItem(0);
        TestBackend.waitFor(() -> tomorrow.getView() != null);
        GridView grid = tomorrow.getView().findViewById(R.id.time_gridview);
        View offHours = grid.getAdapter().getView(0, null, grid);
        assertFalse(offHours.findViewById(R.id.grid_unit).isEnabled());
        // Cell 0 is disabled and cell 3 enabled; passing cell 0's view as the convert view also
        // checks that a recycled cell gets its enabled state reset.
        assertTrue(grid.getAdapter().getView(3, offHours, grid).findViewById(R.id.grid_unit).isEnabled());
        pickCell(grid, 3);
        pickCell(grid, 6);
        // Cell 6 is not next to cell 3, and the count stays at one hour.
        assertEquals(1, tomorrow.getBookingQuantity());
        pickCell(grid, 4);
        assertEquals("09:00", tomorrow.getBookingTime());
        // Adding cell 4 gives two hours starting at 09:00.
        assertEquals(2, tomorrow.getBookingQuantity());

        booking.findViewById(R.id.confirm_booking).performClick();
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
                next(booking, ConfirmOrderActivity.class)).setup().get();
        assertEquals("300元", ((TextView) confirm.findViewById(R.id.amount)).getText().toString());

        confirm.findViewById(R.id.pick_coupon_code).performClick();
        Intent pick = next(confirm, MyCouponsActivity.class);
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class, pick).setup().get();
        // The coupons load asynchronously; one usable coupon is expected in the list.
        TestBackend.waitFor(() -> coupons.getItemCount() == 1);
        ListView list = coupons.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The coupon screen's result is routed back to the confirmation screen, which lowers the
        // final amount from 300 to 280.
        Shadows.shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(coupons).getResultIntent());
        assertEquals("280元", ((TextView) confirm.findViewById(R.id.final_amount)).getText().toString());

        confirm.findViewById(R.id.confirm_order).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next(confirm, PayActivity.class)).setup().get();
        List<JSONObject> orders = server.store().table("orders");
        JSONObject order = orders.get(orders.size() - 1);
        // A confirmed order is stored with status 101, and its promotion_amount equals the 280
        // shown.
        assertEquals(101, order.getIntValue("status"));
        assertEquals(280, order.getIntValue("promotion_amount"));
        // book_time is stored as a date and time string containing the chosen start 09:00.
        assertTrue(order.getString("book_time").contains("T09:00"));
        assertEquals("280元", ((TextView) pay.findViewById(R.id.actual_pay)).getText().toString());

        pay.findViewById(R.id.pay_now).performClick();
        Intent payment = next(pay, PaymentActivity.class);
        Activity paymentScreen = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        // Whatever result code and intent the payment screen set are passed back to the pay
        // screen.
        Shadows.shadowOf(pay).receiveResult(payment, Shadows.shadowOf(paymentScreen).getResultCode(),
                Shadows.shadowOf(paymentScreen).getResultIntent());
        // The order keeps status 101, and the pay button stays enabled and visible with the screen
        // open, so the user can try to pay again.
        assertEquals(101, server.store().find("orders", order.getIntValue("id")).getIntValue("status"));
        assertTrue(pay.findViewById(R.id.pay_now).isEnabled());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_now).getVisibility());
        assertFalse(pay.isFinishing());
    }

    /** ConfirmOrderActivity as BookingActivity opens it, for tomorrow at the hour with two hours. */
    private static ConfirmOrderActivity confirm(String hour, boolean withCoupon, BackendServer server) {
        // The extras match what the booking screen passes: tomorrow's date as yyyy-MM-dd from now
        // plus 86400000 ms, two hours, the teacher's first training field, an empty theme list and
        // 300 to pay.
        Teacher teacher = CoachLogic.getTeacherById(1).getData();
        Intent intent = new Intent()
                .putExtra("extra_teacher", teacher.toJSONString())
                .putExtra("extra_booking_date", DateUtils.format("yyyy-MM-dd",
                        System.currentTimeMillis() + 86400000L))
                .putExtra("extra_booking_time", hour)
                .putExtra("extra_booking_class_hours", 2)
                .putExtra("extra_booking_train_field", teacher.getTrain_fields().get(0).toJSONString())
                .putExtra("extra_booking_theme", "[]")
                .putExtra("extra_booking_pay", 300);
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        // The coupons screen is skipped: coupon 1 from the server's store is returned directly as
        // its result.
        if (withCoupon) {
            confirm.findViewById(R.id.pick_coupon_code).performClick();
            Intent pick = next(confirm, MyCouponsActivity.class);
            Shadows.shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().putExtra("extra_coupon", server.store().find("coupons", 1).toJSONString()));
        }
        // The order is submitted without waiting, so callers wait for the next screen or a toast
        // themselves.
        confirm.findViewById(R.id.confirm_order).performClick();
        return confirm;
    }

    @Test
    public void theSameHoursAndAnUsedCouponAreRefusedToALaterBooking() {
        // A first booking at 09:00 with the coupon reaches the pay screen, and the order count is
        // taken after it.
        next(confirm("09:00", true, server), PayActivity.class);
        int orders = server.store().table("orders").size();

        confirm("09:00", false, server);
        // The same hour is refused with the server's message shown as a toast.
        TestBackend.waitFor(() -> "该时段已被预约".equals(ShadowToast.getTextOfLatestToast()));
        confirm("12:00", true, server);
        // A different hour with the already used coupon is refused as well.
        TestBackend.waitFor(() -> "优惠券不可用".equals(ShadowToast.getTextOfLatestToast()));
        // The count is unchanged, so neither refused booking created an order.
        assertEquals(orders, server.store().table("orders").size());
    }

    @Test
    public void aLearnersBoundFieldIsTheOneBookedAndHisCoachOpensWithoutOne() {
        // Seeded user 2 is bound to field 1 by editing the store, then logged in again so the app
        // reads the binding.
        server.store().find("users", 2).put("assigned_field_id", 1);
        HomeNewActivityTest.login("13800000002");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        TestBackend.waitFor(() -> true);
        // The booking button on the home screen's second tab opens a teacher detail screen.
        HomeNewActivityTest.tab(home, 1).getView().findViewById(R.id.booking).performClick();
        TeacherDetailActivity detail = Robolectric.buildActivity(TeacherDetailActivity.class,
                next(home, TeacherDetailActivity.class)).setup().get();
        detail.findViewById(R.id.booking).performClick();
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, next(detail, BookingActivity.class)).setup().get();
        // The booking screen shows the name of the bound field.
        assertEquals("南山驾训场", ((TextView) booking.findViewById(R.id.field_name)).getText().toString());

        // Setting the field id to 0 removes the binding before logging in again.
        server.store().find("users", 2).put("assigned_field_id", 0);
        HomeNewActivityTest.login("13800000002");
        HomeNewActivity unbound = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        TestBackend.waitFor(() -> true);
        HomeNewActivityTest.tab(unbound, 1).getView().findViewById(R.id.booking).performClick();
        // Without a field, the same button opens the detail screen of the teacher with id 2.
        assertEquals(2, teacherOf(next(unbound, TeacherDetailActivity.class)).getId());
    }

    private static Teacher teacherOf(Intent intent) {
        // The teacher travels as a JSON string extra and is parsed back here.
        return Teacher.parseObject(intent.getStringExtra("extra_teacher"));
    }

    @Test
    public void theBookingScreenKeepsItsFieldPickerAndItsDaysWhenRecreated() {
        // The controller is kept, not just the activity, so the screen can be recreated later.
        ActivityController<BookingActivity> booking = Robolectric.buildActivity(BookingActivity.class, new Intent()
                .putExtra("extra_teacher", CoachLogic.getTeacherById(1).getData().toJSONString())).setup();
        ViewPager days = booking.get().findViewById(R.id.tab_viewpager);
        TestBackend.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 7);
        // The click opens the field picker, a fragment found below under the tag "field".
        booking.get().findViewById(R.id.select_field_layout).performClick();
        TestBackend.waitFor(() -> true);
        // Recreating destroys the activity and builds a new one; the fragment manager restores its
        // fragments, so later lookups go through booking.get().
        booking.recreate();
        TestBackend.waitFor(() -> true);
        PickFieldFragment picker = (PickFieldFragment) booking.get().getSupportFragmentManager().findFragmentByTag("field");
        assertEquals(2, ((ListView) picker.getView().findViewById(R.id.list)).getAdapter().getCount());
        BookingScheduleFragment tomorrow = (BookingScheduleFragment) booking.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":0");
        assertEquals(15, ((GridView) tomorrow.getView().findViewById(R.id.time_gridview)).getAdapter().getCount());
    }
}
