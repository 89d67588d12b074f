/*
 * Mutable booking record that takes its id and JSON round trip from Model and nests a Coupon, a
 * Teacher and a TrainField. Apart from plain accessors, getStatusBgResId turns the numeric status
 * into one of three badge drawables, and for status 103 it also reads can_comment. The money
 * fields are whole ints, and nothing in the class computes one from another.
 */
package com.calvidor.app.model;

import com.calvidor.app.R;

/**
 * A booking of a coach's hours, or an enrolment order. status 101 is unpaid.
 */
public class Order extends Model {

    /**
     * Typed shortcut for Model.parseObject with Order.class.
     */
    public static Order parseObject(String json) {
        // Null or empty text yields null instead of an exception; otherwise the fastjson library
        // fills the fields from the text.
        return Model.parseObject(json, Order.class);
    }

    /**
     * The badge of the status: gray for 0 and 1, red for 2, 101 and 102, and for 103 while it can
     * be commented on, blue for 104, else gray.
     */
    public int getStatusBgResId() {
        // Worked cases: 103 with can_comment true gives red, the same 103 with can_comment false
        // gives gray, and an unknown status such as 999 falls through to the gray default.
        switch (status) {
            case 2:
            case 101:
            case 102:
                return R.drawable.order_status_red;
            case 103:
                // The only case that reads can_comment, so that flag has to be set before this is
                // called or the badge shows gray.
                return can_comment ? R.drawable.order_status_red : R.drawable.order_status_gray;
            case 104:
                return R.drawable.order_status_blue;
            default:
                return R.drawable.order_status_gray;
        }
    }

    private String order_no;
    /**
     * Drives getStatusBgResId; every value except 2 and 101 to 104 gives the gray badge.
     */
    private int status;
    private String status_word;
    private int type;
    private String subject;
    private String note;
    private int quantity;
    private String book_time;
    private String created_at;
    /**
     * amount, discount, promotion_amount and price are whole ints that are stored as given; no
     * relation among them is enforced or computed here.
     */
    private int amount;
    private int discount;
    private int promotion_amount;
    private int price;
    private Coupon coupon;
    /**
     * Independent of coupon: nothing here sets either one from the other, so a caller changing one
     * must change the other itself.
     */
    private boolean has_coupon;
    private boolean can_comment;
    private int accept_status;
    /**
     * teacher_id and the nested teacher are stored separately; no code here keeps them in step.
     */
    private int teacher_id;
    private Teacher teacher;
    private TrainField train_field;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_word() {
        return status_word;
    }

    public void setStatus_word(String status_word) {
        this.status_word = status_word;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getBook_time() {
        return book_time;
    }

    public void setBook_time(String book_time) {
        this.book_time = book_time;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getPromotion_amount() {
        return promotion_amount;
    }

    public void setPromotion_amount(int promotion_amount) {
        this.promotion_amount = promotion_amount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public boolean isHas_coupon() {
        return has_coupon;
    }

    public void setHas_coupon(boolean has_coupon) {
        this.has_coupon = has_coupon;
    }

    public boolean isCan_comment() {
        return can_comment;
    }

    public void setCan_comment(boolean can_comment) {
        this.can_comment = can_comment;
    }

    public int getAccept_status() {
        return accept_status;
    }

    public void setAccept_status(int accept_status) {
        this.accept_status = accept_status;
    }

    public int getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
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
}
