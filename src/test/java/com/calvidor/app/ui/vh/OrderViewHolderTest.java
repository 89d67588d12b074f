/*
 * Checks that an order list row shows a booking timestamp as a date and an hour range. A
 * Robolectric activity supplies the context for inflating the row layout. An order is then built
 * with its booking time written as a timestamp string, bound to the holder, and the two text views
 * are read back.
 */
package com.calvidor.app.ui.vh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.calvidor.app.R;
import com.calvidor.app.model.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * An order row shows the backend's timestamp as its day and its hours.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderViewHolderTest {

    @Test
    public void aBookedOrderShowsItsDayAndHours() {
        // setup() runs the activity through its create, start and resume steps, so it can serve as
        // a working context for the inflater.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrderViewHolder holder = new OrderViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.fragment_my_order_list_item, null, false));
        Order order = new Order();
        order.setStatus(104);
        order.setQuantity(2);
        // GregorianCalendar counts months from zero, so 7 is August, which matches the expected
        // 2015-08-20. The calendar and the formatter both use the JVM's default time zone, and the
        // Z pattern writes that zone's offset into the string.
        order.setBook_time(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
                .format(new GregorianCalendar(2015, 7, 20, 9, 0).getTime()));
        order.setCreated_at(order.getBook_time());
        holder.bind(order);

        assertEquals("2015-08-20", ((TextView) holder.itemView.findViewById(R.id.booking_date)).getText().toString());
        // The expected range runs for two hours from the 09:00 start.
        assertEquals("09:00 - 11:00", ((TextView) holder.itemView.findViewById(R.id.duration)).getText().toString());
    }
}
