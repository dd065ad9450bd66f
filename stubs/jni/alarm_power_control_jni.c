/*
 * Stand-in for the device's RTC driver library alarm_power_control_jni, behind the five static
 * natives of OnPhoneBroadcaseReceiver. It drives no hardware: the clock is read in UTC and the
 * RTC alarm that was set is kept in memory. RTCTime's mon runs from 1 to 12.
 */
#include <jni.h>
#include <time.h>

static const char *names[6] = { "year", "mon", "day", "hour", "min", "sec" };
static int alarm_time[6];

static void put_time(JNIEnv *env, jobject rtc, const int t[6])
{
    jclass cls = (*env)->GetObjectClass(env, rtc);
    for (int i = 0; i < 6; i++) {
        (*env)->SetIntField(env, rtc, (*env)->GetFieldID(env, cls, names[i], "I"), t[i]);
    }
}

static void get_time(JNIEnv *env, jobject rtc, int t[6])
{
    jclass cls = (*env)->GetObjectClass(env, rtc);
    for (int i = 0; i < 6; i++) {
        t[i] = (*env)->GetIntField(env, rtc, (*env)->GetFieldID(env, cls, names[i], "I"));
    }
}

JNIEXPORT jint JNICALL Java_com_solnodor_broadcast_OnPhoneBroadcaseReceiver_rtcOpen(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnodor_broadcast_OnPhoneBroadcaseReceiver_closeRtc(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnodor_broadcast_OnPhoneBroadcaseReceiver_readRtcTime(JNIEnv *env, jclass cls, jobject rtc)
{
    time_t now = time(NULL);
    struct tm utc;
    gmtime_r(&now, &utc);
    int t[6] = { utc.tm_year + 1900, utc.tm_mon + 1, utc.tm_mday, utc.tm_hour, utc.tm_min, utc.tm_sec };
    put_time(env, rtc, t);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnodor_broadcast_OnPhoneBroadcaseReceiver_setAlarmTime(JNIEnv *env, jclass cls, jobject rtc)
{
    get_time(env, rtc, alarm_time);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnodor_broadcast_OnPhoneBroadcaseReceiver_readAlarmTime(JNIEnv *env, jclass cls, jobject rtc)
{
    put_time(env, rtc, alarm_time);
    return 0;
}
