/*
 * Plain record of one product's sale details: city, name, price, minimum training hours for two
 * exam stages, stock, a buy flag, exam type and creation time, each with a getter and setter. It
 * does not extend Model, so it has no parse helper of its own and is filled through its setters or
 * as a nested object of Product.
 */
package com.calvidor.app.model;

public class ProductD {

    private int id;
    private String city;
    private String name;
    /* 价格 单位： 分  100分为一元 */
    private int price_rmb;
    /* 科二最短训练小时数 */
    private int exam_two_standard;
    /* 科三最短训练学时 */
    private int exam_three_standard;
    /* 总供货数 */
    private int total_quantity;
    /* 此产品是否可购买 */
    private boolean can_buy;
    /* 考试类型 0科目一, 1科2, 2科3 */
    private int exam_type;

    public void setId(int id) {
        this.id = id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice_rmb(int price_rmb) {
        this.price_rmb = price_rmb;
    }

    public void setExam_two_standard(int exam_two_standard) {
        this.exam_two_standard = exam_two_standard;
    }

    public void setExam_three_standard(int exam_three_standard) {
        this.exam_three_standard = exam_three_standard;
    }

    public void setTotal_quantity(int total_quantity) {
        this.total_quantity = total_quantity;
    }

    public void setCan_buy(boolean can_buy) {
        this.can_buy = can_buy;
    }

    public void setExam_type(int exam_type) {
        this.exam_type = exam_type;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /* 创建时间 */
    private String created_at;

    public int getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public int getPrice_rmb() {
        return price_rmb;
    }

    public int getExam_two_standard() {
        return exam_two_standard;
    }

    public int getExam_three_standard() {
        return exam_three_standard;
    }

    public int getTotal_quantity() {
        return total_quantity;
    }

    public boolean isCan_buy() {
        return can_buy;
    }

    public int getExam_type() {
        return exam_type;
    }

    public String getCreated_at() {
        return created_at;
    }

}
