/*
 * Declares the backend's REST calls as a Retrofit interface, which ApiClient turns into a working
 * object, so nothing here performs a request itself. Each method's annotations fix the HTTP verb
 * and a path under /api/v3, and its parameter annotations place arguments into the query string,
 * the path, a form-encoded body or multipart parts. Methods returning a Result run synchronously,
 * while methods ending in a Callback return void and report through it. Several names are
 * overloaded, each overload being its own request; the three update methods, for example, PUT
 * different field sets to /api/v3/users/{id}.
 */
package com.calvidor.app.api;

import com.calvidor.app.model.BookInfo;
import com.calvidor.app.model.City;
import com.calvidor.app.model.Comment;
import com.calvidor.app.model.Config;
import com.calvidor.app.model.Coupon;
import com.calvidor.app.model.ExamInfo;
import com.calvidor.app.model.Hospital;
import com.calvidor.app.model.LCTheme;
import com.calvidor.app.model.Message;
import com.calvidor.app.model.News;
import com.calvidor.app.model.Order;
import com.calvidor.app.model.PayResult;
import com.calvidor.app.model.Product;
import com.calvidor.app.model.ProductD;
import com.calvidor.app.model.PromotionRank;
import com.calvidor.app.model.Question;
import com.calvidor.app.model.Result;
import com.calvidor.app.model.SignUpResult;
import com.calvidor.app.model.Teacher;
import com.calvidor.app.model.Token;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.model.Tweet;
import com.calvidor.app.model.TweetComment;
import com.calvidor.app.model.User;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit reads these annotations at runtime, so the wire format depends only on annotations and
 * parameter order, not on Java method names. A synchronous method throws on a network or HTTP
 * failure instead of returning, and on Android must not run on the main thread. A callback method
 * may be called from any thread, and its callback runs on the main thread. Int arguments are sent
 * as decimal text.
 */
public interface ApiClientImpl {
    // app API

    /* 系统和通用相关 */

    /** 获取应用配置信息 */
    @GET("/api/v3/app_config")
    Result<ArrayList<Config>> app_config(@Query("user_id") int uid, @Query("token") String token, @Query("city") String city);

    /**
     * Takes no parameters and blocks the calling thread until the parsed Result with its list of
     * City arrives or the call throws.
     */
    @GET("/api/v3/city_list")
    Result<ArrayList<City>> city_list();

    /**
     * The city argument becomes a query parameter: questions("c") requests
     * /api/v3/questions?city=c under the base URL.
     */
    @GET("/api/v3/questions")
    Result<ArrayList<Question>> questions(@Query("city") String city);

    /**
     * Uses its own path with no parameters, so no city filter applies even though it returns the
     * same Question type as questions.
     */
    @GET("/api/v3/questions/student")
    Result<ArrayList<Question>> questions_student();


    /** 上传用户反馈 */
    @FormUrlEncoded
    @POST("/api/v3/feedbacks")
    void feedbacks(@Field("content") String content, Callback<Result> callback);

    /** 获取上传凭证 */
    @GET("/api/v3/uptoken")
    void taketoken(Callback<Token> callback);

    /* 用户相关 */

    /** 登陆 */
    @FormUrlEncoded
    @POST("/api/v3/login")
    void login(@Field("mobile") String mobile,
                      @Field("password") String password,
                      @Field("longitude") String lon,
                      @Field("latitude") String lat, Callback<Result<User>> callback);

    /** 登陆 */
    @FormUrlEncoded
    @POST("/api/v3/login")
    void login(@Field("mobile") String mobile,
                      @Field("password") String password,
                      @Field("device") String device,
                      @Field("longitude") String lon,
                      @Field("latitude") String lat, Callback<Result<User>> callback);

    /** 登出 */
    @GET("/api/v3/logout")
    void logout(Callback<Result> callback);

    /** 注册 */
    @FormUrlEncoded
    @POST("/api/v3/signup")
    void signUp(@Field("nickname") String nick,
                @Field("mobile") String mobile,
                @Field("password") String password,
                @Field("city") String city,
                @Field("validate_code") String validate_code,
                Callback<SignUpResult> callback);

    /** 修改密码 */
    @FormUrlEncoded
    @PUT("/api/v3/users/{id}/password")
    void change_password(@Path("id") int id, @Field("old_password") String old_passwd,
                          @Field("password") String passwd, Callback<Result> callback);

    /** 基本信息 */
    @GET("/api/v3/users")
    void getInfo(Callback<Result<User>> callback);

