/*
 * Static helpers that fetch teacher data by calling methods on ApiClient.getApi() and returning
 * the Result unchanged. The class keeps no state. getGreatTeachers and nearbyCoach pick a city
 * code from the logged-in user, or a fixed default when nobody is logged in. The other methods
 * pass their arguments straight through.
 */
package com.calvidor.app.logic;

import com.calvidor.app.AppConfig;
import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Comment;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.model.User;

import java.util.ArrayList;

public class CoachLogic {

    public static Result<ArrayList<Teacher>> getGreatTeachers(int page) {
        String city_num;
        // Anyone not logged in gets the default code. For a logged-in user, whatever getCity()
        // returns is used as is.
        if(null == User.getCurrentUser()) {
            //如果非登录状态，默认为深圳
            city_num = "0755";
        } else {
            city_num = User.getCurrentUser().getCity();
        }
        // Location comes from AppConfig, longitude first and then latitude, not from parameters.
        // The literal 2 is passed along unchanged.
        return ApiClient.getApi().great_teachers(page, AppConfig.getLongitude(), AppConfig.getLatitude(), 2, city_num);
    }

    /**
     * 根据训练场的id得到该训练场的教练列表
     * @param train_field_id
     * @param page
     * @return
     */
    public static Result<ArrayList<Teacher>> getTeacherListByTrainFieldId(int train_field_id, int page) {
        return ApiClient.getApi().field_teachers(train_field_id, page);
    }

    /**
     * 历史教练
     * @param page
     * @return
     */
    public static Result<ArrayList<Teacher>> getHistoryTeacher(int page) {
        return ApiClient.getApi().history_teacher(page);
    }

    /**
     * The city comes from the caller here, with no default filled in, unlike getGreatTeachers.
     */
    public static Result<ArrayList<Teacher>> searchTeacher(String name, String city, int page) {
        return ApiClient.getApi().search_coach(name, city, page);
    }

    public static Result<ArrayList<Comment>> getTeacherComments(int teacher_id, int page) {
        return ApiClient.getApi().getTeacherComments(teacher_id, page);
    }

    /**
     * The schedule arrives as a list of integer lists and is returned without reshaping.
     */
    public static Result<ArrayList<ArrayList<Integer>>> getTeacherSchedule(int teacher_id) {
        return ApiClient.getApi().teacher_schedule(teacher_id);
    }

    public static Result<Teacher> getTeacherById(int teacher_id) {
        return ApiClient.getApi().teachers_show(teacher_id);
    }

    /**
     * Coordinates are strings here and go latitude first. getGreatTeachers sends AppConfig's
     * values longitude first, so the order depends on the API method.
     */
    public static Result<ArrayList<Teacher>> nearbyCoach(String lat, String lon, int subj, int page) {
        String city_num;
        if(null == User.getCurrentUser()) {
            //如果非登录状态，默认为深圳
            city_num = "0755";
        } else {
            city_num = User.getCurrentUser().getCity();
        }
        return ApiClient.getApi().coach_nearby(lat, lon, subj, city_num, page);
    }

    /**
     * The caller supplies both the area and city codes; no logged-in default applies.
     */
    public static Result<ArrayList<Teacher>> districtCoach(String area_num, String city_num, int subj, int page) {
        return ApiClient.getApi().coach_district(area_num, city_num, subj, page);
    }

}
