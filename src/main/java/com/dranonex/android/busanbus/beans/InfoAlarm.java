/*
 * Mutable data holder with getter and setter pairs for two bus name strings, a prediction string,
 * remaining seconds and stops, a remaining-time string, a Date, a message and a boolean flag. It
 * contains no logic and does no validation. Setting one field never updates any other, so
 * remainSec and remainTime can disagree unless the caller keeps them in step.
 */
package com.dranonex.android.busanbus.beans;

import java.util.Date;

public class InfoAlarm {

    private String busNumber;
    private String busName;
    private String predictionTime;
    /**
     * Defaults to 0 until set, while the String fields default to null.
     */
    private int remainSec;
    private String remainTime;
    private int remainStop;
    /**
     * The getter returns this same Date object, so a caller that mutates it also changes the value
     * held here.
     */
    private Date infoTime;
    private String message;
    /**
     * Starts false explicitly, and stays false until setAlarmFlag(true) is called.
     */
    private boolean alarmFlag = false;

    public String getBusNumber() {
        return busNumber;
    }
    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }
    public String getBusName() {
        return busName;
    }
    public void setBusName(String busName) {
        this.busName = busName;
    }
    public String getPredictionTime() {
        return predictionTime;
    }
    public void setPredictionTime(String predictionTime) {
        this.predictionTime = predictionTime;
    }
    public int getRemainSec() {
        return remainSec;
    }
    public void setRemainSec(int remainSec) {
        this.remainSec = remainSec;
    }
    public String getRemainTime() {
        return remainTime;
    }
    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
    }
    public int getRemainStop() {
        return remainStop;
    }
    public void setRemainStop(int remainStop) {
        this.remainStop = remainStop;
    }
    public Date getInfoTime() {
        return infoTime;
    }
    public void setInfoTime(Date infoTime) {
        this.infoTime = infoTime;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public boolean isAlarmFlag() {
        return alarmFlag;
    }
    public void setAlarmFlag(boolean alarmFlag) {
        this.alarmFlag = alarmFlag;
    }
}
