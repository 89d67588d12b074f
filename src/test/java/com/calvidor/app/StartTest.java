package com.calvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;

import com.calvidor.app.model.User;
import com.calvidor.app.ui.GuidePageActivity;
import com.calvidor.app.ui.HomeNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    private Intent splash() {
        AppStartNew splash = Robolectric.buildActivity(AppStartNew.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void theSplashLeadsToTheGuideOnceThenHomeLoggedInWithSavedCredentials() {
        assertEquals(GuidePageActivity.class.getName(), splash().getComponent().getClassName());

        AppConfig.setUsername("13800000001");
        AppConfig.setPassword("123456");
        Intent next = splash();
        assertEquals(HomeNewActivity.class.getName(), next.getComponent().getClassName());
        TestBackend.waitFor(() -> User.getCurrentUser() != null);
        assertEquals("小明", User.getCurrentUser().getNickname());
        assertNotNull(Robolectric.buildActivity(HomeNewActivity.class, next).setup().get());
    }
}
