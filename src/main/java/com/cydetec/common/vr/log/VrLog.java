/*
 * Sends debug output to logcat and, after setLtf(true), also to FileLogger. Nothing is written
 * unless VrBase.isDebug() or the flag from setIsDebug is true. The logcat tag is built once from
 * the process name, and the throwable variant appends a stack trace or a one-line summary.
 */
package com.cydetec.common.vr.log;

import android.text.TextUtils;
import android.util.Log;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.util.ProcessUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Formatter;

public class VrLog {
    private final static String TAG = "VrLog";
    private static String TAG_TRUE = "";
    private static boolean sIsDebug = false;
    private static boolean sLtf = false;

    public static void setLtf(boolean value) {
        sLtf = value;
    }

    public static void setIsDebug(boolean value) {
        sIsDebug = value;
    }

    public static final Object VIDEO_CACHE = "vr_video_cache";
    public static final String TAG_RTC = "vr_rtc";
    public static final String TAG_CACHE = "vr_cache";
    public static final String TAG_DIG = "vr_dig";
    public static final String TAG_EEROR = "vr_error";


    /**
     * Caches the tag in TAG_TRUE: process com.app:remote splits into two parts and gives
     * VrLog(:remote), while com.app, an empty name or a name with two colons gives VrLog.
     */
    private static String getTag() {
        if (TextUtils.isEmpty(TAG_TRUE)) {
            String processName = ProcessUtils.getProcessName(VrBase.getApplicationContext());
            if (!TextUtils.isEmpty(processName)) {
                String[] splits = processName.split(":");
                if (splits != null && splits.length == 2) {
                    TAG_TRUE = "VrLog" + "(:" + splits[1] + ")";
                } else {
                    TAG_TRUE = TAG;
                }
            } else {
                TAG_TRUE = TAG;
            }
        }
        return TAG_TRUE;
    }

    /**
     * The text with each userSig value (up to the next '&' or '"') replaced by ***, for a log line
     * that shows a join request, as a URL or inside its JSON.
     */
    public static String hideUserSig(String text) {
        return text.replaceAll("userSig=[^&\"]*", "userSig=***");
    }

    public static void log(String value) {
        if (VrBase.isDebug() || sIsDebug) {
            Log.d(getTag(), value);
            if (sLtf) {
                // Passes value as the argument to %s, so percent signs in it are not read as
                // format specifiers.
                FileLogger.log("%s", value);
            }
        }
    }

    public static void d(String format, Object... params) {
        if (VrBase.isDebug() || sIsDebug) {
            // Formatted here for logcat; FileLogger formats the same arguments again on its own
            // thread.
            Log.d(getTag(), new Formatter().format(format, params).toString());
            if (sLtf) {
                FileLogger.log(format, params);
            }
        }
    }

    public static void d(Throwable t, String format, Object... params) {
        if (VrBase.isDebug() || sIsDebug) {
            String s = getStackTraceString(t);
            // The trace follows the message after a space and newline in one logcat entry.
            Log.d(getTag(), new Formatter().format(format, params).toString() + " \n" + s);
            if (sLtf) {
                // The file gets the message and the trace as two separate entries.
                FileLogger.log(format, params);
                FileLogger.log("%s", s);
            }
        }
    }

    private static String getStackTraceString(Throwable tr) {
        // A null throwable gives an empty string, so the logcat entry ends with just the
        // separator.
        if (tr == null) {
            return "";
        }
        Throwable t = tr;
        // Walks the cause chain; if any link is an UnknownHostException, only its class name and
        // message are returned, e.g. java.net.UnknownHostException: no address, in place of the
        // full trace.
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return t.getClass().getName() + ": " + t.getMessage();
            }
            t = t.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
