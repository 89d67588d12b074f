/*
 * Checks where the splash screen AppStartNew leads and what it loads from the server. splash()
 * builds it, advances the main looper three seconds and returns the intent it started. The first
 * test expects the guide with no saved user, then home plus an asynchronous login once credentials
 * are saved. The second test removes a city from the server's table, waits for the splash's city
 * fetch, then opens home at a set device position and expects a fallback toast and city.
 */
package com.calvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calvidor.app.model.CityPart;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.GuidePageActivity;
import com.calvidor.app.ui.HomeNewActivity;
import com.calvidor.app.ui.HomeNewActivityTest;
import com.calvidor.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // Each test gets a reset server and no current user, so one test's changes to the tables
        // don't reach the next.
        server = TestBackend.start();
    }

    private Intent splash() {
        AppStartNew splash = Robolectric.buildActivity(AppStartNew.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void theSplashLeadsToTheGuideOnceThenHomeLoggedInWithSavedCredentials() {
        // No credentials are saved yet, so this first splash is expected to lead to the guide
        // screen.
        assertEquals(GuidePageActivity.class.getName(), splash().getComponent().getClassName());

        AppConfig.setUsername("13800000001");
        AppConfig.setPassword("123456");
        Intent next = splash();
        assertEquals(HomeNewActivity.class.getName(), next.getComponent().getClassName());
        TestBackend.waitFor(() -> User.getCurrentUser() != null);
        assertEquals("小明", User.getCurrentUser().getNickname());
        assertNotNull(Robolectric.buildActivity(HomeNewActivity.class, next).setup().get());
    }

    @Test
    public void theSplashFetchesTheServersCitiesAndAGuestsLocatedHomeFallsBackToShenzhen() {
        // Removing a row from the server's table makes the count checked below show that the saved
        // cities came from this server.
        server.store().table("cities").remove(2);
        // The flag is static and outlives one splash, so it is cleared first; a true left from
        // earlier would end the wait at once.
        AppStartNew.isGetCitySuccess = false;
        splash();
        TestBackend.waitFor(() -> AppStartNew.isGetCitySuccess);
        assertEquals(2, CityPart.parseObject(AppConfig.getCityPart()).getCities().size());

        // Sets the device location through the helper in HomeNewActivityTest before home is built,
        // so home locates at once.
        HomeNewActivityTest.deviceAt(30.5928, 114.3055);
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        TestBackend.waitFor(() -> "定位失败，已为您切换到深圳市！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("深圳", ((TextView) home.findViewById(R.id.city)).getText().toString());
    }
}
