/*
 * Blocking queries for training fields through the shared API client: all fields, by type and
 * location, by teacher, for guests, by name search, nearby, by district, by city and from history.
 * Each returns the server's Result as it comes. Only the nearby query adds logic, taking the city
 * from the logged-in user when there is one.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.model.User;

import java.util.ArrayList;

public class TrainFieldLogic {
    public static Result<ArrayList<TrainField>> trainFieldList() {
        return ApiClient.getApi().train_field();
    }

    /**
     * Coordinates are doubles here, while nearbyTrainField takes them as strings.
     */
    public static Result<ArrayList<TrainField>> trainFieldList(String type, double longitude, double latitude, int area_id) {
        return ApiClient.getApi().train_field(type, longitude, latitude, area_id);
    }

    public static Result<ArrayList<TrainField>> teacher_fields(int teacher_id) {
        return ApiClient.getApi().teacher_fields(teacher_id);
    }

    /**
     * The guest form takes a city value where the member form takes an area id.
     */
    public static Result<ArrayList<TrainField>> guestTrainFieldList(String type, double longitude, double latitude, String city) {
        return ApiClient.getApi().guest_train_field(type, longitude, latitude, city);
    }

    //搜索驾校
    public static Result<ArrayList<TrainField>> searchTrainField(String name, String city_num, int page) {
        return ApiClient.getApi().search_field(name, city_num, page);
    }

    //附近驾校
    public static Result<ArrayList<TrainField>> nearbyTrainField(String latitude, String longitude, int type, int page) {
        // A fixed default city code is used when no user is logged in. Otherwise whatever the
        // user's getCity returns replaces it.
        String city = "0755";
        if (User.getCurrentUser() != null) {
            city = User.getCurrentUser().getCity();
        }
        // Latitude comes before longitude in this call, the reverse of the order in the other
        // location queries.
        return ApiClient.getApi().train_field_nearby(latitude, longitude, type, city, page);
    }

    //区域驾校
    public static Result<ArrayList<TrainField>> districtTrainField(String area_id, String city_id, int type, int page) {
        return ApiClient.getApi().train_field_district(area_id, city_id, type, page);
    }

    //本地驾校
    public static Result<ArrayList<TrainField>> cityTrainField(String city_id, int page) {
        return ApiClient.getApi().train_field_city(city_id, page);
    }

    /**
     * Blocking fetch of one page of history fields.
     */
    public static Result<ArrayList<TrainField>> historyTrainField(int page){
        return ApiClient.getApi().history_field(page);
    }

}
