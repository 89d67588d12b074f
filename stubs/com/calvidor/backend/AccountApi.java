// Stand-in for the app's REST backend: accounts (SMS code, sign-up, login, logout, profile,
// password), upload tokens and a receiver for uploads in the style of Qiniu's form upload.
package com.calvidor.backend;

import static com.calvidor.backend.BackendServer.fail;
import static com.calvidor.backend.BackendServer.ok;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Pattern;

final class AccountApi {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private AccountApi() {
    }

    static void register(final BackendServer server) {
        server.route("POST", "/api/v3/users/validate_sms", false, r -> {
            String mobile = r.param("mobile");
            if (mobile == null || !MOBILE.matcher(mobile).matches()) {
                return fail(400, "手机号格式不正确");
            }
            return server.store().sendSmsCode(mobile) == null ? fail(429, "验证码已发送，请稍后再试") : ok(null);
        });
        server.route("POST", "/api/v3/signup", false, r -> {
            Store store = server.store();
            String mobile = r.param("mobile");
            String password = r.param("password");
            if (store.findBy("users", "mobile", mobile) != null) {
                return fail(409, "该手机号已注册");
            }
            if (password == null || password.length() < 6) {
                return fail(400, "密码至少6位");
            }
            if (!store.useSmsCode(mobile, r.param("validate_code"))) {
                return fail(400, "验证码错误");
            }
            JSONObject user = new JSONObject(true);
            user.put("mobile", mobile);
            user.put("nickname", r.param("nickname"));
            user.put("name", r.param("nickname"));
            user.put("city", r.param("city") == null ? "0755" : r.param("city"));
            user.put("type", 0);
            user.put("status_flag", 5);
            user.put("status_flag_word", "科目一");
            user.put("exam_type", 1);
            user.put("exam_type_word", "C1");
            user.put("has_hour", 0);
            user.put("token", Store.randomHex(16));
            user.put("invite_code", Store.randomHex(3).toUpperCase());
            store.setPassword(user, password);
            store.insert("users", user);
            return ok(Views.user(store, user));
        });
        server.route("POST", "/api/v3/login", false, r -> {
            Store store = server.store();
            JSONObject user = store.findBy("users", "mobile", r.param("mobile"));
            if (user == null) {
                return fail(404, "该手机号未注册");
            }
            if (!store.checkPassword(user, r.param("password"))) {
                return fail(403, "密码错误");
            }
            user.put("lng", r.param("longitude"));
            user.put("lat", r.param("latitude"));
            user.put("login_count", user.getIntValue("login_count") + 1);
            return BackendServer.Response.json(ok(Views.user(store, user)))
                    .header("Set-Cookie", "sid=" + store.newSession(user) + "; Path=/");
        });
        server.route("GET", "/api/v3/logout", true, r -> {
            server.store().endSession(r.user);
            return ok(null);
        });
        server.route("GET", "/api/v3/users", true, r -> ok(Views.user(server.store(), r.user)));
        server.route("PUT", "/api/v3/users/{id}/password", true, r -> {
            Store store = server.store();
            if (r.pathInt(0) != r.user.getIntValue("id")) {
                return fail(403, "无权修改");
            }
            if (!store.checkPassword(r.user, r.param("old_password"))) {
                return fail(403, "原密码错误");
            }
            String password = r.param("password");
            if (password == null || password.length() < 6) {
                return fail(400, "密码至少6位");
            }
            store.setPassword(r.user, password);
            return ok(null);
        });
        server.route("POST", "/api/v3/users/forget_password", false, r -> {
            Store store = server.store();
            JSONObject user = store.findBy("users", "mobile", r.param("mobile"));
            if (user == null) {
                return fail(404, "该手机号未注册");
            }
            String password = r.param("password");
            if (password == null || password.length() < 6) {
                return fail(400, "密码至少6位");
            }
            if (!store.useSmsCode(r.param("mobile"), r.param("validate_code"))) {
                return fail(400, "验证码错误");
            }
            store.setPassword(user, password);
            store.endSession(user);
            return ok(null);
        });
        server.route("PUT", "/api/v3/users/{id}", true, r -> {
            if (r.pathInt(0) != r.user.getIntValue("id")) {
                return fail(403, "无权修改");
            }
            if (r.param("product_id") != null) {
                return ProductApi.signUp(server, r);
            }
            JSONObject user = r.user;
            for (String key : new String[]{"name", "nickname", "motto", "address"}) {
                if (r.param(key) != null) {
                    user.put(key, r.param(key));
                }
            }
            if (r.param("sex") != null) {
                user.put("sex", r.intParam("sex", 0));
            }
            if (r.param("avatar") != null) {
                user.put("avatar_key", r.param("avatar"));
            }
            if (r.param("longitude") != null) {
                user.put("lng", r.param("longitude"));
                user.put("lat", r.param("latitude"));
            }
            return ok(Views.user(server.store(), user));
        });
        // Tokens in Qiniu's form, access key, signature and policy, which the upload SDK reads.
        server.route("GET", "/api/v3/uptoken", true, r -> {
            String policy = "{\"scope\":\"calvidor\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            // The middle part is random hex here, whereas Qiniu's signature is the URL-safe Base64
            // of an HMAC-SHA1 of the encoded policy under the secret key.
            String token = "standin:" + Store.randomHex(10) + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            JSONObject row = new JSONObject();
            row.put("token", token);
            row.put("user_id", r.user.getIntValue("id"));
            server.store().insert("upload_tokens", row);
            JSONObject body = new JSONObject();
            body.put("uptoken", token);
            return body;
        });
        // Qiniu's form upload: token, key and file; the reply carries the key and a request id.
        server.route("POST", "/", false, r -> {
            Store store = server.store();
            byte[] file = r.files.get("file");
            // A token passes only when this server issued it, found by lookup, and the policy's
            // deadline is never checked here; Qiniu instead verifies the signature and rejects a
            // token past its deadline.
            if (store.findBy("upload_tokens", "token", r.param("token")) == null || file == null) {
                return new BackendServer.Response(401, "application/json", "{\"error\":\"bad token\"}".getBytes())
                        .header("X-Reqid", Store.randomHex(8));
            }
            store.putFile(r.param("key"), file);
            JSONObject body = new JSONObject();
            body.put("key", r.param("key"));
            // The hash is random here, whereas Qiniu's form upload returns the uploaded file's
            // content hash (its etag).
            body.put("hash", Store.randomHex(8));
            return BackendServer.Response.json(body).header("X-Reqid", Store.randomHex(8));
        });
    }
}
