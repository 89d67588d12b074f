// Stand-in for the app's REST backend: courses and the enrolment order.
package com.calvidor.backend;

import static com.calvidor.backend.BackendServer.fail;
import static com.calvidor.backend.BackendServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class ProductApi {

    private ProductApi() {
    }

    /** A course as the app reads it: photos as URLs, its C1 and C2 variants embedded. */
    private static JSONObject view(Store store, JSONObject p) {
        JSONObject view = new JSONObject(true);
        view.putAll(p);
        view.put("photos", Views.photoUrls(store, p.getJSONArray("photos")));
        view.put("c1_product", store.find("product_ds", p.getIntValue("c1_product_id")));
        view.put("c2_product", store.find("product_ds", p.getIntValue("c2_product_id")));
        return view;
    }

    static void register(final BackendServer server) {
        server.route("GET", "/api/v3/products", false, r -> {
            String city = r.param("city") == null ? "0755" : r.param("city");
            JSONArray rows = new JSONArray();
            for (JSONObject p : server.store().table("products")) {
                if (p.getBooleanValue("show") && p.getString("city").equals(city)) {
                    rows.add(view(server.store(), p));
                }
            }
            return ok(rows);
        });
        server.route("GET", "/api/v3/products/{id}", false, r -> {
            JSONObject d = server.store().find("product_ds", r.pathInt(0));
            return d == null ? fail(404, "该产品不存在") : ok(d);
        });
    }

    /** Enrolling in a course's variant: an unpaid enrolment order, returned inside the user. */
    static Object signUp(BackendServer server, BackendServer.Request r) {
        Store store = server.store();
        JSONObject variant = store.find("product_ds", r.intParam("product_id", 0));
        JSONObject course = null;
        for (JSONObject p : store.table("products")) {
            if (variant != null && (p.getIntValue("c1_product_id") == variant.getIntValue("id")
                    || p.getIntValue("c2_product_id") == variant.getIntValue("id"))) {
                course = p;
            }
        }
        if (course == null || !variant.getBooleanValue("can_buy")) {
            return fail(404, "该产品暂不能报名");
        }
        String name = r.param("name");
        String mobile = r.param("mobile");
        if (name == null || name.isEmpty() || mobile == null) {
            return fail(400, "请填写姓名和手机号");
        }
        JSONObject holder = store.findBy("users", "mobile", mobile);
        if (holder != null && holder != r.user) {
            return fail(409, "该手机号已被其他账号使用");
        }
        if (!store.useSmsCode(mobile, r.param("validate_code"))) {
            return fail(400, "验证码错误");
        }
        r.user.put("name", name);
        r.user.put("mobile", mobile);
        int price = variant.getIntValue("price_rmb");
        JSONObject o = new JSONObject(true);
        o.put("order_no", "S" + System.currentTimeMillis() + store.table("orders").size());
        o.put("user_id", r.user.getIntValue("id"));
        o.put("type", 1);
        o.put("product_id", variant.getIntValue("id"));
        o.put("subject", variant.getString("name"));
        o.put("note", course.getString("description"));
        o.put("quantity", variant.getIntValue("total_quantity"));
        o.put("amount", price);
        o.put("discount", 0);
        o.put("promotion_amount", price);
        o.put("price", price);
        o.put("status", 101);
        o.put("created_at", Store.now());
        store.insert("orders", o);
        JSONObject user = Views.user(store, r.user);
        user.put("order", OrderApi.view(store, o));
        return ok(user);
    }
}
