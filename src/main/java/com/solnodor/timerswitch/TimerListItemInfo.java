/*
 * Holds one timer list entry as twelve public fields: ten strings and two nullable Boolean flags.
 * Each field has a plain getter and setter, and the twelve-argument constructor takes the fields
 * in the same order that TimerListItemInfoDao reads its columns, so the two must change together.
 * isOffOnlyOnce and isOpenOnlyOnce give primitive answers in which an unset flag counts as false.
 */
package com.solnodor.timerswitch;

public class TimerListItemInfo {

    /**
     * Fields are public, so any code can change them directly; the DAO reads and writes them only
     * through the getters, setters and constructor.
     */
    public String OffRepeats;
    public String OffTime;
    /**
     * A boxed Boolean, so a row whose OFF_ONLY_ONCE column is NULL can be held as null, distinct
     * from false.
     */
    public Boolean OffOnlyOnce;
    public String OffStatus;
    public String OnStatus;
    public String BootTime;
    public String BootMusic;
    public String MusicPath;
    public String PackageName;
    public Boolean OpenOnlyOnce;
    public String BootRepeats;
    public String BootApp;

    /**
     * Parameter order matches columns 0 to 11 in TimerListItemInfoDao, which calls this
     * constructor by position; swapping two String parameters would silently swap their data.
     */
    public TimerListItemInfo(String OffRepeats, String OffTime,
            Boolean OffOnlyOnce, String OffStatus, String OnStatus,
            String BootTime, String BootMusic, String MusicPath,
            String PackageName, Boolean OpenOnlyOnce, String BootRepeats,
            String BootApp) {
        this.OffRepeats = OffRepeats;
        this.OffTime = OffTime;
        this.OffOnlyOnce = OffOnlyOnce;
        this.OffStatus = OffStatus;
        this.OnStatus = OnStatus;
        this.BootTime = BootTime;
        this.BootMusic = BootMusic;
        this.MusicPath = MusicPath;
        this.PackageName = PackageName;
        this.OpenOnlyOnce = OpenOnlyOnce;
        this.BootRepeats = BootRepeats;
        this.BootApp = BootApp;
    }


    /**
     * Leaves every field null, including both Boolean flags.
     */
    public TimerListItemInfo() {
    }


    public String getOffRepeats() {
        return this.OffRepeats;
    }

    public void setOffRepeats(String OffRepeats) {
        this.OffRepeats = OffRepeats;
    }

    public String getOffTime() {
        return this.OffTime;
    }

    public void setOffTime(String OffTime) {
        this.OffTime = OffTime;
    }

    /**
     * Returns the raw Boolean, which may be null; isOffOnlyOnce gives a plain true or false
     * instead.
     */
    public Boolean getOffOnlyOnce() {
        return this.OffOnlyOnce;
    }

    public void setOffOnlyOnce(Boolean OffOnlyOnce) {
        this.OffOnlyOnce = OffOnlyOnce;
    }

    public String getOffStatus() {
        return this.OffStatus;
    }

    public void setOffStatus(String OffStatus) {
        this.OffStatus = OffStatus;
    }

    public String getOnStatus() {
        return this.OnStatus;
    }

    public void setOnStatus(String OnStatus) {
        this.OnStatus = OnStatus;
    }

    public String getBootTime() {
        return this.BootTime;
    }

    public void setBootTime(String BootTime) {
        this.BootTime = BootTime;
    }

    public String getBootMusic() {
        return this.BootMusic;
    }

    public void setBootMusic(String BootMusic) {
        this.BootMusic = BootMusic;
    }

    public String getMusicPath() {
        return this.MusicPath;
    }

    public void setMusicPath(String MusicPath) {
        this.MusicPath = MusicPath;
    }

    public String getPackageName() {
        return this.PackageName;
    }

    public void setPackageName(String PackageName) {
        this.PackageName = PackageName;
    }

    public Boolean getOpenOnlyOnce() {
        return this.OpenOnlyOnce;
    }

    public void setOpenOnlyOnce(Boolean OpenOnlyOnce) {
        this.OpenOnlyOnce = OpenOnlyOnce;
    }

    public String getBootRepeats() {
        return this.BootRepeats;
    }

    public void setBootRepeats(String BootRepeats) {
        this.BootRepeats = BootRepeats;
    }

    public String getBootApp() {
        return this.BootApp;
    }

    public void setBootApp(String BootApp) {
        this.BootApp = BootApp;
    }

    /**
     * The null check comes first because unboxing a null Boolean throws NullPointerException; null
     * and FALSE both give false, and only TRUE gives true.
     */
    public boolean isOffOnlyOnce() {
        return this.OffOnlyOnce != null && this.OffOnlyOnce;
    }

    /**
     * Same rule for OpenOnlyOnce: null counts as false.
     */
    public boolean isOpenOnlyOnce() {
        return this.OpenOnlyOnce != null && this.OpenOnlyOnce;
    }

}
