// Stand-in for the app's REST backend: cities, FAQs, app tiles, feedback, hospitals, news, ranks,
// exam statistics, exam booking and the vehicle office account; and AMap's coordinate service.
package com.calvidor.backend;

import static com.calvidor.backend.BackendServer.fail;
import static com.calvidor.backend.BackendServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class MiscApi {

    private MiscApi() {
    }

    private static String city(BackendServer.Request r) {
        return r.user != null ? r.user.getString("city") : "0755";
    }

    /** Rows of a table whose key equals value. */
    private static JSONArray where(Store store, String table, String key, Object value) {
        JSONArray rows = new JSONArray();
        for (JSONObject row : store.table(table)) {
            if (value != null && value.equals(row.get(key))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Learners of a city by how far they are: subject 1 passed from status 6, subject 2 from
     * status 7, the licence at status 9.
     */
    static int[] passed(Store store, String city) {
        int[] passed = new int[3];
        for (JSONObject u : store.table("users")) {
            int status = u.getIntValue("status_flag");
            if (u.getString("city").equals(city)) {
                passed[0] += status >= 6 ? 1 : 0;
                passed[1] += status >= 7 ? 1 : 0;
                passed[2] += status >= 9 ? 1 : 0;
            }
        }
        return passed;
    }

    /** Baidu's BD-09 to the GCJ-02 that AMap uses. */
    private static double[] bd09ToGcj02(double lng, double lat) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        return new double[]{z * Math.cos(theta), z * Math.sin(theta)};
    }

    static void register(final BackendServer server) {
        server.route("GET", "/api/v3/city_list", false, r -> ok(server.store().table("cities")));
        server.route("GET", "/api/v3/questions", false, r -> ok(where(server.store(), "questions", "city", r.param("city"))));
        server.route("GET", "/api/v3/questions/student", false, r -> ok(where(server.store(), "questions", "city", city(r))));
        server.route("GET", "/api/v3/app_config", false, r -> {
            if (server.store().userWithToken(r.intParam("user_id", 0), r.param("token")) == null) {
                return fail(401, "登录已失效");
            }
            JSONArray rows = new JSONArray();
            for (Object row : where(server.store(), "configs", "city", r.param("city") == null ? "0755" : r.param("city"))) {
                JSONObject config = new JSONObject(true);
                config.putAll((JSONObject) row);
                config.put("icon", server.fileUrl(config.getString("icon")));
                config.put("value", server.url() + config.getString("value"));
                rows.add(config);
            }
            return ok(rows);
        });
        server.route("POST", "/api/v3/feedbacks", true, r -> {
            String content = r.param("content");
            if (content == null || content.trim().isEmpty()) {
                return fail(400, "请输入反馈内容");
            }
            JSONObject feedback = new JSONObject();
            feedback.put("user_id", r.user.getIntValue("id"));
            feedback.put("content", content);
            feedback.put("created_at", Store.now());
            server.store().insert("feedbacks", feedback);
            return ok(null);
        });
        server.route("GET", "/api/v3/hospitals", false, r -> ok(where(server.store(), "hospitals", "city", city(r))));
        server.route("GET", "/api/v3/news", false, r -> ok(server.store().table("news")));
        server.route("GET", "/api/v3/exam_info", true, r -> {
            int[] passed = passed(server.store(), r.user.getString("city"));
            JSONObject info = new JSONObject(true);
            info.put("pass_first_exam", String.valueOf(passed[0]));
            info.put("pass_second_exam", String.valueOf(passed[1]));
            info.put("get_licence", String.valueOf(passed[2]));
            return ok(info);
        });
        // Learners by the hours of their finished lessons, most first.
        server.route("GET", "/api/v3/promotion_rank", false, r -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject u : server.store().table("users")) {
                int score = 0;
                for (JSONObject o : server.store().table("orders")) {
                    if (o.getIntValue("user_id") == u.getIntValue("id") && o.getIntValue("status") == 103) {
                        score += o.getIntValue("quantity");
                    }
                }
                JSONObject rank = new JSONObject(true);
                rank.put("name", u.getString("nickname"));
                rank.put("level_word", u.getString("status_flag_word"));
                rank.put("score", score);
                rank.put("meng_photo_thumb_url", server.fileUrl(u.getString("avatar_key")));
                rows.add(rank);
            }
            rows.sort((a, b) -> b.getIntValue("score") - a.getIntValue("score"));
            return ok(rows);
        });
        server.route("POST", "/api/v3/users/cgs", true, r -> {
            String idCard = r.param("id_card");
            String password = r.param("book_password");
            if (idCard == null || !idCard.matches("\\d{17}[\\dXx]") || password == null || password.length() < 6) {
                return fail(400, "身份证号或预约密码不正确");
            }
            JSONObject cgs = new JSONObject();
            cgs.put("id_card", idCard.toUpperCase(Locale.US));
            r.user.put("cgs", cgs);
            return ok(null);
        });
        server.route("POST", "/api/v3/exams", true, r -> {
            if (r.user.get("cgs") == null) {
                return fail(400, "请先绑定车管所账号");
            }
            int type = r.intParam("type", 0);
            for (Object e : where(server.store(), "exams", "user_id", r.user.getIntValue("id"))) {
                if (((JSONObject) e).getIntValue("type") == type) {
                    return fail(409, "该科目已预约考试");
                }
            }
            JSONObject exam = new JSONObject(true);
            exam.putAll(r.params);
            exam.put("type", type);
            exam.put("user_id", r.user.getIntValue("id"));
            exam.put("created_at", Store.now());
            server.store().insert("exams", exam);
            return ok(null);
        });
        server.route("POST", "/api/v3/exams/cancel", true, r -> {
            int type = r.intParam("type", 0);
            boolean removed = server.store().table("exams").removeIf(
                    e -> e.getIntValue("user_id") == r.user.getIntValue("id") && e.getIntValue("type") == type);
            return removed ? ok(null) : fail(404, "没有该科目的考试预约");
        });
        // AMap's coordinate service: "lng,lat" pairs joined by '|' in, joined by ';' out.
        server.route("GET", "/v3/assistant/coordinate/convert", false, r -> {
            JSONObject body = new JSONObject(true);
            StringBuilder out = new StringBuilder();
            try {
                // Only coordsys "baidu" is converted here, and any other value, a missing one
                // included, gives status "0" with INVALID_PARAMS. AMap's service also accepts gps,
                // mapbar and autonavi.
                if (!"baidu".equals(r.param("coordsys"))) {
                    throw new IllegalArgumentException();
                }
                // No key parameter is read and the number of pairs is not capped, whereas AMap's
                // service requires a key and takes at most 40 pairs per request; a missing
                // locations parameter or a malformed pair throws inside the try and so yields
                // INVALID_PARAMS.
                for (String pair : r.param("locations").split("\\|")) {
                    String[] parts = pair.split(",");
                    double[] gcj = bd09ToGcj02(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                    out.append(out.length() == 0 ? "" : ";").append(String.format(Locale.US, "%.6f,%.6f", gcj[0], gcj[1]));
                }
            } catch (RuntimeException e) {
                body.put("status", "0");
                body.put("info", "INVALID_PARAMS");
                return body;
            }
            body.put("status", "1");
            body.put("info", "ok");
            body.put("locations", out.toString());
            return body;
        });
    }
}
