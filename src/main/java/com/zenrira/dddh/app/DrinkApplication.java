/*
 * Process-wide singleton that holds shared state. On creation it stores itself in a static field,
 * empties MessageProxy's receiver table and initialises xUtils3. Screens then read and write the
 * config list, city, coordinates, photo album and life-photo path array through it. The list and
 * array setters turn null into an empty container, so those getters never return null; city starts
 * null and the coordinates start at 0.
 */
package com.zenrira.dddh.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zenrira.dddh.bean.TotalBean;
import com.zenrira.dddh.mine.bean.PhotoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.x;

/**
 * 全局 Application: 初始化 xUtils3, 保存系统配置、定位、城市、生活照等全局数据.
 */
public class DrinkApplication extends Application {

    private static DrinkApplication instance;

    // 打开过的界面
    private final List<Activity> activityList = new ArrayList<>();

    private List<TotalBean> totalList = new ArrayList<>();   // 系统配置
    private List<PhotoBean> list = new ArrayList<>();        // 我的相册
    private JSONArray jsonArray = new JSONArray();            // 生活照路径
    private String city;
    private double longitude;
    private double latitude;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance and getContext work for the rest of the process; both return
        // null before this point.
        instance = this;
        // 新进程: 旧的消息接收者都已不在
        MessageProxy.clear();
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    public static DrinkApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // An activity is listed at most once.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public List<TotalBean> getTotalList() {
        return totalList;
    }

    public void setTotalList(List<TotalBean> totalList) {
        this.totalList = totalList == null ? new ArrayList<TotalBean>() : totalList;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * 生活照路径, 从不为 null.
     */
    public JSONArray getJsonArray() {
        return jsonArray;
    }

    /**
     * null 表示清空.
     */
    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray == null ? new JSONArray() : jsonArray;
    }

    public List<PhotoBean> getList() {
        return list;
    }

    public void setList(List<PhotoBean> list) {
        this.list = list == null ? new ArrayList<PhotoBean>() : list;
    }
}
