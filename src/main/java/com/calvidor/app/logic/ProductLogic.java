/*
 * Fetches products and handles product sign-up through the shared API client. The list and detail
 * calls have a blocking form that returns the Result. The callback forms route each reply to a
 * success, failure or error listener method. The callback product list reads its city number from
 * City.getCurrentCity(), so a current city has to be set before it is called.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.City;
import com.calvidor.app.model.Product;
import com.calvidor.app.model.ProductD;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.User;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductLogic {
    /**
     * Blocking. The city comes from the caller instead of from the current city.
     */
    public static Result<ArrayList<Product>> productList(String city) {
        return ApiClient.getApi().products(city);
    }

    /**
     * Uses the number of the current city as the filter, so it depends on that city having been
     * chosen first.
     */
    public static void productList(final ProductTypesCallback callback) {
        String city_num = City.getCurrentCity().getNum();
        ApiClient.getApi().products(city_num, new Callback<Result<ArrayList<Product>>>() {
            @Override
            public void success(Result<ArrayList<Product>> arrayListResult, Response response) {
                // If the server reports success, its data list goes to the listener without a null
                // replacement. Otherwise the listener gets the server's code and message.
                if (arrayListResult.isSuccess()) {
                    callback.onProductTypesSuccess(arrayListResult.getData());
                } else {
                    callback.onProductTypesFailure(arrayListResult.getCode(), arrayListResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onProductTypesError(error);
            }
        });
    }

    public interface ProductTypesCallback {
        public void onProductTypesSuccess(final ArrayList<Product> products);

        public void onProductTypesFailure(final int code, final String msg);

        public void onProductTypesError(final Exception e);
    }

    /**
     * On success the listener receives the User from the reply's data. A RetrofitError goes to
     * onProductSignUpError.
     */
    public static void productSignUp(int id, String name, String mobile, String verify_code, int product_id, final ProductSignUpCallback callback) {
        ApiClient.getApi().product_signUp(id, name, mobile, verify_code, product_id, new Callback<Result<User>>() {
            @Override
            public void success(Result<User> userResult, Response response) {
                if (userResult.isSuccess()) {
                    callback.onProductSignUpSuccess(userResult.getData());
                } else {
                    callback.onProductSignUpFailure(userResult.getCode(), userResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onProductSignUpError(error);
            }
        });
    }

    public interface ProductSignUpCallback {
        public void onProductSignUpSuccess(final User user);

        public void onProductSignUpFailure(final int code, final String msg);

        public void onProductSignUpError(final Exception e);
    }

    /**
     * Blocking fetch of one product's details by id.
     */
    public static Result<ProductD> getProductById(int product_id){
        return ApiClient.getApi().productDetail(product_id);
    }
}
