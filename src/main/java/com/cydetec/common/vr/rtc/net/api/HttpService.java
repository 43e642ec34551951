/*
 * Holds process-wide HTTP logging settings: a tag, a general logging switch and a response-log
 * switch, stored in static fields of the nested Settings class. The setters are synchronized and
 * return the singleton so calls can be chained. The getters are static and read the fields
 * directly, so the instance itself carries no state.
 */
package com.cydetec.common.vr.rtc.net.api;

public class HttpService {

    private static class SingletonHolder {
        /**
         * The holder class is initialised only when it is first used, which creates the instance
         * lazily without extra locking.
         */
        private static HttpService instance = new HttpService();
    }

    public static synchronized HttpService loggable(boolean loggable) {
        Settings.sLoggable = loggable;
        return SingletonHolder.instance;
    }

    public static synchronized HttpService setHttpTAG(String tag) {
        // A null tag throws NullPointerException with the message "tag == null" and leaves the old
        // tag in place.
        Util.checkNotNull(tag, "tag == null");
        Settings.sHttpTag = tag;
        return SingletonHolder.instance;
    }

    public static synchronized HttpService enableResponseLog(boolean enable) {
        Settings.sEnableResponseLog = enable;
        return SingletonHolder.instance;
    }

    private static class Settings {
        /**
         * By default the tag is "http" and both switches are on.
         */
        static String sHttpTag = "http";

        static boolean sLoggable = true;

        static boolean sEnableResponseLog = true;
    }

    private HttpService() {
    }

    public static String getHttpTAG(){
        return Settings.sHttpTag;
    }

    public static boolean enableResponseLog() {
        return Settings.sEnableResponseLog;
    }

    public static boolean loggable() {
        return Settings.sLoggable;
    }
}
