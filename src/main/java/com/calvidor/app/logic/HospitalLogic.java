/*
 * Fetches the hospital list with a synchronous API call that blocks the calling thread until the
 * server replies.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Hospital;
import com.calvidor.app.model.Result;

import java.util.ArrayList;

public class HospitalLogic {
    /**
     * 从服务器读取医院信息
     */
    public static Result<ArrayList<Hospital>> getHospitalList() {
        return ApiClient.getApi().hospitals();
    }
}
