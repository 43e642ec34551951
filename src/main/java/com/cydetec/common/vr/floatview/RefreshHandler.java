/*
 * Calls onLoopOver on a LoopTask held only weakly, so the handler does not keep the task alive.
 * autoStart posts the first message after the delay. When loop is true, each handled message posts
 * the next one after the same delay. Once the task has been collected, messages stop being
 * re-posted.
 */
package com.cydetec.common.vr.floatview;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.ref.WeakReference;

@NBSInstrumented
public class RefreshHandler extends Handler {


    private static final int REFRESH = 1000;

    private boolean mLoop = false;
    private long mDelay = 0L;
    private WeakReference<LoopTask> mTaskWeakReference;

    RefreshHandler(LoopTask task) {
        super();
        mTaskWeakReference = new WeakReference<>(task);
    }

    public void autoStart(long delay, boolean loop) {
        sendEmptyMessageDelayed(REFRESH, delay);
        mLoop = loop;
        mDelay = delay;
    }


    @Override
    public void handleMessage(Message msg) {
        LoopTask task = mTaskWeakReference.get();
        if (task != null) {
            switch (msg.what) {
                case REFRESH:
                    task.onLoopOver();
                    break;
            }

            if (mLoop) {
                sendEmptyMessageDelayed(REFRESH, mDelay);
            }
        }
    }
}
