/*
 * Adds backend registration to SdkInterface, so the manager can act as a backend.
 */
package com.cydetec.common.vr.rtc;

public interface LiveManagerInterface extends SdkInterface {
    public void registerSdkInterface(String AVLibVersion, SdkInterface sdkInterface);
}
