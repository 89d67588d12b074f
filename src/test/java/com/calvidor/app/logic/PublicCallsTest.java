/*
 * Calls logic methods directly against the local server after logging in a seeded user, and checks
 * their results and what the server stored. Asynchronous calls report through Outcome, whose await
 * pumps the main looper until a callback has set a result; synchronous calls return a Result that
 * is checked at once. The tests cover feedback, booking and cancelling an exam, the city and
 * question lists, and the app config tiles.
 */
package com.calvidor.app.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.app.TestBackend;
import com.calvidor.app.model.Config;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.HomeNewActivityTest;
import com.calvidor.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The public calls that no screen makes: each reaches the stand-in and returns what it stored.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // The server is reset before logging in, because start clears the current user and the
        // login must go to the reset server.
        server = TestBackend.start();
        HomeNewActivityTest.login("13800000001");
    }

    /** The outcome of an asynchronous call: "ok", or the server's message. */
    private static final class Outcome implements FeedbackLogic.PublishFeedbackCallback, ExamLogic.SubscribeCallback,
            ExamLogic.CancelCallback {
        /**
         * A callback may set this on a thread other than the one polling in await, and null means
         * no answer yet. Nothing clears it, so each Outcome serves a single call.
         */
        final AtomicReference<String> result = new AtomicReference<String>();

        String await() {
            TestBackend.waitFor(() -> result.get() != null);
            return result.get();
        }

        public void onPublishFeedbackSuccess() {
            result.set("ok");
        }

        /**
         * Failures store the server's message and errors the exception text, so a test expecting
         * "ok" shows what went wrong.
         */
        public void onPublishFeedbackFailure(int errorCode, String errorMessage) {
            result.set(errorMessage);
        }

        public void onPublishFeedbackError(Exception error) {
            result.set(error.toString());
        }

        public void onSubscribeSuccess() {
            result.set("ok");
        }

        public void onSubscribeFailure(int errorCode, String errorMessage) {
            result.set(errorMessage);
        }

        public void onSubscribeError(Exception error) {
            result.set(error.toString());
        }

        public void onCancelSuccess() {
            result.set("ok");
        }

        public void onCancelFailure(int errorCode, String errorMessage) {
            result.set(errorMessage);
        }

        public void onCancelError(Exception error) {
            result.set(error.toString());
        }
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneRefusedByTheServer() {
        Outcome empty = new Outcome();
        // A blank text is expected to come back through the failure callback carrying the server's
        // refusal message.
        FeedbackLogic.publish(" ", empty);
        assertEquals("请输入反馈内容", empty.await());
        Outcome sent = new Outcome();
        FeedbackLogic.publish("约车很方便", sent);
        assertEquals("ok", sent.await());
        // After the reset the table holds only this feedback, so it is read at index 0.
        assertEquals("约车很方便", server.store().table("feedbacks").get(0).getString("content"));
    }

    @Test
    public void anExamIsBookedOncePerSubjectAfterTheVehicleOfficeAccountAndCancelled() {
        Outcome unbound = new Outcome();
        // This first attempt is expected to be refused because user 1 has no cgs object yet; one
        // is put into the store's row below.
        ExamLogic.subscribe(2, "13800000001", 1, 1, 44, 4403, 440305, 0, 0, unbound);
        assertEquals("请先绑定车管所账号", unbound.await());
        JSONObject cgs = new JSONObject();
        cgs.put("id_card", "440305199001011234");
        // The store's user row is edited in place, and the next request is expected to see the
        // bound account.
        server.store().find("users", 1).put("cgs", cgs);
        Outcome booked = new Outcome();
        ExamLogic.subscribe(2, "13800000001", 1, 1, 44, 4403, 440305, 0, 0, booked);
        assertEquals("ok", booked.await());
        Outcome again = new Outcome();
        // Repeating the identical booking is refused with the server's message, so one subject is
        // booked at most once.
        ExamLogic.subscribe(2, "13800000001", 1, 1, 44, 4403, 440305, 0, 0, again);
        assertEquals("该科目已预约考试", again.await());
        Outcome cancelled = new Outcome();
        ExamLogic.cancel(2, cancelled);
        assertEquals("ok", cancelled.await());
        // The table is empty after cancelling, so cancelling removes the exam row rather than
        // marking it.
        assertTrue(server.store().table("exams").isEmpty());
    }

    @Test
    public void citiesQuestionsAndTheAppTilesComeFromTheServer() {
        assertEquals(3, SupportCityLogic.getCityList().getData().size());
        // The expected count is taken from the server's questions for city "0755", so it follows
        // the seed data instead of a fixed number.
        assertEquals(server.store().table("questions").stream().filter(q -> "0755".equals(q.getString("city"))).count(),
                QuestionLogic.getStudentQuestions().getData().size());
        Result<ArrayList<Config>> tiles = ConfigLogic.getAppConfig(User.getCurrentId(), User.getCurrentToken(), "0755");
        assertEquals(3, tiles.getData().size());
        // The first tile's value begins with the server's own base URL.
        assertTrue(tiles.getData().get(0).getValue().startsWith(server.url()));
        // A wrong token yields an unsuccessful Result rather than an exception.
        assertFalse(ConfigLogic.getAppConfig(User.getCurrentId(), "wrong", "0755").isSuccess());
    }
}
