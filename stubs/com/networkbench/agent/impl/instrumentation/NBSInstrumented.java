/*
 * Stand-in for the NetworkBench (Tingyun) instrumentation agent, which no registry serves: the
 * agent rewrites calls into these; here each one marks nothing.
 */
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
