/*
 * Plain static fields shared by every screen of the process, with no locking; both keep their
 * values until something reassigns or clears them.
 */
package com.zenrira.dddh.photo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures handed from AlbumActivity (or the camera) to the screen that uploads them.
 * max counts how many of tempSelectBitmap were already handled: AlbumActivity sets it to 0 with a
 * new choice, and to the list's size when the user leaves without choosing.
 */
public class Bimp {
    public static int max = 0;
    public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
