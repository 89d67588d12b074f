// Stand-in for the app's REST backend: coaches and training fields, near a point, by district,
// by name, by history and by rating, and the coaches' reviews.
package com.calvidor.backend;

import static com.calvidor.backend.BackendServer.fail;
import static com.calvidor.backend.BackendServer.ok;
import static com.calvidor.backend.BackendServer.okList;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class CatalogApi {

    private static final int PAGE = 20;
    private static final int REVIEWS_PAGE = 10;

    private CatalogApi() {
    }

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Kilometres between two points. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** A field's view with its distance from the point, or 0 when the point is unknown. */
    private static JSONObject field(Store store, JSONObject f, double lat, double lng) {
        JSONObject view = Views.field(store, f);
        view.put("distance", lat == 0 && lng == 0 ? 0
                : Math.round(km(lat, lng, number(f.getString("latitude")), number(f.getString("longitude"))) * 10) / 10.0);
        return view;
    }

    private static double teacherKm(Store store, JSONObject t, double lat, double lng) {
        double best = Double.MAX_VALUE;
        for (Object id : t.getJSONArray("field_ids")) {
            JSONObject f = store.find("train_fields", (Integer) id);
            best = Math.min(best, km(lat, lng, number(f.getString("latitude")), number(f.getString("longitude"))));
        }
        return best;
    }

    private static boolean inArea(Store store, JSONObject t, String area) {
        for (Object id : t.getJSONArray("field_ids")) {
            if (store.find("train_fields", (Integer) id).getString("area_num").equals(area)) {
                return true;
            }
        }
        return false;
    }

    private static boolean teaches(JSONObject t, BackendServer.Request r) {
        return r.param("subject") == null || t.getJSONArray("subjects").contains(r.intParam("subject", 2));
    }

    /** A field offers a subject when one of its coaches teaches it. */
    private static boolean offers(Store store, JSONObject f, BackendServer.Request r) {
        for (JSONObject t : store.table("teachers")) {
            if (t.getJSONArray("field_ids").contains(f.getIntValue("id")) && teaches(t, r)) {
                return true;
            }
        }
        return false;
    }

    private static String city(BackendServer.Request r, String key) {
        return r.param(key) == null || r.param(key).isEmpty() ? "0755" : r.param(key);
    }

    private static JSONObject teachers(Store store, List<JSONObject> rows, BackendServer.Request r) {
        List<JSONObject> views = new ArrayList<JSONObject>();
        for (JSONObject t : BackendServer.page(rows, r.intParam("page", 1), PAGE)) {
            views.add(Views.teacher(store, t));
        }
        return okList(views, rows.size());
    }

    private static JSONObject fields(Store store, List<JSONObject> rows, BackendServer.Request r, double lat, double lng) {
        List<JSONObject> views = new ArrayList<JSONObject>();
        for (JSONObject f : BackendServer.page(rows, r.intParam("page", 1), PAGE)) {
            views.add(field(store, f, lat, lng));
        }
        return okList(views, rows.size());
    }

    /** The teachers and fields of the request user's orders, most recent first. */
    private static Set<Integer> history(Store store, BackendServer.Request r, String key) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (int i = store.table("orders").size() - 1; i >= 0; i--) {
            JSONObject o = store.table("orders").get(i);
            if (o.getIntValue("user_id") == r.user.getIntValue("id") && o.getIntValue(key) > 0 && o.getIntValue("status") != 0) {
                ids.add(o.getIntValue(key));
            }
        }
        return ids;
    }

    static void register(final BackendServer server) {
        server.route("GET", "/api/v3/teachers/nearby", false, r -> {
            Store store = server.store();
            double lat = number(r.param("latitude"));
            double lng = number(r.param("longitude"));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject t : store.table("teachers")) {
                if (t.getString("city").equals(city(r, "city")) && teaches(t, r)) {
                    rows.add(t);
                }
            }
            if (lat != 0 || lng != 0) {
                rows.sort(Comparator.comparingDouble(t -> teacherKm(store, t, lat, lng)));
            }
            return teachers(store, rows, r);
        });
        server.route("GET", "/api/v3/teachers/area", false, r -> {
            Store store = server.store();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject t : store.table("teachers")) {
                if (t.getString("city").equals(city(r, "city_num")) && teaches(t, r) && inArea(store, t, r.param("area_num"))) {
                    rows.add(t);
                }
            }
            return teachers(store, rows, r);
        });
        server.route("GET", "/api/v3/teachers/great", false, r -> {
            Store store = server.store();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject t : store.table("teachers")) {
                if (t.getString("city").equals(city(r, "city")) && teaches(t, r)) {
                    rows.add(t);
                }
            }
            rows.sort(Comparator.comparingDouble((JSONObject t) -> -Views.teacher(store, t).getFloatValue("rate")));
            return teachers(store, rows, r);
        });
        server.route("GET", "/api/v3/teachers/search", false, r -> {
            Store store = server.store();
            String name = r.param("name") == null ? "" : r.param("name").trim().toLowerCase();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject t : store.table("teachers")) {
                if (t.getString("city").equals(city(r, "city")) && !name.isEmpty() && t.getString("name").toLowerCase().contains(name)) {
                    rows.add(t);
                }
            }
            return teachers(store, rows, r);
        });
        server.route("GET", "/api/v3/teachers/history", true, r -> {
            Store store = server.store();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (int id : history(store, r, "teacher_id")) {
                rows.add(store.find("teachers", id));
            }
            return teachers(store, rows, r);
        });
        server.route("GET", "/api/v3/teachers/{id}", false, r -> {
            JSONObject t = server.store().find("teachers", r.pathInt(0));
            return t == null ? fail(404, "教练不存在") : ok(Views.teacher(server.store(), t));
        });
        server.route("GET", "/api/v3/teachers/{id}/comments", false, r -> {
            Store store = server.store();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (int i = store.table("comments").size() - 1; i >= 0; i--) {
                JSONObject c = store.table("comments").get(i);
                if (c.getIntValue("teacher_id") == r.pathInt(0)) {
                    JSONObject view = new JSONObject(true);
                    view.putAll(c);
                    view.put("user", Views.publicUser(store, store.find("users", c.getIntValue("user_id"))));
                    rows.add(view);
                }
            }
            return okList(BackendServer.page(rows, r.intParam("page", 1), REVIEWS_PAGE), rows.size());
        });
        server.route("GET", "/api/v3/teacher_fields", false, r -> {
            Store store = server.store();
            JSONObject t = store.find("teachers", r.intParam("teacher_id", 0));
            return t == null ? fail(404, "教练不存在") : ok(Views.teacher(store, t).getJSONArray("train_fields"));
        });
        server.route("GET", "/api/v3/train_fields/nearby", false, r -> {
            Store store = server.store();
            double lat = number(r.param("latitude"));
            double lng = number(r.param("longitude"));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject f : store.table("train_fields")) {
                if (f.getString("city_num").equals(city(r, "city")) && offers(store, f, r)) {
                    rows.add(f);
                }
            }
            rows.sort(Comparator.comparingDouble(f -> km(lat, lng, number(f.getString("latitude")), number(f.getString("longitude")))));
            return fields(store, rows, r, lat, lng);
        });
        server.route("GET", "/api/v3/train_fields/area", false, r -> {
            Store store = server.store();
            JSONObject user = r.user;
            double lat = user == null ? 0 : number(user.getString("lat"));
            double lng = user == null ? 0 : number(user.getString("lng"));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject f : store.table("train_fields")) {
                if (f.getString("city_num").equals(city(r, "city_num"))
                        && (r.param("area_num") == null || f.getString("area_num").equals(r.param("area_num")))
                        && offers(store, f, r)) {
                    rows.add(f);
                }
            }
            return fields(store, rows, r, lat, lng);
        });
        server.route("GET", "/api/v3/train_fields/search", false, r -> {
            Store store = server.store();
            String name = r.param("name") == null ? "" : r.param("name").trim().toLowerCase();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject f : store.table("train_fields")) {
                if (f.getString("city_num").equals(city(r, "city")) && !name.isEmpty() && f.getString("name").toLowerCase().contains(name)) {
                    rows.add(f);
                }
            }
            return fields(store, rows, r, 0, 0);
        });
        server.route("GET", "/api/v3/train_fields/history", true, r -> {
            Store store = server.store();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (int id : history(store, r, "train_field_id")) {
                rows.add(store.find("train_fields", id));
            }
            return fields(store, rows, r, 0, 0);
        });
        server.route("GET", "/api/v3/train_fields/{id}/teachers", false, r -> {
            Store store = server.store();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject t : store.table("teachers")) {
                if (t.getJSONArray("field_ids").contains(r.pathInt(0))) {
                    rows.add(t);
                }
            }
            return teachers(store, rows, r);
        });
        server.route("GET", "/api/v3/train_field", false, r -> {
            Store store = server.store();
            double lat = number(r.param("latitude"));
            double lng = number(r.param("longitude"));
            List<JSONObject> rows = new ArrayList<JSONObject>(store.table("train_fields"));
            if (lat != 0 || lng != 0) {
                rows.sort(Comparator.comparingDouble(f -> km(lat, lng, number(f.getString("latitude")), number(f.getString("longitude")))));
            }
            List<JSONObject> views = new ArrayList<JSONObject>();
            for (JSONObject f : rows) {
                views.add(field(store, f, lat, lng));
            }
            return okList(views, views.size());
        });
    }
}
