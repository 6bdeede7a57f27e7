/*
 * Pairs a uid string with an avatar source string; both can be changed through setters, are
 * printed by toString, and are never validated.
 */
package com.zenrira.dddh.mine.bean;

public class DrinkBean {
    private String uid;
    private String avatar_src;

    public DrinkBean(String uid, String avatar_src) {
        this.uid = uid;
        this.avatar_src = avatar_src;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar_src() {
        return avatar_src;
    }

    public void setAvatar_src(String avatar_src) {
        this.avatar_src = avatar_src;
    }

    @Override
    public String toString() {
        return "DrinkBean{" +
                "uid='" + uid + '\'' +
                ", avatar_src='" + avatar_src + '\'' +
                '}';
    }
}
