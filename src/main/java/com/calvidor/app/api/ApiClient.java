/*
 * Builds one shared Retrofit proxy for ApiClientImpl in a static initializer and hands it out
 * through getApi. Requests made through it go over OkHttp to AppConfig's base URL and carry the
 * headers the interceptor adds.
 */
package com.calvidor.app.api;

import android.os.Build;
import android.text.TextUtils;

import com.calvidor.app.AppConfig;
import com.calvidor.app.BuildConfig;
import com.squareup.okhttp.OkHttpClient;

import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * 提供 RESTful API 接口调用
 */
public class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();

    /** 添加Cookies和其他HTTP请求头 */
    private static final RequestInterceptor COOKIES_REQUEST_INTERCEPTOR = new RequestInterceptor() {
        public void intercept(RequestFacade request) {
            // The cookie is read from preferences on each request, so a setCookie takes effect on
            // the next call; an empty value sends no Cookie header.
            if (!TextUtils.isEmpty(getCookie())) {
                request.addHeader("Cookie", getCookie());
            }

            request.addHeader("MM-App-OS", "Android");
            request.addHeader("MM-App-OSVer", String.valueOf(Build.VERSION.SDK_INT));
            request.addHeader("MM-App-Version", String.valueOf(BuildConfig.VERSION_CODE));
        }
    };

    public static String getCookie() {
        return AppConfig.getString("api_cookie", "");
    }

    /** 设置Cookies */
    public static void setCookie(String cookie) {
        // Null is stored as "", which the interceptor treats as having no cookie.
        AppConfig.putString("api_cookie", cookie == null ? "" : cookie);
    }

    private static ApiClientImpl api;

    static {
        // add interceptor
        RestAdapter.Builder restAdapter = new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    // A live endpoint rather than a fixed string, so a changed api_base_url
                    // setting is picked up without rebuilding the adapter.
                    public String getUrl() {
                        return AppConfig.getApiBaseUrl();
                    }

                    public String getName() {
                        return "api";
                    }
                })
                .setClient(new OkClient(new OkHttpClient()))
                .setRequestInterceptor(COOKIES_REQUEST_INTERCEPTOR);

        api = restAdapter.build().create(ApiClientImpl.class);
    }

    public static ApiClientImpl getApi() {
        return api;
    }

}
