/*
 * FAQ item with a read-only id, title, content and tag, plus a mutable showing flag that holds the
 * list's expanded state.
 */
package com.calvidor.app.model;

/**
 * A frequently asked question; showing is the list's expanded state.
 */
public class Question {

    /**
     * Marked transient, so it is left out of the serialized form; every new instance starts with
     * it false.
     */
    private transient boolean showing;

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    private int id;
    private String title;
    private String content;
    private String tag;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }
}
