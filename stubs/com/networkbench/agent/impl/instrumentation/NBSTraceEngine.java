/*
 * Stand-in for the NetworkBench (Tingyun) instrumentation agent, which no registry serves: the
 * agent rewrites calls into these; here each one is a tracing hook that does nothing.
 */
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {
    public static void startTracing(String name) {
    }

    public static void startTracingInFragment(String name) {
    }
}
