package com.calvidor.app.model;

/**
 * The backend's reply: status "success" or a failure with a code and a message, the data, and the
 * total count of a list.
 */
public class Result<T> {

    private String status;
    private int code;
    private String msg;
    private T data;
    private int total;

    public boolean isSuccess() {
        return "success".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }
}
