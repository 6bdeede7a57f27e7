/*
 * Holds the server addresses and share key as constants; XutilRequest posts every request to
 * HttpUrl.
 */
package com.zenrira.dddh.request;

public class UrlManage {
    /**
     * 接口的基地址
     */
	public static final String ImageUrl="http://www.drinkapp.example";
	public static final String HttpUrl= "https://www.drinkapp.example/api";
    public static final String InfoUrl="http://www.drinkapp.example/api/Daihe?";
    /**分享key**/
    public static final String ShareKey="YOUR_SHARE_KEY";
}
