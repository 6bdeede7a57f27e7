/*
 * A plain string holder for one listed entry, filled through a twelve-argument constructor and
 * read by the adapters. The adapters show age, nick_name, hot_level, distance, avatar_src and, in
 * two of them, live_msg. Every field is a String, including distance, which the adapters trim by
 * character count instead of parsing. Setters let single fields change after construction, and
 * since nothing is validated, any field may be null.
 */
package com.zenrira.dddh.index.adapter;

public class IndexBean {

    private String xingge;
    private String nick_name;
    private String avatar_src;
    private String distance;
    private String hot_level;
    private String jiuliang;
    private String age;
    private String live_msg;
    private String fav_level;
    private String id;
    private String user_sex;
    private String is_workon;


    /**
     * The parameter order differs from the field order: xingge is the eleventh argument and
     * is_workon the twelfth. Callers must follow this signature, not the order of the field list.
     */
    public IndexBean(String nick_name, String avatar_src, String distance,
                     String hot_level, String jiuliang, String age, String live_msg,
                     String fav_level, String id, String user_sex, String xingge, String is_workon) {
        this.xingge = xingge;
        this.nick_name = nick_name;
        this.avatar_src = avatar_src;
        this.distance = distance;
        this.hot_level = hot_level;
        this.jiuliang = jiuliang;
        this.age = age;
        this.live_msg = live_msg;
        this.fav_level = fav_level;
        this.id = id;
        this.user_sex = user_sex;
        this.is_workon = is_workon;
    }

    public String getIs_workon() {
        return is_workon;
    }

    public void setIs_workon(String is_workon) {
        this.is_workon = is_workon;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvatar_src() {
        return avatar_src;
    }

    public void setAvatar_src(String avatar_src) {
        this.avatar_src = avatar_src;
    }

    /**
     * Kept as raw text. The adapters null-check it to decide whether to hide the distance view and
     * cut it to three characters for display.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getHot_level() {
        return hot_level;
    }

    public void setHot_level(String hot_level) {
        this.hot_level = hot_level;
    }

    public String getJiuliang() {
        return jiuliang;
    }

    public void setJiuliang(String jiuliang) {
        this.jiuliang = jiuliang;
    }

    /**
     * Returned as a String, so the adapters pass it straight to setText rather than treating it as
     * a resource id.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getLive_msg() {
        return live_msg;
    }

    public void setLive_msg(String live_msg) {
        this.live_msg = live_msg;
    }

    public String getFav_level() {
        return fav_level;
    }

    public void setFav_level(String fav_level) {
        this.fav_level = fav_level;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getXingge() {
        return xingge;
    }

    public void setXingge(String xingge) {
        this.xingge = xingge;
    }



    @Override
    public String toString() {
        // Lists every field except is_workon. SearchAdapter and SecondAdapter log whole lists
        // through this method, so it runs once for every bean on each row bind.
        return "IndexBean{" +
                "nick_name='" + nick_name + '\'' +
                ", avatar_src='" + avatar_src + '\'' +
                ", distance='" + distance + '\'' +
                ", hot_level='" + hot_level + '\'' +
                ", jiuliang='" + jiuliang + '\'' +
                ", age='" + age + '\'' +
                ", live_msg='" + live_msg + '\'' +
                ", fav_level='" + fav_level + '\'' +
                ", id='" + id + '\'' +
                ", user_sex='" + user_sex + '\'' +
                ", xingge='" + xingge + '\'' +
                '}';
    }
}
