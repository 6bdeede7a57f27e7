package com.zenrira.dddh.mine.bean;

/**
 * One user entry held as strings. Accessor names follow the field spelling (getNickNmae,
 * getAvtar), so renaming a field changes the names callers use.
 */
public class MySisterBean {
    private String uid;
    private String nickNmae;
    private String avtar;
    private String des;
    private String did;

    public MySisterBean(String uid, String nickNmae, String avtar, String des, String did) {
        this.uid = uid;
        this.nickNmae = nickNmae;
        this.avtar = avtar;
        this.des = des;
        this.did = did;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickNmae() {
        return nickNmae;
    }

    public void setNickNmae(String nickNmae) {
        this.nickNmae = nickNmae;
    }

    public String getAvtar() {
        return avtar;
    }

    public void setAvtar(String avtar) {
        this.avtar = avtar;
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
                ", nickNmae='" + nickNmae + '\'' +
                ", avtar='" + avtar + '\'' +
                ", des='" + des + '\'' +
                ", did='" + did + '\'' +
                '}';
    }
}
