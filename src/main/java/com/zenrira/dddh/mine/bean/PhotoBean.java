/*
 * Holds one photo path, set once by the constructor, with no setter; toString prints it in
 * readable form.
 */
package com.zenrira.dddh.mine.bean;

/**
 * 一张相片: 服务器返回的相对路径, 显示时由调用方加上主机前缀
 */
public class PhotoBean {
    private String photoImage;

    public PhotoBean(String photoImage) {
        this.photoImage = photoImage;
    }

    public String getPhotoImage() {
        return photoImage;
    }

    @Override
    public String toString() {
        return "PhotoBean{" +
                "photoImage='" + photoImage + '\'' +
                '}';
    }
}
