/*
 * Exercises load-more paging on three lists: the tweet feed, the home community tab and the
 * booking tab's coach list. Each test starts its own backend and inserts 23 extra tweets. Helpers
 * scroll a list to its end to fire load-more and read the text of its last row, which is the
 * footer. A shared routine makes one load-more fail against an unreachable base URL, waits for the
 * not-connected toast, restores the URL and checks that the next load-more still adds rows.
 */
package com.calvidor.app.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.TestBackend;
import com.calvidor.app.ui.fragment.BookingCoachFragment;
import com.calvidor.app.ui.fragment.HomeTabCommunityFragment;
import com.calvidor.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.IntSupplier;

/**
 * The feed pages by the last tweet's id; load-more stops once a page adds nothing, and a failed
 * load-more leaves it on in the feed, the community tab and the coach list.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsCircleActivityTest {

    /**
     * The scrolls only reach the end once layout has settled. Fifty scrolls of 1000 pixels each
     * carry the list far past the page sizes used here, so the last row, and with it the load-more
     * trigger, comes into view.
     */
    private static void scrollToEnd(ListView list) {
        TestBackend.waitFor(() -> !list.isLayoutRequested());
        for (int i = 0; i < 50; i++) {
            list.scrollListBy(1000);
        }
    }

    private static String footer(ListView list) {
        // The footer sits at the adapter's last position. Its view is a group whose first child is
        // the TextView holding the load status text.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        return ((TextView) ((ViewGroup) footer).getChildAt(0)).getText().toString();
    }

    /** A load-more while the server is out of reach fails; the next one loads more rows. */
    private static void failedLoadMoreThenMore(BackendServer server, ListView list, IntSupplier count) {
        // The count before the failure is the baseline, and the final check needs only that a
        // later load-more grows it, by any amount.
        int shown = count.getAsInt();
        AppConfig.putString("api_base_url", "http://127.0.0.1:1");
        scrollToEnd(list);
        // The failed load-more is recognised by its toast, compared against the app's own
        // not-connected string.
        TestBackend.waitFor(() -> list.getContext().getString(R.string.network_not_connected).equals(ShadowToast.getTextOfLatestToast()));
        AppConfig.putString("api_base_url", server.url());
        scrollToEnd(list);
        TestBackend.waitFor(() -> count.getAsInt() > shown);
    }

    private static void tweets(BackendServer server) {
        for (int i = 0; i < 23; i++) {
            JSONObject tweet = new JSONObject();
            tweet.put("user_id", 1);
            tweet.put("content", "第" + i + "条");
            tweet.put("photos", new JSONArray());
            tweet.put("created_at", "2015-09-01T09:00:00.000+0800");
            server.store().insert("tweets", tweet);
        }
    }

    @Test
    public void loadMoreStopsOnceAPageAddsNothing() {
        BackendServer server = TestBackend.start();
        tweets(server);
        FriendsCircleActivity feed = Robolectric.buildActivity(FriendsCircleActivity.class).setup().get();
        // The first page holds 20 rows.
        TestBackend.waitFor(() -> feed.getItemCount() == 20);
        ListView list = feed.getListView();
        failedLoadMoreThenMore(server, list, feed::getItemCount);
        // The load-more after the failure brings the feed to 25 rows, every tweet that the later
        // scrolls can reach.
        TestBackend.waitFor(() -> feed.getItemCount() == 25);

        scrollToEnd(list);
        // The next load-more returns a page that adds nothing, and the footer switches to its
        // final text.
        TestBackend.waitFor(() -> footer(list).equals("已加载全部"));
        // Once the footer has reached its final text, a further scroll to the end must not add
        // rows, so the count stays at 25.
        scrollToEnd(list);
        TestBackend.waitFor(() -> true);
        assertEquals(25, feed.getItemCount());
    }

    @Test
    public void theCommunityTabAndTheCoachListKeepPagingAfterAFailedLoadMore() {
        BackendServer server = TestBackend.start();
        tweets(server);
        // Twenty renamed clones of teacher 1 give the coach list more rows than its first page of
        // 20 holds, so a load-more has something to add.
        for (int i = 0; i < 20; i++) {
            JSONObject coach = (JSONObject) server.store().find("teachers", 1).clone();
            coach.put("name", "新教练" + i);
            server.store().insert("teachers", coach);
        }
        // The community tab sits at position 0 only for a logged-in learner; a guest gets the
        // guest home there instead.
        HomeNewActivityTest.login("13800000001");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        HomeTabCommunityFragment community = (HomeTabCommunityFragment) HomeNewActivityTest.tab(home, 0);
        // On its first load the tab counts 22, two more than the plain feed's first page.
        TestBackend.waitFor(() -> community.getItemCount() == 22);
        failedLoadMoreThenMore(server, community.getListView(), community::getItemCount);

        // The same failure-then-retry routine runs on the coach list, reached through the booking
        // tab of the same home screen.
        BookingCoachFragment coaches = CatalogTest.bookingTab(home);
        TestBackend.waitFor(() -> coaches.getItemCount() == 20);
        failedLoadMoreThenMore(server, coaches.getListView(), coaches::getItemCount);
    }
}
