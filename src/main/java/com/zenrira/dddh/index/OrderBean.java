/*
 * Holds one string and two int values as a mutable bean, with a getter and setter for each field
 * and a toString that prints all three.
 */
package com.zenrira.dddh.index;

public class OrderBean {
    private String val;
    private int day_on;
    private int night_on;

    /**
     * Stores the arguments without checks, so val may be null and either count may be zero or
     * negative.
     */
    public OrderBean(String val, int day_on, int night_on) {
        this.val = val;
        this.day_on = day_on;
        this.night_on = night_on;
    }

    public String getVal() {
        return val;
    }
    public void setVal(String val) {
        this.val = val;
    }
    public int getDay_on() {
        return day_on;
    }
    public void setDay_on(int day_on) {
        this.day_on = day_on;
    }
    public int getNight_on() {
        return night_on;
    }
    public void setNight_on(int night_on) {
        this.night_on = night_on;
    }

    @Override
    public String toString() {
        return "OrderBean{" +
                "val='" + val + '\'' +
                ", day_on=" + day_on +
                ", night_on=" + night_on +
                '}';
    }
}