    /** 基本信息 */
    @FormUrlEncoded
    @PUT("/api/v3/users/{id}")
    void update(@Path("id") int id,
                        @Field("name") String name,
                        @Field("nickname") String nickname,
                        @Field("motto") String motto,
                        @Field("sex") int sex,
                        @Field("address") String address,
                        Callback<Result<User>> callback);

    /** 修改头像 */
    @FormUrlEncoded
    @PUT("/api/v3/users/{id}")
    void update(@Path("id") int id,
                        @Field("avatar") String avatar,
                        @Field("name") String name,
                        @Field("nickname") String nickname,
                        @Field("motto") String motto,
                        @Field("sex") int sex,
                        @Field("address") String address,
                        Callback<Result<User>> callback);

    // 上传定位信息
    @FormUrlEncoded
    @PUT("/api/v3/users/{id}")
    void update(@Path("id") int id,
                        @Field("longitude") String longitude,
                        @Field("latitude") String latitude,
                        Callback<Result<User>> callback);

    // 设置约练
    @FormUrlEncoded
    @PUT("/api/v3/users/{id}")
    void product_signUp(@Path("id") int id,
                          @Field("name") String name,
                          @Field("mobile") String mobile,
                          @Field("validate_code") String sms,
                          @Field("product_id") int productId,
                          Callback<Result<User>> callback);

    /** 忘记密码 */
    @FormUrlEncoded
    @POST("/api/v3/users/forget_password")
    void forget_password(@Field("mobile") String mobile,
                            @Field("validate_code") String code,
                            @Field("password") String newpw, Callback<Result> callback);

    /** 验证了验证短信的正确性 */
    @FormUrlEncoded
    @POST("/api/v3/users/validate_sms")
    void validate_sms(@Field("mobile") String mobile, Callback<Result> callback);

    /* 获取教练，教练相关 */

    /**
     * 列出某区县中的教练
     * @param subject 分类:0热门教练,1单科
     * @param name 汉字地区代码
     * @param page 页码
     */
    @GET("/api/v3/teachers/area")
    Result<ArrayList<Teacher>> coach_district(@Query("area_num") String area_num,
                                              @Query("city_num") String name,
                                              @Query("subject") int subject,
                                              @Query("page") int page);

    /**
     * 用户浏览全城驾校。
     * @param num 城市代码
     * @param page 页码
     */
    @GET("/api/v3/train_fields/area")
    Result<ArrayList<TrainField>> train_field_city(@Query("city_num") String num,
                                                   @Query("page") int page);

    /**
     * 列出某区县中的驾校
     * @param subject 分类
     * @param page 页码
     */
    @GET("/api/v3/train_fields/area")
    Result<ArrayList<TrainField>> train_field_district(@Query("area_num") String area_num,
                                                       @Query("city_num") String city_num,
                                                       @Query("subject") int subject,
                                                       @Query("page") int page);

    /**
     * 用户导航出就近驾校
     * @param lat  纬度
     * @param lon  经度
     * @param type  类型
     * @param city  城市
     * @param page 页码
     */
    @GET("/api/v3/train_fields/nearby")
    Result<ArrayList<TrainField>> train_field_nearby(@Query("latitude") String lat,
                                                     @Query("longitude") String lon,
                                                     @Query("subject") int type,
                                                     @Query("city") String city,
                                                     @Query("page") int page);

    /**
     * 搜索教练。
     * @param name 搜索用户/驾校
     * @param city 城市
     * @param page 页面
     */
    @GET("/api/v3/teachers/search")
    Result<ArrayList<Teacher>> search_coach(@Query("name") String name,
                                            @Query("city") String city,
                                            @Query("page") int page);

    /**
     * 搜索驾校。
     * @param name 搜索用户/驾校
     * @param city 城市
     * @param page 页面
     */
    @GET("/api/v3/train_fields/search")
    Result<ArrayList<TrainField>> search_field(@Query("name") String name,
                                               @Query("city") String city,
                                               @Query("page") int page);

    /**
     * 用户导航出就近教练
     * @param page 页码
     * @param lat  纬度
     * @param lon  经度
     * @param type  类型
     * @param city  城市
     */
    @GET("/api/v3/teachers/nearby")
    Result<ArrayList<Teacher>> coach_nearby(@Query("latitude") String lat,
                                            @Query("longitude") String lon,
                                            @Query("subject") int type,
                                            @Query("city") String city,
                                            @Query("page") int page);

