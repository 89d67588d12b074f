/*
 * Prepares Qiniu uploads. It builds an UploadManager aimed at the configured upload host and
 * fetches an upload token from the app's server through a callback. The token from getToken goes
 * with uploads made through a manager from newUploadManager.
 */
package com.calvidor.app.logic;

import com.calvidor.app.AppConfig;
import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Token;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TokenLogic {

    /**
     * The upload manager, sending to the upload host that the settings name, if any.
     */
    public static UploadManager newUploadManager() {
        String host = AppConfig.getUploadBaseUrl();
        // An empty host falls back to the SDK's default configuration. Otherwise the same host
        // serves as both addresses of a custom Zone, so uploads are not sent to any other host.
        if (host.isEmpty()) {
            return new UploadManager();
        }
        Zone zone = new Zone(new ServiceAddress(host), new ServiceAddress(host));
        return new UploadManager(new Configuration.Builder().zone(zone).build());
    }

    public static void getToken(final GetTokenCallback callback){
        ApiClient.getApi().taketoken(new Callback<Token>() {
            @Override
            public void success(Token token, Response response) {
                // Only a null body counts as failure here, with code -1. The token's upload string
                // is passed on without being checked.
                if (token != null) {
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

    /**
     * Success receives the upload token string, Failure a code and message, and Error the Retrofit
     * exception.
     */
    public static interface GetTokenCallback {
        public void onGetTokenSuccess(final String token);
        public void onGetTokenFailure(final int code,final String msg);
        public void onGetTokenError(final Exception e);
    }
}
