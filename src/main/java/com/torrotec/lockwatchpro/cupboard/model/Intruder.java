/*
 * Stores one intruder image path with its timestamp string; the no-argument constructor leaves the
 * path empty and stamps current epoch milliseconds.
 */
package com.torrotec.lockwatchpro.cupboard.model;

public class Intruder {
    public String intruderImgPath;
    public String timeStamp;
    public Long _id;

    public Intruder(){
        this.intruderImgPath = "";
        this.timeStamp = "" + System.currentTimeMillis();
    }

    public Intruder(String intruderImgPath, String timeStamp){
        this.intruderImgPath = intruderImgPath;
        this.timeStamp = timeStamp;
    }
}
