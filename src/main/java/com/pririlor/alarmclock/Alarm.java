/*
 * Holds one alarm row as plain mutable fields with getters and setters, and has no logic of its
 * own. AlarmDao copies each field to and from a column of the ALARM table. AlarmUtil reads enable,
 * type, day_of_week, hour and minutes to pick which alarms to schedule and when.
 */
package com.pririlor.alarmclock;

/**
 * Entity mapped to table "ALARM".
 */
public class Alarm {

    /**
     * Null until the row is inserted. AlarmDao then writes the assigned row id back through setId,
     * and AlarmUtil uses that id as a PendingIntent request code.
     */
    private Long id;
    private int requestCode;
    private int hour;
    private int minutes;
    private int day_of_week;
    /**
     * AlarmUtil only schedules alarms whose value here is 1.
     */
    private int enable;
    /**
     * AlarmUtil queries value 0 for its readEntity-based boot path and value 1 for its broadcast
     * path.
     */
    private int type;
    private String laber;
    private String musicinfo;
    private String uselaber;
    private String useinfo;
    private int choose;

    /**
     * Parameter order follows the column order that AlarmDao.readEntity reads, from index 0 for id
     * to 11 for choose. Any reordering here must be matched there.
     */
    public Alarm(Long id, int requestCode, int hour, int minutes, int day_of_week, int enable, int type, String laber, String musicinfo, String uselaber, String useinfo,int choose) {
        this.id = id;
        this.requestCode = requestCode;
        this.hour = hour;
        this.minutes = minutes;
        this.day_of_week = day_of_week;
        this.enable = enable;
        this.type = type;
        this.laber = laber;
        this.musicinfo = musicinfo;
        this.uselaber = uselaber;
        this.useinfo = useinfo;
        this.choose = choose;
    }

    /**
     * Leaves every int at 0 and every reference at null, so the fields can be filled one by one
     * through the setters.
     */
    public Alarm() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getDay_of_week() {
        return day_of_week;
    }

    public void setDay_of_week(int day_of_week) {
        this.day_of_week = day_of_week;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getLaber() {
        return laber;
    }

    public void setLaber(String laber) {
        this.laber = laber;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMusicinfo() {
        return musicinfo;
    }

    public void setMusicinfo(String musicinfo) {
        this.musicinfo = musicinfo;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getUseinfo() {
        return useinfo;
    }

    public void setUseinfo(String useinfo) {
        this.useinfo = useinfo;
    }

    public int getChoose() {
        return choose;
    }

    public void setChoose(int choose) {
        this.choose = choose;
    }

    public String getUselaber() {
        return uselaber;
    }

    public void setUselaber(String uselaber) {
        this.uselaber = uselaber;
    }
}
