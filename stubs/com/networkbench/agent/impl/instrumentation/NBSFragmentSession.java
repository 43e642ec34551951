/*
 * Stand-in for the NetworkBench (Tingyun) instrumentation agent, which no registry serves: the
 * agent rewrites calls into these; here each one is a tracing hook that does nothing.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.ViewGroup;

public class NBSFragmentSession {
    private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

    public static NBSFragmentSession getInstance() {
        return INSTANCE;
    }

    public void fragmentSessionStarted(String name, String method, Object fragment) {
    }

    public void fragmentSessionPause(String name, Object fragment) {
    }

    public static void fragmentOnCreateViewBegin(String name, String method, ViewGroup container) {
    }

    public static void fragmentOnCreateViewEnd(String name, String method) {
    }

    public static void fragmentStartEnd(String name, String method) {
    }

    public static void fragmentSessionResumeBegin(String name, String method) {
    }

    public static void fragmentSessionResumeEnd(String name, String method) {
    }

    public static void setUserVisibleHint(boolean visible, String name) {
    }
}