    /** 获得教练的信息  */
    @GET("/api/v3/teachers/{teacher_id}")
    Result<Teacher> teachers_show(@Path("teacher_id") int teacher_id);

    /** 获得教练的评论  */
    @GET("/api/v3/teachers/{teacher_id}/comments")
    Result<ArrayList<Comment>> getTeacherComments(@Path("teacher_id") int teacher_id,
                                                  @Query("page") int page);

    /**
     * 获取教练的学车场地
     * @param teacher_id 教练
     */
    @GET("/api/v3/teacher_fields")
    Result<ArrayList<TrainField>> teacher_fields(@Query("teacher_id") int teacher_id);

    /**
     * 用户选择某个教练后，某年某个月的日程安排
     * @param teacher_id 教练
     */
    @GET("/api/v3/teachers/{teacher_id}/schedule")
    Result<ArrayList<ArrayList<Integer>>> teacher_schedule(@Path("teacher_id") int teacher_id);

    /**
     * 热门教练推荐
     * @param page 页数
     * @param lon  经度
     * @param lat  纬度
     * @param type  类型
     * @param city  城市
     */
    @GET("/api/v3/teachers/great")
    Result<ArrayList<Teacher>> great_teachers(@Query("page") int page,
                                              @Query("longitude") String lon,
                                              @Query("latitude") String lat,
                                              @Query("subject") int type,
                                              @Query("city") String city);

    /**
     * 驾校的所有教练
     * @param page 页数
     * @param train_field_id 驾校id
     */
    @GET("/api/v3/train_fields/{train_field_id}/teachers")
    Result<ArrayList<Teacher>> field_teachers(@Path("train_field_id") int train_field_id,
                                              @Query("page") int page);

    /**
     * 教练评论
     * @param order_id 派立学车订单
     * @param content  评论内容
     * @param rate     评分
     * @param ano      是否匿名评论
     */
    @FormUrlEncoded
    @POST("/api/v3/teachers/{teacher_id}/comments")
    void comments(@Path("teacher_id") int teacher_id,
                  @Field("order_id") int order_id,
                  @Field("content") String content,
                  @Field("rate") int rate,
                  @Field("anonymous") int ano,
                  Callback<Result> callback);

    /** 获得考试相关资料  */
    @GET("/api/v3/exam_info")
    Result<ExamInfo> exam_info();

    // 小派广场
    /** 获得动态列表  */
    @GET("/api/v3/tweets")
    Result<ArrayList<Tweet>> tweets(@Query("last_id") int last_id);

    /** 获得动态详情  */
    @GET("/api/v3/tweets/{tweet_id}")
    Result<Tweet> tweets_show(@Path("tweet_id") int tweet_id);

    /** 发表动态  */
    @Multipart
    @POST("/api/v3/tweets")
    void tweets(@Part("content") String content,
                         @Part("photo1") String photo1,
                         @Part("photo2") String photo2,
                         @Part("photo3") String photo3,
                         @Part("photo4") String photo4,
                         @Part("photo5") String photo5,
                         @Part("photo6") String photo6,
                         @Part("photo7") String photo7,
                         @Part("photo8") String photo8,
                         @Part("photo9") String photo9,
                         Callback<Result<Tweet>> callback);

    /** 评论列表  */
    @GET("/api/v3/tweets/{tweet_id}/comments")
    Result<ArrayList<TweetComment>> tweet_comments(@Path("tweet_id") int tweet_id,
               @Query("last_id") int last_id);

    /**
     * 给动态点赞
     */
    @POST("/api/v3/tweets/{tweet_id}/like")
    void liketweet(@Path("tweet_id") int tweet_id,
                   Callback<Result> callback);

    /**
     * 动态回复某人
     */
    @FormUrlEncoded
    @POST("/api/v3/tweets/{tweet_id}/comments")
    void replycomment(@Field("content") String content,
                      @Path("tweet_id") int tweet_id,
                      @Field("reply_user_id") int reply_user_id,
                   Callback<Result> callback);

    /**
     * 动态评论
     */
    @FormUrlEncoded
    @POST("/api/v3/tweets/{tweet_id}/comments")
    void publishcomment(@Field("content") String content,
                        @Path("tweet_id") int tweet_id,
                      Callback<Result> callback);

    /**
     * 动态删除评论
     */
    @DELETE("/api/v3/tweets/{tweet_id}/comments/{comment_id}")
    void deletecomment(@Path("tweet_id") int tweet_id,
                       @Path("comment_id") int comment_id,
                       Callback<Result> callback);

