package com.cydetec.common.vr.rtc;

import com.cydetec.common.vr.log.VrLog;

/**
 * The RTC code's log, written through VrLog as "tag: message".
 */
public class Logg {

    public static void d(String tag, String msg) {
        VrLog.log(tag + ": " + msg);
    }

    public static void i(String tag, String msg) {
        VrLog.log(tag + ": " + msg);
    }

    public static void w(String tag, String msg) {
        VrLog.log(tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        VrLog.log(tag + ": " + msg);
    }
}
