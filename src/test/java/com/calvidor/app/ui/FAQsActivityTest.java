/*
 * Drives the FAQ screen against a fresh test backend for each test. A normal load fills three rows
 * and expands one question at a time. A city with no questions shows the empty view. An
 * unreachable API base shows the error view, and tapping that view reloads once the URL is
 * restored.
 */
package com.calvidor.app.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.TestBackend;
import com.calvidor.app.model.City;
import com.calvidor.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The list base's states, through the FAQ screen: rows, the empty view, the error view and its
 * retry; and one question expanded at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class FAQsActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // Each test gets its own backend, and the counts asserted below, such as three questions
        // for the default city, come from its data.
        server = TestBackend.start();
    }

    @Test
    public void refreshShowsTheCitysQuestionsOneExpandedAtATime() {
        FAQsActivity activity = Robolectric.buildActivity(FAQsActivity.class).setup().get();
        TestBackend.waitFor(() -> activity.getItemCount() > 0);
        assertEquals(3, activity.getItemCount());
        assertEquals(View.VISIBLE, activity.getListView().getVisibility());

        // Clicking row 1 after row 0 checks that opening one question closes the one opened before
        // it, so only item 1 stays showing.
        activity.getListView().performItemClick(null, 0, 0);
        activity.getListView().performItemClick(null, 1, 1);
        assertEquals(false, activity.getItem(0).isShowing());
        assertEquals(true, activity.getItem(1).isShowing());
    }

    @Test
    public void anEmptyFirstPageShowsTheEmptyView() {
        // Switching to this city before the screen starts makes the first page come back with no
        // rows.
        City.setCurrentCity(City.parseObject("{\"city\":\"重庆\",\"num\":\"023\"}"));
        FAQsActivity activity = Robolectric.buildActivity(FAQsActivity.class).setup().get();
        View empty = activity.findViewById(R.id.empty);
        TestBackend.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, activity.getItemCount());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewWhoseTapRetries() {
        // With the base URL pointing where nothing answers, the first load fails from the start.
        AppConfig.putString("api_base_url", "http://127.0.0.1:1");
        FAQsActivity activity = Robolectric.buildActivity(FAQsActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.error);
        TestBackend.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.network_not_connected), error.getText().toString());

        // The retry succeeds only because the running backend's URL is restored before the tap;
        // afterwards the error view becomes invisible rather than gone.
        AppConfig.putString("api_base_url", server.url());
        error.performClick();
        TestBackend.waitFor(() -> activity.getItemCount() == 3);
        assertEquals(View.INVISIBLE, error.getVisibility());
    }
}
