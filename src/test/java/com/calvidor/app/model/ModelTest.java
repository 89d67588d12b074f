/*
 * Plain JUnit checks of model classes with no server or Robolectric: a Teacher's JSON round trip
 * with its nested training field and date filter, Gson parsing of the generic Result wrapper, the
 * badge drawable an Order picks for each status, and AMapConvertResult turning its locations
 * string into points.
 */
package com.calvidor.app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvidor.app.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ModelTest {

    @Test
    public void aTeacherSurvivesTheScreenToScreenRoundTrip() {
        TrainField field = new TrainField();
        field.setId(3);
        field.setName("南山驾训场");
        field.setLatitude("22.5786");
        field.setGood_tags("场地大,教练耐心");
        DateSettingFilter filter = new DateSettingFilter();
        filter.setTime(new String[]{"8", "18"});
        filter.setWeek(new String[]{"1", "2"});
        Teacher teacher = new Teacher();
        teacher.setId(7);
        teacher.setName("张教练");
        teacher.setPrice(150);
        teacher.setRate(4.5f);
        teacher.setTrain_fields(new ArrayList<TrainField>(Arrays.asList(field)));
        teacher.setDate_setting_filter(filter);

        // Serialising to a JSON string and parsing it back is the form in which a teacher travels
        // as an intent extra.
        Teacher copy = Teacher.parseObject(teacher.toJSONString());
        assertEquals(7, copy.getId());
        assertEquals("张教练", copy.getName());
        assertEquals(150, copy.getPrice());
        // A zero delta works because 4.5 is exact in binary floating point.
        assertEquals(4.5f, copy.getRate(), 0f);
        assertEquals("南山驾训场", copy.getTrain_fields().get(0).getName());
        assertEquals(3, copy.getTrain_fields().get(0).getId());
        assertEquals("场地大,教练耐心", copy.getTrain_fields().get(0).getGood_tags());
        assertArrayEquals(new String[]{"8", "18"}, copy.getDate_setting_filter().getTime());
        // parseObject answers null for a null string instead of throwing.
        assertNull(Teacher.parseObject(null));
    }

    @Test
    public void resultSucceedsOnlyWithStatusSuccess() {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic argument User at runtime; a plain
        // Result.class would lose it and Gson could not build the data as a User.
        Result<User> ok = gson.fromJson("{\"status\":\"success\",\"code\":200,\"data\":{\"id\":4,\"has_assign\":true}}",
                new TypeToken<Result<User>>() { }.getType());
        assertTrue(ok.isSuccess());
        assertEquals(4, ok.getData().getId());
        assertTrue(ok.getData().getHas_assign());
        Result<User> refused = gson.fromJson("{\"status\":\"error\",\"code\":403,\"msg\":\"密码错误\"}",
                new TypeToken<Result<User>>() { }.getType());
        // Status "error" makes isSuccess false even though code and msg are present.
        assertFalse(refused.isSuccess());
        assertEquals("密码错误", refused.getMsg());
    }

    @Test
    public void anOrdersStatusChoosesItsBadge() {
        Order order = new Order();
        // Each pair is a status and the drawable expected for it: 0 and 1 gray, 2, 101 and 102
        // red, 103 gray, 104 blue.
        int[][] expected = {{0, R.drawable.order_status_gray}, {1, R.drawable.order_status_gray},
                {2, R.drawable.order_status_red}, {101, R.drawable.order_status_red},
                {102, R.drawable.order_status_red}, {103, R.drawable.order_status_gray},
                {104, R.drawable.order_status_blue}};
        for (int[] pair : expected) {
            order.setStatus(pair[0]);
            assertEquals("status " + pair[0], pair[1], order.getStatusBgResId());
        }
        // Status 103 alone gives gray, but with can_comment set the badge becomes red.
        order.setStatus(103);
        order.setCan_comment(true);
        assertEquals(R.drawable.order_status_red, order.getStatusBgResId());
    }

    @Test
    public void amapLocationsBecomePoints() {
        // locations holds "lng,lat" pairs separated by ';', so the second pair "114.03,22.54"
        // gives longitude 114.03 and latitude 22.54.
        AMapConvertResult result = new Gson().fromJson(
                "{\"status\":\"1\",\"locations\":\"113.9,22.5;114.03,22.54\"}", AMapConvertResult.class);
        assertEquals(2, result.getLngLats().size());
        assertEquals(114.03, result.getLngLats().get(1).getLongitude(), 1e-9);
        assertEquals(22.54, result.getLngLats().get(1).getLatitude(), 1e-9);
    }
}
