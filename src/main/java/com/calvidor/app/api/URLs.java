/*
 * Holds, as string constants, the server addresses and request paths that the app's requests use.
 * Most paths are built by putting API_VERSION in front, so they are relative and need a host such
 * as API_URL. A few constants are complete addresses instead. A braced segment such as {order_id}
 * stays in the string as written, for the caller to fill before sending.
 */
package com.calvidor.app.api;

public class URLs {

    // 网站地址
    public static final String CALVIDOR_SITE = "https://www.app-host.example";

    // API地址
    public static final String API_URL = "https://www.app-host.example";

    /**
     * Every relative path below starts with this prefix. These are compile-time constants, so code
     * that reads them holds the joined value, and changing this means recompiling those callers.
     */
    public static final String API_VERSION = "/api/v3";

    /**
     * 应用配置
     */
    public static final String APP_CONFIG = API_VERSION + "/app_config";
    /**
     * 获取上传token
     */
    public static final String TAKE_TOKEN = API_VERSION + "/uptoken";
    /**
     * 订单
     */
    public static final String ORDERS = API_VERSION + "/orders";
    /**
     * 当前登录用户可用的订单
     */
    public static final String ORDERS_CAN_BOOK = API_VERSION + "/orders/can_book";
    /**
     * 报名时获取的信息
     */
    public static final String BOOK_INFO = API_VERSION + "/orders/book_info";
    /**
     * 用户的订单
     */
    public static final String ORDERS_BY_ID = API_VERSION + "/orders/{order_id}";
    /**
     * 订单下单／付款
     */
    public static final String ORDERS_PAY = API_VERSION + "/orders/{order_id}/pay";
    /**
     * 课程（订单）
     */
    public static final String PRODUCT_LIST = API_VERSION + "/products";
    /**
     * Same path as PRODUCT_LIST plus a {product_id} segment, which must be replaced with one
     * product's id.
     */
    public static final String PRODUCT_DETAIL = API_VERSION + "/products/{product_id}";

    public static final String COUPONS = API_VERSION + "/coupons";

    public static final String SINGLE_MESSAGE_READ = API_VERSION + "/users/simple_messages";

    /**
     * Shares the /users/messages path with DELETE_ALL_MESSAGE; only the trailing {message_id}
     * segment tells one message from all of them.
     */
    public static final String DELETE_SINGLE_MESSAGE = API_VERSION + "/users/messages/{message_id}";

    public static final String DELETE_ALL_MESSAGE = API_VERSION + "/users/messages";

    /**
     * The {teacher_id} placeholder also appears in COACH_COMMENTS and TEACHER_SCHEDULE, so one id
     * fills all three paths.
     */
    public static final String TEACHERS_SHOW = API_VERSION + "/teachers/{teacher_id}";

    /**
     * A full address with the version prefix written out, so it does not follow changes to API_URL
     * or API_VERSION.
     */
    public static final String EXAM_RECORD_URL = "https://www.app-host.example/api/v3/history";

    public static final String ORDERS_SIGN_UP = API_VERSION + "/orders/vip";

    public static final String HISTORY_TEACHER = API_VERSION + "/teachers/history";

    /**
     * The unread-count path and the read-all path sit side by side under /users.
     */
    public static final String NO_READ_MESSAGES = API_VERSION + "/users/messages_no_reads";
    public static final String READ_MESSAGES = API_VERSION + "/users/read_messages";

    /**
     * A full address under /m rather than under API_VERSION, like SCORE_RECORD below.
     */
    public static final String HERO_URL = "https://app-host.example/m/hero";

    /**
     * Takes no id, unlike FIELD_TEACHERS further down, which needs a {train_field_id}.
     */
    public static final String FIELD_TEACHER = API_VERSION + "/field_teacher";

    public static final String SCORE_RECORD = "https://app-host.example/m/score_record";

    public static final String URL_EXAMINATION_STANDARD = "http://www.baidu.com";
    public static final String URL_QUESTION_ANSWER = "http://www.baidu.com";
    public static final String URL_SUBJECT_TIPS = "http://www.baidu.com";
    public static final String URL_EXPERIENCE_SHARE = "http://www.baidu.com";

