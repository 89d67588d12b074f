/*
 * Robolectric tests for the catalog side of the booking tab: coach order by distance, coach
 * filtering by district, coach search, a coach's profile with its reviews, the district chosen on
 * each booking page, and the map link of a training field. setUp starts the test backend and logs
 * a user in before each test. The helpers walk HomeNewActivity's outer pager to page 1 and then
 * that page's own pager, where page 0 holds coaches and page 1 holds fields. Lists fill in
 * asynchronously, so each check first waits through TestBackend.waitFor for a count or a text to
 * appear.
 */
package com.calvidor.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.TestBackend;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.ui.fragment.BookingCoachFragment;
import com.calvidor.app.ui.fragment.BookingFieldFragment;
import com.calvidor.app.ui.fragment.HomeTabBookFragment;

import com.calvidor.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * Handle to the backend started for each test, so a test can change or read its stored rows
     * directly.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // The backend is started before the login so the login runs against this test's server.
        server = TestBackend.start();
        HomeNewActivityTest.login("13800000001");
    }

    /**
     * Opens the district popup through the nearby checkbox and clicks each entry whose label
     * equals name exactly. No entry is clicked when none matches.
     */
    private static void pickDistrict(HomeNewActivity home, String name) {
        ((CheckBox) home.findViewById(R.id.nearby)).performClick();
        // Reads the most recently shown popup, so this must run right after the click that opened
        // it.
        ViewGroup districts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.flow_layout);
        for (int i = 0; i < districts.getChildCount(); i++) {
            CheckBox district = districts.getChildAt(i).findViewById(R.id.city_unit);
            if (district.getText().toString().equals(name)) {
                district.performClick();
            }
        }
    }

    /** The booking tab's own pager, coaches then fields, with the booking tab shown. */
    private static ViewPager bookingPages(HomeNewActivity home) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Page 1 of the outer pager is the booking tab. Its fragment's view is dereferenced below,
        // so that view must already exist.
        pager.setCurrentItem(1);
        HomeTabBookFragment book = (HomeTabBookFragment) pager.getAdapter().instantiateItem(pager, 1);
        // Searching inside the fragment's own view means this finds the inner pager, not the outer
        // one that has the same id.
        return book.getView().findViewById(R.id.viewpager);
    }

    /**
     * Package-private so other tests can reach the coach list. Page 0 of the inner pager is the
     * coach fragment.
     */
    static BookingCoachFragment bookingTab(HomeNewActivity home) {
        ViewPager inner = bookingPages(home);
        return (BookingCoachFragment) inner.getAdapter().instantiateItem(inner, 0);
    }

    @Test
    public void coachesNearTheUserComeNearestFirstAndADistrictKeepsOnlyItsCoaches() {
        // The location is set before the activity is built, so the first coach request already
        // carries these coordinates. The asserted order of the first two names depends on them.
        AppConfig.setLatitude("22.5551");
        AppConfig.setLongitude("113.8830");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        BookingCoachFragment coaches = bookingTab(home);
        TestBackend.waitFor(() -> coaches.getItemCount() == 4);
        assertEquals("刘教练", coaches.getItem(0).getName());
        assertEquals("张教练", coaches.getItem(1).getName());

        // Choosing a district cuts the list from four coaches to two. The loop accepts either
        // expected name at either position, so the order within the district is not checked.
        pickDistrict(home, "福田区");
        TestBackend.waitFor(() -> coaches.getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            Teacher coach = coaches.getItem(i);
            assertEquals(true, coach.getName().equals("张教练") || coach.getName().equals("王教练"));
        }
    }

    @Test
    public void aSearchFindsCoachesByNameAndSaysSoWhenNoneMatch() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("extra_search_type", 0)).setup().get();
        EditText keyword = search.findViewById(R.id.keyword);
        keyword.setText("陈");
        search.findViewById(R.id.search_btn).performClick();
        // A search for one character returns exactly one coach.
        TestBackend.waitFor(() -> search.getItemCount() == 1);
        assertEquals("陈教练", search.getItem(0).getTeacher().getName());

        keyword.setText("不存在");
        search.findViewById(R.id.search_btn).performClick();
        TextView empty = search.findViewById(R.id.empty);
        // Waiting on the empty-view text instead of a zero count ties the check to the reply of
        // this second search. The count alone could look right before that reply is handled.
        TestBackend.waitFor(() -> "没有找到相关的教练".equals(empty.getText().toString()));
        assertEquals(0, search.getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void aCoachsProfileShowsHowManyReviewedHimAndOpensAllReviews() {
        TestBackend.waitFor(() -> true);
        Teacher[] teacher = new Teacher[1];
        // Loads coach 1 synchronously through CoachLogic. The profile screen takes the coach as a
        // JSON string extra, not as an id.
        com.calvidor.app.model.Result<Teacher> result = com.calvidor.app.logic.CoachLogic.getTeacherById(1);
        teacher[0] = result.getData();
        TeacherDetailActivity detail = Robolectric.buildActivity(TeacherDetailActivity.class,
                new Intent().putExtra("extra_teacher", teacher[0].toJSONString())).setup().get();
        assertEquals("2人评价", ((TextView) detail.findViewById(R.id.to_rate_number)).getText().toString());
        assertEquals("耐心细致，通过率高", ((TextView) detail.findViewById(R.id.profile)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.profile).getVisibility());
        // The comment area appears only after a separate asynchronous load, so it is waited for.
        // The fields checked above are already filled when setup returns.
        TestBackend.waitFor(() -> detail.findViewById(R.id.comment_layout).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.to_rate_number).performClick();
        StudentEvaluateActivity reviews = Robolectric.buildActivity(StudentEvaluateActivity.class,
                BookingFlowTest.next(detail, StudentEvaluateActivity.class)).setup().get();
        TestBackend.waitFor(() -> reviews.getItemCount() == 2);
        android.widget.ListView list = reviews.getListView();
        // Position getHeaderViewsCount() skips the ListView's own header views, so this renders
        // the first row of the wrapped adapter, which carries the count label.
        View header = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("学员评论(2)", ((TextView) header.findViewById(R.id.header_count)).getText().toString());
    }

    @Test
    public void nearbyOnOnePageLeavesTheDistrictOfTheOtherPage() {
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        ViewPager inner = bookingPages(home);
        inner.setCurrentItem(1);
        // The district is chosen while the fields page is current. "附近" is then chosen on the
        // coaches page.
        pickDistrict(home, "福田区");
        inner.setCurrentItem(0);
        pickDistrict(home, "附近");
        inner.setCurrentItem(1);
        // Returning to the fields page shows its own district again. The shared checkbox label
        // follows the current page instead of the last choice made anywhere.
        assertEquals("福田区", ((CheckBox) home.findViewById(R.id.nearby)).getText().toString());
    }

    @Test
    public void aFieldsMapLinkCarriesItsWholeNameAndAddress() {
        // The field's name is changed in the store before the activity loads. If the link left "&"
        // unencoded, it would split the title query parameter and the parsed title would stop
        // before the ampersand.
        server.store().find("train_fields", 1).put("name", "南山驾训场&东区");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        ViewPager inner = bookingPages(home);
        BookingFieldFragment fields = (BookingFieldFragment) inner.getAdapter().instantiateItem(inner, 1);
        TestBackend.waitFor(() -> fields.getItemCount() > 0);
        // Picks field 1 out of the loaded list. get() throws if that field did not load.
        TrainField field = fields.getData().stream().filter(f -> f.getId() == 1).findFirst().get();
        // Calls the distance handler directly with the field's values, then reads the data Uri of
        // the activity it started.
        fields.onClickDistance(field.getName(), field.getLongitude(), field.getLatitude(), field.getAddress());
        Uri link = Shadows.shadowOf(home).getNextStartedActivity().getData();
        assertEquals("南山驾训场&东区", link.getQueryParameter("title"));
        assertEquals("深圳市南山区西丽路1号", link.getQueryParameter("content"));
    }
}
