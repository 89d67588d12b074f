package com.calvidor.app.model;

/**
 * A notice of a comment, reply or like on one's tweet. status 0 is unread.
 */
public class Message {

    private int id;
    private String type;
    private int status;
    private User user;
    private int tweet_id;
    private String content;
    private String created_at;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }

    public int getTweet_id() {
        return tweet_id;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }
}
