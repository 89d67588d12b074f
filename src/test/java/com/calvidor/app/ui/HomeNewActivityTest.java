/*
 * Covers the home screen for guests and logged-in learners, with a backend started and the
 * supported-city list stored before each test. Shared helpers log a learner in through the app's
 * login logic, set the device's last network fix and fetch the fragment behind a pager tab; other
 * tests in the package reuse them. A Robolectric shadow for Geocoder answers every reverse lookup
 * with the same city. Tests check which fragment fills each tab, the city menu and the
 * location-based city choice, and the learner's feed rows and links. They also check location
 * upload, push handling and the service call surviving recreation.
 */
package com.calvidor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvidor.app.AppConfig;
import com.calvidor.app.AppStartNew;
import com.calvidor.app.R;
import com.calvidor.app.TestBackend;
import com.calvidor.app.api.URLs;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.City;
import com.calvidor.app.model.CityPart;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.fragment.HomeBindCoachFragment;
import com.calvidor.app.ui.fragment.HomeTabBookFragment;
import com.calvidor.app.ui.fragment.HomeTabCommunityFragment;
import com.calvidor.app.ui.fragment.HomeTabMeFragment;
import com.calvidor.backend.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HomeNewActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        // The cities that the splash stores before any home opens.
        AppConfig.setCityPart(City.SUPPORT_CITY);
    }

    /**
     * The login needs an Activity only to host the call, so a bare one is built. The password is
     * fixed, so only the mobile number picks the account. The test blocks until the success
     * callback hands over the user; an AtomicReference carries it from the callback to the waiting
     * lambda.
     */
    public static void login(String mobile) {
        AtomicReference<User> user = new AtomicReference<User>();
        UserLogic.login(Robolectric.setupActivity(android.app.Activity.class), mobile, "123456",
                new UserLogic.SimpleLoginCallback() {
                    @Override
                    public void onLoginSuccess(User u) {
                        user.set(u);
                    }
                });
        TestBackend.waitFor(() -> user.get() != null);
    }

    /** The device's last network fix, which the location stand-ins deliver. */
    public static void deviceAt(double latitude, double longitude) {
        // The network provider is the only one given a fix, so code that reads another provider
        // gets none.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** The device's geocoder, which places every fix in Wuhan. */
    @Implements(Geocoder.class)
    public static class WuhanGeocoder {
        /**
         * The coordinates and maxResults are ignored, so any fix resolves to one address with the
         * same locality.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("武汉市");
            return Collections.singletonList(address);
        }
    }

    /**
     * The pager adapter's instantiateItem is used to reach the fragment behind a page, and callers
     * cast it to the tab type they expect.
     */
    static Fragment tab(HomeNewActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    @Test
    public void aGuestSeesTheGuestHomeBookingAndMe() {
        HomeNewActivity activity = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        TestBackend.waitFor(() -> true);
        // For a guest, tab 0 is the guest home fragment, not the community feed that a logged-in
        // learner gets in a later test.
        assertTrue(tab(activity, 0) instanceof HTabHomeFragment);
        assertTrue(tab(activity, 1) instanceof HomeTabBookFragment);
        assertTrue(tab(activity, 2) instanceof HomeTabMeFragment);
    }

    @Test
    public void aGuestTurnsTheBookingTabToFieldsAndTheClosedTabHearsNoMoreEvents() {
        ActivityController<HomeNewActivity> home = Robolectric.buildActivity(HomeNewActivity.class).setup();
        ((ViewPager) home.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        HomeTabBookFragment book = (HomeTabBookFragment) tab(home.get(), 1);
        home.get().findViewById(R.id.field_radio).performClick();
        // After the switch, the tab's record label shows the training-field heading.
        assertEquals("推荐训练场", ((TextView) book.getView().findViewById(R.id.record)).getText().toString());
        // Once the host is destroyed, the fragment must no longer be registered on the default
        // EventBus, so events posted later cannot reach a closed tab.
        home.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(book));
    }

    @Test
    @Config(shadows = WuhanGeocoder.class)
    public void aGuestPicksACityFromTheMenuAndALocatedGuestGetsTheCityOfTheFix() {
        // The static flag is cleared first so that the wait below ends only when this splash run
        // reports that it fetched the cities.
        AppStartNew.isGetCitySuccess = false;
        Robolectric.buildActivity(AppStartNew.class).setup();
        TestBackend.waitFor(() -> AppStartNew.isGetCitySuccess);
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        TextView top = home.findViewById(R.id.city);
        top.performClick();
        // The city menu opens as a popup window, and its flow layout holds one checkbox tag per
        // city.
        ViewGroup tags = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.flow_layout);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            names.add(((CheckBox) tags.getChildAt(i).findViewById(R.id.city_unit)).getText().toString());
        }
        List<String> stored = new ArrayList<String>();
        for (City city : CityPart.parseObject(AppConfig.getCityPart()).getCities()) {
            stored.add(city.getCity());
        }
        // The menu must list the stored cities by name, in the same order.
        assertEquals(stored, names);
        // The tag is found by its index in the names list; clicking it must update both the top
        // label and the stored current city.
        tags.getChildAt(names.indexOf("武汉")).findViewById(R.id.city_unit).performClick();
        assertEquals("武汉", top.getText().toString());
        assertEquals("武汉", City.getCurrentCity().getCity());

        // Starting from Shenzhen makes the located city a change, so the wait below cannot pass on
        // a leftover value.
        City.setCurrentCity(City.parseObject(City.SHENZHEN_STRING));
        // The coordinates only need to form a valid fix, since the geocoder shadow answers the
        // same city for any input.
        deviceAt(30.5928, 114.3055);
        TextView located = Robolectric.buildActivity(HomeNewActivity.class).setup().get().findViewById(R.id.city);
        TestBackend.waitFor(() -> "武汉".equals(located.getText().toString()));
        assertEquals("已定位到武汉", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLearnerSeesHisCitysTilesTheAskRowAndTheFeedAndOpensTheMessageBox() {
        login("13800000001");
        // City 1 of the supported list is made current before the home opens; the single tile
        // asserted below belongs to this city.
        City.setCurrentCity(CityPart.parseObject(City.SUPPORT_CITY).getCities().get(1));
        HomeNewActivity activity = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        HomeTabCommunityFragment feed = (HomeTabCommunityFragment) tab(activity, 0);
        // The four rows are laid out as follows: position 0 holds the tile grid, position 1 the
        // ask row, and position 2 a tweet.
        TestBackend.waitFor(() -> feed.getItemCount() == 4);
        ListView list = feed.getListView();
        assertEquals("倒车入库终于找到感觉了", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.content)).getText().toString());

        GridView tiles = list.getAdapter().getView(0, null, list).findViewById(R.id.grid);
        assertEquals(1, tiles.getAdapter().getCount());
        tiles.performItemClick(null, 0, 0);
        // Both links carry the logged-in learner's user id and token as query parameters, and user
        // id 1 is the account logged in above.
        String query = "?user_id=1&token=" + User.getCurrentToken();
        assertEquals(server.url() + "/pages/exam_sites" + query,
                BookingFlowTest.next(activity, BrowserActivity.class).getStringExtra("extra_url"));
        list.getAdapter().getView(1, null, list).findViewById(R.id.question_answer).performClick();
        assertEquals(URLs.URL_QUESTION_ANSWER + query, BookingFlowTest.next(activity, BrowserActivity.class).getStringExtra("extra_url"));

        // The message box button starts MessageBoxActivity directly, so the next started activity
        // is read without a helper.
        activity.findViewById(R.id.message_box).performClick();
        assertEquals(MessageBoxActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLearnerWithACoachSeesHisCoachOnTheBookingTab() {
        login("13800000002");
        HomeNewActivity activity = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        TestBackend.waitFor(() -> true);
        // A learner bound to a coach gets the bind-coach fragment on tab 1 in place of the booking
        // tab that a guest sees.
        assertTrue(tab(activity, 1) instanceof HomeBindCoachFragment);
    }

    @Test
    public void theDevicesLocationFixIsStoredAndUploadedForTheLearner() {
        login("13800000001");
        deviceAt(22.5431, 114.0579);
        Robolectric.buildActivity(HomeNewActivity.class).setup();
        // The upload runs in the background, so the wait watches the server's stored longitude.
        // The latitude and the locally saved longitude are checked only after that value lands.
        TestBackend.waitFor(() -> "114.0579".equals(server.store().find("users", 1).getString("lng")));
        assertEquals("22.5431", server.store().find("users", 1).getString("lat"));
        assertEquals("114.0579", AppConfig.getLongitude());
    }

    @Test
    public void aPushOpensOneDialogThoughAnEarlierHomeWasReplaced() {
        // A first home is created and fully destroyed before the second one starts with a push
        // extra. Exactly one dialog activity must start, so the replaced home must not also react
        // to the push.
        Robolectric.buildActivity(HomeNewActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(HomeNewActivity.class,
                new Intent().putExtra("extra_jpush_message", "{\"type\":\"order_remind\"}")).setup();
        int dialogs = 0;
        // Every intent started on the application is drained in turn, and only those aimed at the
        // push dialog activity are counted.
        for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            dialogs += next.getComponent().getClassName().equals(JPushDialogActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, dialogs);
    }

    @Test
    public void theServiceLineDialsItsNumberThoughTheHomeIsRecreatedWhileItsDialogIsOpen() {
        ActivityController<HomeNewActivity> home = Robolectric.buildActivity(HomeNewActivity.class).setup();
        // Tab 2 is the me tab, whose customer-call row opens the contact-service dialog.
        tab(home.get(), 2).getView().findViewById(R.id.customer_call).performClick();
        TestBackend.waitFor(() -> true);
        // The activity is recreated while the dialog is open; the dialog is then found in the new
        // instance's fragment manager by its tag.
        home.recreate();
        // The started-intent queue is emptied, so the intent read after the click is the dial.
        while (Shadows.shadowOf(home.get()).getNextStartedActivity() != null) {
        }
        ((DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("contactservice")).getDialog()
                .findViewById(R.id.call).performClick();
        // The dial intent's data is a tel URI for the service number.
        assertEquals("tel:4000000000", Shadows.shadowOf(home.get()).getNextStartedActivity().getData().toString());
    }
}
