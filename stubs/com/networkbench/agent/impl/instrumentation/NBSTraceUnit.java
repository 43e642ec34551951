/*
 * Stand-in for the NetworkBench (Tingyun) instrumentation agent, which no registry serves: the
 * agent rewrites calls into these; here each one traces nothing.
 */
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