    /**
     * 删除动态
     */
    @DELETE("/api/v3/tweets/{tweet_id}")
    void deletetweet(@Path("tweet_id") int tweet_id,
                     Callback<Result> callback);


    /* 订单和支付相关 */

    /** 创建普通订单  */
    @FormUrlEncoded
    @POST("/api/v3/orders")
    void orders(@Field("teacher_id") int teacher_id,
                             @Field("book_date") String book_date,
                             @Field("book_time") String book_time,
                             @Field("quantity") int quantity,
                             @Field("train_field_id") int train_field_id,
                             @Field("coupon_code") String code,
                             @Field("device") String device,
                             @Field("longitude") String lon,
                             @Field("latitude") String lat,
                             @Field("theme") String theme,
                             @Field("subject") String subject,
                             @Field("note") String note,
                             Callback<Result<Order>> callback);

    /** 订单详情  */
    @GET("/api/v3/orders/{order_id}")
    Result<Order> orders_detail(@Path("order_id") int order_id);

    /** 创建订单后，根据用户订单信息，调用该接口生成支付行为，并返回 charge  */
    @FormUrlEncoded
    @POST("/api/v3/orders/{order_id}/pay")
    void orders_pay(@Path("order_id") int order_id,
                            @Field("channel") String channel,
                            @Field("is_live") int live,
                            Callback<Result<PayResult>> callback);

    /**
     * Asynchronous with no parameters: the call returns at once, and the list of LCTheme reaches
     * the caller only through the callback.
     */
    @GET("/api/v3/orders/theme")
    void orders_theme(Callback<Result<ArrayList<LCTheme>>> callback);

    /**
     * Sends both ints in a form-encoded body; teacher_id 12 with quantity 2 posts
     * teacher_id=12&quantity=2 and delivers the BookInfo through the callback.
     */
    @FormUrlEncoded
    @POST("/api/v3/orders/book_info")
    void book_info(@Field("teacher_id") int teacher_id,
                   @Field("quantity") int quantity,
                   Callback<Result<BookInfo>> callback);

    /** 取消订单 */
    @FormUrlEncoded
    @PUT("/api/v3/orders/{order_id}")
    void cancel_order(@Path("order_id") int order_id,
                      @Field("status") String status,
                      Callback<Result> callback);

    /** 全部或者某类的订单  */
    @GET("/api/v3/orders")
    Result<ArrayList<Order>> orders(@Query("page") int page,
                                    @Query("tab") String tab);

    /**
     * Shares its path with orders(page, tab) and with the POST orders method that creates an
     * order; the argument list picks the overload. orders(2) sends only ?page=2, while orders(2,
     * "t") sends ?page=2&tab=t.
     */
    @GET("/api/v3/orders")
    Result<ArrayList<Order>> orders(@Query("page") int page);


    /** 获得有待支付状态 */
    @GET("/api/v3/orders/no_pay")
    Result<ArrayList<Order>> no_pay();
    /**
     * Makes the same request as the synchronous no_pay above and differs only in delivery, so pick
     * this one from the main thread and the other from a background thread.
     */
    @GET("/api/v3/orders/no_pay")
    void no_pay(Callback<Result<ArrayList<Order>>> callback);

    /** 获得有待评论状态 */
    @GET("/api/v3/orders/done_no_comment")
    void done_no_comment(Callback<Result<ArrayList<Order>>> callback);

    /** 所有驾校 */
    @GET("/api/v3/train_field")
    Result<ArrayList<TrainField>> train_field();
    /** 验证可否订单 */
    @POST("/api/v3/orders/can_book")
    void orders_can_book(Callback<Result> callback);

    /**
     * @param type 分类
     * @param lon  经度
     * @param lat  纬度
     * @param area_id  区域
     */
    @GET("/api/v3/train_field")
    Result<ArrayList<TrainField>> train_field(@Query("type") String type,
                                                 @Query("longitude") double lon,
                                                 @Query("latitude") double lat,
                                                 @Query("area_id") int area_id);

    /**
     * 获取某个区域下面所有驾校
     * @param type 分类
     * @param lon  经度
     * @param lat  纬度
     * @param city  城市
     */
    @GET("/api/v3/guest_train_field")
    Result<ArrayList<TrainField>> guest_train_field(@Query("type") String type,
                                                 @Query("longitude") double lon,
                                                 @Query("latitude") double lat,
                                                 @Query("city") String city);

