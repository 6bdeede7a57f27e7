/*
 * Gathers the int codes used as message what values, so a screen can register for the reply code
 * it handles and switch on it in handleMessage. Most codes are BASE plus an offset, and all of
 * them have distinct values. For example, MINE_INFO is 999 + 15 = 1014.
 */
package com.zenrira.dddh.app;

/**
 * 线程消息标识常量.
 */
public class MsgConstant {
    /**
     * Offsets are added to this, so changing it shifts every BASE-derived code at once, while
     * First_Page stays 1.
     */
    private static final int BASE = 999;

    public static final int SET_RESULT = BASE + 1;
    public static final int CODE_RESULT = BASE + 2;// 验证码标识
    public static final int REGIST_RESULT = BASE + 3;// 注册结果
    public static final int LOGIN_RESULT = BASE + 4;// 登陆结果
    public static final int CARD_RZ = BASE + 5;
    public static final int CERT_SUBMIT = BASE + 6;// 认证结果提交
    public static final int PHONE_RESULT = BASE + 36; // 更换手机号
    public static final int REFRESH_POS = BASE + 39; // 更新位置
    /**
     * FILE equals BASE itself, 999, one below SET_RESULT.
     */
    public static final int FILE = BASE; //头像上传

    /**
     * SET_INDEX is 1999, and INDEX_FIRST through INDEX_SEVEN count up from it as 2000 to 2006,
     * clear of the BASE plus small offset range.
     */
    public static final int SET_INDEX = BASE + 1000;
    /**
     * INDEX_DATA sits in the BASE range at 1007, not in the SET_INDEX range.
     */
    public static final int INDEX_DATA = BASE + 8;// 首页数据
    public static final int INDEX_FIRST = SET_INDEX + 1;
    public static final int INDEX_SECOND = SET_INDEX + 2;
    public static final int INDEX_THIRD = SET_INDEX + 3;
    public static final int INDEX_FOUR = SET_INDEX + 4;
    public static final int INDEX_FIVE = SET_INDEX + 5;
    public static final int INDEX_SIX = SET_INDEX + 6;
    public static final int INDEX_SEVEN = SET_INDEX + 7;

    public static final int MINE_INFO = BASE + 15; // 获取用户信息
    public static final int MY_MONEY = BASE + 18; // 我的零钱
    public static final int BUS_COOPER = BASE + 48; // 商务合作意向
    public static final int HEAD_IMAGE = BASE + 44; //添加头像
    public static final int ADD_PHOTO = BASE + 45; // 添加照片
    public static final int DELETE_PHOTO = BASE + 46; // 删除照片
    public static final int KEEPINFO = BASE + 47; // 修改个人信息

    public static final int CERTI_NAME = BASE + 50; // 实名认证
    public static final int MSG_SUBMIT = BASE + 49; // 提交消息
    public static final int MSG_PHOTO = BASE + 51; // 提交照片
    public static final int ISDHS = BASE + 52;
    public static final int CHANGE_ISDHS = BASE + 53;
    public static final int MY_DHSDATA = BASE + 54;
    public static final int SEARCH_DATA = BASE + 55; // 搜索内容
    public static final int MY_SISTER = BASE + 56;
    public static final int IS_SISTER = BASE + 58;
    public static final int ADD_SISTER = BASE + 57;
    public static final int DELETE_SISTER = BASE + 59;
    public static final int LOAD_PRICE = BASE + 60; // 获取嗨币比例
    public static final int LOAD_ORDERINFO = BASE + 61; // 获取服务时间段
    public static final int DATE = BASE + 62; // 获取日期
    /**
     * Not derived from BASE, so it is a plain 1 and lies outside the range of message codes.
     */
    public static final int First_Page = 1;
    /**
     * 10999, above every other code here.
     */
    public static final int FINISH_ALL_UI = BASE + 10000;
}
