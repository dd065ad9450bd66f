/*
 * Plain value holder for a calendar date and time of day, with public fields, matching getters and
 * setters, and no range checks.
 */
package com.solnodor.bean;

/**
 * Entity mapped to table "RTCTIME". The RTC library reads and fills the public fields directly,
 * with mon running from 1 to 12.
 */
public class RTCTime {

    public int year;
    public int mon;
    public int day;
    public int hour;
    public int min;
    public int sec;

    /**
     * Leaves every field 0, for code that fills the fields afterwards.
     */
    public RTCTime() {
    }

    /**
     * Stores the values as given; a Calendar month must get 1 added first, since mon is 1-based.
     */
    public RTCTime(int year, int mon, int day, int hour, int min, int sec) {
        this.year = year;
        this.mon = mon;
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.sec = sec;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMon() {
        return mon;
    }

    public void setMon(int mon) {
        this.mon = mon;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }
}
