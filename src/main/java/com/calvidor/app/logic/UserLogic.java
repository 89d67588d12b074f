/*
 * Wraps the app's account operations (sign-up, login, logout, profile read and update, location
 * update, SMS code request, password reset and change) around asynchronous Retrofit calls. Each
 * operation reports through its own three-method callback: success, a failure carrying the
 * server's code and message, or an error carrying the RetrofitError. Login state lives in User's
 * current user, and the saved credentials live in AppConfig. A successful login sets both, passes
 * the session cookie to ApiClient, registers push alias and tags and posts EventBus events. signUp
 * chains into loginInBackground, which reads back the credentials signUp has just saved.
 * modifyProfile first uploads an avatar with a Qiniu UploadManager and a TokenLogic token, then
 * sends the profile update with the uploaded key.
 */
package com.calvidor.app.logic;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.calvidor.app.AppConfig;
import com.calvidor.app.api.ApiClient;
import com.calvidor.app.event.UserChangeEvent;
import com.calvidor.app.event.UserLoginEvent;
import com.calvidor.app.event.UserUpdateEvent;
import com.calvidor.app.model.City;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.SignUpResult;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.LoginActivity;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.DateUtils;
import com.calvidor.app.util.TextUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class UserLogic {
    public static final String TAG = UserLogic.class.getSimpleName();

    /**
     * 判断是否已经登录
     *
     * @return 是否登录
     */
    public static boolean isLogin() {
        // Only the locally held current user is checked and no request is made, so the answer
        // reflects whatever login or modifyProfileData last stored.
        return (User.getCurrentUser() != null);
    }

    /**
     * 检测是否已经登录，可设置未登录时转换到登录界面
     *
     * @param activity 当前任务
     * @param isGoToLoginPage 是否需要转到登录界面
     * @return 是否登录
     */
    public static boolean checkIsLogged(Activity activity, boolean isGoToLoginPage) {
        // 判断是否登录
        if (User.getCurrentUser() == null) {
            // The login screen is opened only when asked. Either way false is returned right away,
            // so the caller should not go on with the action that needs a user.
            if (isGoToLoginPage) {
                ActivityUtils.startActivity(activity, LoginActivity.class);
            }
            return false;
        }
        return true;
    }

    /**
     * 后台自动登录回调
     */
    public static interface LoginCallback {
        /**
         * Called after the current user has already been set, so implementations can read
         * User.getCurrentUser() and get the new user.
         */
        public void onLoginSuccess(User user);

        /**
         * Called when a request completed but the server rejected it. loginInBackground also calls
         * it with code 0 when no credentials are saved, and in that case no request is sent.
         */
        public void onLoginFailure(int errorCode, String errorMessage);

        /**
         * Receives the RetrofitError when the call itself failed, for example a network or
         * response-conversion error.
         */
        public void onLoginError(Exception error);
    }

    /**
     * 不做任何处理的登录回调空类
     */
    public static class SimpleLoginCallback implements LoginCallback {

        /**
         * Ignores every outcome. It suits callers of loginInBackground or login that only want
         * login's side effects: cookie, current user, push registration and events.
         */
        @Override
        public void onLoginSuccess(User user) {
        }

        @Override
        public void onLoginFailure(int errorCode, String errorMessage) {
        }

        @Override
        public void onLoginError(Exception error) {

        }
    }

    /**
     * 后台自动登录
     *
     * @param context
     */
    public static void loginInBackground(final Context context, final LoginCallback callback) {
        // The credentials are those saved by the last successful login or signUp, or updated by
        // changePassword. They are read fresh on each call.
        String username = AppConfig.getUsername();
        String password = AppConfig.getPassword();
        // If either value is empty, the callback gets failure code 0 and no request is sent. The
        // callback must be non-null, since both branches call it.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onLoginFailure(0, "用户名及密码未保存");
        } else {
            login(context, username, password, callback);
        }
    }

    /**
     * 注册回调
     */
    public static interface SignUpCallback {
        /**
         * Called only after the automatic login that follows sign-up has also succeeded, so the
         * user is already current.
         */
        public void onSignUpSuccess(User user);

        /**
         * May carry either the sign-up rejection or a later login rejection, so the code alone
         * does not show which step failed.
         */
        public void onSignUpFailure(int errorCode, String errorMessage);

        /**
         * Likewise receives either the sign-up call's RetrofitError or the follow-up login's
         * error.
         */
        public void onSignUpError(Exception error);
    }

    /**
     * 注册
     *
     * @param context  上下文
     * @param nickname 昵称
     * @param mobile   手机号
     * @param password 密码
     * @param callback 回调
     */
    public static void signUp(final Context context, final String nickname,
                              final String mobile, final String password, final String validate_code,
                              final SignUpCallback callback) {
        // The city code comes from the currently selected city. If City.getCurrentCity() returns
        // null, this throws before any request is made.
        String city = City.getCurrentCity().getNum();
        ApiClient.getApi().signUp(nickname, mobile, password, city, validate_code, new Callback<SignUpResult>() {
            @Override
            public void success(SignUpResult resultSignupResult, Response response) {
                if (resultSignupResult.isSuccess()) {
                    // 保存用户名密码
                    AppConfig.setUsername(mobile);
                    AppConfig.setPassword(password);
                    // 注册成功后自动登录
                    loginInBackground(context, new LoginCallback() {
                        @Override
                        public void onLoginSuccess(User user) {
                            callback.onSignUpSuccess(user);
                        }

                        @Override
                        public void onLoginFailure(int errorCode, String errorMessage) {
                            callback.onSignUpFailure(errorCode, errorMessage);
                        }

                        @Override
                        public void onLoginError(Exception error) {
                            callback.onSignUpError(error);
                        }
                    });
                } else {
                    // When the account is not created, nothing is saved and no login is attempted.
                    callback.onSignUpFailure(resultSignupResult.getCode(), resultSignupResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callback.onSignUpError(retrofitError);
            }
        });
    }

    /**
     * 用户登录
     *
     * @param mobile   手机号
     * @param password 密码
     * @param callback 回调
     */
    public static void login(final Context context, final String mobile,
                             final String password, final LoginCallback callback) {

        // The stored longitude and latitude from AppConfig are sent with the credentials.
        ApiClient.getApi().login(mobile, password, AppConfig.getLongitude(), AppConfig.getLatitude(),
                new Callback<Result<User>>() {
                    @Override
                    public void success(Result<User> loginResult, Response response) {
                        if (loginResult.isSuccess()) {
                            // 保存用户名密码
                            AppConfig.setUsername(mobile);
                            AppConfig.setPassword(password);
                            // 保存cookie
                            List<Header> headers = response.getHeaders();
                            for (Header header : headers) {
                                if (header != null && header.getName() != null &&
                                        header.getName().equals("Set-Cookie")) {
                                    ApiClient.setCookie(header.getValue());
                                }
                            }
                            // On success the payload is used without a null check, so user.getId()
                            // below needs getData() to be non-null.
                            User user = loginResult.getData();
                            // 推送别名
                            String pushRegisterAlias = String.format("user_%d", user.getId());
                            // 通知标签
                            Set<String> pushRegisterTags = new HashSet<>();
                            pushRegisterTags.add(String.format("v_%d", AppConfig.getPackageInfo().versionCode));
                            pushRegisterTags.add(String.format("city_%s", user.getCity()));
                            pushRegisterTags.add(String.format("sex_%d", user.getSex()));
                            pushRegisterTags.add(String.format("pay_type_%d", user.getPay_type()));
                            pushRegisterTags.add(String.format("exam_type_%s", user.getExam_type_word()));
                            // 请求JPush注册
                            JPushInterface.setAliasAndTags(context, pushRegisterAlias, pushRegisterTags);
                            // 设置用户
                            User.setCurrentUser(user);
                            callback.onLoginSuccess(user);
                            // 用户登录状态改变事件
                            EventBus.getDefault().post(new UserChangeEvent());
                            EventBus.getDefault().post(new UserLoginEvent());
                        } else {
                            // On rejection, the saved credentials, cookie and current user are all
                            // left unchanged.
                            callback.onLoginFailure(loginResult.getCode(), loginResult.getMsg());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        callback.onLoginError(retrofitError);
                    }
                });
    }

    /**
     * 退出回调
     */
    public static interface LogoutCallback {
        public void onLogoutSuccess();

        public void onLogoutFailure(int errorCode, String errorMessage);

        public void onLogoutError(Exception error);
    }

    /**
     * 用户退出
     *
     * @param callback 回调
     */
    public static void logout(final LogoutCallback callback) {
        // Only the server call is made here. The current user, saved credentials and cookie are
        // left as they are, so isLogin still returns true afterwards unless the caller clears
        // them.
        ApiClient.getApi().logout(new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                // Raw Result is used because a logout reply is read only for its success flag,
                // code and message.
                if (result.isSuccess()) {
                    callback.onLogoutSuccess();
                } else {
                    callback.onLogoutFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callback.onLogoutError(retrofitError);
            }
        });
    }

    /**
     * 获取用户信息回调
     */
    public static interface GetUserInfoCallback {
        public void onGetUserInfoSuccess(User user);

        public void onGetUserInfoFailure(int errorCode, String errorMessage);

        public void onGetUserInfoError(Exception error);
    }

    /**
     * 获取用户信息
     *
     * @param callback 回调
     */
    public static void getUserInfo(final GetUserInfoCallback callback) {
        // The fetched user is only handed to the callback. Unlike modifyProfileData, it is not
        // stored as the current user and no event is posted.
        ApiClient.getApi().getInfo(new Callback<Result<User>>() {
            @Override
            public void success(Result<User> result, Response response) {
                if (result.isSuccess()) {
                    callback.onGetUserInfoSuccess(result.getData());
                } else {
                    callback.onGetUserInfoFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callback.onGetUserInfoError(retrofitError);
            }
        });
    }

    /**
     * 修改用户信息回调
     */
    public static interface ModifyProfileCallback {
        /**
         * Shared by modifyProfile, modifyProfileNoAvatar and updateLocation, and receives the user
         * the server returns.
         */
        public void onModifyProfileSuccess(User user);

        /**
         * Besides server codes, modifyProfile reports -1 locally when the token is empty or the
         * avatar upload returns no response.
         */
        public void onModifyProfileFailure(int errorCode, String errorMessage);

        public void onModifyProfileError(Exception error);
    }

    /**
     * 修改用户信息
     *
     * @param avatar   头像
     * @param name     姓名
     * @param nickname 昵称
     * @param callback 回调
     */
    public static void modifyProfile(final String avatar, final String name, final String nickname, final String motto, final int sex, final String address, final ModifyProfileCallback callback) {
        // An empty avatar skips the token request and upload, and the update is sent with a null
        // avatar key.
        if (TextUtils.isEmpty(avatar)) {
            modifyProfileData(null, name, nickname, motto, sex, address, callback);
        } else {
            // The upload manager is created before the token request so the token callback can use
            // it.
            final UploadManager uploadManager = TokenLogic.newUploadManager();
            TokenLogic.getToken(new TokenLogic.GetTokenCallback() {
                @Override
                public void onGetTokenSuccess(String token) {
                    // 提交失败
                    if (TextUtils.isEmpty(token)) {
                        // An empty token ends with code -1 and nothing is uploaded.
                        callback.onModifyProfileFailure(-1, "未知错误");
                    } else {
                        // 上传头像
                        String key = "avatar/a_" + DateUtils.format("yyyyMMddHHmmssSSS", Calendar.getInstance().getTimeInMillis()) + "_1";
                        // avatar is passed as the local file to upload, and the trailing null
                        // means no extra upload options.
                        uploadManager.put(avatar, key, token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // The key parameter here is the one reported back by the uploader,
                                // and it shadows the key built above. Any non-null response counts
                                // as success, and info is not inspected.
                                if (response != null) {
                                    modifyProfileData(key, name, nickname, motto, sex, address, callback);
                                } else {
                                    callback.onModifyProfileFailure(-1, "头像上传失败");
                                }
                            }
                        }, null);
                    }
                }

                @Override
                public void onGetTokenFailure(int errorCode, String errorMessage) {
                    callback.onModifyProfileFailure(errorCode, errorMessage);
                }

                @Override
                public void onGetTokenError(Exception error) {
                    callback.onModifyProfileError(error);
                }
            });
        }
    }

    /**
     * Updates the current user's record. On success it replaces the current user with the server's
     * copy and posts UserUpdateEvent before calling back, the reverse of login's order.
     */
    private static void modifyProfileData(String avatarKey, String name, String nickname, String motto, int sex, String address, final ModifyProfileCallback callback) {
        ApiClient.getApi().update(User.getCurrentId(), avatarKey, name, nickname, motto, sex, address, new Callback<Result<User>>() {
            @Override
            public void success(Result<User> result, Response response) {
                if (result.isSuccess()) {
                    // 设置当前用户
                    User.setCurrentUser(result.getData());
                    // 信息被更新
                    EventBus.getDefault().post(new UserUpdateEvent());
                    callback.onModifyProfileSuccess(result.getData());
                } else {
                    callback.onModifyProfileFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callback.onModifyProfileError(retrofitError);
            }
        });
    }

    /**
     * Success and failure are handled as in modifyProfileData, but this uses the update overload
     * with no avatar parameter. modifyProfile with an empty avatar instead sends an explicit null
     * through the overload that has one.
     */
    public static void modifyProfileNoAvatar(String name, String nickname, String motto, int sex,String address, final ModifyProfileCallback callback)
    {
        ApiClient.getApi().update(User.getCurrentId(), name, nickname, motto,sex, address, new Callback<Result<User>>() {
            @Override
            public void success(Result<User> result, Response response) {
                if (result.isSuccess()) {
                    // 设置当前用户
                    User.setCurrentUser(result.getData());
                    // 信息被更新
                    EventBus.getDefault().post(new UserUpdateEvent());
                    callback.onModifyProfileSuccess(result.getData());
                } else {
                    callback.onModifyProfileFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callback.onModifyProfileError(retrofitError);
            }
        });
    }
    /**
     * 地理位置更新
     *
     * @param user_id   用户id
     * @param longitude 经度
     * @param latitude  纬度
     */
    public static void updateLocation(int user_id, final String longitude, final String latitude, final ModifyProfileCallback callback) {
        // The user id is given by the caller rather than taken from the current user. The returned
        // user goes only to the callback: it is not stored and no event is posted.
        ApiClient.getApi().update(user_id, longitude, latitude, new Callback<Result<User>>() {
            @Override
            public void success(Result<User> result, Response response) {
                if (result.isSuccess()) {
                    callback.onModifyProfileSuccess(result.getData());
                } else {
                    callback.onModifyProfileFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callback.onModifyProfileError(retrofitError);
            }
        });
    }

    /**
     * 获取短信（验证码）回调
     */
    public static interface ValidateSmsCallback {
        public void onValidateSmsSuccess();

        public void onValidateSmsFailure(int errorCode, String errorMessage);

        public void onValidateSmsError(Exception error);
    }

    /**
     * 获取短信（验证码）。
     *
     * @param mobile   手机号
     * @param callback 回调
     */
    public static void validate_sms(String mobile, final ValidateSmsCallback callback) {
        // Touches no local state, and success carries no data.
        ApiClient.getApi().validate_sms(mobile, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onValidateSmsSuccess();
                } else {
                    callback.onValidateSmsFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callback.onValidateSmsError(retrofitError);
            }
        });
    }

    /**
     * 重置密码回调
     */
    public static interface ResetPasswordCallback {
        public void onResetPasswordSuccess();

        public void onResetPasswordFailure(int errorCode, String errorMessage);

        public void onResetPasswordError(Exception error);
    }

    /**
     * 重置密码
     *
     * @param mobile        手机号码
     * @param validate_code 验证码
     * @param new_password  新密码
     * @param callback      回调
     */
    public static void forgetPassword(String mobile, String validate_code, String new_password, final ResetPasswordCallback callback) {
        // The saved password in AppConfig is not updated here, unlike in changePassword.
        // Background login keeps the old one until a login with the new password saves it.
        ApiClient.getApi().forget_password(mobile, validate_code, new_password, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onResetPasswordSuccess();
                } else {
                    callback.onResetPasswordFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callback.onResetPasswordError(retrofitError);
            }
        });
    }

    /**
     * 修改密码回调
     */
    public static interface ChangePasswordCallback {
        public void onChangePasswordSuccess();

        public void onChangePasswordFailure(int errorCode, String errorMessage);

        public void onChangePasswordError(Exception error);
    }

    /**
     * 修改密码。
     *
     * @param old_password 旧密码
     * @param new_password 新密码
     * @param callback     回调
     */
    public static void changePassword(String old_password, final String new_password, final ChangePasswordCallback callback) {
        // The id is read from the current user when the call is made.
        int user_id = User.getCurrentId();
        ApiClient.getApi().change_password(user_id, old_password, new_password, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    // 密码修改成功后更新保存的密码
                    AppConfig.setPassword(new_password);
                    callback.onChangePasswordSuccess();
                } else {
                    callback.onChangePasswordFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callback.onChangePasswordError(retrofitError);
            }
        });
    }
}
