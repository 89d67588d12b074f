/*
 * Fetches the exam summary from the API and returns its Result unchanged.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.ExamInfo;
import com.calvidor.app.model.Result;

public class ExamInfoLogic {

    public static Result<ExamInfo> getExamInfo() {
        return ApiClient.getApi().exam_info();
    }
}
