package com.calvidor.app.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvidor.app.TestBackend;
import com.calvidor.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The feed pages by the last tweet's id; load-more stops once a page adds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsCircleActivityTest {

    private static void scrollToEnd(ListView list) {
        TestBackend.waitFor(() -> !list.isLayoutRequested());
        for (int i = 0; i < 50; i++) {
            list.scrollListBy(1000);
        }
    }

    private static String footer(ListView list) {
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        return ((TextView) ((ViewGroup) footer).getChildAt(0)).getText().toString();
    }

    @Test
    public void loadMoreStopsOnceAPageAddsNothing() {
        BackendServer server = TestBackend.start();
        for (int i = 0; i < 23; i++) {
            JSONObject tweet = new JSONObject();
            tweet.put("user_id", 1);
            tweet.put("content", "第" + i + "条");
            tweet.put("photos", new JSONArray());
            tweet.put("created_at", "2015-09-01T09:00:00.000+0800");
            server.store().insert("tweets", tweet);
        }
        FriendsCircleActivity feed = Robolectric.buildActivity(FriendsCircleActivity.class).setup().get();
        TestBackend.waitFor(() -> feed.getItemCount() == 20);
        ListView list = feed.getListView();
        scrollToEnd(list);
        TestBackend.waitFor(() -> feed.getItemCount() == 25);

        scrollToEnd(list);
        TestBackend.waitFor(() -> footer(list).equals("已加载全部"));
        scrollToEnd(list);
        TestBackend.waitFor(() -> true);
        assertEquals(25, feed.getItemCount());
    }
}
