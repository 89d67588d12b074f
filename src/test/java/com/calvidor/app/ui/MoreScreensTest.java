/*
 * Covers a set of secondary screens against a backend started before each test. These are
 * hospitals, news, exam statistics and ranks, the older me tab, invitations, the vehicle office
 * account, and the exam and progress lists. Tab fragments that need a host activity are attached
 * to a bare one by a helper. Several tests first log a learner in through HomeNewActivityTest and
 * read the backend's store to confirm what each screen sent or left alone.
 */
package com.calvidor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvidor.app.R;
import com.alibaba.fastjson.JSONObject;
import com.calvidor.app.TestBackend;
import com.calvidor.app.logic.UserLogic;
import com.calvidor.app.model.User;
import com.calvidor.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Hospitals, news, exam statistics, ranks, the older me tab, invitations, the vehicle office
 * account and the local progress lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    /** A first-commit screen with no content of its own, hosting a tab fragment. */
    private static <F extends Fragment> F host(F fragment) {
        // The screen serves only as a host: the fragment goes into the content root, and commitNow
        // attaches it synchronously so its view exists when the helper returns.
        AddNewTweetActivity host = Robolectric.buildActivity(AddNewTweetActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void hospitalsComeNearestFirstFromTheLocationFixAndATapOpensTheMap() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.5310);
        fix.setLongitude(114.0820);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The device's last network fix is set inline, as HomeNewActivityTest.deviceAt does.
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        HospitalsActivity hospitals = Robolectric.buildActivity(HospitalsActivity.class).setup().get();
        // The order is checked only after the last row also has a distance, so the nearest-first
        // sort from this fix is the one asserted.
        TestBackend.waitFor(() -> hospitals.getItemCount() == 3 && hospitals.getItem(2).getDistance() > 0);
        assertEquals("福田人民医院", hospitals.getItem(0).getName());
        assertEquals("南山人民医院", hospitals.getItem(1).getName());
        assertEquals("宝安人民医院", hospitals.getItem(2).getName());
        // The second hospital's distance from the fix must fall within 0.5 of 16.4.
        assertEquals(16.4f, hospitals.getItem(1).getDistance(), 0.5f);

        ListView list = hospitals.getListView();
        // The click passes the row's own view. The map intent is a geo URI with zero coordinates
        // and the hospital name as its query.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("geo:0,0?q=福田人民医院", Shadows.shadowOf(hospitals).getNextStartedActivity().getData().toString());
    }

    @Test
    public void newsAreLoadedByTheRefreshThatTheScreenStarts() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        TestBackend.waitFor(() -> news.getItemCount() == 2);
        JSONObject item = new JSONObject();
        item.put("title", "夜考须知");
        item.put("created_at", "2015-08-02T09:00:00.000+0800");
        server.store().insert("news", item);
        // A direct onRefresh call reruns the load that the screen started on its own, which picks
        // up the item inserted above.
        news.onRefresh();
        TestBackend.waitFor(() -> news.getItemCount() >= 3);
        // The wait accepts 3 or more rows; the exact check of 3 then catches a refresh that
        // appends its rows twice.
        assertEquals(3, news.getItemCount());
    }

    @Test
    public void theHeroRankShowsTheCitysExamStatisticsThenOpensTheHeroPage() {
        HomeNewActivityTest.login("13800000001");
        HeroRankActivity hero = Robolectric.buildActivity(HeroRankActivity.class).setup().get();
        // The wait keys on the first counter, and the other two are read only after it has filled.
        TestBackend.waitFor(() -> "2".equals(((TextView) hero.findViewById(R.id.pass_project_one)).getText().toString()));
        assertEquals("1", ((TextView) hero.findViewById(R.id.pass_project_two)).getText().toString());
        assertEquals("0", ((TextView) hero.findViewById(R.id.get_licence)).getText().toString());
        hero.findViewById(R.id.dialog_layout).performClick();
        assertTrue(BookingFlowTest.next(hero, BrowserActivity.class).getStringExtra("extra_url").contains("user_id=1"));
    }

    @Test
    public void theRankListsLearnersByFinishedHoursAndEmptiesOnLogout() {
        HomeNewActivityTest.login("13800000001");
        // The rank fragment stays attached to its host while the logout happens in a separate
        // settings screen.
        HTabRankFragment rank = host(HTabRankFragment.newInstance());
        TestBackend.waitFor(() -> rank.getItemCount() == 2);
        assertEquals("小明", rank.getItem(0).getName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation, and once it is confirmed the rank list must empty without
        // being reopened.
        OrdersTest.confirm();
        TestBackend.waitFor(() -> rank.getItemCount() == 0);
    }

    @Test
    public void theOlderMeTabFollowsLoginAndProfileChanges() {
        // The tab is hosted before any login and starts with the not-logged-in text. It must then
        // update itself on login and again on a profile change, with no restart.
        HTabMeFragment me = host(HTabMeFragment.newInstance());
        TextView name = me.getView().findViewById(R.id.name);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_logged_in), name.getText().toString());
        HomeNewActivityTest.login("13800000001");
        TestBackend.waitFor(() -> "李明".equals(name.getText().toString()));
        AtomicReference<User> updated = new AtomicReference<User>();
        // Only the success callback records the result; the failure and error callbacks do
        // nothing. The name shown must become the new first argument.
        UserLogic.modifyProfileNoAvatar("李小明", "小明", "安全驾驶", 1, "深圳", new UserLogic.ModifyProfileCallback() {
            @Override
            public void onModifyProfileSuccess(User user) {
                updated.set(user);
            }

            @Override
            public void onModifyProfileFailure(int errorCode, String errorMessage) {
            }

            @Override
            public void onModifyProfileError(Exception error) {
            }
        });
        TestBackend.waitFor(() -> "李小明".equals(name.getText().toString()));
        assertNotNull(updated.get());
    }

    @Test
    public void anInvitationSharesTheCodeBySmsAndShowsWhenWeChatSharesNothing() {
        HomeNewActivityTest.login("13800000001");
        AwardRecommendActivity award = Robolectric.buildActivity(AwardRecommendActivity.class).setup().get();
        // The learner's invite code appears on the screen as soon as it opens.
        assertEquals("MING01", ((TextView) award.findViewById(R.id.invite_code)).getText().toString());
        award.findViewById(R.id.wechat_invite).performClick();
        // Here the other share button sends nothing and leaves a failure toast.
        TestBackend.waitFor(() -> "邀请失败".equals(ShadowToast.getTextOfLatestToast()));
        award.findViewById(R.id.sms_invite).performClick();
        // The SMS invite is an ACTION_SEND intent whose text contains the invite code.
        Intent sms = Shadows.shadowOf(award).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals(true, sms.getStringExtra(Intent.EXTRA_TEXT).contains("MING01"));
        award.findViewById(R.id.recommend_record).performClick();
        // The recommend-record link opens the browser with its title passed in the extra_browser
        // extra.
        assertEquals("推荐记录", BookingFlowTest.next(award, BrowserActivity.class).getStringExtra("extra_browser"));
    }

    @Test
    public void aVehicleOfficeAccountWithAnIdOfTheWrongLengthIsRefusedBeforeAnyCall() {
        HomeNewActivityTest.login("13800000001");
        BindCgsStartActivity start = Robolectric.buildActivity(BindCgsStartActivity.class).setup().get();
        start.findViewById(R.id.there_account).performClick();
        BindCgsAccountActivity bind = Robolectric.buildActivity(BindCgsAccountActivity.class,
                BookingFlowTest.next(start, BindCgsAccountActivity.class)).setup().get();
        EditText idCard = bind.findViewById(R.id.id_card);
        ((EditText) bind.findViewById(R.id.password)).setText("abc123");
        // This id is 17 digits, one short of the 18 accepted below. The OK item sets an error on
        // the field, and no request runs, so the user record still has no cgs entry.
        idCard.setText("44030519900101123");
        Shadows.shadowOf(bind).clickMenuItem(R.id.action_ok);
        assertNotNull(idCard.getError());
        TestBackend.waitFor(() -> true);
        assertNull(server.store().find("users", 1).get("cgs"));

        // With 18 digits the save goes through: the server stores the id card under the user's cgs
        // object, and the screen then finishes.
        idCard.setText("440305199001011234");
        Shadows.shadowOf(bind).clickMenuItem(R.id.action_ok);
        TestBackend.waitFor(bind::isFinishing);
        assertEquals("440305199001011234", server.store().find("users", 1).getJSONObject("cgs").getString("id_card"));
    }

    @Test
    public void theExaminationAndProgressListsShowTheirRows() {
        MyExaminationActivity exams = Robolectric.buildActivity(MyExaminationActivity.class).setup().get();
        MyProgressActivity progress = Robolectric.buildActivity(MyProgressActivity.class).setup().get();
        // Both screens need no login and show ten rows each.
        TestBackend.waitFor(() -> exams.getItemCount() == 10 && progress.getItemCount() == 10);
    }

    @Test
    public void trainingFieldsComeByDistanceOnceAFixArrivesAfterTheScreenReturns() {
        // A controller is kept so the host can be paused and resumed around the fix.
        ActivityController<AddNewTweetActivity> host = Robolectric.buildActivity(AddNewTweetActivity.class).setup();
        TrainFieldsFragment fields = TrainFieldsFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fields).commitNow();
        TestBackend.waitFor(() -> fields.getItemCount() == 6);
        // The fix is set only while the host is paused. On resume the fragment must read it and
        // compute distances, which shows as a positive distance on row 0.
        host.pause();
        HomeNewActivityTest.deviceAt(22.5431, 114.0579);
        host.resume();
        TestBackend.waitFor(() -> fields.getItem(0).getDistance() > 0);
    }
}
