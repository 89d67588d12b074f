/*
 * Wraps the order endpoints of the shared API client for the screens. The list and detail fetches
 * return a Result directly, while cancel, comment, pay, the unpaid and uncompleted checks, booking
 * info, learning themes and order creation run through Retrofit callbacks. Each callback path maps
 * the server reply onto one of three listener methods: success with the payload, failure with the
 * server's code and message, or error with the transport exception. Cancel, both charge methods
 * and order creation also turn a null reply into a failure with code -1 and a fixed unknown-error
 * message. The class holds no state, so its calls can come in any order.
 */
package com.calvidor.app.logic;

import com.calvidor.app.AppConfig;
import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.BookInfo;
import com.calvidor.app.model.LCTheme;
import com.calvidor.app.model.Order;
import com.calvidor.app.model.PayResult;
import com.calvidor.app.model.Result;
import com.calvidor.app.util.TextUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderLogic {
    /**
     * Synchronous, so the calling thread waits for the reply. No status filter is sent, unlike the
     * two-argument overload.
     */
    public static Result<ArrayList<Order>> getMyOrders(int page) {
        return ApiClient.getApi().orders(page);
    }

    /**
     * Maps the tab index to a status filter: 0 gives learning, 1 done and 2 cancel. Any other tab,
     * for example 3 or -1, leaves the status as the empty string, and that is still passed to the
     * API.
     */
    public static Result<ArrayList<Order>> getMyOrders(int page, int tab) {
        String status = "";
        if (tab == 0) {
            status = "learning";
        } else if (tab == 1) {
            status = "done";
        } else if (tab == 2) {
            status = "cancel";
        }
        return ApiClient.getApi().orders(page, status);
    }

    /**
     * order_id is final so the anonymous callback can hand the same id back to
     * onCancelOrderSuccess, which tells the caller which order the reply is about. The literal
     * "cancel" is sent with it as the action value.
     */
    public static void cancelOrder(final int order_id, final CancelOrderCallback callback) {
        ApiClient.getApi().cancel_order(order_id, "cancel", new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                // A null body is turned into a failure with code -1 and a fixed message instead of
                // being dereferenced.
                if (result == null) {
                    callback.onCancelOrderFailure(-1, "未知错误");
                } else if (result.isSuccess()) {
                    callback.onCancelOrderSuccess(order_id);
                } else {
                    callback.onCancelOrderFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onCancelOrderError(error);
            }
        });
    }

    public static Result<Order> getOrderById(int order_id) {
        return ApiClient.getApi().orders_detail(order_id);
    }

    /**
     * Sends the text and rating for one teacher and order. rate and anonymous are passed through
     * as plain ints, with no range check here.
     */
    public static void commentOrder(int teacher_id, int order_id, String content, int rate, int anonymous, final CommentOrderCallback callback) {
        ApiClient.getApi().comments(teacher_id, order_id, content, rate, anonymous, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onCommentOrderSuccess();
                } else {
                    callback.onCommentOrderFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onCommentOrderError(error);
            }
        });
    }

    /**
     * Channel names to pass to createCharge as its channel argument.
     */
    public static final String CHANNEL_ALIPAY = "alipay";
    public static final String CHANNEL_WECHAT = "wx";

    /**
     * The literal 1 is sent with the order id and channel on every call. On success the caller
     * receives only the payload string taken from PayResult, not the PayResult itself.
     */
    public static void createCharge(int order_id, String channel, final CreateChargeCallback callback) {
        ApiClient.getApi().orders_pay(order_id, channel, 1, new Callback<Result<PayResult>>() {
            @Override
            public void success(Result<PayResult> result, Response response) {
                if (result != null) {
                    // The success flag alone is not enough. The data and its charge payload string
                    // must also be there, or the server's code and message are reported as a failure.
                    if (result.isSuccess() && result.getData() != null && !TextUtils.isEmpty(result.getData().getResult())) {
                        callback.onCreateChargeSuccess(result.getData().getResult());
                    } else {
                        callback.onCreateChargeFailure(result.getCode(), result.getMsg());
                    }
                } else {
                    // A null reply body becomes a failure with code -1 and a fixed retry message.
                    callback.onCreateChargeFailure(-1, "未知错误请重试！");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onCreateChargeError(error);
            }
        });
    }

    /**
     * Channel name for use with createChargeMmd.
     */
    public static final String CHANNEL_MMD = "mmdpay_wap";

    /**
     * Handles the reply exactly as createCharge does, but uses a different endpoint and also sends
     * id_number.
     */
    public static void createChargeMmd(int order_id, String channel, final String id_number, final CreateChargeCallback callback) {
        ApiClient.getApi().orders_pay_mmd(order_id, channel, 1, id_number, new Callback<Result<PayResult>>() {
            @Override
            public void success(Result<PayResult> result, Response response) {
                if (result != null) {
                    if (result.isSuccess() && result.getData() != null && !TextUtils.isEmpty(result.getData().getResult())) {
                        callback.onCreateChargeSuccess(result.getData().getResult());
                    } else {
                        callback.onCreateChargeFailure(result.getCode(), result.getMsg());
                    }
                } else {
                    callback.onCreateChargeFailure(-1, "未知错误请重试！");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onCreateChargeError(error);
            }
        });
    }

    /**
     * On success the caller always gets a list object, possibly empty.
     */
    public static void checkUnpaidOrders(final CheckUnpaidOrdersCallback callback) {
        ApiClient.getApi().no_pay(new Callback<Result<ArrayList<Order>>>() {
            @Override
            public void success(Result<ArrayList<Order>> result, Response response) {
                if (result.isSuccess()) {
                    ArrayList<Order> orders = result.getData();
                    // A null data field is replaced by a new empty list so the listener can
                    // iterate without a null check. A list the server sends, even an empty one,
                    // passes through as it is.
                    if (orders == null) {
                        orders = new ArrayList<>();
                    }

                    callback.onCheckUnpaidOrdersSuccess(orders);
                } else {
                    callback.onCheckUnpaidOrdersFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onCheckUnpaidOrdersError(error);
            }
        });
    }

    /**
     * The blocking form returns the raw Result, so its data is not replaced when null.
     */
    public static Result<ArrayList<Order>> checkUnpaidOrders(){
        return ApiClient.getApi().no_pay();
    }

    /**
     * Listener for checkUnpaidOrders. Success receives a non-null list, Failure the server's code
     * and message, and Error the transport exception.
     */
    public interface CheckUnpaidOrdersCallback {
        public void onCheckUnpaidOrdersSuccess(final ArrayList<Order> orders);

        public void onCheckUnpaidOrdersFailure(final int code, final String msg);

        public void onCheckUnpaidOrdersError(final Exception e);
    }

    /**
     * Asks for done orders that have no comment yet. A null data list is replaced by an empty one,
     * as in checkUnpaidOrders.
     */
    public static void checkUncompletedOrders(final CheckUncompletedOrdersCallback callback) {
        ApiClient.getApi().done_no_comment(new Callback<Result<ArrayList<Order>>>() {
            @Override
            public void success(Result<ArrayList<Order>> result, Response response) {
                if (result.isSuccess()) {
                    ArrayList<Order> orders = result.getData();
                    if (orders == null) {
                        orders = new ArrayList<>();
                    }

                    callback.onCheckUncompletedOrdersSuccess(orders);
                } else {
                    callback.onCheckUncompletedOrdersFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onCheckUncompletedOrdersError(error);
            }
        });
    }

    /**
     * The BookInfo for the given teacher and quantity goes to the listener as the server returns
     * it. Unlike the order lists, no default value is put in its place.
     */
    public static void getBookInfo(int teacher_id, int quantity, final GetBookInfoCallback callback) {
        ApiClient.getApi().book_info(teacher_id, quantity, new Callback<Result<BookInfo>>() {
            @Override
            public void success(Result<BookInfo> bookInfoResult, Response response) {
                if (bookInfoResult.isSuccess()) {
                    callback.onGetBookInfoSuccess(bookInfoResult.getData());
                } else {
                    callback.onGetBookInfoFailure(bookInfoResult.getCode(), bookInfoResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onGetBookInfoError(error);
            }
        });
    }

    public interface GetBookInfoCallback {
        public void onGetBookInfoSuccess(final BookInfo bookInfo);

        public void onGetBookInfoFailure(final int code, final String msg);

        public void onGetBookInfoError(final Exception e);
    }

    /**
     * The theme list is passed to the listener as it is, with no empty-list replacement.
     */
    public static void getLearningContents(final GetLearningContentsCallback callback) {
        ApiClient.getApi().orders_theme(new Callback<Result<ArrayList<LCTheme>>>() {
            @Override
            public void success(Result<ArrayList<LCTheme>> result, Response response) {
                if (result.isSuccess()) {
                    callback.onGetLearningContentsSuccess(result.getData());
                } else {
                    callback.onGetLearningContentsFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onGetLearningContentsError(error);
            }
        });
    }

    public interface GetLearningContentsCallback {
        public void onGetLearningContentsSuccess(final ArrayList<LCTheme> lcThemes);

        public void onGetLearningContentsFailure(final int code, final String msg);

        public void onGetLearningContentsError(final Exception e);
    }

    /**
     * Builds the device description from the app's version code and the phone model. For example,
     * version code 12 on a model named X gives "Android: V12 Model:X".
     */
    public static void addOrder(int teacher_id, String book_date, String book_time, int quantity, int train_field_id, String coupon_code, String longitude, String latitude, String theme, final AddOrderCallback callback) {
        String device = "Android: V" + AppConfig.getPackageInfo().versionCode + " Model:" + android.os.Build.MODEL;

        // Null or empty coordinates are sent as null rather than as empty strings. theme fills
        // three separate parameters of the API method.
        ApiClient.getApi().orders(teacher_id, book_date, book_time, quantity, train_field_id, coupon_code, device, TextUtils.isEmpty(longitude) ? null : longitude, TextUtils.isEmpty(latitude) ? null : latitude,
                theme, theme, theme, new Callback<Result<Order>>() {
            @Override
            public void success(Result<Order> orderResult, Response response) {
                // A null reply body becomes a failure with code -1 and a fixed retry message.
                if (orderResult != null) {
                    if (orderResult.isSuccess()) {
                        callback.onAddOrderSuccess(orderResult.getData());
                    } else {
                        callback.onAddOrderFailure(orderResult.getCode(), orderResult.getMsg());
                    }
                } else {
                    callback.onAddOrderFailure(-1, "未知错误请重试！");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onAddOrderError(error);
            }
        });

    }

    /**
     * Blocking fetch of one page of sign-up orders, returned unchanged.
     */
    public static Result<ArrayList<Order>> getSignUpOrderList(int page){
        return ApiClient.getApi().sign_up_order(page);
    }

    public interface AddOrderCallback {
        public void onAddOrderSuccess(final Order order);

        public void onAddOrderFailure(final int code, final String msg);

        public void onAddOrderError(final Exception e);
    }

    public interface CheckUncompletedOrdersCallback {
        public void onCheckUncompletedOrdersSuccess(final ArrayList<Order> orders);

        public void onCheckUncompletedOrdersFailure(final int code, final String msg);

        public void onCheckUncompletedOrdersError(final Exception e);
    }

    /**
     * Success receives the charge payload string, which has already been checked to be non-empty.
     */
    public interface CreateChargeCallback {
        public void onCreateChargeSuccess(final String data);

        public void onCreateChargeFailure(final int code, final String msg);

        public void onCreateChargeError(final Exception e);
    }

    public interface CommentOrderCallback {
        public void onCommentOrderSuccess();

        public void onCommentOrderFailure(final int code, final String msg);

        public void onCommentOrderError(final Exception e);
    }

    /**
     * Success receives the same order id that was passed to cancelOrder.
     */
    public interface CancelOrderCallback {
        public void onCancelOrderSuccess(final int order_id);

        public void onCancelOrderFailure(final int code, final String msg);

        public void onCancelOrderError(final Exception e);
    }
}
