/*
 * Exercises UserLogic's SMS request, sign-up and login against the local server, with a plain
 * Activity as the context those calls take. One Outcome collects whichever callback fires; await
 * pumps the main looper until a value arrives and then clears it, so one instance serves several
 * calls in sequence. The tests check the server's refusals for a wrong SMS code and a wrong
 * password, and what success leaves behind: the current user, the saved username and the session
 * cookie.
 */
package com.calvidor.app.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvidor.app.AppConfig;
import com.calvidor.app.TestBackend;
import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.User;
import com.calvidor.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UserLogicTest {

    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestBackend.start();
        // A bare Activity, built and set up, is enough for the context these calls take.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Every callback stores its argument, or "sent" for a sent SMS, so await can return the user
     * object, the refusal message or the exception.
     */
    private static class Outcome extends UserLogic.SimpleLoginCallback implements UserLogic.SignUpCallback,
            UserLogic.ValidateSmsCallback {
        final AtomicReference<Object> result = new AtomicReference<Object>();

        @Override
        public void onLoginSuccess(User user) {
            result.set(user);
        }

        @Override
        public void onLoginFailure(int errorCode, String errorMessage) {
            result.set(errorMessage);
        }

        @Override
        public void onLoginError(Exception error) {
            result.set(error);
        }

        @Override
        public void onSignUpSuccess(User user) {
            result.set(user);
        }

        @Override
        public void onSignUpFailure(int errorCode, String errorMessage) {
            result.set(errorMessage);
        }

        @Override
        public void onSignUpError(Exception error) {
            result.set(error);
        }

        @Override
        public void onValidateSmsSuccess() {
            result.set("sent");
        }

        @Override
        public void onValidateSmsFailure(int errorCode, String errorMessage) {
            result.set(errorMessage);
        }

        @Override
        public void onValidateSmsError(Exception error) {
            result.set(error);
        }

        Object await() {
            TestBackend.waitFor(() -> result.get() != null);
            // Clearing the value makes the next await wait for a new answer instead of returning
            // the previous one at once.
            return result.getAndSet(null);
        }
    }

    @Test
    public void signUpWithTheSmsCodeLogsTheNewUserIn() {
        Outcome outcome = new Outcome();
        UserLogic.validate_sms("13700000009", outcome);
        // "sent" means the server accepted the request and stored a code that store().smsCode can
        // read.
        assertEquals("sent", outcome.await());

        // A code that differs from the stored one is refused, and the server's message arrives
        // through onSignUpFailure.
        UserLogic.signUp(activity, "新学员", "13700000009", "secret1", "000000", outcome);
        assertEquals("验证码错误", outcome.await());

        // The real code is read from the server's store, which is what lets sign-up succeed.
        UserLogic.signUp(activity, "新学员", "13700000009", "secret1", server.store().smsCode("13700000009"), outcome);
        User user = (User) outcome.await();
        assertEquals("新学员", user.getNickname());
        assertEquals(user.getId(), User.getCurrentId());
        // A successful sign-up also logs in and saves the mobile as the username in AppConfig.
        assertEquals("13700000009", AppConfig.getUsername());
    }

    @Test
    public void loginKeepsTheCookieAndAWrongPasswordIsRefused() {
        Outcome outcome = new Outcome();
        UserLogic.login(activity, "13800000001", "wrong", outcome);
        assertEquals("密码错误", outcome.await());
        // A refused login leaves no current user.
        assertNull(User.getCurrentUser());

        UserLogic.login(activity, "13800000001", "123456", outcome);
        assertTrue(outcome.await() instanceof User);
        // After a successful login, ApiClient holds a session cookie whose value starts with
        // "sid=".
        assertTrue(ApiClient.getCookie().startsWith("sid="));
        assertNotNull(server.store().find("users", 1));
        // The seeded mobile belongs to user row 1, which becomes the current id.
        assertEquals(1, User.getCurrentId());
    }
}
