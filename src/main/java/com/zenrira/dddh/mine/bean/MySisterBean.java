/*
 * Stores five mutable string fields that the constructor sets all at once. toString prints every
 * field for logging. No value is checked, so nulls pass through to the getters.
 */
package com.zenrira.dddh.mine.bean;

/**
 * One user entry held as strings.
 */
public class MySisterBean {
    private String uid;
    private String nickName;
    private String avatar;
    private String des;
    private String did;

    /**
     * Arguments are positional strings, so swapping two of them at a call site still compiles and
     * stores the values in the wrong fields.
     */
    public MySisterBean(String uid, String nickName, String avatar, String des, String did) {
        this.uid = uid;
        this.nickName = nickName;
        this.avatar = avatar;
        this.des = des;
        this.did = did;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    @Override
    public String toString() {
        return "MySisterBean{" +
                "uid='" + uid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", des='" + des + '\'' +
                ", did='" + did + '\'' +
                '}';
    }
}
