/*
 * Coach record that extends Model for its id and JSON handling. It adds profile text, a float
 * rating, an int price, hour and status counters, experience in years, the list of training fields
 * he works at and a date setting filter. Every field is mutable through getters and setters, and
 * none of them is validated. The static parseObject is the typed entry point from JSON text.
 */
package com.calvidor.app.model;

import java.util.ArrayList;

/**
 * A coach, with the fields he teaches at and the hours he works.
 */
public class Teacher extends Model {

    /**
     * Typed shortcut for Model.parseObject with Teacher.class.
     */
    public static Teacher parseObject(String json) {
        // Null or empty text gives null rather than an exception, so callers must check the result
        // before using it.
        return Model.parseObject(json, Teacher.class);
    }

    private String name;
    private String avatar_url;
    private String avatar_thumb_url;
    /**
     * rate is a float and price an int; both are stored as received, and this class computes
     * neither.
     */
    private float rate;
    private int price;
    /**
     * has_hour and status_flag are plain ints whose values are not interpreted anywhere in this
     * class.
     */
    private int has_hour;
    private int status_flag;
    private String exam_type_word;
    private String profile;
    private String mobile;
    private int comment_count;
    private int driving_age;
    private int teaching_age;
    /**
     * Not initialised here, so it is null until it is parsed or set; code that iterates it must
     * allow for null.
     */
    private ArrayList<TrainField> train_fields;
    private DateSettingFilter date_setting_filter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getHas_hour() {
        return has_hour;
    }

    public void setHas_hour(int has_hour) {
        this.has_hour = has_hour;
    }

    public int getStatus_flag() {
        return status_flag;
    }

    public void setStatus_flag(int status_flag) {
        this.status_flag = status_flag;
    }

    public String getExam_type_word() {
        return exam_type_word;
    }

    public void setExam_type_word(String exam_type_word) {
        this.exam_type_word = exam_type_word;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getDriving_age() {
        return driving_age;
    }

    public void setDriving_age(int driving_age) {
        this.driving_age = driving_age;
    }

    public int getTeaching_age() {
        return teaching_age;
    }

    public void setTeaching_age(int teaching_age) {
        this.teaching_age = teaching_age;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show up in this
     * teacher.
     */
    public ArrayList<TrainField> getTrain_fields() {
        return train_fields;
    }

    public void setTrain_fields(ArrayList<TrainField> train_fields) {
        this.train_fields = train_fields;
    }

    public DateSettingFilter getDate_setting_filter() {
        return date_setting_filter;
    }

    public void setDate_setting_filter(DateSettingFilter date_setting_filter) {
        this.date_setting_filter = date_setting_filter;
    }
}
