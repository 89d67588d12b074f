/*
 * Feed post model extending Model. It holds the author both as user_id and as a nested User, along
 * with the text, creation time and city word, the comment and like counts, whether the viewer has
 * liked it, and a list of photo strings. parseObject builds a post from JSON text, and every field
 * can be changed through its setter.
 */
package com.calvidor.app.model;

import java.util.ArrayList;

/**
 * A post of the community feed.
 */
public class Tweet extends Model {

    /**
     * Typed shortcut for Model.parseObject with Tweet.class.
     */
    public static Tweet parseObject(String json) {
        // Null or empty text returns null.
        return Model.parseObject(json, Tweet.class);
    }

    private int user_id;
    private User user;
    private String content;
    private String created_at;
    private String city_word;
    /**
     * Counts are stored, not computed; nothing here keeps like_count and has_like in step, so code
     * that toggles a like must update both.
     */
    private int comment_count;
    private int like_count;
    private boolean has_like;
    private ArrayList<String> photos;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCity_word() {
        return city_word;
    }

    public void setCity_word(String city_word) {
        this.city_word = city_word;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public boolean isHas_like() {
        return has_like;
    }

    public void setHas_like(boolean has_like) {
        this.has_like = has_like;
    }

    /**
     * Returns the list itself, not a copy; it is null until it is parsed or set.
     */
    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }
}
