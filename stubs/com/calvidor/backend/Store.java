// Stand-in for the app's REST backend: its data, kept in memory and loaded from seed.json.
package com.calvidor.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Store {

    private static final SecureRandom RANDOM = new SecureRandom();

    final BackendServer server;
    private final Map<String, List<JSONObject>> mTables = new HashMap<String, List<JSONObject>>();
    private final Map<String, Integer> mSessions = new HashMap<String, Integer>();
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
    /** The SMS codes sent, by mobile: the outbox of the stand-in's SMS gateway. */
    private final Map<String, String> mSmsOutbox = new HashMap<String, String>();
    private final Map<String, Long> mSmsSentAt = new HashMap<String, Long>();

    private Store(BackendServer server, JSONObject seed) {
        this.server = server;
        for (String table : seed.keySet()) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (Object row : seed.getJSONArray(table)) {
                rows.add((JSONObject) row);
            }
            mTables.put(table, rows);
        }
        for (JSONObject user : table("users")) {
            setPassword(user, (String) user.remove("password"));
        }
        // The seed's photos and icons: a plain placeholder image each, served as uploads are.
        for (JSONObject product : table("products")) {
            for (Object key : product.getJSONArray("photos")) {
                putPlaceholder((String) key);
            }
        }
        for (JSONObject config : table("configs")) {
            putPlaceholder(config.getString("icon"));
        }
    }

    private void putPlaceholder(String key) {
        try (InputStream in = Store.class.getResourceAsStream("files/" + key)) {
            putFile(key, in.readAllBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Store fromSeed(BackendServer server) {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            return new Store(server, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- tables

    public List<JSONObject> table(String name) {
        List<JSONObject> rows = mTables.get(name);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            mTables.put(name, rows);
        }
        return rows;
    }

    public JSONObject find(String table, int id) {
        for (JSONObject row : table(table)) {
            if (row.getIntValue("id") == id) {
                return row;
            }
        }
        return null;
    }

    /**
     * The user of the id when the token is his, else null: how the site's pages and app_config
     * check a caller.
     */
    JSONObject userWithToken(int id, String token) {
        JSONObject user = find("users", id);
        return user != null && user.getString("token").equals(token) ? user : null;
    }

    /** The name of the city of the number, or "" for an unknown one. */
    String cityName(String num) {
        JSONObject city = findBy("cities", "num", num);
        return city == null ? "" : city.getString("city");
    }

    public JSONObject findBy(String table, String key, Object value) {
        for (JSONObject row : table(table)) {
            if (value != null && value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    /** Adds row with the next id of its table. */
    public JSONObject insert(String table, JSONObject row) {
        int id = 0;
        for (JSONObject r : table(table)) {
            id = Math.max(id, r.getIntValue("id"));
        }
        row.put("id", id + 1);
        table(table).add(row);
        return row;
    }

    // ---- users, sessions, codes, files

    void setPassword(JSONObject user, String password) {
        byte[] salt = new byte[8];
        RANDOM.nextBytes(salt);
        String hexSalt = hex(salt);
        user.put("pw_salt", hexSalt);
        user.put("pw_hash", hash(hexSalt, password));
    }

    boolean checkPassword(JSONObject user, String password) {
        return password != null && hash(user.getString("pw_salt"), password).equals(user.getString("pw_hash"));
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    String newSession(JSONObject user) {
        String sid = randomHex(16);
        mSessions.put(sid, user.getIntValue("id"));
        return sid;
    }

    void endSession(JSONObject user) {
        mSessions.values().removeIf(id -> id == user.getIntValue("id"));
    }

    JSONObject sessionUser(String sid) {
        Integer id = sid == null ? null : mSessions.get(sid);
        return id == null ? null : find("users", id);
    }

    /** Sends a new 6-digit code to mobile; null when one was sent less than a minute ago. */
    String sendSmsCode(String mobile) {
        Long last = mSmsSentAt.get(mobile);
        if (last != null && System.currentTimeMillis() - last < 60000L) {
            return null;
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        mSmsOutbox.put(mobile, code);
        mSmsSentAt.put(mobile, System.currentTimeMillis());
        // The code is only stored in the outbox map and printed to standard output. No text
        // message reaches the phone, as it would through a real SMS gateway, so the code can be
        // read back only through smsCode.
        System.out.println("[backend] SMS to " + mobile + ": " + code);
        return code;
    }

    /** The code last sent to mobile, as the phone would show it. */
    public String smsCode(String mobile) {
        return mSmsOutbox.get(mobile);
    }

    /** True once for the code last sent to mobile. */
    boolean useSmsCode(String mobile, String code) {
        if (code == null || !code.equals(mSmsOutbox.get(mobile))) {
            return false;
        }
        mSmsOutbox.remove(mobile);
        return true;
    }

    byte[] file(String key) {
        return mFiles.get(key);
    }

    void putFile(String key, byte[] data) {
        mFiles.put(key, data);
    }

    // ---- time

    public static String iso(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(millis));
    }

    static String now() {
        return iso(System.currentTimeMillis());
    }

    static long millis(String iso) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(iso).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
