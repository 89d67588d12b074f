/*
 * Read-only comment on a tweet with its author, an optional reply_user and an is_reply flag; it
 * does not extend Model, so it keeps its own id and has no parseObject.
 */
package com.calvidor.app.model;

/**
 * A comment on a tweet, or a reply to another comment.
 */
public class TweetComment {

    private int id;
    private int user_id;
    private User user;
    private User reply_user;
    private String content;
    private String created_at;
    private boolean is_reply;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public User getUser() {
        return user;
    }

    public User getReply_user() {
        return reply_user;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * The accessor keeps the field's own name instead of the isReply form.
     */
    public boolean is_reply() {
        return is_reply;
    }
}
