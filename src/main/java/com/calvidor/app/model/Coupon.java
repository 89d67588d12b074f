package com.calvidor.app.model;

/**
 * A coupon; money is taken off an order's price.
 */
public class Coupon extends Model {

    /**
     * Typed shortcut for Model.parseObject with Coupon.class.
     */
    public static Coupon parseObject(String json) {
        return Model.parseObject(json, Coupon.class);
    }

    private String code;
    private int money;
    private String end_at;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }
}
