package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Token;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TokenLogic {
    public static void getToken(final GetTokenCallback callback){
        // This endpoint returns a bare Token, not a Result, so there is no server code. A null
        // body becomes a failure with code -1.
        ApiClient.getApi().taketoken(new Callback<Token>() {
            @Override
            public void success(Token token, Response response) {
                if (token != null) {
                    // Only the upload token string is passed on.
                    callback.onGetTokenSuccess(token.getUptoken());
                } else {
                    callback.onGetTokenFailure(-1,"未知错误，请重试！");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onGetTokenError(error);
            }
        });
    }

    public static interface GetTokenCallback {
        public void onGetTokenSuccess(final String token);
        public void onGetTokenFailure(final int code,final String msg);
        public void onGetTokenError(final Exception e);
    }
}
