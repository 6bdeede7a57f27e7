/*
 * Carries six lists of strings as one value, filled through the constructor and read or replaced
 * through the getters and setters. toString prints all six lists in one line for logging.
 */
package com.zenrira.dddh.bean;

import java.util.List;

public class TotalBean {
    private List<String> GoodList;//擅长领域
    private List<String> InterList;
    private List<String> JlList;
    private List<String> TagList;
    private List<String> WineList;
    private List<String> serviceList;

    /**
     * Keeps the given list references as they are, so later changes the caller makes to those
     * lists show through the getters, and a null argument is stored as null.
     */
    public TotalBean(List<String> goodList, List<String> interList, List<String> jlList, List<String> tagList, List<String> wineList,List<String> serviceList) {
        GoodList = goodList;
        InterList = interList;
        JlList = jlList;
        TagList = tagList;
        WineList = wineList;
        this.serviceList=serviceList;
    }

    public List<String> getServiceList() {
        return serviceList;
    }

    /**
     * Like the other setters, this replaces the whole reference rather than changing the list
     * already held.
     */
    public void setServiceList(List<String> serviceList) {
        this.serviceList = serviceList;
    }

    public List<String> getGoodList() {
        return GoodList;
    }

    public void setGoodList(List<String> goodList) {
        GoodList = goodList;
    }

    public List<String> getInterList() {
        return InterList;
    }

    public void setInterList(List<String> interList) {
        InterList = interList;
    }

    public List<String> getJlList() {
        return JlList;
    }

    public void setJlList(List<String> jlList) {
        JlList = jlList;
    }

    public List<String> getTagList() {
        return TagList;
    }

    public void setTagList(List<String> tagList) {
        TagList = tagList;
    }

    public List<String> getWineList() {
        return WineList;
    }

    public void setWineList(List<String> wineList) {
        WineList = wineList;
    }

    @Override
    public String toString() {
        return "TotalBean{" +
                "GoodList=" + GoodList +
                ", InterList=" + InterList +
                ", JlList=" + JlList +
                ", TagList=" + TagList +
                ", WineList=" + WineList +
                ", serviceList=" + serviceList +
                '}';
    }
}
