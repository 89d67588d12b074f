// Stand-in for the app's REST backend: FAQs, hospitals, news, ranks, exam statistics and the
// vehicle office account.
package com.calvidor.backend;

import static com.calvidor.backend.BackendServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class MiscApi {

    private MiscApi() {
    }

    static void register(final BackendServer server) {
        server.route("GET", "/api/v3/city_list", false, r -> ok(server.store().table("cities")));
        server.route("GET", "/api/v3/questions", false, r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject q : server.store().table("questions")) {
                if (q.getString("city").equals(r.param("city"))) {
                    rows.add(q);
                }
            }
            return ok(rows);
        });
    }
}
