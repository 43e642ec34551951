/*
 * Keeps network debug log lines in SPCrossingProcessUtil under the key "mLogs" as a string array.
 * Each addLog rewrites the whole stored array, and getLogs reads it back.
 */
package com.cydetec.common.vr.floatview.debug;

import com.cydetec.common.vr.base.ReentrantLockList;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;

/**
 * 描述：通用Debug工具，网络库的日志存储到这里（跨进程共享）
 */
public enum DebugLogHolder {
    NET;

    /**
     * Only a working copy; addLog replaces it from storage before appending.
     */
    private ReentrantLockList<String> mLogs = new ReentrantLockList<>();

    public synchronized void addLog(String log) {
        // Starts from the stored logs, so the other process's logs are kept.
        mLogs = getLogs();
        mLogs.add(log);
        SPCrossingProcessUtil.put("mLogs", mLogs.toGenericsArray(String.class));
    }

    public ReentrantLockList<String> getLogs() {
        // When nothing is stored yet, the empty array default gives an empty list.
        return new ReentrantLockList<>((String[]) SPCrossingProcessUtil.get("mLogs", new String[]{}));
    }

}
