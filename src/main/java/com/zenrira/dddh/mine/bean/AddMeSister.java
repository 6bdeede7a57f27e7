/*
 * Holds one add-request entry as five strings: uid, login name, avatar path, description and add
 * id. Values come from the constructor or the setters, and none are checked, so any field can be
 * null. AddMeSisterAdapter reads the name, avatar path and description for display, and sends
 * add_id back when a request is accepted or refused.
 */
package com.zenrira.dddh.mine.bean;

public class AddMeSister {
    private String uid;
    private String login_name;
    /**
     * A path rather than a full address; the adapter prefixes it with the server base before
     * loading.
     */
    private String login_avtar;
    private String person_des;
    /**
     * Sent as "add_id" in the accept or refuse request, so it must be the value the server gave
     * for this request.
     */
    private String add_id;

    public AddMeSister(String uid, String login_name, String login_avtar, String person_des, String add_id) {
        this.uid = uid;
        this.login_name = login_name;
        this.login_avtar = login_avtar;
        this.person_des = person_des;
        this.add_id = add_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getLogin_avtar() {
        return login_avtar;
    }

    public void setLogin_avtar(String login_avtar) {
        this.login_avtar = login_avtar;
    }

    public String getPerson_des() {
        return person_des;
    }

    public void setPerson_des(String person_des) {
        this.person_des = person_des;
    }

    public String getAdd_id() {
        return add_id;
    }

    public void setAdd_id(String add_id) {
        this.add_id = add_id;
    }

    @Override
    public String toString() {
        return "AddMeSister{" +
                "uid='" + uid + '\'' +
                ", login_name='" + login_name + '\'' +
                ", login_avtar='" + login_avtar + '\'' +
                ", person_des='" + person_des + '\'' +
                ", add_id='" + add_id + '\'' +
                '}';
    }
}
