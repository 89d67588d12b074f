// Stand-in for the app's REST backend: courses and the enrolment order.
package com.calvidor.backend;

import static com.calvidor.backend.BackendServer.fail;

final class ProductApi {

    private ProductApi() {
    }

    /** Enrolling in a course's variant. */
    static Object signUp(BackendServer server, BackendServer.Request r) {
        return fail(501, "暂不支持报名");
    }
}
