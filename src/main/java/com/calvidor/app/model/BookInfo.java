/*
 * Holds display-only booking figures (a user-limit flag and three integer counts for standard
 * hours, current hours and pay money), each exposed through a plain getter and setter, with shared
 * behaviour inherited from Model.
 */
package com.calvidor.app.model;

public class BookInfo extends Model {
    /**
     * 此处只放可以显示的信息
     */
    private boolean user_limit;
    /**
     * Standard and current hours sit side by side with no check tying one to the other; both stay
     * 0 until set.
     */
    private int standard_hours;
    private int current_hours;
    private int pay_money;

    public void setUser_limit(boolean user_limit) {
        this.user_limit = user_limit;
    }

    public void setStandard_hours(int standard_hours) {
        this.standard_hours = standard_hours;
    }

    public void setCurrent_hours(int current_hours) {
        this.current_hours = current_hours;
    }

    public void setPay_money(int pay_money) {
        this.pay_money = pay_money;
    }

    public boolean isUser_limit() {

        return user_limit;
    }

    public int getStandard_hours() {
        return standard_hours;
    }

    public int getCurrent_hours() {
        return current_hours;
    }

    public int getPay_money() {
        return pay_money;
    }
}
