package com.calvidor.app.model;

/**
 * A learner's review of a coach. anonymous is "1" when the name is hidden.
 */
public class Comment {

    private User user;
    private String content;
    private String created_at;
    private float rate;
    private String anonymous;

    public User getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public float getRate() {
        return rate;
    }

    public String getAnonymous() {
        return anonymous;
    }
}
