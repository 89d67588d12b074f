/*
 * User model extending Model that joins many profile, exam, payment and invitation fields with a
 * holder for the logged-in user. The static sCurrentUser is written only by setCurrentUser. It is
 * read by getCurrentUser, getCurrentId and getCurrentToken, which return null, 0 and null when
 * nobody is logged in. The nested teacher, train_field and order link a user to those models.
 */
package com.calvidor.app.model;

/**
 * A learner or coach as the backend returns it, and the holder of the logged-in user.
 */
public class User extends Model {

    /**
     * type of a user who has enrolled in a course package.
     */
    public static final int TYPE_BAOGUO = 1;

    /**
     * Lives in memory only; nothing here saves it, so it is null again each time the process
     * starts, until setCurrentUser runs.
     */
    private static User sCurrentUser;

    /**
     * The logged-in user, or null.
     */
    public static User getCurrentUser() {
        // Returns the shared object itself, so setters called on the result change the logged-in
        // user for every later reader.
        return sCurrentUser;
    }

    /**
     * Replaces the holder; passing null makes getCurrentId return 0 and getCurrentToken return
     * null.
     */
    public static void setCurrentUser(User user) {
        sCurrentUser = user;
    }

    /**
     * The logged-in user's id, or 0.
     */
    public static int getCurrentId() {
        // 0 stands for no user, as before login; a logged-in user whose id was never set also
        // reports 0.
        return sCurrentUser == null ? 0 : sCurrentUser.getId();
    }

    public static String getCurrentToken() {
        // Null both when nobody is logged in and when the current user carries no token.
        return sCurrentUser == null ? null : sCurrentUser.getToken();
    }

    private String name;
    private String nickname;
    private String mobile;
    private int sex;
    private String address;
    private String motto;
    private String avatar_url;
    private String avatar_thumb_url;
    private String city;
    /**
     * TYPE_BAOGUO, 1, is the value for a user enrolled in a course package.
     */
    private int type;
    private int has_hour;
    /**
     * A boxed Boolean, unlike the other flags, so it has three states: null when absent, or true
     * or false.
     */
    private Boolean has_assign;
    private int status_flag;
    private String status_flag_word;
    private int exam_type;
    private String exam_type_word;
    private int pay_type;
    private String invite_code;
    private String invite_text;
    private String invite_url;
    /**
     * An int counter kept as given; nothing in this class increments it.
     */
    private int login_count;
    /**
     * Read through getCurrentToken when this object is the logged-in user.
     */
    private String token;
    private Teacher teacher;
    private TrainField train_field;
    private Order order;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getAvatar_thumb_url() {
        return avatar_thumb_url;
    }

    public void setAvatar_thumb_url(String avatar_thumb_url) {
        this.avatar_thumb_url = avatar_thumb_url;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHas_hour() {
        return has_hour;
    }

    public void setHas_hour(int has_hour) {
        this.has_hour = has_hour;
    }

    public Boolean getHas_assign() {
        return has_assign;
    }

    public void setHas_assign(Boolean has_assign) {
        this.has_assign = has_assign;
    }

    public int getStatus_flag() {
        return status_flag;
    }

    public void setStatus_flag(int status_flag) {
        this.status_flag = status_flag;
    }

    public String getStatus_flag_word() {
        return status_flag_word;
    }

    public void setStatus_flag_word(String status_flag_word) {
        this.status_flag_word = status_flag_word;
    }

    public int getExam_type() {
        return exam_type;
    }

    public void setExam_type(int exam_type) {
        this.exam_type = exam_type;
    }

    public String getExam_type_word() {
        return exam_type_word;
    }

    public void setExam_type_word(String exam_type_word) {
        this.exam_type_word = exam_type_word;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getInvite_text() {
        return invite_text;
    }

    public void setInvite_text(String invite_text) {
        this.invite_text = invite_text;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public void setInvite_url(String invite_url) {
        this.invite_url = invite_url;
    }

    public int getLogin_count() {
        return login_count;
    }

    public void setLogin_count(int login_count) {
        this.login_count = login_count;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public TrainField getTrain_field() {
        return train_field;
    }

    public void setTrain_field(TrainField train_field) {
        this.train_field = train_field;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
