/*
 * Robolectric tests of courses, enrolment and the Me tab, run against the test backend and a
 * current city that setUp sets up before each test. The course list shows the current city's
 * courses, and a row opens the course detail. From there, a guest is sent to login, while a
 * logged-in learner goes through sign-up with an SMS code and then to payment. Orders are checked
 * in the server's store and then through the enrolment order screens. The last test follows the Me
 * tab into the browser and also fetches the loaded page over HTTP.
 */
package com.calvidor.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.app.AppConfig;
import com.calvidor.app.R;
import com.calvidor.app.TestBackend;
import com.calvidor.app.model.City;
import com.calvidor.app.ui.fragment.HomeTabMeFragment;
import com.calvidor.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Courses of a city, enrolment in a variant with the SMS code, and the enrolment orders.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    /**
     * Backend for the current test, used to read SMS codes, orders and user tokens.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        // The current city is set before any activity is built, because the course list loads for
        // it on start.
        AppConfig.setCityPart(City.SUPPORT_CITY);
    }

    /**
     * Taps the first course row and builds the detail screen from the intent that the tap started.
     */
    private static ProductDetailActivity openFirst(ProductListActivity courses) {
        ListView list = courses.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return Robolectric.buildActivity(ProductDetailActivity.class,
                BookingFlowTest.next(courses, ProductDetailActivity.class)).setup().get();
    }

    @Test
    public void aGuestSeesTheCurrentCitysCoursesAndLogsInToEnrol() {
        ProductListActivity courses = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        TestBackend.waitFor(() -> courses.getItemCount() == 2);
        // For a guest the city selector is hidden.
        assertEquals(View.GONE, courses.findViewById(R.id.city).getVisibility());
        ProductDetailActivity detail = openFirst(courses);
        assertEquals("普通班", ((TextView) detail.findViewById(R.id.product_title)).getText().toString());
        detail.findViewById(R.id.sign_up_now).performClick();
        // A guest's sign-up tap starts login for a result, and the intent's extra carries the
        // value 222.
        Intent login = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(222, login.getIntExtra("extra_product_signup", 0));
    }

    @Test
    public void enrolInTheC1VariantOfAnotherCityWithTheSmsCodeThenCancelTheOrder() {
        HomeNewActivityTest.login("13800000001");
        ProductListActivity courses = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        TestBackend.waitFor(() -> courses.getItemCount() == 2);
        CheckBox city = courses.findViewById(R.id.city);
        // The city popup lists cities in a flow layout. Entry 1 is a different city, and choosing
        // it narrows the list to one course.
        city.performClick();
        ViewGroup cities = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.flow_layout);
        cities.getChildAt(1).findViewById(R.id.city_unit).performClick();
        TestBackend.waitFor(() -> courses.getItemCount() == 1);
        ProductDetailActivity detail = openFirst(courses);
        // Choosing the manual variant changes the shown price to 3200元.
        detail.findViewById(R.id.type_manual).performClick();
        assertEquals("3200元", ((TextView) detail.findViewById(R.id.product_price)).getText().toString());
        detail.findViewById(R.id.sign_up_now).performClick();
        ProductSignUpActivity signUp = Robolectric.buildActivity(ProductSignUpActivity.class,
                BookingFlowTest.next(detail, ProductSignUpActivity.class)).setup().get();
        ((EditText) signUp.findViewById(R.id.name)).setText("李明");
        signUp.findViewById(R.id.get_verify_code).performClick();
        // The code is read from the server's store once the request has reached it, so the test
        // never types a guessed code.
        TestBackend.waitFor(() -> server.store().smsCode("13800000001") != null);
        String code = server.store().smsCode("13800000001");

        ((EditText) signUp.findViewById(R.id.verify_code)).setText("000000".equals(code) ? "111111" : "000000");
        signUp.findViewById(R.id.sign_up_join).performClick();
        TestBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) signUp.findViewById(R.id.verify_code)).setText(code);
        signUp.findViewById(R.id.sign_up_join).performClick();
        // The correct code creates the order at once and starts payment with extra_pay_from set to
        // 1.
        Intent pay = BookingFlowTest.next(signUp, PayActivity.class);
        assertEquals(1, pay.getIntExtra("extra_pay_from", 0));
        List<JSONObject> orders = server.store().table("orders");
        // The newest order row holds the enrolment. Its amount equals the 3200 price shown for the
        // chosen variant, and its subject names that variant.
        JSONObject order = orders.get(orders.size() - 1);
        assertEquals(1, order.getIntValue("type"));
        assertEquals(101, order.getIntValue("status"));
        assertEquals(3200, order.getIntValue("promotion_amount"));
        assertEquals("武汉普通班 C1", order.getString("subject"));

        SignUpOrderListActivity enrolments = Robolectric.buildActivity(SignUpOrderListActivity.class).setup().get();
        TestBackend.waitFor(() -> enrolments.getItemCount() == 1);
        ListView list = enrolments.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ProductOrderDetailActivity orderDetail = Robolectric.buildActivity(ProductOrderDetailActivity.class,
                BookingFlowTest.next(enrolments, ProductOrderDetailActivity.class)).setup().get();
        // The order detail shows the same 3200元 that was stored on the order.
        assertEquals("3200元", ((TextView) orderDetail.findViewById(R.id.actual_pay)).getText().toString());
        orderDetail.findViewById(R.id.cancel_order).performClick();
        OrdersTest.confirm();
        // Cancelling, once confirmed, sets the order's status on the server to 0.
        TestBackend.waitFor(() -> server.store().find("orders", order.getIntValue("id")).getIntValue("status") == 0);
    }

    @Test
    public void theMeTabOpensTheLearnersOwnStudyProgressFromTheSite() throws Exception {
        HomeNewActivityTest.login("13800000001");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Page 2 of the home pager is the Me tab. Its view is waited for before any tap on it.
        pager.setCurrentItem(2);
        HomeTabMeFragment me = (HomeTabMeFragment) pager.getAdapter().instantiateItem(pager, 2);
        TestBackend.waitFor(() -> me.getView() != null);
        me.getView().findViewById(R.id.no_signup_study_progress).performClick();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                BookingFlowTest.next(home, BrowserActivity.class)).setup().get();
        assertEquals("学习进度", browser.getTitle().toString());
        String url = Shadows.shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
        // The progress page URL carries user 1's id and the token stored for that user, on the
        // test server's own address.
        assertEquals(server.url() + "/api/v3/history?user_id=1&token=" + server.store().find("users", 1).getString("token"), url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Fetches that URL for real from the local server and reads the whole body as UTF-8 text,
        // then checks the subject and the hours left.
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(true, html.contains("当前科目：科目三") && html.contains("剩余学时：10") && html.contains("2015-08-20"));
    }
}
