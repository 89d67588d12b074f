// Stand-in for the app's REST backend: the community feed (tweets, likes, comments) and the
// messages that comments, replies and likes leave for a tweet's author.
package com.calvidor.backend;

import static com.calvidor.backend.BackendServer.fail;
import static com.calvidor.backend.BackendServer.ok;
import static com.calvidor.backend.BackendServer.okList;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class CommunityApi {

    private static final int PAGE = 20;

    private CommunityApi() {
    }

    static JSONObject tweet(Store store, JSONObject t, JSONObject viewer) {
        JSONObject view = new JSONObject(true);
        view.putAll(t);
        JSONObject author = store.find("users", t.getIntValue("user_id"));
        view.put("user", Views.publicUser(store, author));
        view.put("photos", Views.photoUrls(store, t.getJSONArray("photos")));
        int likes = 0;
        boolean liked = false;
        for (JSONObject like : store.table("likes")) {
            if (like.getIntValue("tweet_id") == t.getIntValue("id")) {
                likes++;
                liked |= viewer != null && like.getIntValue("user_id") == viewer.getIntValue("id");
            }
        }
        int comments = 0;
        for (JSONObject c : store.table("tweet_comments")) {
            comments += c.getIntValue("tweet_id") == t.getIntValue("id") ? 1 : 0;
        }
        view.put("like_count", likes);
        view.put("has_like", liked);
        view.put("comment_count", comments);
        view.put("city_word", author == null ? "" : store.cityName(author.getString("city")));
        return view;
    }

    private static void message(Store store, int toUser, JSONObject actor, String type, int tweetId, String content) {
        if (toUser == actor.getIntValue("id") || toUser == 0) {
            return;
        }
        JSONObject m = new JSONObject(true);
        m.put("user_id", toUser);
        m.put("actor_id", actor.getIntValue("id"));
        m.put("type", type);
        m.put("tweet_id", tweetId);
        m.put("content", content);
        m.put("status", 0);
        m.put("created_at", Store.now());
        store.insert("messages", m);
    }

    static void register(final BackendServer server) {
        server.route("GET", "/api/v3/tweets", false, r -> {
            Store store = server.store();
            int lastId = r.intParam("last_id", 0);
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (int i = store.table("tweets").size() - 1; i >= 0 && rows.size() < PAGE; i--) {
                JSONObject t = store.table("tweets").get(i);
                if (lastId <= 0 || t.getIntValue("id") < lastId) {
                    rows.add(tweet(store, t, r.user));
                }
            }
            return okList(rows, store.table("tweets").size());
        });
        server.route("GET", "/api/v3/tweets/{id}", false, r -> {
            JSONObject t = server.store().find("tweets", r.pathInt(0));
            return t == null ? fail(404, "动态不存在") : ok(tweet(server.store(), t, r.user));
        });
        server.route("POST", "/api/v3/tweets", true, r -> {
            String content = r.param("content");
            if (content == null || content.trim().isEmpty()) {
                return fail(400, "请输入内容");
            }
            JSONArray photos = new JSONArray();
            for (int i = 1; i <= 9; i++) {
                if (r.param("photo" + i) != null) {
                    photos.add(r.param("photo" + i));
                }
            }
            JSONObject t = new JSONObject(true);
            t.put("user_id", r.user.getIntValue("id"));
            t.put("content", content);
            t.put("photos", photos);
            t.put("created_at", Store.now());
            server.store().insert("tweets", t);
            return ok(tweet(server.store(), t, r.user));
        });
        server.route("DELETE", "/api/v3/tweets/{id}", true, r -> {
            Store store = server.store();
            JSONObject t = store.find("tweets", r.pathInt(0));
            if (t == null || t.getIntValue("user_id") != r.user.getIntValue("id")) {
                return fail(403, "只能删除自己的动态");
            }
            int id = t.getIntValue("id");
            store.table("tweets").remove(t);
            for (String table : new String[]{"tweet_comments", "likes", "messages"}) {
                store.table(table).removeIf(row -> row.getIntValue("tweet_id") == id);
            }
            return ok(null);
        });
        server.route("GET", "/api/v3/tweets/{id}/comments", false, r -> {
            Store store = server.store();
            int lastId = r.intParam("last_id", 0);
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject c : store.table("tweet_comments")) {
                if (c.getIntValue("tweet_id") == r.pathInt(0) && c.getIntValue("id") > lastId && rows.size() < PAGE) {
                    JSONObject view = new JSONObject(true);
                    view.putAll(c);
                    view.put("user", Views.publicUser(store, store.find("users", c.getIntValue("user_id"))));
                    JSONObject reply = store.find("users", c.getIntValue("reply_user_id"));
                    view.put("reply_user", Views.publicUser(store, reply));
                    view.put("is_reply", reply != null);
                    rows.add(view);
                }
            }
            return okList(rows, rows.size());
        });
        server.route("POST", "/api/v3/tweets/{id}/like", true, r -> {
            Store store = server.store();
            JSONObject t = store.find("tweets", r.pathInt(0));
            if (t == null) {
                return fail(404, "动态不存在");
            }
            for (JSONObject like : store.table("likes")) {
                if (like.getIntValue("tweet_id") == t.getIntValue("id") && like.getIntValue("user_id") == r.user.getIntValue("id")) {
                    store.table("likes").remove(like);
                    return ok(null);
                }
            }
            JSONObject like = new JSONObject();
            like.put("tweet_id", t.getIntValue("id"));
            like.put("user_id", r.user.getIntValue("id"));
            store.insert("likes", like);
            message(store, t.getIntValue("user_id"), r.user, "tweet_like", t.getIntValue("id"), t.getString("content"));
            return ok(null);
        });
        server.route("POST", "/api/v3/tweets/{id}/comments", true, r -> {
            Store store = server.store();
            JSONObject t = store.find("tweets", r.pathInt(0));
            String content = r.param("content");
            if (t == null) {
                return fail(404, "动态不存在");
            }
            if (content == null || content.trim().isEmpty()) {
                return fail(400, "请输入评论内容");
            }
            int replyTo = r.intParam("reply_user_id", 0);
            if (replyTo != 0 && store.find("users", replyTo) == null) {
                return fail(404, "用户不存在");
            }
            JSONObject c = new JSONObject(true);
            c.put("tweet_id", t.getIntValue("id"));
            c.put("user_id", r.user.getIntValue("id"));
            c.put("reply_user_id", replyTo);
            c.put("content", content);
            c.put("created_at", Store.now());
            store.insert("tweet_comments", c);
            message(store, t.getIntValue("user_id"), r.user, "tweet_comment", t.getIntValue("id"), content);
            if (replyTo != t.getIntValue("user_id")) {
                message(store, replyTo, r.user, "tweet_reply", t.getIntValue("id"), content);
            }
            return ok(null);
        });
        server.route("DELETE", "/api/v3/tweets/{id}/comments/{comment}", true, r -> {
            Store store = server.store();
            JSONObject c = store.find("tweet_comments", r.pathInt(1));
            if (c == null || c.getIntValue("tweet_id") != r.pathInt(0) || c.getIntValue("user_id") != r.user.getIntValue("id")) {
                return fail(403, "只能删除自己的评论");
            }
            store.table("tweet_comments").remove(c);
            return ok(null);
        });
        server.route("GET", "/api/v3/users/messages_no_reads", false, r -> {
            int count = 0;
            for (JSONObject m : server.store().table("messages")) {
                count += r.user != null && m.getIntValue("user_id") == r.user.getIntValue("id") && m.getIntValue("status") == 0 ? 1 : 0;
            }
            return ok(count);
        });
        server.route("GET", "/api/v3/users/messages", true, r -> {
            Store store = server.store();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (int i = store.table("messages").size() - 1; i >= 0; i--) {
                JSONObject m = store.table("messages").get(i);
                if (m.getIntValue("user_id") == r.user.getIntValue("id")) {
                    JSONObject view = new JSONObject(true);
                    view.putAll(m);
                    view.put("user", Views.publicUser(store, store.find("users", m.getIntValue("actor_id"))));
                    rows.add(view);
                }
            }
            return okList(BackendServer.page(rows, r.intParam("page", 1), PAGE), rows.size());
        });
        server.route("DELETE", "/api/v3/users/messages", true, r -> {
            server.store().table("messages").removeIf(m -> m.getIntValue("user_id") == r.user.getIntValue("id"));
            return ok(null);
        });
        server.route("DELETE", "/api/v3/users/messages/{id}", true, r -> {
            JSONObject m = server.store().find("messages", r.pathInt(0));
            if (m == null || m.getIntValue("user_id") != r.user.getIntValue("id")) {
                return fail(404, "消息不存在");
            }
            server.store().table("messages").remove(m);
            return ok(null);
        });
        server.route("POST", "/api/v3/users/read_messages", true, r -> {
            for (JSONObject m : server.store().table("messages")) {
                if (m.getIntValue("user_id") == r.user.getIntValue("id")) {
                    m.put("status", 1);
                }
            }
            return ok(null);
        });
        server.route("POST", "/api/v3/users/simple_messages", true, r -> {
            JSONObject m = server.store().find("messages", r.intParam("message_id", 0));
            if (m == null || m.getIntValue("user_id") != r.user.getIntValue("id")) {
                return fail(404, "消息不存在");
            }
            m.put("status", 1);
            return ok(null);
        });
    }
}
