// Stand-in for the app's REST backend: the JSON that the app reads for each stored row.
package com.calvidor.backend;

import com.alibaba.fastjson.JSONObject;

final class Views {

    private Views() {
    }

    private static JSONObject copy(JSONObject row, String... hidden) {
        JSONObject view = new JSONObject(true);
        view.putAll(row);
        for (String key : hidden) {
            view.remove(key);
        }
        return view;
    }

    /**
     * A user as the app reads it: avatars as URLs, the invite text and page made from the invite
     * code, the assigned coach and field embedded.
     */
    static JSONObject user(Store store, JSONObject u) {
        if (u == null) {
            return null;
        }
        JSONObject view = copy(u, "pw_hash", "pw_salt", "avatar_key", "lng", "lat", "cgs", "assigned_teacher_id",
                "assigned_field_id");
        view.put("avatar_url", store.server.fileUrl(u.getString("avatar_key")));
        view.put("avatar_thumb_url", store.server.fileUrl(u.getString("avatar_key")));
        String inviteUrl = store.server.url() + "/invite/" + u.getString("invite_code");
        view.put("invite_url", inviteUrl);
        view.put("invite_text", "一起来学车吧！注册时填写我的邀请码" + u.getString("invite_code") + "：" + inviteUrl);
        JSONObject teacher = store.find("teachers", u.getIntValue("assigned_teacher_id"));
        view.put("has_assign", teacher != null);
        if (teacher != null) {
            view.put("teacher", teacher(store, teacher));
            view.put("train_field", field(store, store.find("train_fields", u.getIntValue("assigned_field_id"))));
        }
        return view;
    }

    /** Stored file keys as the URLs that serve them. */
    static com.alibaba.fastjson.JSONArray photoUrls(Store store, com.alibaba.fastjson.JSONArray keys) {
        com.alibaba.fastjson.JSONArray urls = new com.alibaba.fastjson.JSONArray();
        for (Object key : keys) {
            urls.add(store.server.fileUrl((String) key));
        }
        return urls;
    }

    /** The part of a user that others see: in tweets, comments and messages. */
    static JSONObject publicUser(Store store, JSONObject u) {
        if (u == null) {
            return null;
        }
        JSONObject view = new JSONObject(true);
        for (String key : new String[]{"id", "name", "nickname", "sex", "exam_type_word", "status_flag_word"}) {
            view.put(key, u.get(key));
        }
        view.put("avatar_url", store.server.fileUrl(u.getString("avatar_key")));
        view.put("avatar_thumb_url", store.server.fileUrl(u.getString("avatar_key")));
        return view;
    }

    /** A coach with his fields, working hours, rating and number of reviews. */
    static JSONObject teacher(Store store, JSONObject t) {
        if (t == null) {
            return null;
        }
        JSONObject view = copy(t, "avatar_key", "field_ids", "work_week", "work_time", "subjects", "city");
        view.put("avatar_url", store.server.fileUrl(t.getString("avatar_key")));
        view.put("avatar_thumb_url", store.server.fileUrl(t.getString("avatar_key")));
        com.alibaba.fastjson.JSONArray fields = new com.alibaba.fastjson.JSONArray();
        for (Object id : t.getJSONArray("field_ids")) {
            fields.add(field(store, store.find("train_fields", (Integer) id)));
        }
        view.put("train_fields", fields);
        JSONObject filter = new JSONObject(true);
        filter.put("week", t.getJSONArray("work_week"));
        filter.put("time", t.getJSONArray("work_time"));
        view.put("date_setting_filter", filter);
        int count = 0;
        float sum = 0;
        for (JSONObject c : store.table("comments")) {
            if (c.getIntValue("teacher_id") == t.getIntValue("id")) {
                count++;
                sum += c.getFloatValue("rate");
            }
        }
        view.put("comment_count", count);
        view.put("rate", count == 0 ? t.getFloatValue("rate") : sum / count);
        return view;
    }

    /** A training field with its coach counts for C1 and C2. */
    static JSONObject field(Store store, JSONObject f) {
        if (f == null) {
            return null;
        }
        JSONObject view = copy(f, "city_num", "area_num");
        int c1 = 0;
        int c2 = 0;
        for (JSONObject t : store.table("teachers")) {
            if (t.getJSONArray("field_ids").contains(f.getIntValue("id"))) {
                if (t.getIntValue("exam_type") == 1) {
                    c1++;
                } else {
                    c2++;
                }
            }
        }
        view.put("c1", c1);
        view.put("c2", c2);
        return view;
    }
}
