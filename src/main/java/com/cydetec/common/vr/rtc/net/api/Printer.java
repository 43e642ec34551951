/*
 * Logger contract with level-named methods v, d, i, w, e and wtf, each taking a tag, a message and
 * extra strings. It also has a raw log method that takes a numeric priority.
 */
package com.cydetec.common.vr.rtc.net.api;

interface Printer {

    void v(String tag, String msg, String... objects);

    void d(String tag, String msg, String... objects);

    void i(String tag, String msg, String... objects);

    void w(String tag, String msg, String... objects);

    void e(String tag, String msg, String... objects);

    void wtf(String tag, String msg, String... objects);

    void log(int priority, String tag, String message);
}
