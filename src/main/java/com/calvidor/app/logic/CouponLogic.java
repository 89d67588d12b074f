/*
 * Fetches the current user's coupons, either filtered by a type string or all of them, through two
 * overloads.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.Coupon;
import com.calvidor.app.model.Result;

import java.util.ArrayList;

public class CouponLogic {

    /**
     * 按类型显示我的优惠券
     *
     * @return
     */
    public static Result<ArrayList<Coupon>> getMyCouponList(String type) {
        // The type string is forwarded exactly as given, with no check here.
        return ApiClient.getApi().coupons_me(type);
    }

    /**
     * 显示我的所有优惠券
     *
     * @return
     */
    public static Result<ArrayList<Coupon>> getMyCouponList() {
        return ApiClient.getApi().coupons_me();
    }
}
