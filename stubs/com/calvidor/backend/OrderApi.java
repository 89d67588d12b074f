// Stand-in for the app's REST backend: booking a coach's hours, the schedule, orders, charges,
// cancelling, coupons and reviews of finished lessons.
package com.calvidor.backend;

import static com.calvidor.backend.BackendServer.fail;
import static com.calvidor.backend.BackendServer.ok;
import static com.calvidor.backend.BackendServer.okList;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class OrderApi {

    /** An unpaid order may be paid for 20 minutes; the app cancels it then (OrderProgressFragment). */
    static final long PAY_WINDOW = 20 * 60 * 1000L;
    /** Unpaid orders that no app cancelled are swept this long after the pay window. */
    static final long SWEEP_AFTER = 10 * 60 * 1000L;
    private static final int PAGE = 20;

    private OrderApi() {
    }

    static String statusWord(int status) {
        switch (status) {
            case 0: return "已取消";
            case 1: return "已退款";
            case 2: return "退款中";
            case 101: return "未支付";
            case 102: return "已支付";
            case 103: return "已完成";
            default: return "学习中";
        }
    }

    /** Unpaid orders expire after 20 minutes; paid lessons are finished once their hours are over. */
    static void settle(Store store, JSONObject o) {
        long now = System.currentTimeMillis();
        if (o.getIntValue("status") == 101 && now > Store.millis(o.getString("created_at")) + PAY_WINDOW + SWEEP_AFTER) {
            setStatus(store, o, 0);
        } else if (o.getIntValue("status") == 102 && o.getIntValue("type") == 0
                && now > Store.millis(o.getString("book_time")) + o.getIntValue("quantity") * 3600000L) {
            setStatus(store, o, 103);
            o.put("can_comment", true);
        }
    }

    static void setStatus(Store store, JSONObject o, int status) {
        o.put("status", status);
        if (status == 0) {
            JSONObject coupon = store.find("coupons", o.getIntValue("coupon_id"));
            if (coupon != null) {
                coupon.put("used", false);
            }
        }
    }

    static JSONObject view(Store store, JSONObject o) {
        settle(store, o);
        JSONObject view = new JSONObject(true);
        view.putAll(o);
        view.remove("coupon_id");
        view.put("status_word", statusWord(o.getIntValue("status")));
        JSONObject coupon = store.find("coupons", o.getIntValue("coupon_id"));
        view.put("has_coupon", coupon != null);
        view.put("coupon", coupon);
        view.put("teacher", Views.teacher(store, store.find("teachers", o.getIntValue("teacher_id"))));
        view.put("train_field", Views.field(store, store.find("train_fields", o.getIntValue("train_field_id"))));
        return view;
    }

    private static boolean active(JSONObject o) {
        int s = o.getIntValue("status");
        return s == 101 || s == 102 || s == 103 || s == 104;
    }

    private static JSONObject owned(BackendServer.Request r, Store store, int id) {
        JSONObject o = store.find("orders", id);
        return o == null || o.getIntValue("user_id") != r.user.getIntValue("id") ? null : o;
    }

    /** The hours of teacher taken by active orders, as millis of each hour's start. */
    private static List<Long> takenHours(Store store, int teacherId) {
        List<Long> hours = new ArrayList<Long>();
        for (JSONObject o : store.table("orders")) {
            settle(store, o);
            if (o.getIntValue("teacher_id") == teacherId && active(o)) {
                long start = Store.millis(o.getString("book_time"));
                for (int h = 0; h < o.getIntValue("quantity"); h++) {
                    hours.add(start + h * 3600000L);
                }
            }
        }
        return hours;
    }

    private static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return c;
    }

    static void register(final BackendServer server) {
        server.route("GET", "/api/v3/teachers/{id}/schedule", true, r -> {
            Store store = server.store();
            JSONObject t = store.find("teachers", r.pathInt(0));
            if (t == null) {
                return fail(404, "教练不存在");
            }
            List<Long> taken = takenHours(store, t.getIntValue("id"));
            JSONArray days = new JSONArray();
            for (int d = 1; d <= 7; d++) {
                Calendar c = day(d);
                boolean works = t.getJSONArray("work_week").contains(String.valueOf(c.get(Calendar.DAY_OF_WEEK) - 1));
                JSONArray hours = new JSONArray();
                for (int h = 0; h < 24; h++) {
                    hours.add(works && !taken.contains(c.getTimeInMillis() + h * 3600000L) ? 1 : 0);
                }
                days.add(hours);
            }
            return ok(days);
        });
        server.route("GET", "/api/v3/orders/theme", false, r -> ok(server.store().table("themes")));
        server.route("POST", "/api/v3/orders/book_info", true, r -> {
            JSONObject t = server.store().find("teachers", r.intParam("teacher_id", 0));
            if (t == null) {
                return fail(404, "教练不存在");
            }
            JSONObject info = new JSONObject(true);
            info.put("user_limit", r.user.getIntValue("status_flag") < 6);
            info.put("standard_hours", 0);
            info.put("current_hours", r.user.getIntValue("has_hour"));
            info.put("pay_money", r.user.getIntValue("type") == 1 ? 0 : t.getIntValue("price") * r.intParam("quantity", 1));
            return ok(info);
        });
        server.route("POST", "/api/v3/orders", true, r -> {
            Store store = server.store();
            JSONObject t = store.find("teachers", r.intParam("teacher_id", 0));
            int quantity = r.intParam("quantity", 0);
            int fieldId = r.intParam("train_field_id", 0);
            if (r.user.getIntValue("status_flag") < 6) {
                return fail(403, "通过科目一后才能预约");
            }
            if (t == null || t.getIntValue("status_flag") == 0) {
                return fail(403, "该教练暂不接受预约");
            }
            if (!t.getJSONArray("field_ids").contains(fieldId)) {
                return fail(400, "请选择教练所在的训练场");
            }
            if (quantity < 1 || quantity > 2) {
                return fail(400, "每次可预约1到2个学时");
            }
            long start;
            try {
                start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                        .parse(r.param("book_date") + " " + r.param("book_time")).getTime();
            } catch (Exception e) {
                return fail(400, "预约时间不正确");
            }
            if (start < day(1).getTimeInMillis() || start >= day(8).getTimeInMillis()) {
                return fail(400, "只能预约明天起7天内的时间");
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(start);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            JSONArray work = t.getJSONArray("work_time");
            if (hour < work.getIntValue(0) || hour + quantity > work.getIntValue(1)) {
                return fail(400, "不在教练的工作时间内");
            }
            List<Long> taken = takenHours(store, t.getIntValue("id"));
            for (int h = 0; h < quantity; h++) {
                if (taken.contains(start + h * 3600000L)) {
                    return fail(409, "该时段已被预约");
                }
            }
            int amount = r.user.getIntValue("type") == 1 ? 0 : t.getIntValue("price") * quantity;
            JSONObject coupon = null;
            String code = r.param("coupon_code");
            if (code != null && !code.isEmpty()) {
                coupon = store.findBy("coupons", "code", code);
                if (coupon == null || coupon.getIntValue("user_id") != r.user.getIntValue("id") || coupon.getBooleanValue("used")
                        || Store.millis(coupon.getString("end_at")) < System.currentTimeMillis()) {
                    return fail(400, "优惠券不可用");
                }
                coupon.put("used", true);
            }
            int discount = coupon == null ? 0 : coupon.getIntValue("money");
            JSONObject o = new JSONObject(true);
            o.put("order_no", "D" + System.currentTimeMillis() + store.table("orders").size());
            o.put("user_id", r.user.getIntValue("id"));
            o.put("type", 0);
            o.put("teacher_id", t.getIntValue("id"));
            o.put("train_field_id", fieldId);
            o.put("book_time", Store.iso(start));
            o.put("quantity", quantity);
            o.put("subject", r.param("subject"));
            o.put("note", r.param("note"));
            o.put("amount", amount);
            o.put("discount", discount);
            o.put("promotion_amount", Math.max(0, amount - discount));
            o.put("price", t.getIntValue("price"));
            o.put("coupon_id", coupon == null ? 0 : coupon.getIntValue("id"));
            o.put("status", amount - discount > 0 ? 101 : 102);
            o.put("can_comment", false);
            o.put("accept_status", 1);
            o.put("created_at", Store.now());
            store.insert("orders", o);
            return ok(view(store, o));
        });
        server.route("GET", "/api/v3/orders/no_pay", true, r -> ok(mine(server.store(), r, o -> o.getIntValue("status") == 101)));
        server.route("GET", "/api/v3/orders/done_no_comment", true,
                r -> ok(mine(server.store(), r, o -> o.getIntValue("status") == 103 && o.getBooleanValue("can_comment"))));
        server.route("GET", "/api/v3/orders/vip", true, r -> {
            List<JSONObject> rows = mine(server.store(), r, o -> o.getIntValue("type") == 1);
            return okList(BackendServer.page(rows, r.intParam("page", 1), PAGE), rows.size());
        });
        server.route("GET", "/api/v3/orders", true, r -> {
            String tab = r.param("tab");
            List<JSONObject> rows = mine(server.store(), r, o -> {
                int s = o.getIntValue("status");
                if ("learning".equals(tab)) {
                    return s == 101 || s == 102 || s == 104;
                } else if ("done".equals(tab)) {
                    return s == 103;
                } else if ("cancel".equals(tab)) {
                    return s == 0 || s == 1 || s == 2;
                }
                return true;
            });
            return okList(BackendServer.page(rows, r.intParam("page", 1), PAGE), rows.size());
        });
        server.route("GET", "/api/v3/orders/{id}", true, r -> {
            JSONObject o = owned(r, server.store(), r.pathInt(0));
            return o == null ? fail(404, "订单不存在") : ok(view(server.store(), o));
        });
        server.route("PUT", "/api/v3/orders/{id}", true, r -> {
            Store store = server.store();
            JSONObject o = owned(r, store, r.pathInt(0));
            if (o == null) {
                o = store.findBy("orders", "order_no", r.pathParams.get(0));
                o = o != null && o.getIntValue("user_id") == r.user.getIntValue("id") ? o : null;
            }
            if (o == null) {
                return fail(404, "订单不存在");
            }
            settle(store, o);
            int s = o.getIntValue("status");
            if (s == 101) {
                setStatus(store, o, 0);
            } else if (s == 102 || s == 104) {
                setStatus(store, o, 1);
            } else {
                return fail(400, "该订单不能取消");
            }
            return ok(null);
        });
        server.route("POST", "/api/v3/orders/{id}/pay", true, r -> {
            Store store = server.store();
            JSONObject o = owned(r, store, r.pathInt(0));
            if (o == null) {
                return fail(404, "订单不存在");
            }
            settle(store, o);
            if (o.getIntValue("status") != 101) {
                return fail(400, "订单不是待支付状态");
            }
            if (System.currentTimeMillis() > Store.millis(o.getString("created_at")) + PAY_WINDOW) {
                return fail(400, "支付超时，请重新下单");
            }
            String channel = r.param("channel");
            if ("mmdpay_wap".equals(channel) && (o.getIntValue("type") != 1 || r.param("id_no") == null)) {
                return fail(400, "分期支付仅限报名订单，并需填写身份证号");
            }
            JSONObject charge = new JSONObject(true);
            charge.put("id", "ch_" + Store.randomHex(12));
            charge.put("object", "charge");
            charge.put("order_no", o.getString("order_no"));
            charge.put("amount", o.getIntValue("promotion_amount") * 100);
            charge.put("channel", channel);
            charge.put("currency", "cny");
            charge.put("livemode", r.intParam("is_live", 0) == 1);
            charge.put("paid", false);
            store.insert("charges", JSON.parseObject(charge.toJSONString()));
            JSONObject result = new JSONObject();
            result.put("result", charge.toJSONString());
            return ok(result);
        });
        server.route("GET", "/api/v3/coupons", true, r -> {
            boolean available = "available".equals(r.param("type"));
            JSONArray rows = new JSONArray();
            for (JSONObject c : server.store().table("coupons")) {
                if (c.getIntValue("user_id") == r.user.getIntValue("id") && (!available || !c.getBooleanValue("used")
                        && Store.millis(c.getString("end_at")) >= System.currentTimeMillis())) {
                    rows.add(c);
                }
            }
            return ok(rows);
        });
        server.route("POST", "/api/v3/teachers/{id}/comments", true, r -> {
            Store store = server.store();
            JSONObject o = owned(r, store, r.intParam("order_id", 0));
            String content = r.param("content");
            int rate = r.intParam("rate", 0);
            if (o == null || o.getIntValue("teacher_id") != r.pathInt(0)) {
                return fail(404, "订单不存在");
            }
            settle(store, o);
            if (o.getIntValue("status") != 103 || !o.getBooleanValue("can_comment")) {
                return fail(400, "该订单不能评价");
            }
            if (content == null || content.trim().isEmpty() || rate < 1 || rate > 5) {
                return fail(400, "请填写评价内容和评分");
            }
            JSONObject c = new JSONObject(true);
            c.put("teacher_id", r.pathInt(0));
            c.put("user_id", r.user.getIntValue("id"));
            c.put("order_id", o.getIntValue("id"));
            c.put("content", content);
            c.put("rate", rate);
            c.put("anonymous", String.valueOf(r.intParam("anonymous", 0)));
            c.put("created_at", Store.now());
            store.insert("comments", c);
            o.put("can_comment", false);
            return ok(null);
        });
    }

    interface Filter {
        boolean keep(JSONObject order);
    }

    /** The request user's orders that pass filter, newest first. */
    static List<JSONObject> mine(Store store, BackendServer.Request r, Filter filter) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = store.table("orders").size() - 1; i >= 0; i--) {
            JSONObject o = store.table("orders").get(i);
            settle(store, o);
            if (o.getIntValue("user_id") == r.user.getIntValue("id") && filter.keep(o)) {
                rows.add(view(store, o));
            }
        }
        return rows;
    }
}
