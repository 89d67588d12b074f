/*
 * Posts feedback text through ApiClient's asynchronous feedbacks call and maps the outcome onto
 * PublishFeedbackCallback: success, a declined reply with the server's code and message, or a
 * Retrofit error.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Result;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackLogic {

    /**
     * 提交意见反馈
     * @param content  意见内容
     * @param callback 异步回调
     */
    public static void publish(String content, final PublishFeedbackCallback callback) {
        // The content is sent as given, with no emptiness or length check here, so any such check
        // has to happen before this call.
        ApiClient.getApi().feedbacks(content, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onPublishFeedbackSuccess();
                } else {
                    callback.onPublishFeedbackFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onPublishFeedbackError(error);
            }
        });
    }

    public interface PublishFeedbackCallback {
        void onPublishFeedbackSuccess();
        void onPublishFeedbackFailure(int errorCode, String errorMessage);
        void onPublishFeedbackError(Exception error);
    }
}
