/*
 * A product record built from JSON through the static parseObject. It holds a title, description,
 * city, colour, show flag and photo list, plus two integer ids alongside two nested ProductD
 * objects, c1_product and c2_product. Every setter stores the value or reference it is given
 * directly, and every getter returns it unchanged.
 */
package com.calvidor.app.model;

import java.util.ArrayList;

public class Product extends Model {

    /**
     * Delegates to Model.parseObject with Product.class, so callers get a typed Product without
     * passing the class.
     */
    public static Product parseObject(String json) {
        return Model.parseObject(json, Product.class);
    }


    private String title;
    private String description;
    /**
     * The integer ids and the nested ProductD objects are set independently; nothing here keeps
     * c1_product_id equal to c1_product's id, or c2_product_id to c2_product's.
     */
    private int c2_product_id;
    private int c1_product_id;
    private String city;
    private String color;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setC2_product_id(int c2_product_id) {
        this.c2_product_id = c2_product_id;
    }

    public void setC1_product_id(int c1_product_id) {
        this.c1_product_id = c1_product_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list, or to the one returned by
     * getPhotos, show up in this Product.
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    private boolean show;
    private ArrayList<String> photos;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getC2_product_id() {
        return c2_product_id;
    }

    public int getC1_product_id() {
        return c1_product_id;
    }

    public String getCity() {
        return city;
    }

    public String getColor() {
        return color;
    }

    public boolean isShow() {
        return show;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public ProductD getC1_product() {
        return c1_product;
    }

    public void setC1_product(ProductD c1_product) {
        this.c1_product = c1_product;
    }

    public ProductD getC2_product() {
        return c2_product;
    }

    public void setC2_product(ProductD c2_product) {
        this.c2_product = c2_product;
    }

    /**
     * Both stay null until a setter or JSON parsing fills them, so callers of the getters must
     * handle null.
     */
    private ProductD c1_product;
    private ProductD c2_product;
}
