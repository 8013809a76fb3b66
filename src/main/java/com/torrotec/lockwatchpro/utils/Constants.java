package com.torrotec.lockwatchpro.utils;

import android.os.Environment;

/**
 * Values shared between the screens: the photos that the intruder screen pages through, the page
 * it opens at, and the folder that keeps the photos until the user picks another one.
 */
public class Constants {

    /**
     * Photo URLs, newest first. Null or empty makes the intruder screen read the storage folder.
     */
    public static String[] IMAGES;

    public static int IMAGE_POSITION = 0;

    public static final String DEFAULT_ALBUM_LOCATION =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lockwatch Pro";
}
