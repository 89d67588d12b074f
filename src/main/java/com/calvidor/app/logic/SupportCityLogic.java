/*
 * Blocking fetch of the supported city list from the shared API client, returning the server's
 * Result unchanged.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.City;
import com.calvidor.app.model.Result;

import java.util.ArrayList;

public class SupportCityLogic {
    public static Result<ArrayList<City>> getCityList(){
        return ApiClient.getApi().city_list();
    }
}
