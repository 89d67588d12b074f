/*
 * Wraps two asynchronous exam calls, sign-up and cancellation, each passing its parameters
 * unchanged to ApiClient and reporting back through its own three-method callback interface. A
 * reply is split by Result.isSuccess into a success call or a failure call carrying the server's
 * code and message, while a Retrofit error goes to the error method.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Result;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ExamLogic {

    /**
     * 考试报名
     * @param type             科目类型
     * @param mobile           电话号码
     * @param department_id    绑定的医院id
     * @param dj_state         档案状态id
     * @param province         省id
     * @param city             市id
     * @param area             区id
     * @param street           街道id
     * @param detail           详细地址id
     * @param callback         异步回调
     */
    public static void subscribe(int type, String mobile, int department_id,
                                 int dj_state, int province, int city, int area,
                                 int street, int detail, final SubscribeCallback callback) {
        // The argument order must match examSubscribe's declaration in the API interface: every
        // parameter except mobile is an int, so a swapped pair would still compile.
        ApiClient.getApi().examSubscribe(type, mobile, department_id,
                dj_state, province, city, area, street, detail, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onSubscribeSuccess();
                } else {
                    callback.onSubscribeFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onSubscribeError(error);
            }
        });
    }

    /**
     * Each subscribe request ends in one of these three calls, chosen by the callback above.
     */
    public interface SubscribeCallback {
        void onSubscribeSuccess();
        void onSubscribeFailure(int errorCode, String errorMessage);
        void onSubscribeError(Exception error);
    }

    /**
     * 取消考试报名
     * @param type             科目类型
     */
    public static void cancel(int type, final CancelCallback callback) {
        // Only the subject type identifies the sign-up to cancel; the reply is handled the same
        // way as in subscribe.
        ApiClient.getApi().examCancel(type, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onCancelSuccess();
                } else {
                    callback.onCancelFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onCancelError(error);
            }
        });
    }

    public interface CancelCallback {
        void onCancelSuccess();
        void onCancelFailure(int errorCode, String errorMessage);
        void onCancelError(Exception error);
    }
}
