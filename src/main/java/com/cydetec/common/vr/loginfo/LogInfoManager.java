package com.cydetec.common.vr.loginfo;

/**
 * The log collection of a VR page, stopped when the page closes. Only what opening the VR page
 * needs: nothing is collected, so stop has nothing to end.
 */
public class LogInfoManager {
    private static final LogInfoManager INSTANCE = new LogInfoManager();

    public static LogInfoManager getInstance() {
        return INSTANCE;
    }

    public void stop() {
    }
}
