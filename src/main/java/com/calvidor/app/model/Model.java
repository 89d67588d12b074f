package com.calvidor.app.model;

import com.alibaba.fastjson.JSON;

/**
 * Base of the models that travel between screens as JSON text.
 */
public class Model {

    private int id;

    /**
     * The object that json describes, or null for null or empty text.
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    public String toJSONString() {
        return JSON.toJSONString(this);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
