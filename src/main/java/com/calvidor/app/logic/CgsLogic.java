/*
 * Sends the ID card number and booking password to the server through ApiClient's asynchronous
 * bind_cgs call, and turns the reply into one of three BindCgsCallback calls.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Result;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CgsLogic {

    /**
     * 绑定车管所账号
     */
    public static void bindCgsAccount(String id_card, String book_password, final BindCgsCallback callback) {
        ApiClient.getApi().bind_cgs(id_card, book_password, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                // A reply whose Result reports success calls onBindCgsSuccess; a reply that
                // arrives but reports failure passes the server's code and message on.
                if (result.isSuccess()) {
                    callback.onBindCgsSuccess();
                } else {
                    callback.onBindCgsFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Reached when Retrofit itself fails the request, so the caller gets the
                // RetrofitError instead of a result code.
                callback.onBindCgsError(error);
            }
        });
    }

    public interface BindCgsCallback {
        void onBindCgsSuccess();
        void onBindCgsFailure(int errorCode, String errorMessage);
        void onBindCgsError(Exception error);
    }
}