    /** 支付banma */
    @FormUrlEncoded
    @POST("/api/v3/orders/{order_id}/pay")
    void orders_pay_mmd(@Path("order_id") int order_id,
                            @Field("channel") String channel,
                            @Field("is_live") int live,
                            @Field("id_no") String id_no,
                            Callback<Result<PayResult>> callback);

    /** 优惠券 */
    @GET("/api/v3/coupons")
    Result<ArrayList<Coupon>> coupons_me(@Query("type") String type);

    /** 优惠券 */
    @GET("/api/v3/coupons")
    Result<ArrayList<Coupon>> coupons_me();

    /** 派立学车订单 */
    @GET("/api/v3/orders/vip")
    Result<ArrayList<Order>> sign_up_order(@Query("page") int page);

    /**
     * 浏览过的驾校
     * @param page 页码
     */
    @GET("/api/v3/train_fields/history")
    Result<ArrayList<TrainField>> history_field(@Query("page") int page);

    /**
     * 浏览过的教练
     * @param page 页码
     */
    @GET("/api/v3/teachers/history")
    Result<ArrayList<Teacher>> history_teacher(@Query("page") int page);

    /* 小消息 */

    /** 全部 */
    @GET("/api/v3/users/messages")
    Result<ArrayList<Message>> messages(@Query("page") int page);

    /**
     * DELETE on the whole message collection with no parameters; only the callback reports whether
     * it worked.
     */
    @DELETE("/api/v3/users/messages")
    void delete_all_message(Callback<Result> callback);

    /**
     * The id goes into the path, so message_id 7 sends DELETE /api/v3/users/messages/7.
     */
    @DELETE("/api/v3/users/messages/{message_id}")
    void delete_single_message(@Path("message_id") int message_id,
                               Callback<Result> callback);

    /** 已读消息 */
    @POST("/api/v3/users/read_messages")
    void read_all_message(Callback<Result> callback);

    /**
     * Synchronous count of unread messages, returned as a Result holding an Integer.
     */
    @GET("/api/v3/users/messages_no_reads")
    Result<Integer> no_reads();

    /**
     * Callback twin of the synchronous no_reads; same path and same Result of Integer.
     */
    @GET("/api/v3/users/messages_no_reads")
    void no_reads(Callback<Result<Integer>> callback);

    /** 已读单条消息 */
    @FormUrlEncoded
    @POST("/api/v3/users/simple_messages")
    void read_single_messages(@Field("message_id") int message_id,
                              Callback<Result> callback);

    // 商品

    /** 商品信息 */
    @GET("/api/v3/products")
    Result<ArrayList<Product>> products(@Query("city") String city);

    /**
     * Fills {product_id} from pid and returns a ProductD, a different type from the Product items
     * in the products list.
     */
    @GET("/api/v3/products/{product_id}")
    Result<ProductD> productDetail(@Path("product_id") int pid);

    /**
     * Callback twin of the synchronous products(city), with the same city query parameter.
     */
    @GET("/api/v3/products")
    void products(@Query("city") String city, Callback<Result<ArrayList<Product>>> callback);

    // 车管所、考试、体检医院、排行、资讯

    /** 绑定车管所账号 */
    @FormUrlEncoded
    @POST("/api/v3/users/cgs")
    void bind_cgs(@Field("id_card") String id_card, @Field("book_password") String book_password,
                  Callback<Result> callback);

    /** 考试报名 */
    @FormUrlEncoded
    @POST("/api/v3/exams")
    void examSubscribe(@Field("type") int type, @Field("mobile") String mobile, @Field("department_id") int department_id,
                       @Field("dj_state") int dj_state, @Field("province") int province, @Field("city") int city,
                       @Field("area") int area, @Field("street") int street, @Field("detail") int detail,
                       Callback<Result> callback);

    /** 取消考试报名 */
    @FormUrlEncoded
    @POST("/api/v3/exams/cancel")
    void examCancel(@Field("type") int type, Callback<Result> callback);

    /**
     * Synchronous GET with no parameters that returns the list of Hospital.
     */
    @GET("/api/v3/hospitals")
    Result<ArrayList<Hospital>> hospitals();

    /**
     * Synchronous GET with no parameters that returns the list of PromotionRank.
     */
    @GET("/api/v3/promotion_rank")
    Result<ArrayList<PromotionRank>> promotion_rank();

    /**
     * Synchronous GET with no parameters; like the other synchronous methods, it throws on failure
     * rather than returning an empty Result.
     */
    @GET("/api/v3/news")
    Result<ArrayList<News>> news();

}
