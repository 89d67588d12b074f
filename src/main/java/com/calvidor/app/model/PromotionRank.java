/*
 * Ranking row holding a name, a level word, an integer score and a thumbnail URL; it has only
 * getters, and no setter or constructor in this class assigns the fields.
 */
package com.calvidor.app.model;

/**
 * A learner on the promotion ranking.
 */
public class PromotionRank {

    private String name;
    private String level_word;
    private int score;
    private String meng_photo_thumb_url;

    public String getName() {
        return name;
    }

    public String getLevel_word() {
        return level_word;
    }

    public int getScore() {
        return score;
    }

    public String getMeng_photo_thumb_url() {
        return meng_photo_thumb_url;
    }
}
