/*
 * Fetches the app configuration list for a user id, token and city, passed through unchanged.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Config;
import com.calvidor.app.model.Result;

import java.util.ArrayList;

public class ConfigLogic {

    public static Result<ArrayList<Config>> getAppConfig(int user_id, String token, String city) {
        return ApiClient.getApi().app_config(user_id, token, city);
    }

}
