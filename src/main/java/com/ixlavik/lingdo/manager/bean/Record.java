/*
 * Holds one ranked entry: level, title, subtitle, description, rank and a nested Detail. Every
 * field has a public final getter and a private setter, so outside code can read a Record but
 * cannot change it.
 */
package com.ixlavik.lingdo.manager.bean;

public final class Record {

    private int level;
    private String title;
    private String subtitle;
    private String description;
    private int rank;
    /**
     * Stays null until setDetail runs, so getDetail can return null.
     */
    private Detail detail;

    public final Detail getDetail() {
        return detail;
    }

    private void setDetail(Detail detail) {
        this.detail = detail;
    }

    public final int getLevel() {
        return level;
    }

    private void setLevel(int level) {
        this.level = level;
    }

    public final String getTitle() {
        return title;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    private void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getDescription() {
        return description;
    }

    private void setDescription(String description) {
        this.description = description;
    }

    public final int getRank() {
        return rank;
    }

    private void setRank(int rank) {
        this.rank = rank;
    }
}