    /**
     * 考试摘要
     */
    public static final String EXAM_INFO = API_VERSION + "/exam_info";
    /**
     * 模拟题
     */
    public static final String QUESTIONS = API_VERSION + "/questions";

    /**
     * Extends the QUESTIONS path with a fixed /student segment.
     */
    public static final String QUESTIONS_STUDENT = API_VERSION + "/questions/student";
    /**
     * 用户注册
     */
    public static final String SIGN_UP = API_VERSION + "/signup";
    /**
     * 订单报名
     */
    public static final String SIGN_UP_ORDER = "https://app-host.example/api/v3/orders/signup";
    /**
     * 用户登录
     */
    public static final String LOGIN = API_VERSION + "/login";
    /**
     * 用户登出
     */
    public static final String LOGOUT = API_VERSION + "/logout";

    public static final String TEACHER_FIELDS = API_VERSION + "/teacher_fields";
    /**
     * 优秀教练
     */
    public static final String GREAT_TEACHER = API_VERSION + "/teachers/great";
    /**
     * 指定某个驾校的教练
     */
    public static final String FIELD_TEACHERS = API_VERSION + "/train_fields/{train_field_id}/teachers";
    /**
     * 验证手机验证码
     */
    public static final String VALIDATE_SMS = API_VERSION + "/users/validate_sms";
    /**
     * 修改用户
     */
    public static final String UPDATE = API_VERSION + "/users/{id}";

    /**
     * Teacher counterpart of TRAIN_FIELD_NEARBY; COACH_DISTRICT pairs with TRAIN_FIELD_DISTRICT
     * the same way.
     */
    public static final String COACH_NEARBY = API_VERSION + "/teachers/nearby";

    public static final String COACH_DISTRICT = API_VERSION + "/teachers/area";

    public static final String TRAIN_FIELD_NEARBY = API_VERSION + "/train_fields/nearby";

    public static final String TRAIN_FIELD_DISTRICT = API_VERSION + "/train_fields/area";

    public static final String TRAIN_FIELD_HISTORY = API_VERSION + "/train_fields/history";

    public static final String TRAIN_FIELD = API_VERSION + "/train_field";

    public static final String GUEST_TRAIN_FIELD = API_VERSION + "/guest_train_field";
    /**
     * 圈子动态
     */
    public static final String TWEETS = API_VERSION + "/tweets";

    /**
     * The tweet paths from here on all start with {tweet_id}. DELETE_COMMENT also needs
     * {comment_id}, so it must have both ids filled.
     */
    public static final String TWEET_DETAIL = API_VERSION + "/tweets/{tweet_id}";

    public static final String TWEETS_COMMENT = API_VERSION + "/tweets/{tweet_id}/comments";

    public static final String DELETE_COMMENT = API_VERSION + "/tweets/{tweet_id}/comments/{comment_id}";

    public static final String TWEET_LIKE = API_VERSION + "/tweets/{tweet_id}/like";
    /**
     * 查询用户
     */
    public static final String USER_INFO = API_VERSION + "/users";


    /**
     * Has no id segment, unlike CHANGE_PASSWORD, which uses the same {id} placeholder as UPDATE.
     */
    public static final String FORGET_PASSWORD = API_VERSION + "/users/forget_password";

    public static final String CHANGE_PASSWORD = API_VERSION + "/users/{id}/password";

    public static final String FEEDBACKS = API_VERSION + "/feedbacks";

    /**
     * This path and the next two put a fixed word after /orders/, the spot where ORDERS_BY_ID puts
     * {order_id}.
     */
    public static final String ORDERS_THEME = API_VERSION + "/orders/theme";

    public static final String ORDERS_NO_PAY = API_VERSION + "/orders/no_pay";

    public static final String ORDERS_DONE_NO_COMMENT = API_VERSION + "/orders/done_no_comment";

    public static final String COACH_COMMENTS = API_VERSION + "/teachers/{teacher_id}/comments";

    public static final String CITY_LIST = API_VERSION + "/city_list";

    public static final String TEACHER_SCHEDULE = API_VERSION + "/teachers/{teacher_id}/schedule";

    /**
     * Search paths for teachers and training fields; the terms go with the request, not into the
     * path.
     */
    public static final String SEARCH_COACH = API_VERSION + "/teachers/search";

    public static final String SEARCH_FIELD = API_VERSION + "/train_fields/search";
}
