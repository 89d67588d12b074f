// Part of the backend stand-in: the web site's pages that the app opens in its browser, small
// HTML pages computed from the data for the user whose id and token come in the query, and the
// invite page of each invite code.
package com.calvidor.backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

final class Pages {

    private Pages() {
    }

    interface Body {
        String of(JSONObject user);
    }

    static void register(final BackendServer server) {
        server.route("GET", "/api/v3/history", false, r -> page(server, r, "学习进度", user -> {
            StringBuilder body = new StringBuilder();
            body.append(p("当前科目：" + user.getString("status_flag_word")));
            body.append(p("剩余学时：" + user.getIntValue("has_hour")));
            body.append("<h2>已完成的学车</h2>");
            List<JSONObject> done = OrderApi.mine(server.store(), r, o -> o.getIntValue("type") == 0 && o.getIntValue("status") == 103);
            for (JSONObject o : done) {
                JSONObject teacher = o.getJSONObject("teacher");
                body.append(p(o.getString("book_time").substring(0, 10) + " " + (teacher == null ? "" : teacher.getString("name"))
                        + " " + o.getIntValue("quantity") + "学时"));
            }
            return done.isEmpty() ? body + p("暂无") : body.toString();
        }));
        server.route("GET", "/api/v3/orders/signup", false, r -> page(server, r, "报名订单", user -> {
            StringBuilder body = new StringBuilder();
            for (JSONObject o : OrderApi.mine(server.store(), r, o -> o.getIntValue("type") == 1)) {
                body.append(p(o.getString("order_no") + " " + o.getString("subject") + " " + o.getIntValue("amount") + "元 "
                        + o.getString("status_word")));
            }
            return body.length() == 0 ? p("暂无报名订单") : body.toString();
        }));
        server.route("GET", "/m/hero", false, r -> page(server, r, "学车英雄榜", user -> {
            int[] passed = MiscApi.passed(server.store(), user.getString("city"));
            return p(server.store().cityName(user.getString("city"))) + p("通过科目一：" + passed[0]) + p("通过科目二：" + passed[1])
                    + p("拿到驾照：" + passed[2]);
        }));
        server.route("GET", "/m/score_record", false, r -> page(server, r, "推荐记录", user -> {
            StringBuilder body = new StringBuilder(p("我的邀请码：" + user.getString("invite_code")));
            int count = 0;
            for (JSONObject u : server.store().table("users")) {
                if (user.getString("invite_code").equals(u.getString("invited_by"))) {
                    body.append(p(u.getString("nickname")));
                    count++;
                }
            }
            return body + p("共邀请" + count + "人");
        }));
        server.route("GET", "/invite/{code}", false, r -> {
            JSONObject inviter = server.store().findBy("users", "invite_code", r.pathParams.get(0));
            if (inviter == null) {
                return html(404, "邀请码不存在", "");
            }
            return html(200, "邀请码 " + inviter.getString("invite_code"),
                    p(inviter.getString("nickname") + "邀请你一起学车，注册时填写邀请码" + inviter.getString("invite_code")));
        });
        server.route("GET", "/api/v3/products/{id}/html", false, r -> {
            JSONObject course = server.store().find("products", r.pathInt(0));
            if (course == null) {
                return html(404, "该产品不存在", "");
            }
            StringBuilder body = new StringBuilder(p(course.getString("description")));
            for (String key : new String[]{"c1_product_id", "c2_product_id"}) {
                JSONObject variant = server.store().find("product_ds", course.getIntValue(key));
                if (variant != null) {
                    body.append(p(variant.getString("name") + "：" + variant.getIntValue("price_rmb") + "元，"
                            + variant.getIntValue("total_quantity") + "学时"));
                }
            }
            return html(200, course.getString("title"), body.toString());
        });
        server.route("GET", "/pages/{name}", false, r -> {
            JSONObject config = server.store().findBy("configs", "value", "/pages/" + r.pathParams.get(0));
            if (config == null) {
                return html(404, "页面不存在", "");
            }
            return page(server, r, config.getString("name"),
                    user -> p(server.store().cityName(config.getString("city")) + config.getString("name")));
        });
    }

    /** The page of the user whose id and token come in the query; a refusal for anyone else. */
    private static BackendServer.Response page(BackendServer server, BackendServer.Request r, String title, Body body) {
        JSONObject user = server.store().userWithToken(r.intParam("user_id", 0), r.param("token"));
        if (user == null) {
            return html(401, "登录已失效", p("请重新登录"));
        }
        r.user = user;
        return html(200, title, body.of(user));
    }

    private static String p(String text) {
        return "<p>" + (text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")) + "</p>";
    }

    static BackendServer.Response html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new BackendServer.Response(status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
