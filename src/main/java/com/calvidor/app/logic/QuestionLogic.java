/*
 * Blocking fetches of question lists from the shared API client, one for students and one filtered
 * by city number, each returning the server's Result unchanged.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Question;
import com.calvidor.app.model.Result;

import java.util.ArrayList;

public class QuestionLogic {
    public static Result<ArrayList<Question>> getStudentQuestions() {
        return ApiClient.getApi().questions_student();
    }

    public static Result<ArrayList<Question>> getQuestions(String city_num){
        return ApiClient.getApi().questions(city_num);
    }
}
