/*
 * Stand-in for the NetworkBench (Tingyun) instrumentation agent, which no registry serves: the
 * agent rewrites calls into these; here each one is a tracing hook that does nothing.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.MotionEvent;

public class NBSGestureInstrument {
    public static void dispatchTouchEvent(MotionEvent event) {
    }
}
